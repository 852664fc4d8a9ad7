/*
 * Changes the result of class_1560's isPlayerStaring. On a class_3218 world with the
 * AGGRESSIVE_ENDERMEN game rule on, every player counts as staring. Otherwise, a player with the
 * OGLING effect counts as staring when looking roughly toward the enderman with line of sight.
 */
package com.selvora.immersivescience.mixin;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;
import com.selvora.immersivescience.common.cca.DiseasesComponent;
import com.selvora.immersivescience.core.ModGameRules;
import com.selvora.immersivescience.core.disease.ModDiseaseEffects;

import net.minecraft.class_1560;
import net.minecraft.class_1657;
import net.minecraft.class_243;
import net.minecraft.class_3218;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(class_1560.class)
public abstract class EndermanEntityMixin {
    @ModifyReturnValue(method = "isPlayerStaring", at = @At("RETURN"))
    private boolean immersivescience$ogling(boolean original, class_1657 player) {
        class_1560 self = (class_1560) (Object) this;

        // The game rule is read only when the world is a class_3218; on any other world this
        // branch is skipped.
        if (self.method_5770() instanceof class_3218 serverWorld && serverWorld.method_8450().method_8355(ModGameRules.AGGRESSIVE_ENDERMEN)) {
            return true;
        }

        // A player the original logic already marks as staring stays marked, with or without the
        // effect.
        if (original) {
            return true;
        }

        if (DiseasesComponent.get(player).hasEffect(ModDiseaseEffects.OGLING)) {
            class_243 look = player.method_5828(1.0F).method_1029();
            // The vector runs from the player to the enderman, using method_23320 for the vertical
            // part of both positions.
            class_243 toEnderman = new class_243(
                    self.method_23317() - player.method_23317(),
                    self.method_23320() - player.method_23320(),
                    self.method_23321() - player.method_23321()
            );
            double distance = toEnderman.method_1033();
            // Both vectors are normalized, so dot is the cosine of the angle between gaze and
            // target. Example: at distance 5 the bound is 1 - 0.1 = 0.9, about 26 degrees. At
            // distance 0.5 the bound is 0, allowing anything under 90 degrees.
            double dot = look.method_1026(toEnderman.method_1029());
            // The allowed angle widens as the enderman gets closer
            return (dot > 1.0D - 0.5D / distance) && player.method_6057(self);
        }

        // This line is reached only when original is false and the player lacks OGLING, so it
        // returns false.
        return original;
    }
}
