/*
 * Builds a test tube from axis-aligned boxes placed around a caller-supplied center and origin, so
 * one set of offsets fits any spot in a block. renderShell emits four thin walls, a base slab and
 * a four-piece rim. box expands each of those into six quads; quad derives a normal from three
 * corners and shades the color with it, and vertex writes each corner with glass-sprite UVs.
 * renderContents turns a 0–1 fill level into a top height, and renderContentsRange sends a
 * narrower box inside the walls to GlasswareLiquidRenderer.renderBox.
 */
package com.selvora.immersivescience.client.renderer;

import net.minecraft.class_1058;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4608;

final class TestTubeGeometryRenderer {
    /**
     * These are half-widths of square boxes. Outer 0.05 minus inner 0.038 leaves walls 0.012
     * thick, and CONTENTS_RADIUS 0.034 stays inside the inner edge so contents never touch the
     * walls.
     */
    static final float BODY_OUTER_RADIUS = 0.05F;
    static final float BODY_INNER_RADIUS = 0.038F;
    static final float BODY_BOTTOM_Y = 0.1F;
    static final float BODY_TOP_Y = 0.6F;
    /**
     * 0.1 − 0.088 makes the base slab 0.012 thick, the same as the walls.
     */
    static final float BASE_BOTTOM_Y = 0.088F;
    static final float RIM_OUTER_RADIUS = 0.058F;
    /**
     * The rim band starts 0.005 below BODY_TOP_Y, so it overlaps the wall tops, and rises 0.025
     * above them.
     */
    static final float RIM_BOTTOM_Y = 0.595F;
    static final float RIM_TOP_Y = 0.625F;
    static final float CONTENTS_RADIUS = 0.034F;
    static final float CONTENTS_BOTTOM_Y = BODY_BOTTOM_Y;
    /**
     * The full-level top of 0.585 stays below RIM_BOTTOM_Y 0.595, so contents at level 1 never
     * reach the rim.
     */
    static final float CONTENTS_TOP_Y = 0.585F;

    /**
     * Every quad maps to this one patch of the glass sprite, given in the sprite's own 0–1 range
     * and converted through the sprite in vertex.
     */
    private static final float GLASS_U0 = 0.0F;
    private static final float GLASS_U1 = 6.0F / 16.0F;
    private static final float GLASS_V0 = 0.0F;
    private static final float GLASS_V1 = 0.5F;

    private TestTubeGeometryRenderer() {
    }

    static void renderShell(
            class_4587.class_4665 entry,
            class_4588 glass,
            class_1058 glassSprite,
            int light,
            float centerX,
            float originY,
            float centerZ
    ) {
        float minX = centerX - BODY_OUTER_RADIUS;
        float maxX = centerX + BODY_OUTER_RADIUS;
        float minZ = centerZ - BODY_OUTER_RADIUS;
        float maxZ = centerZ + BODY_OUTER_RADIUS;
        float bodyBottom = originY + BODY_BOTTOM_Y;
        float bodyTop = originY + BODY_TOP_Y;
        // The two X walls span the full depth, while the two Z walls are trimmed by wall at each
        // end, so the four boxes meet at the corners without overlapping.
        float wall = BODY_OUTER_RADIUS - BODY_INNER_RADIUS;

        // The body is an open square shell: four walls on top of a solid base.
        int strongTransmission = 0xB8D8F1FA;
        box(entry, glass, glassSprite, light, strongTransmission,
                minX, bodyBottom, minZ, minX + wall, bodyTop, maxZ);
        box(entry, glass, glassSprite, light, strongTransmission,
                maxX - wall, bodyBottom, minZ, maxX, bodyTop, maxZ);
        box(entry, glass, glassSprite, light, strongTransmission,
                minX + wall, bodyBottom, minZ, maxX - wall, bodyTop, minZ + wall);
        box(entry, glass, glassSprite, light, strongTransmission,
                minX + wall, bodyBottom, maxZ - wall, maxX - wall, bodyTop, maxZ);

        int baseAccent = 0xC8D8F1FA;
        box(entry, glass, glassSprite, light, baseAccent,
                minX, originY + BASE_BOTTOM_Y, minZ, maxX, bodyBottom, maxZ);

        // The rim is a square ring with an outer half-width of 0.058 around a 0.038 opening. The
        // two X pieces cover the full depth, and the two Z pieces fill only the gap between them,
        // which leaves the middle open.
        float rimMinX = centerX - RIM_OUTER_RADIUS;
        float rimMaxX = centerX + RIM_OUTER_RADIUS;
        float rimMinZ = centerZ - RIM_OUTER_RADIUS;
        float rimMaxZ = centerZ + RIM_OUTER_RADIUS;
        float rimBottom = originY + RIM_BOTTOM_Y;
        float rimTop = originY + RIM_TOP_Y;
        int lipAccent = 0xD0E5F7FF;
        box(entry, glass, glassSprite, light, lipAccent,
                rimMinX, rimBottom, rimMinZ, centerX - BODY_INNER_RADIUS, rimTop, rimMaxZ);
        box(entry, glass, glassSprite, light, lipAccent,
                centerX + BODY_INNER_RADIUS, rimBottom, rimMinZ, rimMaxX, rimTop, rimMaxZ);
        box(entry, glass, glassSprite, light, lipAccent,
                centerX - BODY_INNER_RADIUS, rimBottom, rimMinZ,
                centerX + BODY_INNER_RADIUS, rimTop, centerZ - BODY_INNER_RADIUS);
        box(entry, glass, glassSprite, light, lipAccent,
                centerX - BODY_INNER_RADIUS, rimBottom, centerZ + BODY_INNER_RADIUS,
                centerX + BODY_INNER_RADIUS, rimTop, rimMaxZ);
    }

