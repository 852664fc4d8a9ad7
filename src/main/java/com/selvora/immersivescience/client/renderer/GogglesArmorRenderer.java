/*
 * Fabric armour renderer that draws goggles on the wearer's head. The model is built from the
 * GOGGLES model layer on the first call and cached. Each call copies six head fields from the
 * context model, sets the lens height from the stack's GOGGLE_HEIGHT component, and draws with the
 * goggles texture.
 */
package com.selvora.immersivescience.client.renderer;

import com.selvora.immersivescience.client.ModEntityModelLayers;
import com.selvora.immersivescience.client.model.GogglesModel;
import com.selvora.immersivescience.common.component.GoggleHeightComponent;
import com.selvora.immersivescience.core.Mod;
import com.selvora.immersivescience.core.ModDataComponentTypes;

import net.fabricmc.fabric.api.client.rendering.v1.ArmorRenderer;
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
import net.minecraft.class_630;
import net.minecraft.class_918;

public class GogglesArmorRenderer implements ArmorRenderer {
    private static final class_2960 TEXTURE = Mod.id("textures/entity/goggles.png");

    private GogglesModel model;

    @Override
    public void render(class_4587 matrices, class_4597 vertexConsumers,
                       class_1799 stack, class_1309 entity, class_1304 slot, int light,
                       class_572<class_1309> contextModel) {
        if (this.model == null) {
            class_630 layer = class_310.method_1551()
                    .method_31974().method_32072(ModEntityModelLayers.GOGGLES);

            this.model = new GogglesModel(layer);
        }

        // Track where the head actually is.
        this.model.head.field_3654 = contextModel.field_3398.field_3654;
        this.model.head.field_3675 = contextModel.field_3398.field_3675;
        this.model.head.field_3674 = contextModel.field_3398.field_3674;
        this.model.head.field_3657 = contextModel.field_3398.field_3657;
        this.model.head.field_3656 = contextModel.field_3398.field_3656;
        this.model.head.field_3655 = contextModel.field_3398.field_3655;

        // Stacks without the component use GoggleHeightComponent.DEFAULT. The stored height is
        // multiplied by 0.25, so a height of 2 becomes 0.5.
        this.model.setHeight(stack.method_57825(ModDataComponentTypes.GOGGLE_HEIGHT,
                GoggleHeightComponent.DEFAULT).height() * 0.25f);

        // The buffer comes from a helper that takes the provider, the model's layer for TEXTURE
        // and a flag read from the stack.
        class_4588 vertexConsumer = class_918.method_27952(
                vertexConsumers, this.model.method_23500(TEXTURE), stack.method_7958());
        // An opaque white colour leaves the texture colours unchanged.
        this.model.method_2828(matrices, vertexConsumer, light, class_4608.field_21444, 0xFFFFFFFF);
    }


    /**
     * Answers false for every entity and stack.
     */
    @Override
    public boolean shouldRenderDefaultHeadItem(class_1309 entity, class_1799 stack) {
        return false;
    }
}
