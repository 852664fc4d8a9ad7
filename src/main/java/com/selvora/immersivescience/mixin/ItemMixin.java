/*
 * Intercepts item use and the end of item use for players. Before use begins, an eat or drink
 * action is refused when the stack is a pipette with no solution, when the player wears the hazmat
 * suit in the chest slot, or when the player has germophobia and the item's recipe remainder is
 * neither a glass bottle nor a bowl. After a use finishes for a server player, disease effects may
 * deal damage and trigger the teleport effect, and the item is always offered to the foodborne
 * disease check.
 */
package com.selvora.immersivescience.mixin;

import com.selvora.immersivescience.common.cca.DiseasesComponent;
import com.selvora.immersivescience.common.item.consume.TeleportRandomlyEffect;
import com.selvora.immersivescience.common.util.ModUtil;
import com.selvora.immersivescience.core.ModDamageTypes;
import com.selvora.immersivescience.core.ModDataComponentTypes;
import com.selvora.immersivescience.core.disease.ModDiseaseEffects;
import com.selvora.immersivescience.core.tag.ModItemTags;

import net.minecraft.class_1268;
import net.minecraft.class_1271;
import net.minecraft.class_1304;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1839;
import net.minecraft.class_1937;
import net.minecraft.class_3222;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_1792.class)
public abstract class ItemMixin {
    /**
     * One static instance is shared by every finished use. The constructor receives 16.0f.
     */
    @Unique
    private static final TeleportRandomlyEffect CHORUS_TASTE_EFFECT =
            new TeleportRandomlyEffect(16.0f);

    @Inject(method = "use", at = @At("HEAD"), cancellable = true)
    private void immersivescience$gateConsumption(
            class_1937 world,
            class_1657 player,
            class_1268 hand,
            CallbackInfoReturnable<class_1271<class_1799>> cir) {
        class_1799 stack = player.method_5998(hand);
        class_1792 self = (class_1792) (Object) this;
        class_1839 useAction = self.method_7853(stack);
        // The gate applies only to these two use actions. Returning here without setting a value
        // lets vanilla handle every other action unchanged.
        if (useAction != class_1839.field_8950 && useAction != class_1839.field_8946) return;

        // A pipette with no solution component has nothing to consume, so the use fails before
        // vanilla starts it.
        if (stack.method_31573(ModItemTags.PIPETTES)
                && !stack.method_57826(ModDataComponentTypes.SOLUTION)) {
            cir.setReturnValue(class_1271.method_22431(stack));
            return;
        }

        // While this suit is worn, consuming anything is refused.
        if (ModUtil.isHazmatSuit(
                player.method_6118(class_1304.field_6174))) {
            cir.setReturnValue(class_1271.method_22431(stack));
            return;
        }

        // With germophobia, an item with a null recipe remainder is refused. Only an item whose
        // remainder is a glass bottle or a bowl goes ahead.
        if (DiseasesComponent.get(player)
                .hasEffect(ModDiseaseEffects.GERMOPHOBIA)) {
            class_1792 remainder = self.method_7858();
            boolean allowed = remainder != null && (remainder == class_1802.field_8469
                    || remainder == class_1802.field_8428);
            if (!allowed) {
                // No return value is set when the item is allowed, so vanilla use proceeds.
                cir.setReturnValue(class_1271.method_22431(stack));
            }
        }
    }

    /**
     * Injected at TAIL, so this runs after vanilla has completed the use and may already have
     * shrunk the stack.
     */
    @Inject(method = "finishUsing", at = @At("TAIL"))
    private void immersivescience$onFinishUsing(
            class_1799 stack,
            class_1937 world,
            class_1309 user,
            CallbackInfoReturnable<class_1799> cir) {
        // Disease state is read only for server players. Client-side users and non-player users
        // are skipped entirely.
        if (!(user instanceof class_3222 player)) return;
        DiseasesComponent diseases = DiseasesComponent.get(player);
        if (diseases.hasEffect(ModDiseaseEffects.TUMMYACHE)) {
            // Each finished use while this effect is active deals 1.0 damage with the mod's own
            // damage type.
            player.method_5643(
                    player.method_48923().method_48795(ModDamageTypes.TUMMYACHE),
                    1.0f);
        }
        if (diseases.hasEffect(ModDiseaseEffects.CHORUS_TASTE)) {
            // The stack passed on may already be reduced by the finished use.
            CHORUS_TASTE_EFFECT.onConsume(world, stack, player);
        }
        // Runs on every finished use, whether or not any effect above fired. The item is this one:
        // the stack may be used up by now, and a used-up stack answers air.
        diseases.contractFoodborne((class_1792) (Object) this);
    }
}
