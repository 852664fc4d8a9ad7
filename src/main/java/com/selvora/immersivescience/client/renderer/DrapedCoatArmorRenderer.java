/*
 * Fabric armor renderer that draws a coat with its own model. The model is built once, on the
 * first render, by applying modelFactory to the part baked for modelLayer. On every call the
 * context model is applied to that model, arm widths are set for the wearer, a texture is chosen
 * per stack, and the model is drawn with a white tint. The cached model is shared by every entity
 * this renderer draws.
 */
package com.selvora.immersivescience.client.renderer;

import com.selvora.immersivescience.client.util.ModClientUtil;

import java.util.function.Function;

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
import net.minecraft.class_5601;
import net.minecraft.class_572;
import net.minecraft.class_630;
import net.minecraft.class_918;

public class DrapedCoatArmorRenderer implements ArmorRenderer {
    private final class_5601 modelLayer;
    private final Function<class_1799, class_2960> textureSelector;
    private final Function<class_630, ? extends class_572<class_1309>> modelFactory;
    /**
     * Null until the first render and then reused for the lifetime of the renderer.
     */
    private class_572<class_1309> model;

    public DrapedCoatArmorRenderer(
            class_5601 modelLayer,
            Function<class_1799, class_2960> textureSelector,
            Function<class_630, ? extends class_572<class_1309>> modelFactory) {
        this.modelLayer = modelLayer;
        this.textureSelector = textureSelector;
        this.modelFactory = modelFactory;
    }

    @Override
    public void render(
            class_4587 matrices,
            class_4597 vertexConsumers,
            class_1799 stack,
            class_1309 entity,
            class_1304 slot,
            int light,
            class_572<class_1309> contextModel) {
        if (this.model == null) {
            this.model = this.modelFactory.apply(class_310.method_1551().method_31974().method_32072(this.modelLayer));
        }
        // This runs on every call before any part is changed, so the coat follows the model
        // supplied for the current wearer.
        contextModel.method_2818(this.model);

        // Both arm parts are set on every call, including back to 1.0. Without the reset, a 0.8
        // scale left by a slim-armed wearer would carry over to the next entity drawn with this
        // shared model.
        float armScale = ModClientUtil.isSlimArms(entity) ? 0.8f : 1.0f;
        this.model.field_3401.field_37938 = armScale;
        this.model.field_27433.field_37938 = armScale;

        class_2960 texture = this.textureSelector.apply(stack);
        // The buffer comes from the model's layer for this texture, plus a flag read from the
        // stack.
        class_4588 vertexConsumer = class_918.method_27952(vertexConsumers, this.model.method_23500(texture), stack.method_7958());
        this.model.method_2828(matrices, vertexConsumer, light, class_4608.field_21444, 0xFFFFFFFF);
    }
}
