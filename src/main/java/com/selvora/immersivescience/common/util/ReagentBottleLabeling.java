/*
 * Decides whether a block hit landed on a reagent bottle's label area, and cleans and bounds label
 * text. isLabelHit turns the hit position into an offset inside the block and tests it against
 * fixed fractional ranges. normalize and isValidLength handle the text independently of any hit.
 */
package com.selvora.immersivescience.common.util;

import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_3965;

/**
 * Logic for physical reagent bottle labels. A label is hit on the bottle's
 * front face within [0.3125, 0.6875] horizontally and [0.125, 0.375] vertically.
 */
public final class ReagentBottleLabeling {

    /**
     * The limit counts Java chars, so a character outside the basic plane uses two of the fifty.
     */
    public static final int MAX_LABEL_LENGTH = 50;

    private static final double MIN_LABEL_Y = 0.125;
    private static final double MAX_LABEL_Y = 0.375;
    private static final double MIN_LABEL_WIDTH = 0.3125;
    private static final double MAX_LABEL_WIDTH = 0.6875;

    public static boolean isLabelHit(
            class_2350 front,
            class_2338 pos,
            class_3965 hit
    ) {
        // The hit is rejected unless front is non-null, its axis passes method_10179, and the hit
        // face equals front. Hits on the sides, top or back never count.
        if (front == null || !front.method_10166().method_10179() || hit.method_17780() != front) {
            return false;
        }

        // Subtracting the block position leaves the hit's fractional offset inside the block,
        // which is what the label ranges are measured in.
        class_243 local = hit.method_17784().method_1020(class_243.method_24954(pos));
        // For an field_11048-axis front, the across position is field_1350. Otherwise it is
        // field_1352. The width range is centred on 0.5, so the result does not depend on which
        // way the face runs. For example, an across offset of 0.5 at height 0.2 is a hit, while an
        // across offset of 0.7 misses.
        double across = front.method_10166() == class_2350.class_2351.field_11048
                ? local.field_1350
                : local.field_1352;

        return local.field_1351 >= MIN_LABEL_Y
                && local.field_1351 <= MAX_LABEL_Y
                && across >= MIN_LABEL_WIDTH
                && across <= MAX_LABEL_WIDTH;
    }

    public static boolean isValidLength(String label) {
        return label != null && label.length() <= MAX_LABEL_LENGTH;
    }

    /**
     * Null becomes the empty string. CR, LF and tab each become a space before strip trims the
     * ends, so "  Na\r\nCl " becomes "Na  Cl", keeping the inner double space.
     */
    public static String normalize(String label) {
        if (label == null) {
            return "";
        }

        return label.replace('\r', ' ').replace('\n', ' ').replace('\t', ' ').strip();
    }

    private ReagentBottleLabeling() {}
}
