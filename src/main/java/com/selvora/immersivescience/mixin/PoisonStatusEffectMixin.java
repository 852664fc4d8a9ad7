/*
 * Changes the health value that the poison update reads, for class_3222 entities that have the
 * POISONOUS_POISON effect.
 */
package com.selvora.immersivescience.mixin;

import com.selvora.immersivescience.common.cca.DiseasesComponent;
import com.selvora.immersivescience.core.disease.ModDiseaseEffects;

import net.minecraft.class_1309;
import net.minecraft.class_3222;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(targets = "net.minecraft.entity.effect.PoisonStatusEffect")
public abstract class PoisonStatusEffectMixin {
    @Redirect(
            method = "applyUpdateEffect",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/entity/LivingEntity;getHealth()F")
    )
    private float immersivescience$poisonousPoison(class_1309 entity) {
        // Only this one read is replaced; stored health is untouched. Example: a class_3222 at 0.5
        // health with the effect is reported as 2.0, while at 1.5 the real value is returned.
        // Other entities always get their real health.
        float health = entity.method_6032();
        if (health <= 1.0f && entity instanceof class_3222 player) {
            DiseasesComponent component = DiseasesComponent.get(player);
            if (component.hasEffect(ModDiseaseEffects.POISONOUS_POISON)) {
                return 2.0f;
            }
        }
        return health;
    }
}
