/*
 * Makes two HUD changes. The int constant 10 in renderFood is replaced with a value derived from
 * the player's MAX_FOOD_LEVEL attribute. renderCrosshair does nothing while
 * ThermometerHud.INSTANCE.isRendering() is true.
 */
package com.selvora.immersivescience.mixin.client;

import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.selvora.immersivescience.client.hud.ThermometerHud;
import com.selvora.immersivescience.core.ModEntityAttributes;

import net.minecraft.class_1657;
import net.minecraft.class_329;
import net.minecraft.class_332;
import net.minecraft.class_3532;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_329.class)
public abstract class InGameHudMixin {
	@ModifyExpressionValue(
		method = "renderFood",
		at = @At(
			value = "CONSTANT",
			args = "intValue=10"
		)
	)
	private int immersivescience$maxFoodLevel(int original, class_332 context, class_1657 player, int top, int right) {
		// The original constant is ignored. Dividing by 2.0 keeps the fraction before method_15384
		// applies; for example, 20 gives 10.0 and 15 gives 7.5.
		return class_3532.method_15384(player.method_45325(ModEntityAttributes.MAX_FOOD_LEVEL) / 2.0);
	}

	@Inject(method = "renderCrosshair", at = @At("HEAD"), cancellable = true)
	private void immersivescience$thermometerCrosshairOverride(CallbackInfo ci) {
		if (ThermometerHud.INSTANCE.isRendering()) {
			ci.cancel();
		}
	}
}
