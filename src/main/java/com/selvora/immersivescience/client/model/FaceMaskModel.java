/*
 * Builds and draws a face mask whose cloth panel and elastic loops all hang from one "adjustable"
 * child of the head, so setHeight can move the whole mask by changing a single field.
 * getTexturedModelData creates head, then adjustable, then the panel and the ten elastic strips
 * added by the two loop helpers, and the constructor finds head and adjustable again by those
 * names. Drawing starts at head and reaches every strip through adjustable.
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

public class FaceMaskModel extends class_3879 {
    public final class_630 head;
    private final class_630 adjustable;

    /**
     * "adjustable" is looked up under head, not under root, matching the nesting built below; the
     * lookup only works while both places agree.
     */
    public FaceMaskModel(class_630 root) {
        super(class_1921::method_23578);

        this.head = root.method_32086("head");
        this.adjustable = this.head.method_32086("adjustable");
    }

    public static class_5607 getTexturedModelData() {
        class_5609 modelData = new class_5609();
        class_5610 root = modelData.method_32111();
        class_5610 head = root.method_32117("head", class_5606.method_32108(), class_5603.field_27701);
        // adjustable has no box and no offset of its own, so until setHeight is called its
        // children sit exactly where their coordinates put them relative to head.
        class_5610 adjustable = head.method_32117("adjustable", class_5606.method_32108(), class_5603.field_27701);

        // Front cloth panel; the elastic loops run from its sides to the back of the head.
        adjustable.method_32117(
                "cloth_panel",
                class_5606.method_32108().method_32101(0, 0).method_32098(-2.5F, -3.0F, -4.55F, 5.0F, 2.5F, 0.5F, new class_5605(0.05F)),
                class_5603.field_27701);

        // Both helpers receive adjustable rather than head, which is what lets setHeight move the
        // loops together with the cloth panel.
        addRightElasticLoop(adjustable);
        addLeftElasticLoop(adjustable);
        return class_5607.method_32110(modelData, 64, 32);
    }

    /**
     * Builds five strips that close into a loop: an anchor at x 2.25 to 4.5, top and bottom rails
     * running from z -4.25 to 1.0, and a rear bridge at z 0.5 to 1.0 that joins them, spanning
     * -2.25 to -0.75 on the second coordinate. The anchors overlap the panel, which ends at x 2.5,
     * by 0.25. All strips use field_27715 and the same 32, 0 pair.
     */
    private static void addRightElasticLoop(class_5610 adjustable) {
        adjustable.method_32117(
                "right_elastic_top_anchor",
                class_5606.method_32108().method_32101(32, 0).method_32098(2.25F, -2.75F, -4.45F, 2.25F, 0.5F, 0.5F, class_5605.field_27715),
                class_5603.field_27701);
        adjustable.method_32117(
                "right_elastic_top_rail",
                class_5606.method_32108().method_32101(32, 0).method_32098(4.0F, -2.75F, -4.25F, 0.5F, 0.5F, 5.25F, class_5605.field_27715),
                class_5603.field_27701);
        adjustable.method_32117(
                "right_elastic_rear_bridge",
                class_5606.method_32108().method_32101(32, 0).method_32098(4.0F, -2.25F, 0.5F, 0.5F, 1.5F, 0.5F, class_5605.field_27715),
                class_5603.field_27701);
        adjustable.method_32117(
                "right_elastic_bottom_rail",
                class_5606.method_32108().method_32101(32, 0).method_32098(4.0F, -1.25F, -4.25F, 0.5F, 0.5F, 5.25F, class_5605.field_27715),
                class_5603.field_27701);
        adjustable.method_32117(
                "right_elastic_bottom_anchor",
                class_5606.method_32108().method_32101(32, 0).method_32098(2.25F, -1.25F, -4.45F, 2.25F, 0.5F, 0.5F, class_5605.field_27715),
                class_5603.field_27701);
    }

    /**
     * Mirror of addRightElasticLoop with method_32096 on every strip: each left x start is the
     * negative of the matching right strip's far edge, so the anchor spans -4.5 to -2.25 against
     * 2.25 to 4.5.
     */
    private static void addLeftElasticLoop(class_5610 adjustable) {
        adjustable.method_32117(
                "left_elastic_top_anchor",
                class_5606.method_32108().method_32101(32, 0).method_32096().method_32098(-4.5F, -2.75F, -4.45F, 2.25F, 0.5F, 0.5F, class_5605.field_27715),
                class_5603.field_27701);
        adjustable.method_32117(
                "left_elastic_top_rail",
                class_5606.method_32108().method_32101(32, 0).method_32096().method_32098(-4.5F, -2.75F, -4.25F, 0.5F, 0.5F, 5.25F, class_5605.field_27715),
                class_5603.field_27701);
        adjustable.method_32117(
                "left_elastic_rear_bridge",
                class_5606.method_32108().method_32101(32, 0).method_32096().method_32098(-4.5F, -2.25F, 0.5F, 0.5F, 1.5F, 0.5F, class_5605.field_27715),
                class_5603.field_27701);
        adjustable.method_32117(
                "left_elastic_bottom_rail",
                class_5606.method_32108().method_32101(32, 0).method_32096().method_32098(-4.5F, -1.25F, -4.25F, 0.5F, 0.5F, 5.25F, class_5605.field_27715),
                class_5603.field_27701);
        adjustable.method_32117(
                "left_elastic_bottom_anchor",
                class_5606.method_32108().method_32101(32, 0).method_32096().method_32098(-4.5F, -1.25F, -4.45F, 2.25F, 0.5F, 0.5F, class_5605.field_27715),
                class_5603.field_27701);
    }

    /**
     * The value is negated before it is stored, so setHeight(1.5) leaves field_3656 at -1.5; it
     * stays until the next call and moves the panel and both loops at once.
     */
    public void setHeight(float height) {
        this.adjustable.field_3656 = -height;
    }

    @Override
    public void method_2828(class_4587 matrices, class_4588 vertexConsumer, int light, int overlay, int color) {
        // Only head is drawn; adjustable and its strips are reached as its descendants.
        this.head.method_22699(matrices, vertexConsumer, light, overlay, color);
    }
}
