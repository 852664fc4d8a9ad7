/*
 * Describes and poses a coat model on top of the superclass class_572, to which the constructor
 * hands the baked root. getTexturedModelData lays out empty head and hat parts, a body box, two
 * sleeves, and two short leg boxes that each carry a coat tail as a child. The body, limb and
 * sleeve dilations are declared once at the top and shared by matching parts. method_17087 lets
 * the superclass pose the parts first and then scales field_3391 when method_6109 is true.
 */
package com.selvora.immersivescience.client.model;

import net.minecraft.class_1309;
import net.minecraft.class_1921;
import net.minecraft.class_5603;
import net.minecraft.class_5605;
import net.minecraft.class_5606;
import net.minecraft.class_5607;
import net.minecraft.class_5609;
import net.minecraft.class_5610;
import net.minecraft.class_572;
import net.minecraft.class_630;

public class DrapedCoatModel extends class_572<class_1309> {

    /**
     * Shared by both tails so they stay the same length; each tail starts at 3 on its second
     * coordinate, equal to the leg box's size of 3 there, and so reaches 8.
     */
    private static final float TAIL_LENGTH = 5f;

    public DrapedCoatModel(class_630 root) {
        super(root, class_1921::method_23578);
    }

    public static class_5607 getTexturedModelData() {
        class_5605 dilation = new class_5605(0.35f);
        class_5605 limbDilation = new class_5605(0.3f);
        class_5605 sleeveDilation = new class_5605(0.3f);

        class_5609 modelData = new class_5609();
        class_5610 root = modelData.method_32111();
        // head and hat get no boxes, so nothing is drawn for them while their names still exist in
        // the tree handed to the superclass.
        root.method_32117("head", class_5606.method_32108(), class_5603.field_27701);
        root.method_32117("hat", class_5606.method_32108(), class_5603.field_27701);
        root.method_32117("body", class_5606.method_32108().method_32101(0, 0).method_32098(-4F, 0F, -2F, 8F, 12F, 4F, dilation), class_5603.field_27701);
        root.method_32117("right_arm", class_5606.method_32108().method_32101(40, 0).method_32098(-3F, -2F, -2F, 4F, 9F, 4F, sleeveDilation), class_5603.method_32090(-5F, 2F, 0F));
        // The left sleeve differs from the right only by method_32096 and mirrored numbers: its
        // box starts at -1 where the right one starts at -3, both 4 wide, and the pivots are x 5
        // and -5.
        root.method_32117("left_arm", class_5606.method_32108().method_32101(40, 0).method_32096().method_32098(-1F, -2F, -2F, 4F, 9F, 4F, sleeveDilation), class_5603.method_32090(5F, 2F, 0F));
        class_5610 rightLeg = root.method_32117("right_leg", class_5606.method_32108().method_32101(40, 16).method_32098(-2.25F, 0F, -2F, 4.5F, 3F, 4F, limbDilation), class_5603.method_32090(-1.9F, 12F, 0F));
        // Attached to the leg with field_27701, so the tail takes on every transform the leg gets;
        // limbDilation is reused so the tail and leg box inflate by the same 0.3.
        rightLeg.method_32117("right_coat_tail", class_5606.method_32108().method_32101(0, 16).method_32098(-2.25F, 3F, -2.6F, 4.5F, TAIL_LENGTH, 5.2F, limbDilation), class_5603.field_27701);
        class_5610 leftLeg = root.method_32117("left_leg", class_5606.method_32108().method_32101(40, 16).method_32096().method_32098(-2.25F, 0F, -2F, 4.5F, 3F, 4F, limbDilation), class_5603.method_32090(1.9F, 12F, 0F));
        leftLeg.method_32117("left_coat_tail", class_5606.method_32108().method_32101(0, 16).method_32096().method_32098(-2.25F, 3F, -2.6F, 4.5F, TAIL_LENGTH, 5.2F, limbDilation), class_5603.field_27701);

        return class_5607.method_32110(modelData, 64, 32);
    }

    @Override
    public void method_17087(class_1309 entity, float limbAngle, float limbDistance, float animationProgress, float headYaw, float headPitch) {
        super.method_17087(entity, limbAngle, limbDistance, animationProgress, headYaw, headPitch);
        if (entity.method_6109()) {
            // After super has posed the model, the three fields of field_3391 are multiplied by
            // 1.25, so a value of 1.0 left by super becomes 1.25; because the factor multiplies,
            // the result depends on super setting those fields afresh on each call.
            float s = 1.25f;
            this.field_3391.field_37938 *= s;
            this.field_3391.field_37939 *= s;
            this.field_3391.field_37940 *= s;
        }
    }
}
