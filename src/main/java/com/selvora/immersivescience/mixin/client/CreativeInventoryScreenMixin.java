/*
 * Adds a glove slot to the creative inventory screen. After render, it draws the slot to the left
 * of the creative off-hand through GloveSlotUi. At the head of mouseClicked, a left click inside
 * that slot sends ToggleGloveEquipmentC2SPayload and consumes the click. Both steps are skipped
 * when there is no client player or when method_47424 returns false. While the player has the
 * CLOCKWISE disease effect, it also rewrites one float argument of the entity preview drawn in
 * drawBackground.
 */
package com.selvora.immersivescience.mixin.client;

import com.selvora.immersivescience.client.screen.GloveSlotUi;
import com.selvora.immersivescience.common.cca.DiseasesComponent;
import com.selvora.immersivescience.common.network.ToggleGloveEquipmentC2SPayload;
import com.selvora.immersivescience.core.disease.ModDiseaseEffects;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1661;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_465;
import net.minecraft.class_481;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyArg;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_481.class)
public abstract class CreativeInventoryScreenMixin extends class_465<class_481.class_483> {
	/**
	 * Float.MAX_VALUE means nothing has been recorded yet; once a value is set, it can only
	 * decrease.
	 */
	@Unique private float leftmostMouseX = Float.MAX_VALUE;

	protected CreativeInventoryScreenMixin(class_481.class_483 screenHandler, class_1661 playerInventory, class_2561 text) {
		super(screenHandler, playerInventory, text);
	}

	@Inject(method = "render", at = @At("TAIL"))
	private void immersivescience$drawCreativeGloveSlot(class_332 context, int mouseX, int mouseY, float delta, CallbackInfo ci) {
		if (field_22787.field_1724 == null || !((class_481) (Object) this).method_47424()) {
			return;
		}

		int[] pos = GloveSlotUi.positionLeftOfCreativeOffHand(field_2776, field_2800);
		GloveSlotUi.draw(context, field_22793, field_22787.field_1724, pos[0], pos[1], mouseX, mouseY);
	}

	@Inject(method = "mouseClicked", at = @At("HEAD"), cancellable = true)
	private void immersivescience$clickCreativeGloveSlot(double mouseX, double mouseY, int button, CallbackInfoReturnable<Boolean> cir) {
		if (field_22787.field_1724 == null || !((class_481) (Object) this).method_47424()) {
			return;
		}

		int[] pos = GloveSlotUi.positionLeftOfCreativeOffHand(field_2776, field_2800);
		if (button == 0 && ((class_481) (Object) this).method_47424() && GloveSlotUi.contains(pos[0], pos[1], mouseX, mouseY)) {
			ClientPlayNetworking.send(new ToggleGloveEquipmentC2SPayload());
			// Setting a return value cancels the rest of vanilla mouseClicked, so the click goes
			// no further.
			cir.setReturnValue(true);
		}
	}

	@ModifyArg(method = "drawBackground", at = @At(value = "INVOKE", target = "Lnet/minecraft/client/gui/screen/ingame/InventoryScreen;drawEntity(Lnet/minecraft/client/gui/DrawContext;IIIIIFFFLnet/minecraft/entity/LivingEntity;)V"), index = 7)
	private float immersivescience$clockwiseEntityYaw(float original) {
		if (DiseasesComponent.get(field_22787.field_1724).hasEffect(ModDiseaseEffects.CLOCKWISE)) {
			// Until a nonzero argument arrives, 0 passes through unchanged; after that, the
			// smallest argument seen so far is returned. For example, 0, 12, 30, -5 yields 0, 12,
			// 12, -5.
			if (leftmostMouseX == Float.MAX_VALUE && original == 0) return original;
			leftmostMouseX = Math.min(original, leftmostMouseX);
			return leftmostMouseX;
		} else {
			return original;
		}
	}
}