    static void renderContents(
            class_4587.class_4665 entry,
            class_4588 consumer,
            class_1058 sprite,
            int light,
            int color,
            float centerX,
            float originY,
            float centerZ,
            float level
    ) {
        float bottom = originY + CONTENTS_BOTTOM_Y;
        // level is clamped to 0–1 and scales the 0.485 contents height. With originY 0 and level
        // 0.5, top = 0.1 + 0.485 × 0.5 = 0.3425; level 0 makes top equal bottom.
        float top = bottom + (CONTENTS_TOP_Y - CONTENTS_BOTTOM_Y)
                * class_3532.method_15363(level, 0.0F, 1.0F);
        renderContentsRange(entry, consumer, sprite, light, color, centerX, centerZ, bottom, top);
    }

    /**
     * Renders the tube contents as a box inside the glass between the given heights.
     */
    static void renderContentsRange(
            class_4587.class_4665 entry,
            class_4588 consumer,
            class_1058 sprite,
            int light,
            int color,
            float centerX,
            float centerZ,
            float minY,
            float maxY
    ) {
        // Contents go through GlasswareLiquidRenderer rather than the private box, so quad's
        // shading and fixed glass UVs apply only to the shell.
        GlasswareLiquidRenderer.renderBox(
                entry,
                consumer,
                sprite,
                light,
                color,
                centerX - CONTENTS_RADIUS,
                minY,
                centerZ - CONTENTS_RADIUS,
                centerX + CONTENTS_RADIUS,
                maxY,
                centerZ + CONTENTS_RADIUS
        );
    }

    private static void box(
            class_4587.class_4665 entry,
            class_4588 consumer,
            class_1058 sprite,
            int light,
            int color,
            float minX,
            float minY,
            float minZ,
            float maxX,
            float maxY,
            float maxZ
    ) {
        // A box with zero or negative extent on any axis is dropped, so a piece that collapses
        // after a constant changes is skipped rather than drawn inside-out.
        if (maxX <= minX || maxY <= minY || maxZ <= minZ) {
            return;
        }
        // The faces are bottom, top, +Z, −Z, −X, +X, and each corner order makes quad's cross
        // product point outward. For the bottom, a = (0,0,−dz) and b = (dx,0,−dz) give n = (0,
        // −dx·dz, 0).
        quad(entry, consumer, sprite, light, color,
                minX, minY, maxZ, minX, minY, minZ, maxX, minY, minZ, maxX, minY, maxZ);
        quad(entry, consumer, sprite, light, color,
                minX, maxY, minZ, minX, maxY, maxZ, maxX, maxY, maxZ, maxX, maxY, minZ);
        quad(entry, consumer, sprite, light, color,
                maxX, minY, maxZ, maxX, maxY, maxZ, minX, maxY, maxZ, minX, minY, maxZ);
        quad(entry, consumer, sprite, light, color,
                minX, minY, minZ, minX, maxY, minZ, maxX, maxY, minZ, maxX, minY, minZ);
        quad(entry, consumer, sprite, light, color,
                minX, minY, maxZ, minX, maxY, maxZ, minX, maxY, minZ, minX, minY, minZ);
        quad(entry, consumer, sprite, light, color,
                maxX, minY, minZ, maxX, maxY, minZ, maxX, maxY, maxZ, maxX, minY, maxZ);
    }

    private static void quad(
            class_4587.class_4665 entry,
            class_4588 consumer,
            class_1058 sprite,
            int light,
            int color,
            float x1,
            float y1,
            float z1,
            float x2,
            float y2,
            float z2,
            float x3,
            float y3,
            float z3,
            float x4,
            float y4,
            float z4
    ) {
        // The normal is the cross product of edges p1→p2 and p1→p3. If its length is 1e-5 or less,
        // the near-zero vector is left unnormalized rather than divided by almost nothing.
        float ax = x2 - x1;
        float ay = y2 - y1;
        float az = z2 - z1;
        float bx = x3 - x1;
        float by = y3 - y1;
        float bz = z3 - z1;
        float nx = ay * bz - az * by;
        float ny = az * bx - ax * bz;
        float nz = ax * by - ay * bx;
        float length = class_3532.method_15355(nx * nx + ny * ny + nz * nz);
        if (length > 1.0E-5F) {
            nx /= length;
            ny /= length;
            nz /= length;
        }
        // All four corners share one color, passed through FaceShading.tint with a factor computed
        // from this face's normal.
        int shaded = FaceShading.tint(color, FaceShading.factor(nx, ny, nz));
        // Corners map to (U0,V1), (U0,V0), (U1,V0), (U1,V1), so p1→p2 runs along v and p2→p3 along
        // u of the glass patch.
        vertex(entry, consumer, sprite, light, shaded, x1, y1, z1, GLASS_U0, GLASS_V1, nx, ny, nz);
        vertex(entry, consumer, sprite, light, shaded, x2, y2, z2, GLASS_U0, GLASS_V0, nx, ny, nz);
        vertex(entry, consumer, sprite, light, shaded, x3, y3, z3, GLASS_U1, GLASS_V0, nx, ny, nz);
        vertex(entry, consumer, sprite, light, shaded, x4, y4, z4, GLASS_U1, GLASS_V1, nx, ny, nz);
    }

    private static void vertex(
            class_4587.class_4665 entry,
            class_4588 consumer,
            class_1058 sprite,
            int light,
            int color,
            float x,
            float y,
            float z,
            float u,
            float v,
            float nx,
            float ny,
            float nz
    ) {
        consumer.method_56824(entry, x, y, z)
                .method_22913(sprite.method_4580(u), sprite.method_4570(v))
                .method_60803(light)
                .method_60831(entry, nx, ny, nz)
                .method_22922(class_4608.field_21444)
                .method_39415(color);
    }
}
