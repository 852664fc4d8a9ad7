/*
 * Draws a glove model over a player's arms as a feature layer, only while the player's
 * GloveEquipmentComponent reports them worn. The model is built from the GLOVES model layer on
 * first use and cached in the field. Each frame, both arms copy their pose from the parent player
 * model and get a scale chosen by arm width, then the model is drawn with the gloves texture.
 */
package com.selvora.immersivescience.client.renderer;

import com.selvora.immersivescience.client.ModEntityModelLayers;
import com.selvora.immersivescience.client.model.GlovesModel;
import com.selvora.immersivescience.client.util.ModClientUtil;
import com.selvora.immersivescience.common.cca.GloveEquipmentComponent;
import com.selvora.immersivescience.core.Mod;

import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3883;
import net.minecraft.class_3887;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_591;
import net.minecraft.class_630;
import net.minecraft.class_742;

/**
 * 3rd-person: renders the lab-gloves model over the player's arms when
 * {@link GloveEquipmentComponent} says they're being worn.
 */
public class GlovesFeatureRenderer extends class_3887<class_742, class_591<class_742>> {

    private static final class_2960 TEXTURE = Mod.id("textures/entity/gloves.png");

    private GlovesModel model;

    public GlovesFeatureRenderer(class_3883<class_742, class_591<class_742>> context) {
        super(context);
    }

    @Override
    public void method_4199(class_4587 matrices, class_4597 vertexConsumers, int light,
                            class_742 player, float limbAngle, float limbDistance,
                            float tickDelta, float animationProgress, float headYaw, float headPitch) {
        // Skips everything, including building the model, when the gloves are not worn.
        if (!GloveEquipmentComponent.get(player).isWearing()) return;

        if (this.model == null) {
            class_630 layer = class_310.method_1551()
                    .method_31974().method_32072(ModEntityModelLayers.GLOVES);

            this.model = new GlovesModel(layer);
        }

        // Match the player's live arm pose. The gloves model's arm part names
        // mirror the player's, so each arm part copies directly.
        class_591<class_742> contextModel = this.method_17165();
        this.model.rightArm.method_17138(contextModel.field_3401);
        this.model.leftArm.method_17138(contextModel.field_27433);

        // Players with slim arms get 0.8 and everyone else gets 1.0, applied to the same field on
        // both arms so they stay matched.
        float armScale = ModClientUtil.isSlimArms(player) ? 0.8f : 1.0f;
        this.model.rightArm.field_37938 = armScale;
        this.model.leftArm.field_37938 = armScale;

        class_4588 vertexConsumer = vertexConsumers.getBuffer(class_1921.method_23578(TEXTURE));

        // An opaque white colour leaves the texture colours unchanged.
        this.model.method_2828(matrices, vertexConsumer, light, class_4608.field_21444, 0xFFFFFFFF);
    }
}
