/*
 * Draws pox marks on a player model when the player's DiseasesComponent has the POX effect. It
 * places 100 small cubes on randomly chosen cuboid sides of the model, textures each with one cell
 * of the player's own skin, and tints it by whether RED is also present. method_4199 picks a part,
 * cuboid, side and cell from one reseeded random source, then sends 24 vertices per cube to vert.
 * dist and the worldX/Y/Z helpers turn cuboid vertex positions into the units used for the cube
 * coordinates.
 */
package com.selvora.immersivescience.client.renderer;

import com.selvora.immersivescience.common.cca.DiseasesComponent;
import com.selvora.immersivescience.core.disease.ModDiseaseEffects;
import com.selvora.immersivescience.mixin.compat.CuboidAccessor;

import net.minecraft.class_156;
import net.minecraft.class_1921;
import net.minecraft.class_2350;
import net.minecraft.class_2960;
import net.minecraft.class_3532;
import net.minecraft.class_3883;
import net.minecraft.class_3887;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_5819;
import net.minecraft.class_591;
import net.minecraft.class_630;
import net.minecraft.class_742;

public class PoxFeatureRenderer extends class_3887<class_742, class_591<class_742>> {

    public PoxFeatureRenderer(class_3883<class_742, class_591<class_742>> context) {
        super(context);
    }

    @Override
    public void method_4199(class_4587 matrices,
                            class_4597 vertexConsumers,
                            int light,
                            class_742 player,
                            float limbAngle,
                            float limbDistance,
                            float tickDelta,
                            float animationProgress,
                            float headYaw,
                            float headPitch) {
        DiseasesComponent diseases = DiseasesComponent.get(player);
        // Returns before any buffer is requested, so nothing is fetched or drawn for a player
        // without POX.
        if (!diseases.hasEffect(ModDiseaseEffects.POX)) return;

        // The layer is built from the player's own skin texture, so each cube samples a skin cell
        // and the color chosen below is applied on top.
        class_2960 texture = player.method_52814().comp_1626();
        class_1921 renderLayer = class_1921.method_23580(texture);

        class_4588 vc = DeferredTranslucentRenderer.buffer(renderLayer, vertexConsumers);

        // Stable per-player seed so pock placement doesn't flicker each frame.
        class_5819 rand = class_5819.method_43049(player.method_5667().hashCode());
        boolean isHemorrhagic = diseases.hasEffect(ModDiseaseEffects.RED);

        // The random draws happen in a fixed order: part, cuboid, side, u cell, then v cell.
        // Because rand is reseeded from the player on every call, the same 100 pocks land in the
        // same places each frame. Adding or reordering a draw moves every later pock.
        for (int i = 0; i < 100; i++) {
            // This is matched by method_22909 at the end of the iteration, so whatever
            // method_22703 applies for the chosen part stays scoped to this one pock.
            matrices.method_22903();

            class_630 part = this.method_17165().method_22697(rand);
            part.method_22703(matrices);

            class_630.class_628 cuboid = part.method_22700(rand);
            // The cast succeeds only when the cuboid's runtime type implements CuboidAccessor.
            class_630.class_593[] sides = ((CuboidAccessor) cuboid).getSides();

            // Pick a random side.
            class_630.class_593 side = class_156.method_27173(sides, rand);

            // Sample a point on the side in its own UV [0..1] space.
            class_630.class_618[] vertices = side.field_3502;
            // b→a is treated as the side's u direction and b→c as its v direction, with d the
            // corner opposite b; the cell counts below are measured along the b–d diagonal.
            class_630.class_618 a = vertices[0];
            class_630.class_618 b = vertices[1];
            class_630.class_618 c = vertices[2];
            class_630.class_618 d = vertices[3];

            // The side's texture span times 64 gives its size in cells; a span of 0.125 gives 8.
            // Math.abs keeps the count positive when d lies before b in texture space.
            int uSize = Math.abs(class_3532.method_15375((d.field_3604 - b.field_3604) * 64.0f));
            int vSize = Math.abs(class_3532.method_15375((d.field_3603 - b.field_3603) * 64.0f));
            // A span that becomes 0 would divide by zero below; with the count raised to 1, the
            // pock sits at the side's middle, u01 = 0.5.
            uSize = Math.max(uSize, 1);
            vSize = Math.max(vSize, 1);

            // Takes the center of a whole cell, so pocks snap to the cell grid. With uSize 8 and a
            // draw of 3, u01 = 3.5 / 8 = 0.4375.
            float u01 = (rand.method_43048(uSize) + 0.5f) / uSize;
            float v01 = (rand.method_43048(vSize) + 0.5f) / vSize;

            // Map to texture UVs.
            float u = class_3532.method_16439(u01, b.field_3604, a.field_3604);
            float v = class_3532.method_16439(v01, b.field_3603, c.field_3603);

            // Bilinear blend of corner world positions for a point on the side.
            float x = class_3532.method_16439(
                    v01,
                    class_3532.method_16439(u01, worldX(b), worldX(a)),
                    class_3532.method_16439(u01, worldX(c), worldX(d))
            );
            float y = class_3532.method_16439(
                    v01,
                    class_3532.method_16439(u01, worldY(b), worldY(a)),
                    class_3532.method_16439(u01, worldY(c), worldY(d))
            );
            float z = class_3532.method_16439(
                    v01,
                    class_3532.method_16439(u01, worldZ(b), worldZ(a)),
                    class_3532.method_16439(u01, worldZ(c), worldZ(d))
            );

            // Half extent of the cube voxel in world units.
            float s = dist(a, b) / (uSize * 2) * 1.001f;
            float x1 = (x - s);
            float x2 = (x + s);
            float y1 = (y - s);
            float y2 = (y + s);
            float z1 = (z - s);
            float z2 = (z + s);

            // RED switches the tint from 0xFFDDDDDD to 0xFFDD0000; both keep the same leading
            // byte.
            int color = (isHemorrhagic ? 0xFFDD0000 : 0xFFDDDDDD);

            class_4587.class_4665 matrixEntry = matrices.method_23760();

            // Draw 6 faces of the voxel cube using the same UV.
            // z1 face.
            vert(vc, matrixEntry, x2, y1, z1, u, v, color, class_2350.field_11043, light);
            vert(vc, matrixEntry, x1, y1, z1, u, v, color, class_2350.field_11043, light);
            vert(vc, matrixEntry, x1, y2, z1, u, v, color, class_2350.field_11043, light);
            vert(vc, matrixEntry, x2, y2, z1, u, v, color, class_2350.field_11043, light);

            // z2 face.
            vert(vc, matrixEntry, x2, y1, z2, u, v, color, class_2350.field_11035, light);
            vert(vc, matrixEntry, x1, y1, z2, u, v, color, class_2350.field_11035, light);
            vert(vc, matrixEntry, x1, y2, z2, u, v, color, class_2350.field_11035, light);
            vert(vc, matrixEntry, x2, y2, z2, u, v, color, class_2350.field_11035, light);

            // x1 face.
            vert(vc, matrixEntry, x1, y1, z2, u, v, color, class_2350.field_11039, light);
            vert(vc, matrixEntry, x1, y1, z1, u, v, color, class_2350.field_11039, light);
            vert(vc, matrixEntry, x1, y2, z1, u, v, color, class_2350.field_11039, light);
            vert(vc, matrixEntry, x1, y2, z2, u, v, color, class_2350.field_11039, light);

            // x2 face.
            vert(vc, matrixEntry, x2, y1, z2, u, v, color, class_2350.field_11034, light);
            vert(vc, matrixEntry, x2, y1, z1, u, v, color, class_2350.field_11034, light);
            vert(vc, matrixEntry, x2, y2, z1, u, v, color, class_2350.field_11034, light);
            vert(vc, matrixEntry, x2, y2, z2, u, v, color, class_2350.field_11034, light);

            // y1 face.
            vert(vc, matrixEntry, x2, y1, z1, u, v, color, class_2350.field_11033, light);
            vert(vc, matrixEntry, x1, y1, z1, u, v, color, class_2350.field_11033, light);
            vert(vc, matrixEntry, x1, y1, z2, u, v, color, class_2350.field_11033, light);
            vert(vc, matrixEntry, x2, y1, z2, u, v, color, class_2350.field_11033, light);

            // y2 face.
            vert(vc, matrixEntry, x2, y2, z1, u, v, color, class_2350.field_11036, light);
            vert(vc, matrixEntry, x1, y2, z1, u, v, color, class_2350.field_11036, light);
            vert(vc, matrixEntry, x1, y2, z2, u, v, color, class_2350.field_11036, light);
            vert(vc, matrixEntry, x2, y2, z2, u, v, color, class_2350.field_11036, light);

            matrices.method_22909();
        }
    }

