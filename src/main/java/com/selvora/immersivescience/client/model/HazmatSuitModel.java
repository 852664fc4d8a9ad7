/*
 * Builds the part tree and texture layout for a full-body suit drawn over a biped.
 * getTexturedModelData defines every box, each grown slightly outward so the suit covers the
 * wearer, and the constructor takes the baked root of that tree.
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

/**
 * Full-body biped suit on the armour texture layout: a hood with a visor shell over it, body, sleeves and legs.
 */
public class HazmatSuitModel extends class_572<class_1309> {
    public HazmatSuitModel(class_630 root) {
        super(root, class_1921::method_23578);
    }

    public static class_5607 getTexturedModelData() {
        class_5605 dilation = new class_5605(0.5f);
        // The legs sit a little tighter so they do not clip through the body's lower edge.
        class_5605 legDilation = new class_5605(0.45f);
        class_5609 modelData = new class_5609();
        class_5610 root = modelData.method_32111();

        root.method_32117("head", class_5606.method_32108().method_32101(0, 0).method_32098(-4F, -8F, -4F, 8F, 8F, 8F, dilation), class_5603.field_27701);
        // The visor shell repeats the hood's 8x8x8 box with its dilation grown by a further 0.25,
        // so it renders just outside the hood.
        root.method_32117("hat", class_5606.method_32108().method_32101(32, 0).method_32098(-4F, -8F, -4F, 8F, 8F, 8F, dilation.method_32094(0.25f)), class_5603.field_27701);
        root.method_32117("body", class_5606.method_32108().method_32101(16, 16).method_32098(-4F, 0F, -2F, 8F, 12F, 4F, dilation), class_5603.field_27701);
        // A pivot at x -5 with the box running from -3 to 1 puts the sleeve at x -8 to -4, right
        // against the body's -4 to 4.
        root.method_32117("right_arm", class_5606.method_32108().method_32101(40, 16).method_32098(-3F, -2F, -2F, 4F, 12F, 4F, dilation), class_5603.method_32090(-5F, 2F, 0F));
        root.method_32117("left_arm", class_5606.method_32108().method_32101(40, 16).method_32096().method_32098(-1F, -2F, -2F, 4F, 12F, 4F, dilation), class_5603.method_32090(5F, 2F, 0F));
        root.method_32117("right_leg", class_5606.method_32108().method_32101(0, 16).method_32098(-2F, 0F, -2F, 4F, 12F, 4F, legDilation), class_5603.method_32090(-1.9F, 12F, 0F));
        root.method_32117("left_leg", class_5606.method_32108().method_32101(0, 16).method_32096().method_32098(-2F, 0F, -2F, 4F, 12F, 4F, legDilation), class_5603.method_32090(1.9F, 12F, 0F));

        // 64x32 fits every region: the head and visor take 32x16 each from x 0 and x 32, the body
        // 24x16 at 16,16, the sleeves 16x16 at 40,16 and the legs 16x16 at 0,16.
        return class_5607.method_32110(modelData, 64, 32);
    }
}
