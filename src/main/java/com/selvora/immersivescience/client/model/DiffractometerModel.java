/*
 * Builds and draws a multi-part instrument model: getTexturedModelData describes a "base" part
 * with three named children, and the constructor looks those children up again by the same names,
 * so the strings in both places must match. setAngles copies the two angles from a State holder
 * onto the detector and x-ray tube parts, where they stay until the next call, so it has to run
 * before drawing. The three draw methods differ only in what they reach: the whole tree as it
 * stands, the whole tree with the print button's field_38456 forced true, or the print button
 * alone.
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

public class DiffractometerModel extends class_3879 {
    private final class_630 root;
    private final class_630 detector;
    private final class_630 xrayTube;
    private final class_630 printButton;

    /**
     * The root passed in must hold "base" with the children "detector", "xray_tube" and
     * "print_button", nested as getTexturedModelData builds them; only root is kept for
     * whole-model draws, and the three children are kept for posing and for the button pass.
     */
    public DiffractometerModel(class_630 root) {
        super(class_1921::method_23580);
        this.root = root;

        class_630 base = root.method_32086("base");
        this.detector = base.method_32086("detector");
        this.xrayTube = base.method_32086("xray_tube");
        this.printButton = base.method_32086("print_button");
    }

    public static class_5607 getTexturedModelData() {
        class_5609 modelData = new class_5609();
        class_5610 modelPartData = modelData.method_32111();
        // Despite the variable name, this is the "base" child, not the model root; every other
        // part is attached to it, so they all follow its transform.
        class_5610 root = modelPartData.method_32117(
                "base",
                class_5606.method_32108()
                        .method_32101(0, 18)
                        .method_32097(-5F, -3F, -5F, 10F, 3F, 10F)
                        .method_32101(30, 31)
                        .method_32097(-2F, -7F, -4F, 4F, 1F, 4F)
                        .method_32101(0, 0)
                        .method_32097(-7F, -16F, 0F, 14F, 14F, 4F)
                        .method_32101(10, 18)
                        .method_32097(-3.2F, -2.45F, -5.55F, 5.6F, 0.65F, 0.7F)
                        .method_32101(10, 23)
                        .method_32097(-3.2F, -1.8F, -5.25F, 5.6F, 0.25F, 0.35F),
                class_5603.field_27701);
        // The button is its own named child so renderInstrument and renderPrintButton can handle
        // it apart from the rest of base.
        root.method_32117(
                "print_button",
                class_5606.method_32108().method_32101(24, 18).method_32097(0F, 0F, 0F, 0.9F, 0.75F, 0.35F),
                class_5603.method_32090(2.85F, -2.35F, -5.55F));
        // detector and xray_tube take the same three method_32090 values, (0, -9, -1.5), so the
        // angles written in setAngles turn both about one shared point.
        root.method_32117(
                "detector",
                class_5606.method_32108().method_32101(0, 31).method_32097(2F, -1.5F, -1.5F, 6F, 3F, 3F),
                class_5603.method_32090(0F, -9F, -1.5F));
        // The first two tube boxes take a class_5605 of -0.05 and the third takes 0.2, so the
        // third box, starting at -3 with size 6 on the second coordinate, is inflated differently
        // from the two boxes it overlaps.
        root.method_32117(
                "xray_tube",
                class_5606.method_32108()
                        .method_32101(18, 37)
                        .method_32098(-7F, 1F, -1.5F, 3F, 2F, 3F, new class_5605(-0.05F))
                        .method_32101(18, 31)
                        .method_32098(-7F, -2.9F, -1.5F, 3F, 3F, 3F, new class_5605(-0.05F))
                        .method_32101(18, 42)
                        .method_32098(-7F, -3F, -1.5F, 3F, 6F, 3F, new class_5605(0.2F)),
                class_5603.method_32090(0F, -9F, -1.5F));
        return class_5607.method_32110(modelData, 64, 64);
    }

    /**
     * Only field_3674 of the two parts is written; the floats are copied, so changing a State
     * after the call has no effect until setAngles runs again.
     */
    public void setAngles(State state) {
        this.xrayTube.field_3674 = state.xrayTubeAngle;
        this.detector.field_3674 = state.detectorAngle;
    }

    @Override
    public void method_2828(class_4587 matrices, class_4588 vertexConsumer, int light, int overlay, int color) {
        // Draws from root without touching field_38456, so the print button follows whatever value
        // that flag holds; after renderInstrument it is false.
        this.root.method_22699(matrices, vertexConsumer, light, overlay, color);
    }

    public void renderInstrument(class_4587 matrices, class_4588 vertexConsumer, int light, int overlay, int color) {
        // The flag is set just for this one draw of the tree and reset right after, so the model
        // leaves this method with field_38456 false whatever it held before.
        this.printButton.field_38456 = true;
        this.root.method_22699(matrices, vertexConsumer, light, overlay, color);
        this.printButton.field_38456 = false;
    }

    public void renderPrintButton(class_4587 matrices, class_4588 vertexConsumer, int light, int overlay, int color) {
        // Draws only the print button part, so a caller can give it its own vertexConsumer, light,
        // overlay or color, apart from the rest of the instrument.
        this.printButton.method_22699(matrices, vertexConsumer, light, overlay, color);
    }

    /**
     * Plain mutable holder; both angles stay 0 until a caller fills them in.
     */
    public static class State {
        public float xrayTubeAngle;
        public float detectorAngle;
    }
}
