/*
 * Draws a sprite as one quad centred on the current pose origin in the z = 0 plane, sized by width
 * and height. render gets a buffer for the sprite's atlas and emits four corners through vertex,
 * all sharing a fixed +Z normal.
 */
package com.selvora.immersivescience.client.renderer;

import net.minecraft.class_1058;
import net.minecraft.class_1921;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;

/** Draws a printed sheet as a single flat quad. */
public final class FlatPrintedSheetRenderer {
    /**
     * Only texels 2..13 across and 1..15 down (of 16) are shown, i.e. 11/16 of the sprite's width
     * and 14/16 of its height.
     */
    private static final float MIN_U = 2.0F / 16.0F;
    private static final float MAX_U = 13.0F / 16.0F;
    private static final float MIN_V = 1.0F / 16.0F;
    private static final float MAX_V = 15.0F / 16.0F;

    public static void render(
            class_4587 matrices,
            class_4597 consumers,
            class_1058 sprite,
            int light,
            float width,
            float height
    ) {
        class_4587.class_4665 entry = matrices.method_23760();
        class_4588 vertices = consumers.getBuffer(class_1921.method_23578(sprite.method_45852()));
        // Bounds are symmetric about zero, so a width of 0.5 spans x from -0.25 to 0.25.
        float left = -width / 2.0F;
        float right = width / 2.0F;
        float top = -height / 2.0F;
        float bottom = height / 2.0F;
        // The corners at y = +height/2 take MAX_V and those at -height/2 take MIN_V, so v grows
        // with y.
        vertex(entry, vertices, sprite, left, bottom, MIN_U, MAX_V, light);
        vertex(entry, vertices, sprite, right, bottom, MAX_U, MAX_V, light);
        vertex(entry, vertices, sprite, right, top, MAX_U, MIN_V, light);
        vertex(entry, vertices, sprite, left, top, MIN_U, MIN_V, light);
    }

    private static void vertex(
            class_4587.class_4665 entry,
            class_4588 vertices,
            class_1058 sprite,
            float x,
            float y,
            float u,
            float v,
            int light
    ) {
        // Each corner is transformed by the pose entry and gets the default overlay and the same
        // colour; the normal is +Z for the whole sheet.
        vertices.method_56824(entry, x, y, 0.0F)
                .method_22913(sprite.method_4580(u), sprite.method_4570(v))
                .method_60803(light)
                .method_60831(entry, 0.0F, 0.0F, 1.0F)
                .method_22922(class_4608.field_21444)
                .method_39415(0xFFFFFFFF);
    }

    private FlatPrintedSheetRenderer() {
    }
}
