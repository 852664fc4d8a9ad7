/*
 * Hooks two points of the held item renderer. While HeldFlaskSwirlState.swirlTicks() is positive,
 * the head of updateHeldItems writes the player's current main-hand and off-hand stacks into
 * field_4047 and field_4048 whenever HeldGlasswareRenderer.isSwirlable accepts them. At the head
 * of renderItem, the laboratory tool, ring stand and glassware renderers are tried in turn, and
 * vanilla rendering is cancelled as soon as one returns true.
 */
package com.selvora.immersivescience.mixin.client;

import com.selvora.immersivescience.client.renderer.HeldGlasswareRenderer;
import com.selvora.immersivescience.client.renderer.HeldLaboratoryToolRenderer;
import com.selvora.immersivescience.client.renderer.HeldRingStandRenderer;
import com.selvora.immersivescience.client.state.HeldFlaskSwirlState;

import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_759;
import net.minecraft.class_811;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_759.class)
public abstract class HeldItemRendererMixin {
	@Shadow
	private class_1799 field_4047;

	@Shadow
	private class_1799 field_4048;

	@Inject(method = "updateHeldItems", at = @At("HEAD"))
	private void immersivescience$keepSwirlingItemEquipped(CallbackInfo ci) {
		if (HeldFlaskSwirlState.swirlTicks() <= 0) {
			return;
		}

		var player = class_310.method_1551().field_1724;
		if (player == null) {
			return;
		}

		class_1799 currentMainHand = player.method_6047();
		class_1799 currentOffHand = player.method_6079();

		// Each hand is checked separately; a hand whose stack isn't swirlable keeps the value
		// already in its field.
		if (HeldGlasswareRenderer.isSwirlable(currentMainHand)) {
			field_4047 = currentMainHand;
		}

		if (HeldGlasswareRenderer.isSwirlable(currentOffHand)) {
			field_4048 = currentOffHand;
		}
	}

	@Inject(method = "renderItem", at = @At("HEAD"), cancellable = true)
	private void immersivescience$renderHeldLaboratoryItem(
		class_1309 entity,
		class_1799 stack,
		class_811 renderMode,
		boolean leftHanded,
		class_4587 matrices,
		class_4597 vertexConsumers,
		int light,
		CallbackInfo ci
	) {
		// The || chain stops at the first renderer that returns true, so later renderers never see
		// that stack; only the glassware renderer receives leftHanded.
		if (HeldLaboratoryToolRenderer.render(entity, stack, renderMode, matrices, vertexConsumers, light)
			|| HeldRingStandRenderer.render(entity, stack, renderMode, matrices, vertexConsumers, light)
			|| HeldGlasswareRenderer.render(entity, stack, renderMode, leftHanded, matrices, vertexConsumers, light)) {
			ci.cancel();
		}
	}
}
