/*
 * Defines the lab coat's geometry and picks its texture from an item stack. getTexturedModelData
 * puts a box on body plus two back panels, boxes on both arms, and a three-panel tail shell on
 * each otherwise empty leg; the constructor passes the baked root to class_572. getTexture is
 * static and needs no model instance, so a renderer can choose between the plain and buttoned
 * textures per stack. method_17087 applies the same 1.25 scaling of field_3391 as DrapedCoatModel
 * when method_6109 is true.
 */
package com.selvora.immersivescience.client.model;

import com.selvora.immersivescience.core.Mod;
import com.selvora.immersivescience.core.ModDataComponentTypes;

import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_5603;
import net.minecraft.class_5605;
import net.minecraft.class_5606;
import net.minecraft.class_5607;
import net.minecraft.class_5609;
import net.minecraft.class_5610;
import net.minecraft.class_572;
import net.minecraft.class_630;

/**
 * Biped geometry skinned with the lab coat texture. The outward tail panels are added to the angled leg
 * parts so walking, sneaking, riding, and sitting transforms move them with the lower body without hand-written
 * transform code.
 */
public class LabCoatModel extends class_572<class_1309> {
    /**
     * Both textures are built through Mod.id and differ only in their path.
     */
    private static final class_2960 TEXTURE = Mod.id("textures/entity/lab_coat.png");
    private static final class_2960 BUTTONED_TEXTURE = Mod.id("textures/entity/lab_coat_buttoned.png");

    public LabCoatModel(class_630 root) {
        super(root, class_1921::method_23578);
    }

    public static class_2960 getTexture(class_1799 stack) {
        // Chooses BUTTONED_TEXTURE whenever method_57826 is true for LAB_COAT_BUTTONED and TEXTURE
        // in every other case; nothing else about the stack is read.
        return stack.method_57826(ModDataComponentTypes.LAB_COAT_BUTTONED) ? BUTTONED_TEXTURE : TEXTURE;
    }

    public static class_5607 getTexturedModelData() {
        // One 0.25 class_5605 is shared by body and both sleeves so their boxes inflate alike; the
        // tail panels use field_27715 instead.
        class_5605 dilation = new class_5605(0.25f);
        class_5609 modelData = new class_5609();
        class_5610 root = modelData.method_32111();

        root.method_32117("head", class_5606.method_32108(), class_5603.field_27701);
        root.method_32117("hat", class_5606.method_32108(), class_5603.field_27701);
        class_5610 body = root.method_32117("body", class_5606.method_32108()
                .method_32101(0, 0)
                .method_32098(-4F, 0F, -2F, 8F, 12F, 4F, dilation), class_5603.field_27701);
        // Added right after body is created so the back panels hang from it; their second
        // coordinate starts at 12, the body box's size on that axis, so they begin at its lower
        // end.
        addStationaryBackTail(body);
        root.method_32117(
                "right_arm",
                class_5606.method_32108()
                        .method_32101(40, 0)
                        .method_32098(-3F, -2F, -2F, 4F, 9F, 4F, dilation),
                class_5603.method_32090(-5F, 2F, 0F));
        root.method_32117(
                "left_arm",
                class_5606.method_32108()
                        .method_32101(40, 0)
                        .method_32096()
                        .method_32098(-1F, -2F, -2F, 4F, 9F, 4F, dilation),
                class_5603.method_32090(5F, 2F, 0F));

        // The legs get no box of their own; they only carry the tail shells and supply the leg
        // transforms the class comment relies on.
        class_5610 rightLeg = root.method_32117(
                "right_leg", class_5606.method_32108(), class_5603.method_32090(-1.9F, 12F, 0F));
        addRightTailShell(rightLeg);

        class_5610 leftLeg = root.method_32117(
                "left_leg", class_5606.method_32108(), class_5603.method_32090(1.9F, 12F, 0F));
        addLeftTailShell(leftLeg);

        return class_5607.method_32110(modelData, 64, 32);
    }