    /**
     * Writes one vertex. method_56824 starts it from entry and the position, and method_60831 also
     * takes entry along with the three axis components of the direction. The overlay is the same
     * class_4608 constant for every pock.
     */
    private static void vert(class_4588 vc,
                             class_4587.class_4665 entry,
                             float x,
                             float y,
                             float z,
                             float u,
                             float v,
                             int color,
                             class_2350 direction,
                             int light) {
        vc.method_56824(entry, x, y, z)
            .method_22913(u, v)
            .method_39415(color)
            .method_60803(light)
            .method_22922(class_4608.field_21444)
            .method_60831(entry, direction.method_10148(), direction.method_10164(), direction.method_10165());
    }

    /**
     * Gives the length of edge a–b in the same 1/16-scaled units as x, y and z, so the half-size s
     * matches the cube coordinates it offsets.
     */
    private static float dist(class_630.class_618 a, class_630.class_618 b) {
        return class_3532.method_15355(class_3532.method_27285(worldX(b) - worldX(a)) + class_3532.method_27285(worldY(b) - worldY(a)) + class_3532.method_27285(worldZ(b) - worldZ(a)));
    }

    // ModelPart vertices use fixed 1/16 voxel scales — world size = vertex * 1/16 = vertex / 16.
    private static float worldX(class_630.class_618 v) {
        return v.field_3605.x / 16.0f;
    }

    private static float worldY(class_630.class_618 v) {
        return v.field_3605.y / 16.0f;
    }

    private static float worldZ(class_630.class_618 v) {
        return v.field_3605.z / 16.0f;
    }
}
