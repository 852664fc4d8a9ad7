/*
 * Draws axis-aligned boxes with a given sprite and light in one of two fixed colours, the opaque
 * white tube colour or the dark valve colour, by passing the current matrix entry to
 * GlasswareLiquidRenderer.renderBox.
 */
package com.selvora.immersivescience.client.renderer;

import net.minecraft.class_1058;
import net.minecraft.class_4587;
import net.minecraft.class_4588;

final class DeliveryTubeVisuals {
    /**
     * Both colours start with an 0xFF byte. The all-FF tube colour is the same white used as the
     * untinted colour elsewhere in these renderers.
     */
    static final int TUBE_COLOR = 0xFFFFFFFF;
    static final int VALVE_COLOR = 0xFF4A504D;

    /**
     * Takes the box as min and max corners in the matrices' current space; the tube colour is
     * fixed here.
     */
    static void tubeBox(
            class_4587 matrices,
            class_4588 consumer,
            class_1058 sprite,
            int light,
            float minX,
            float minY,
            float minZ,
            float maxX,
            float maxY,
            float maxZ) {
        box(matrices, consumer, sprite, light, TUBE_COLOR, minX, minY, minZ, maxX, maxY, maxZ);
    }

    /**
     * Same box as tubeBox, but drawn in VALVE_COLOR so valves stand out from the white tube.
     */
    static void valveBox(
            class_4587 matrices,
            class_4588 consumer,
            class_1058 sprite,
            int light,
            float minX,
            float minY,
            float minZ,
            float maxX,
            float maxY,
            float maxZ) {
        box(matrices, consumer, sprite, light, VALVE_COLOR, minX, minY, minZ, maxX, maxY, maxZ);
    }

    private static void box(
            class_4587 matrices,
            class_4588 consumer,
            class_1058 sprite,
            int light,
            int color,
            float minX,
            float minY,
            float minZ,
            float maxX,
            float maxY,
            float maxZ) {
        // Only the matrices' entry at call time is used, so any transform must already be pushed
        // before calling tubeBox or valveBox.
        GlasswareLiquidRenderer.renderBox(
                matrices.method_23760(),
                consumer,
                sprite,
                light,
                color,
                minX,
                minY,
                minZ,
                maxX,
                maxY,
                maxZ);
    }

    private DeliveryTubeVisuals() {
    }
}