    /**
     * The panels meet edge to edge: the outer panel spans x -3 to -2.5, where front and back both
     * begin, and z -2.5 to 2.5, which is where the front panel (z -3 to -2.5) ends and the back
     * panel (from 2.5) starts. The back panel is 7 long against 6.25 for the front and 6.5 for the
     * outer one.
     */
    private static void addRightTailShell(class_5610 leg) {
        // A tube's visible skirt is front + back + outer panel.
        leg.method_32117(
                "right_front_tail",
                class_5606.method_32108().method_32101(0, 16).method_32098(-2.5F, 0F, -3F, 3.25F, 6.25F, 0.5F, class_5605.field_27715),
                class_5603.field_27701);
        leg.method_32117(
                "right_back_tail",
                class_5606.method_32108().method_32101(24, 16).method_32098(-2.5F, 0F, 2.5F, 4.25F, 7F, 0.5F, class_5605.field_27715),
                class_5603.field_27701);
        leg.method_32117(
                "right_outer_tail",
                class_5606.method_32108().method_32101(36, 16).method_32098(-3F, 0F, -2.5F, 0.5F, 6.5F, 5F, class_5605.field_27715),
                class_5603.field_27701);
    }

    /**
     * Mirror of addRightTailShell with method_32096 on each panel: the front spans x -0.75 to 2.5,
     * the back -1.75 to 2.5 and the outer 2.5 to 3.0, matching the right side's -2.5 to 0.75, -2.5
     * to 1.75 and -3 to -2.5.
     */
    private static void addLeftTailShell(class_5610 leg) {
        leg.method_32117(
                "left_front_tail",
                class_5606.method_32108().method_32101(0, 16).method_32096().method_32098(-0.75F, 0F, -3F, 3.25F, 6.25F, 0.5F, class_5605.field_27715),
                class_5603.field_27701);
        leg.method_32117(
                "left_back_tail",
                class_5606.method_32108().method_32101(24, 16).method_32096().method_32098(-1.75F, 0F, 2.5F, 4.25F, 7F, 0.5F, class_5605.field_27715),
                class_5603.field_27701);
        leg.method_32117(
                "left_outer_tail",
                class_5606.method_32108().method_32101(36, 16).method_32096().method_32098(2.5F, 0F, -2.5F, 0.5F, 6.5F, 5F, class_5605.field_27715),
                class_5603.field_27701);
    }

    /**
     * The right panel spans x -4.5 to -0.25 and the left 0.25 to 4.5, leaving a 0.5 gap at the
     * centre; both are 7.5 long, against 7 for the leg-borne back panels, and sit at z 2.5 to 3.0.
     */
    private static void addStationaryBackTail(class_5610 body) {
        // These back panels are parented to the body, so they do not swing with the legs.
        body.method_32117(
                "stationary_right_back_tail",
                class_5606.method_32108().method_32101(24, 16).method_32098(-4.5F, 12F, 2.5F, 4.25F, 7.5F, 0.5F, class_5605.field_27715),
                class_5603.field_27701);
        body.method_32117(
                "stationary_left_back_tail",
                class_5606.method_32108().method_32101(24, 16).method_32096().method_32098(0.25F, 12F, 2.5F, 4.25F, 7.5F, 0.5F, class_5605.field_27715),
                class_5603.field_27701);
    }

    @Override
    public void method_17087(class_1309 entity, float limbAngle, float limbDistance, float animationProgress, float headYaw, float headPitch) {
        super.method_17087(entity, limbAngle, limbDistance, animationProgress, headYaw, headPitch);
        if (entity.method_6109()) {
            // Same step as in DrapedCoatModel: it runs after super so the scaling acts on the pose
            // super just set, and a value of 1.0 there becomes 1.25.
            float s = 1.25f;
            this.field_3391.field_37938 *= s;
            this.field_3391.field_37939 *= s;
            this.field_3391.field_37940 *= s;
        }
    }
}
