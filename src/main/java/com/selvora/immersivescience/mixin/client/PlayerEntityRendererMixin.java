/*
 * Draws worn clothing and gloves over the player's first-person arms, and hides some of the player
 * model's own parts while a hazmat suit, gown or lab coat is worn. Both arm hooks pass into one
 * shared method. That method picks at most one sleeve model from the chest item, then draws gloves
 * separately on top. Each overlay model is built on first use from the client's model loader and
 * kept in a field for later frames. Each sleeve or glove part copies the pose of the matching
 * vanilla arm before it is drawn, so it follows that arm's position.
 */
package com.selvora.immersivescience.mixin.client;

import com.selvora.immersivescience.client.ModEntityModelLayers;
import com.selvora.immersivescience.client.model.DrapedCoatModel;
import com.selvora.immersivescience.client.model.GlovesModel;
import com.selvora.immersivescience.client.model.HazmatSuitModel;
import com.selvora.immersivescience.client.model.LabCoatModel;
import com.selvora.immersivescience.client.renderer.HazmatSuitArmorRenderer;
import com.selvora.immersivescience.client.util.ModClientUtil;
import com.selvora.immersivescience.common.cca.GloveEquipmentComponent;
import com.selvora.immersivescience.common.util.ModUtil;
import com.selvora.immersivescience.core.Mod;
import com.selvora.immersivescience.core.ModItems;

import net.minecraft.class_1007;
import net.minecraft.class_1304;
import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_572;
import net.minecraft.class_591;
import net.minecraft.class_630;
import net.minecraft.class_742;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_1007.class)
public abstract class PlayerEntityRendererMixin {
	/**
	 * The gown uses this single fixed texture, while the hazmat suit and lab coat textures are
	 * worked out from the chest stack.
	 */
	@Unique
	private static final class_2960 GOWN_TEXTURE = Mod.id("textures/entity/gown.png");

	@Unique
	private static final class_2960 GLOVES_TEXTURE = Mod.id("textures/entity/gloves.png");

	/**
	 * Each of the four model fields stays null until its item first needs drawing, and is then
	 * reused for the life of this renderer instance.
	 */
	@Unique
	private HazmatSuitModel immersivescience$hazmatSuitModel;

	@Unique
	private LabCoatModel immersivescience$labCoatModel;

	@Unique
	private DrapedCoatModel immersivescience$gownModel;

	@Unique
	private GlovesModel immersivescience$glovesModel;

	/**
	 * The hook is injected at TAIL, so the overlay is submitted after the vanilla arm. The boolean
	 * tells the shared method which arm part to use.
	 */
	@Inject(method = "renderRightArm", at = @At("TAIL"))
	private void immersivescience$renderRightArmOverlays(class_4587 matrices, class_4597 vertexConsumers,
			int light, class_742 player, CallbackInfo ci) {
		this.immersivescience$renderArmOverlays(matrices, vertexConsumers, light, player, true);
	}

	@Inject(method = "renderLeftArm", at = @At("TAIL"))
	private void immersivescience$renderLeftArmOverlays(class_4587 matrices, class_4597 vertexConsumers,
			int light, class_742 player, CallbackInfo ci) {
		this.immersivescience$renderArmOverlays(matrices, vertexConsumers, light, player, false);
	}

	/**
	 * Because this runs at the TAIL of setModelPose, this false value is the last write in that
	 * method and is not overwritten by it.
	 */
	@Inject(method = "setModelPose", at = @At("TAIL"))
	private void immersivescience$hideHatLayerWithHazmatSuit(class_742 player, CallbackInfo ci) {
		if (ModUtil.isWearingHazmatSuit(player)) {
			((class_1007) (Object) this).method_4038().field_3394.field_3665 = false;
		}
	}

	@Inject(method = "setModelPose", at = @At("TAIL"))
	private void immersivescience$hideJacketLayerWithCoat(class_742 player, CallbackInfo ci) {
		// The gown and the lab coat both clear the same three model parts, so the player model's
		// own layers there are not drawn under the coat.
		class_1799 chest = player.method_6118(class_1304.field_6174);

		if (chest.method_31574(ModItems.GOWN) || chest.method_31574(ModItems.LAB_COAT)) {
			class_591<class_742> model = ((class_1007) (Object) this).method_4038();

			model.field_3483.field_3665 = false;
			model.field_3484.field_3665 = false;
			model.field_3486.field_3665 = false;
		}
	}

