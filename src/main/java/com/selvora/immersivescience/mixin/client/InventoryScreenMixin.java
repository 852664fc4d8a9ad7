/*
 * Adds a glove slot to the player inventory screen. After each render it draws the slot at a
 * position worked out from the screen's handler and its left and top offsets. Before each mouse
 * click it works out the same position again, and a left click inside the slot sends a toggle
 * request to the server instead of reaching the vanilla click handling.
 */
package com.selvora.immersivescience.mixin.client;

import com.selvora.immersivescience.client.screen.GloveSlotUi;
import com.selvora.immersivescience.common.network.ToggleGloveEquipmentC2SPayload;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1661;
import net.minecraft.class_1723;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_485;
import net.minecraft.class_490;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_490.class)
public abstract class InventoryScreenMixin extends class_485<class_1723> {
	/**
	 * Needed only so the class compiles against its superclass; Mixin merges the injected methods
	 * into the target screen and does not run this constructor.
	 */
	protected InventoryScreenMixin(class_1723 screenHandler, class_1661 playerInventory, class_2561 text) {
		super(screenHandler, playerInventory, text);
	}

	@Inject(method = "render", at = @At("TAIL"))
	private void immersivescience$drawGloveSlot(class_332 context, int mouseX, int mouseY, float delta, CallbackInfo ci) {
		// While this field is null, both injections do nothing, so the vanilla render and click
		// behaviour runs as if the slot did not exist.
		if (field_22787.field_1724 == null) {
			return;
		}

		// Render and click both place the slot above the off-hand slot of this screen's handler.
		int[] pos = GloveSlotUi.positionAboveOffHand(field_2797, field_22787.field_1724, field_2776, field_2800);
		// Injected at TAIL, so the slot and its hover state are drawn on top of everything the
		// vanilla render has already drawn.
		GloveSlotUi.draw(context, field_22793, field_22787.field_1724, pos[0], pos[1], mouseX, mouseY);
	}

	@Inject(method = "mouseClicked", at = @At("HEAD"), cancellable = true)
	private void immersivescience$clickGloveSlot(double mouseX, double mouseY, int button, CallbackInfoReturnable<Boolean> cir) {
		if (field_22787.field_1724 == null) {
			return;
		}

		int[] pos = GloveSlotUi.positionAboveOffHand(field_2797, field_22787.field_1724, field_2776, field_2800);
		// A left click on the slot is handled here and not also processed as a slot action.
		if (button == 0 && GloveSlotUi.contains(pos[0], pos[1], mouseX, mouseY)) {
			ClientPlayNetworking.send(new ToggleGloveEquipmentC2SPayload());
			// Setting the return value cancels the rest of mouseClicked and reports the click as
			// consumed; right clicks and clicks outside the slot fall through untouched.
			cir.setReturnValue(true);
		}
	}
}
