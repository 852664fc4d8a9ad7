/*
 * Builds the eudiometer's translucent model from axis-aligned boxes in unit-block coordinates,
 * offset by a caller-given centre X/Z and base Y. renderShell emits four glass walls, a solid cap
 * and four graduation marks through the private box, quad and vertex chain. That chain computes
 * each face's normal, shades its colour with FaceShading and writes four vertices. renderGas and
 * the storage plug hand their boxes to GlasswareLiquidRenderer.renderBox instead. No state is kept
 * between calls; every method writes straight into the given consumer.
 */
package com.selvora.immersivescience.client.renderer;

import net.minecraft.class_1058;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4608;

/**
 * Unit-scale translucent geometry for the eudiometer: a square glass tube with a capped top,
 * graduation marks, a gas fill and a separate storage plug.
 */
final class EudiometerGeometryRenderer {
    /**
     * Half-widths of the square tube: the outer wall face, the inner wall face, and the inset gas
     * box, which leaves a 0.004 gap (0.038 - 0.034) inside the glass.
     */
    static final float BODY_OUTER_RADIUS = 0.05F;
    static final float BODY_INNER_RADIUS = 0.038F;
    static final float CONTENTS_RADIUS = 0.034F;

    /**
     * Heights above originY: the body spans 0.02 to 0.95, the cap adds 0.025 above it, and the gas
     * runs 0.038 to 0.932, just inside the body.
     */
    static final float MOUTH_Y = 0.02F;
    static final float BODY_TOP_Y = 0.95F;
    static final float CAP_TOP_Y = 0.975F;
    static final float GAS_BOTTOM_Y = 0.038F;
    static final float GAS_TOP_Y = 0.932F;
    static final float GRIP_Y = 0.4975F;
    /**
     * The plug starts below originY, so it is 0.066 tall and reaches 0.018 under the base; its
     * radius is narrower than the 0.038 inner radius.
     */
    static final float PLUG_BOTTOM_Y = -0.018F;
    static final float PLUG_TOP_Y = 0.048F;
    static final float PLUG_RADIUS = 0.03572F;
    static final int PLUG_COLOR = 0xFF303A3D;

    /**
     * Wall thickness, equal to BODY_OUTER_RADIUS minus BODY_INNER_RADIUS (0.05 - 0.038).
     */
    private static final float WALL = 0.012000002F;
    /**
     * Every face, whatever its size, maps onto the same sub-rectangle of the sprite: u 0 to 0.375
     * and v 0 to 0.5.
     */
    private static final float GLASS_U0 = 0.0F;
    private static final float GLASS_U1 = 0.375F;
    private static final float GLASS_V0 = 0.0F;
    private static final float GLASS_V1 = 0.5F;

    static void renderShell(
            class_4587.class_4665 entry,
            class_4588 consumer,
            class_1058 sprite,
            int light,
            float centerX,
            float originY,
            float centerZ
    ) {
        // Outer footprint of the tube; the walls are cut from it so their outer faces lie on these
        // bounds.
        float minX = centerX - BODY_OUTER_RADIUS;
        float maxX = centerX + BODY_OUTER_RADIUS;
        float minZ = centerZ - BODY_OUTER_RADIUS;
        float maxZ = centerZ + BODY_OUTER_RADIUS;
        float mouthY = originY + MOUTH_Y;
        float topY = originY + BODY_TOP_Y;

        // The two X walls take the full Z depth, while the two Z walls below sit between them, so
        // the corners are not covered twice.
        box(entry, consumer, sprite, light, -1196175380,
                minX, mouthY, minZ, minX + WALL, topY, maxZ);
        box(entry, consumer, sprite, light, -1196175380,
                maxX - WALL, mouthY, minZ, maxX, topY, maxZ);
        box(entry, consumer, sprite, light, -1196175380,
                minX + WALL, mouthY, minZ, maxX - WALL, topY, minZ + WALL);
        box(entry, consumer, sprite, light, -1196175380,
                minX + WALL, mouthY, maxZ - WALL, maxX - WALL, topY, maxZ);
        // The cap is one solid box over the full outer footprint, closing the tube 0.025 above the
        // walls.
        box(entry, consumer, sprite, light, -925571593,
                minX, topY, minZ, maxX, originY + CAP_TOP_Y, maxZ);

        // Four graduation marks on the front face; every second mark is longer.
        for (int point = 1; point <= 4; point++) {
            // Marks are spaced 0.186 apart from the mouth: points 1 to 4 give heights 0.206,
            // 0.392, 0.578 and 0.764 above originY.
            float y = originY + MOUTH_Y + (point * 0.93F / 5.0F);
            float halfLength = point % 2 == 0 ? 0.072500005F : 0.05F;
            // Each mark ends at the right outer edge; odd marks run 0.05 to the tube centre, even
            // marks run 0.0725 and pass the left outer edge by 0.0225. The 0.003 depth straddles
            // the front face at minZ so the mark shows outside the glass.
            box(entry, consumer, sprite, light, -799174718,
                    centerX + BODY_OUTER_RADIUS - halfLength, y, minZ - 0.0015F,
                    centerX + BODY_OUTER_RADIUS, y + 0.008F, minZ + 0.0015F);
        }
    }

