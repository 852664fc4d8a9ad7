/*
 * Draws a worn hazmat suit armor piece with its own model instead of the default armor model. On
 * each call it copies the wearer's biped pose into that model, picks the torn or intact texture
 * from the stack, and draws through the deferred translucent provider with the stack's glint
 * applied.
 */
package com.selvora.immersivescience.client.renderer;

import com.selvora.immersivescience.client.ModEntityModelLayers;
import com.selvora.immersivescience.client.model.HazmatSuitModel;
import com.selvora.immersivescience.core.Mod;
import com.selvora.immersivescience.core.ModDataComponentTypes;

import net.fabricmc.fabric.api.client.rendering.v1.ArmorRenderer;
import net.minecraft.class_1304;
import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_572;
import net.minecraft.class_918;

public class HazmatSuitArmorRenderer implements ArmorRenderer {
	private static final class_2960 TEXTURE = Mod.id("textures/entity/hazmat_suit.png");
	private static final class_2960 TORN_TEXTURE = Mod.id("textures/entity/hazmat_suit_torn.png");
	/**
	 * Built lazily on the first render from the client's baked model part for the hazmat layer,
	 * then reused by every later call.
	 */
	private HazmatSuitModel model;

	@Override
	public void render(class_4587 matrices, class_4597 vertexConsumers, class_1799 stack, class_1309 entity, class_1304 slot, int light, class_572<class_1309> contextModel) {
		if (model == null) {
			model = new HazmatSuitModel(class_310.method_1551().method_31974().method_32072(ModEntityModelLayers.HAZMAT_SUIT));
		}
		// Copies the wearer's current limb and body pose into the suit model so the suit moves
		// with the body.
		contextModel.method_2818(model);
		class_2960 texture = getTexture(stack);
		class_4597 hazmatSortedTransparency = DeferredTranslucentRenderer.provider(vertexConsumers);
		var consumer = class_918.method_27952(hazmatSortedTransparency, model.method_23500(texture), stack.method_7958());
		model.method_2828(matrices, consumer, light, class_4608.field_21444, -1);
	}

	public static class_2960 getTexture(class_1799 stack) {
		// A stack carrying the TORN component draws with the torn texture, whatever that
		// component's value is.
		return stack.method_57826(ModDataComponentTypes.TORN) ? TORN_TEXTURE : TEXTURE;
	}
}
