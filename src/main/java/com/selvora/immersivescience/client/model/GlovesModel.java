/*
 * Builds two glove cuffs, one per arm part, and draws them both; the constructor finds the parts
 * by the same "right_arm" and "left_arm" names that getTexturedModelData registers.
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

public class GlovesModel extends class_3879 {
    public final class_630 rightArm;
    public final class_630 leftArm;

    public GlovesModel(class_630 root) {
        super(class_1921::method_23578);

        this.rightArm = root.method_32086("right_arm");
        this.leftArm = root.method_32086("left_arm");
    }

    public static class_5607 getTexturedModelData() {
        class_5605 dilation = new class_5605(0.15f);
        class_5609 data = new class_5609();
        class_5610 root = data.method_32111();

        // Pivot (-5, 2, 0) matches the right arm pivot in the coat models of this package; the box
        // runs from 7 to 10 on its second coordinate.
        root.method_32117("right_arm",
                class_5606.method_32108().method_32101(0, 0)
                        .method_32098(-3.2F, 7F, -2.2F, 4.4f, 3F, 4.4F, dilation),
                class_5603.method_32090(-5, 2, 0));
        // Mirrors the right cuff: x -1.2 to 3.2 against -3.2 to 1.2, with method_32096 added and
        // the same 0, 0 pair.
        root.method_32117("left_arm",
                class_5606.method_32108().method_32101(0, 0).method_32096()
                        .method_32098(-1.2F, 7F, -2.2F, 4.4f, 3F, 4.4F, dilation),
                class_5603.method_32090(5, 2, 0));
        return class_5607.method_32110(data, 16, 16);
    }

    @Override
    public void method_2828(class_4587 matrices, class_4588 vertexConsumer, int light, int overlay, int color) {
        // With no shared parent, each arm takes its own draw call, both with the same arguments.
        this.rightArm.method_22699(matrices, vertexConsumer, light, overlay, color);
        this.leftArm.method_22699(matrices, vertexConsumer, light, overlay, color);
    }
}
