/*
 * Replaces the int constant 20 in class_1702's isNotFull, addInternal and update with a
 * per-instance cap. The cap is recomputed from the player's MAX_FOOD_LEVEL attribute at the start
 * of each update.
 */
package com.selvora.immersivescience.mixin;

import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.selvora.immersivescience.core.ModEntityAttributes;

import net.minecraft.class_1657;
import net.minecraft.class_1702;
import net.minecraft.class_3532;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_1702.class)
public abstract class HungerManagerMixin {
    @Shadow
    private int field_7756;

    /**
     * Starts at 20, so the three methods keep the vanilla bound until the first update sets the
     * cap from the attribute.
     */
    @Unique
    private int maxFoodLevel = 20;

    /**
     * Every int constant 20 in these methods is replaced, wherever it appears in them.
     */
    @ModifyExpressionValue(
            method = {
                    "isNotFull",
                    "addInternal",
                    "update"
            },
            at = @At(
                    value = "CONSTANT",
                    args = "intValue=20"
            )
    )
    private int immersivescience$maxFoodLevel(int original) {
        return this.maxFoodLevel;
    }

    @Inject(method = "update", at = @At("HEAD"))
    private void immersivescience$update(class_1657 player, CallbackInfo ci) {
        this.maxFoodLevel = class_3532.method_15384(player.method_45325(ModEntityAttributes.MAX_FOOD_LEVEL));
        // When the cap falls below field_7756, the value is clamped. Example: 20 with a cap of 14
        // becomes 14. A higher cap leaves the value unchanged.
        if (this.field_7756 > this.maxFoodLevel) {
            this.field_7756 = this.maxFoodLevel;
        }
    }
}
