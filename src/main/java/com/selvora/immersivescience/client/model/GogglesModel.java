/*
 * Builds a single band box nested under an empty head part and draws it through that head, while
 * setHeight shifts only the band by writing field_3656 of "hat".
 */
package com.selvora.immersivescience.client.model;

import net.minecraft.class_1921;
import net.minecraft.class_3879;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_5603;
import net.minecraft.class_5605;
import net.minecraft.class_5606;
import net.minecraft.class_5607;
import net.minecraft.class_5609;
import net.minecraft.class_5610;
import net.minecraft.class_630;

/**
 * Translucent goggles band around the head, on the vanilla 64x32 player texture size.
 * {@link #setHeight(float)} moves the band up or down on the head.
 */
public class GogglesModel extends class_3879 {
    public final class_630 head;
    private final class_630 hat;

    public GogglesModel(class_630 root) {
        super(class_1921::method_23580);

        // "hat" is fetched from under head because getTexturedModelData nests it there, unlike the
        // coat models, which place hat beside head.
        this.head = root.method_32086("head");
        this.hat = this.head.method_32086("hat");
    }

    public static class_5607 getTexturedModelData() {
        class_5609 modelData = new class_5609();
        class_5610 root = modelData.method_32111();
        // The 0.625 class_5605 on this box is larger than any other dilation in this package; the
        // coat models go up to 0.35.
        root.method_32117("head", class_5606.method_32108(), class_5603.field_27701)
                .method_32117(
                        "hat",
                        class_5606.method_32108()
                                .method_32101(0, 0)
                                .method_32098(-4F, -4F, -5F, 8F, 4F, 9F, new class_5605(0.625F)),
                        class_5603.field_27701);
        return class_5607.method_32110(modelData, 64, 32);
    }

    public void setHeight(float height) {
        // Negated like FaceMaskModel.setHeight: setHeight(2) stores -2, which stays until the next
        // call.
        this.hat.field_3656 = -height;
    }

    @Override
    public void method_2828(class_4587 matrices, class_4588 vertexConsumer, int light, int overlay, int color) {
        this.head.method_22699(matrices, vertexConsumer, light, overlay, color);
    }
}
