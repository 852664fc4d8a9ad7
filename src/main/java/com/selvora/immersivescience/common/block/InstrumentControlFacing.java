/*
 * Converts a world hit point into a block-local coordinate along the instrument's own horizontal
 * axis, so a control's position reads alike for each horizontal facing.
 */
package com.selvora.immersivescience.common.block;

import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;

final class InstrumentControlFacing {
    private InstrumentControlFacing() {}

    static double modelSpaceX(class_2350 facing, class_243 point, class_2338 origin) {
        double worldX = point.method_10216() - origin.method_10263();
        double worldZ = point.method_10215() - origin.method_10260();
        // Any other direction falls back to the field_11043 case, and Y is ignored.
        return switch (facing) {
            case field_11043 -> worldX;
            case field_11034 -> worldZ;
            case field_11035 -> 1.0D - worldX;
            case field_11039 -> 1.0D - worldZ;
            default -> worldX;
        };
    }
}