    static void renderGas(
            class_4587.class_4665 entry,
            class_4588 consumer,
            class_1058 sprite,
            int light,
            int baseColor,
            float centerX,
            float originY,
            float centerZ,
            float displacement
    ) {
        // Displacement is clamped to 0..1 and only changes the colour through gasTint; the box
        // size stays fixed, and zero or below draws nothing.
        displacement = class_3532.method_15363(displacement, 0.0F, 1.0F);
        if (displacement <= 0.0F) {
            return;
        }
        GlasswareLiquidRenderer.renderBox(
                entry, consumer, sprite, light,
                GlasswareRenderMaterial.gasTint(baseColor, displacement),
                centerX - CONTENTS_RADIUS, originY + GAS_BOTTOM_Y, centerZ - CONTENTS_RADIUS,
                centerX + CONTENTS_RADIUS, originY + GAS_TOP_Y,
                centerZ + CONTENTS_RADIUS);
    }

    /** Renders the plug centred in a unit block. */
    static void renderStoragePlug(
            class_4587.class_4665 entry,
            class_4588 consumer,
            class_1058 sprite,
            int light
    ) {
        // Uses the block centre, 0.5 in both X and Z, with a base of 0.
        renderStoragePlug(entry, consumer, sprite, light, 0.5F, 0.0F, 0.5F);
    }

    static void renderStoragePlug(
            class_4587.class_4665 entry,
            class_4588 consumer,
            class_1058 sprite,
            int light,
            float centerX,
            float originY,
            float centerZ
    ) {
        // Centred on the given X/Z and drawn in PLUG_COLOR through the shared box helper rather
        // than this file's shaded box.
        GlasswareLiquidRenderer.renderBox(
                entry, consumer, sprite, light, PLUG_COLOR,
                centerX - PLUG_RADIUS, originY + PLUG_BOTTOM_Y, centerZ - PLUG_RADIUS,
                centerX + PLUG_RADIUS, originY + PLUG_TOP_Y, centerZ + PLUG_RADIUS);
    }

    /**
     * Emits a closed box; each face is shaded from its own computed normal.
     * Empty or inverted boxes are skipped.
     */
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
        // A box with any zero or negative extent would give zero-length normals, so it is dropped.
        if (maxX <= minX || maxY <= minY || maxZ <= minZ) {
            return;
        }
        // Faces in order: bottom, top, +Z, -Z, -X, +X. Each vertex order gives an outward
        // cross-product normal; the bottom's edges (0,0,-dz) and (dx,0,-dz) yield (0,-dx*dz,0),
        // pointing down.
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
        // The normal is the cross product of the edges from the first vertex to the second and
        // third, so the winding decides which way the face points.
        float ex = x2 - x1;
        float ey = y2 - y1;
        float ez = z2 - z1;
        float fx = x3 - x1;
        float fy = y3 - y1;
        float fz = z3 - z1;
        float nx = ey * fz - ez * fy;
        float ny = ez * fx - ex * fz;
        float nz = ex * fy - ey * fx;
        float length = class_3532.method_15355(nx * nx + ny * ny + nz * nz);
        // Normalised only when its length exceeds 1e-5; a degenerate quad keeps its tiny raw
        // normal rather than dividing by near zero.
        if (length > 0.00001F) {
            nx /= length;
            ny /= length;
            nz /= length;
        }
        // One shade per face: FaceShading scales RGB and keeps alpha, so a +Z face at 0.8 turns a
        // channel of 200 into 160 while the glass keeps its transparency.
        int shaded = FaceShading.tint(color, FaceShading.factor(nx, ny, nz));
        // Corners take the UV rectangle's bottom-left, top-left, top-right and bottom-right in the
        // same order box passes the vertices.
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
        // Position and normal go through the pose entry, UVs are mapped into the sprite's region,
        // and the default overlay is applied.
        consumer.method_56824(entry, x, y, z)
                .method_22913(sprite.method_4580(u), sprite.method_4570(v))
                .method_60803(light)
                .method_60831(entry, nx, ny, nz)
                .method_22922(class_4608.field_21444)
                .method_39415(color);
    }

    private EudiometerGeometryRenderer() {}
}