	@Unique
	private void immersivescience$renderArmOverlays(class_4587 matrices, class_4597 vertexConsumers,
			int light, class_742 player, boolean rightArm) {
		class_1799 chest = player.method_6118(class_1304.field_6174);

		// The checks form a chain, so only one sleeve model is drawn. A hazmat suit wins over a
		// lab coat, and a lab coat wins over a gown.
		if (ModUtil.isWearingHazmatSuit(player)) {
			if (this.immersivescience$hazmatSuitModel == null) {
				this.immersivescience$hazmatSuitModel = new HazmatSuitModel(
						class_310.method_1551().method_31974()
								.method_32072(ModEntityModelLayers.HAZMAT_SUIT));
			}

			this.immersivescience$renderSleeveArm(matrices, vertexConsumers, light, player, rightArm,
					this.immersivescience$hazmatSuitModel, HazmatSuitArmorRenderer.getTexture(chest));
		} else if (chest.method_31574(ModItems.LAB_COAT)) {
			if (this.immersivescience$labCoatModel == null) {
				this.immersivescience$labCoatModel = new LabCoatModel(class_310.method_1551().method_31974()
						.method_32072(ModEntityModelLayers.LAB_COAT));
			}

			this.immersivescience$renderSleeveArm(matrices, vertexConsumers, light, player, rightArm,
					this.immersivescience$labCoatModel, LabCoatModel.getTexture(chest));
		} else if (chest.method_31574(ModItems.GOWN)) {
			if (this.immersivescience$gownModel == null) {
				this.immersivescience$gownModel = new DrapedCoatModel(class_310.method_1551().method_31974()
						.method_32072(ModEntityModelLayers.GOWN));
			}

			this.immersivescience$renderSleeveArm(matrices, vertexConsumers, light, player, rightArm,
					this.immersivescience$gownModel, GOWN_TEXTURE);
		}

		// The glove check is independent of the sleeve chain. A player in a lab coat and gloves
		// gets both, and the glove part is submitted after the sleeve.
		if (GloveEquipmentComponent.get(player).isWearing()) {
			if (this.immersivescience$glovesModel == null) {
				this.immersivescience$glovesModel = new GlovesModel(class_310.method_1551().method_31974()
						.method_32072(ModEntityModelLayers.GLOVES));
			}

			class_591<class_742> vanillaModel = ((class_1007) (Object) this)
					.method_4038();
			class_630 vanillaArm = rightArm ? vanillaModel.field_3401 : vanillaModel.field_27433;
			class_630 gloveArm = rightArm ? this.immersivescience$glovesModel.rightArm
					: this.immersivescience$glovesModel.leftArm;

			// The glove part copies the vanilla arm's pose, so it lines up with the arm that was
			// just drawn.
			gloveArm.method_17138(vanillaArm);
			// Slim-armed players get a scale of 0.8 on this part instead of 1.0, which narrows the
			// overlay to match the thinner arm.
			gloveArm.field_37938 = ModClientUtil.isSlimArms(player) ? 0.8f : 1.0f;

			class_4588 vertexConsumer = vertexConsumers
					.getBuffer(this.immersivescience$glovesModel.method_23500(GLOVES_TEXTURE));
			gloveArm.method_22698(matrices, vertexConsumer, light, class_4608.field_21444);
		}
	}

	/**
	 * Accepts any biped model and uses its right or left arm part. The same code therefore serves
	 * the hazmat suit, lab coat and gown models.
	 */
	@Unique
	private void immersivescience$renderSleeveArm(class_4587 matrices, class_4597 vertexConsumers,
			int light, class_742 player, boolean rightArm, class_572<class_1309> sleeveModel,
			class_2960 texture) {
		class_4588 vertexConsumer = vertexConsumers.getBuffer(sleeveModel.method_23500(texture));
		class_591<class_742> vanillaModel = ((class_1007) (Object) this)
				.method_4038();
		class_630 vanillaArm = rightArm ? vanillaModel.field_3401 : vanillaModel.field_27433;
		class_630 sleeveArm = rightArm ? sleeveModel.field_3401 : sleeveModel.field_27433;

		sleeveArm.method_17138(vanillaArm);
		sleeveArm.field_37938 = ModClientUtil.isSlimArms(player) ? 0.8f : 1.0f;
		sleeveArm.method_22698(matrices, vertexConsumer, light, class_4608.field_21444);
	}
}
