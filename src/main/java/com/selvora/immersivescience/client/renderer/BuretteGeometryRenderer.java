/*
 * Builds burette geometry from an item's data components: a glass shell, a manual or automatic
 * stopcock, and the contents. The contents are either a translucent solution box whose height
 * follows volume, or, for a packed column, a vertical stack of resin and opaque liquid intervals
 * placed by ColumnVisualLayout and eased separation progress. Shell and stopcock parts go through
 * box, which emits six shaded faces via quad and vertex into the shell buffer. Contents go to
 * GlasswareLiquidRenderer instead. The class holds no state, and renderStopcock restores the pose
 * stack before returning.
 */
package com.selvora.immersivescience.client.renderer;

import com.selvora.immersivescience.common.chemistry.separation.ColumnVisualLayout;
import com.selvora.immersivescience.common.component.ColumnStateComponent;
import com.selvora.immersivescience.common.component.SolutionComponent;
import com.selvora.immersivescience.core.ModDataComponentTypes;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.minecraft.class_1058;
import net.minecraft.class_1799;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_7833;

/**
 * Geometry for burette items: the glass shell, the stopcock and what the burette is currently holding,
 * either a plain solution or a packed separation column.
 */
final class BuretteGeometryRenderer {

    /** Volume in mb that corresponds to a completely filled interior. */
    static final int CAPACITY_MB = 250;

    /** Bottom and height of the liquid interior. */
    static final float INTERIOR_BOTTOM_Y = 0.705F;
    /**
     * With BED_BOTTOM_Y equal to INTERIOR_BOTTOM_Y, a full plain solution reaches 0.705 + 1.35 =
     * 2.055, above the packed bed top of 1.92.
     */
    static final float INTERIOR_HEIGHT = 1.35F;
    static final float BED_BOTTOM_Y = INTERIOR_BOTTOM_Y;
    /**
     * A packed bed spans 1.92 - 0.705 = 1.215 units, and band fractions are scaled by this height.
     */
    static final float BED_TOP_Y = 1.9200001F;

    /** Horizontal bounds of the contents inside the glass. */
    static final float CONTENT_MIN_X = 0.537F;
    /**
     * All content intervals share this footprint, about 0.076 by 0.078 units, so they sit inside
     * the tube walls drawn by renderShell.
     */
    static final float CONTENT_MAX_X = 0.613F;
    static final float CONTENT_MIN_Z = 0.461F;
    static final float CONTENT_MAX_Z = 0.539F;

    /** Vertical extent of the glass shell. */
    static final float SHELL_BOTTOM_Y = 0.59F; // 9.44 px
    static final float SHELL_TOP_Y = 2.16F; // 34.56 px
    static final float GRIP_Y = 1.35F;

    /**
     * Lower bound on the fill fraction, so a tiny volume still shows a sliver of liquid rather
     * than a flat face.
     */
    private static final float MIN_VISIBLE_FILL = 0.06F;
    /**
     * Column bands are drawn fully opaque, so the alpha channel of the solution and component
     * colours is discarded.
     */
    private static final int COLUMN_LIQUID_ALPHA = 255;

    /**
     * Glass faces sample only the 9/24 by 12/24 corner of their sprite; every other box uses the
     * whole 0..1 range.
     */
    private static final float GLASS_U0 = 0.0F;
    private static final float GLASS_U1 = 9.0F / 24.0F;
    private static final float GLASS_V0 = 0.0F;
    private static final float GLASS_V1 = 12.0F / 24.0F;

    /**
     * One liquid band of the packed column, as world Y bounds plus an ARGB colour already forced
     * to full alpha.
     */
    private record ColumnRenderBand(float bottomY, float topY, int color) {
    }

    private BuretteGeometryRenderer() {
    }

    /**
     * A stack without a column-state component counts as unpacked and falls back to the plain
     * solution path.
     */
    static boolean isPacked(class_1799 stack) {
        ColumnStateComponent column = stack.method_57824(ModDataComponentTypes.COLUMN_STATE);
        return column != null && column.packed();
    }

    /**
     * Returns 0 when there is no column state, without consulting the solution.
     */
    static int separationProgressPercent(class_1799 stack) {
        ColumnStateComponent column = stack.method_57824(ModDataComponentTypes.COLUMN_STATE);
        if (column == null) {
            return 0;
        }
        SolutionComponent solution = stack.method_57824(ModDataComponentTypes.SOLUTION);
        // The required work grows with component count and volume, e.g. 2 contents and 100 mb give
        // 80 + 40 + 20 = 140, passed with bounds 100 and 200; with no solution the column is asked
        // with 0.
        int required = solution == null ? 0
                : class_3532.method_15340(80 + solution.getContents().size() * 20 + solution.getVolume() / 5, 100, 200);
        return column.separationProgressPercent(required);
    }

    static void renderContents(class_1799 stack, int separationProgressPercent, class_4587 poseStack,
                               class_4597 bufferSource, class_1058 liquidSprite,
                               class_1058 opaqueLiquidSprite, class_1058 resinSprite,
                               int packedLight) {
        // The choice uses only the packed flag, so a packed stack never draws the plain solution
        // box even when it holds liquid.
        if (isPacked(stack)) {
            renderPackedColumn(stack, separationProgressPercent, poseStack, bufferSource,
                    opaqueLiquidSprite, resinSprite, packedLight);
        } else {
            renderPlainSolution(stack, poseStack, bufferSource, liquidSprite, packedLight);
        }
    }

    /** Translucent box of solution whose height follows the filled volume. */
    static void renderPlainSolution(class_1799 stack, class_4587 poseStack, class_4597 bufferSource,
                                    class_1058 liquidSprite, int packedLight) {
        SolutionComponent solution = stack.method_57824(ModDataComponentTypes.SOLUTION);
        // An empty or missing solution draws nothing at all, not even the minimum sliver.
        if (solution == null || solution.getVolume() <= 0) {
            return;
        }

        // For example 125 mb gives 0.5 and a top at 0.705 + 1.35 * 0.5 = 1.38, while 5 mb gives
        // 0.02, raised to 0.06.
        float fill = Math.max(MIN_VISIBLE_FILL,
                class_3532.method_15363(solution.getVolume() / (float) CAPACITY_MB, 0.0F, 1.0F));
        GlasswareLiquidRenderer.renderBox(poseStack.method_23760(), GlasswareRenderMaterial.solutionBuffer(bufferSource),
                liquidSprite, packedLight, GlasswareRenderMaterial.solutionTint(solution.getColor()),
                CONTENT_MIN_X, BED_BOTTOM_Y, CONTENT_MIN_Z, CONTENT_MAX_X,
                BED_BOTTOM_Y + INTERIOR_HEIGHT * fill, CONTENT_MAX_Z);
    }

    /** Draws the packed resin bed with the sample bands placed by retention and separation progress. */
    static void renderPackedColumn(class_1799 stack, int separationProgressPercent, class_4587 poseStack,
                                   class_4597 bufferSource, class_1058 opaqueLiquidSprite,
                                   class_1058 resinSprite, int packedLight) {
        ColumnStateComponent column = stack.method_57824(ModDataComponentTypes.COLUMN_STATE);
        // Re-checks packed state because this method is also callable directly, not only through
        // renderContents.
        if (column == null || !column.packed()) {
            return;
        }
        List<GlasswareLiquidRenderer.Interval> intervals = new ArrayList<>();
        // A used column ignores any solution and draws the whole bed in the darker used-resin
        // colour.
        if (column.used()) {
            intervals.add(resinInterval(true, BED_BOTTOM_Y, BED_TOP_Y, resinSprite));
            renderIntervals(intervals, poseStack, bufferSource, packedLight);
            return;
        }
        SolutionComponent solution = stack.method_57824(ModDataComponentTypes.SOLUTION);

        if (solution != null && solution.getVolume() > 0) {
            List<ColumnVisualLayout.Band> inputs = new ArrayList<>(solution.getContents().size());
            for (int index = 0; index < solution.getContents().size(); index++) {
                SolutionComponent.Contents content = solution.getContents().get(index);
                // Each content's retention comes from the column's stored value for that content's
                // key, falling back to a hash-based estimate; the band keeps its list index so the
                // layout result can be mapped back to the content.
                int fallback = columnRetentionProxy(content);
                int retention = column.retentionFor(ColumnStateComponent.keyOf(content)).orElse(fallback);
                inputs.add(new ColumnVisualLayout.Band(index, content.volume(), retention));
            }

            ColumnVisualLayout.Layout layout = ColumnVisualLayout.layout(inputs, CAPACITY_MB);
            float bedHeight = BED_TOP_Y - BED_BOTTOM_Y;
            // The percent is scaled to 0..1 and eased with smoothstep, e.g. 50% stays 0.5 while
            // 25% becomes 0.0625 * 2.5 = 0.15625, so bands move slowly at the start and end.
            float progress = class_3532.method_15363(separationProgressPercent / 100.0F, 0.0F, 1.0F);
            // Smoothstep easing of the separation progress.
            float separation = progress * progress * (3.0F - 2.0F * progress);

            List<ColumnRenderBand> bands = new ArrayList<>();
            // A single component, or eased separation at or below 0.004, draws one combined-colour
            // band from the bed bottom up to the layout's coloured fraction; otherwise each placed
            // band gets its own span and a colour blended by the same eased value.
            if (solution.getContents().size() > 1 && separation > 0.004F) {
                for (ColumnVisualLayout.PlacedBand band : layout.bands()) {
                    SolutionComponent.Contents content = solution.getContents().get(band.sourceIndex());
                    bands.add(new ColumnRenderBand(BED_BOTTOM_Y + bedHeight * band.bottomAt(separation),
                            BED_BOTTOM_Y + bedHeight * band.topAt(separation),
                            columnLiquidColor(solution.getColor(), content.color(), separation)));
                }
            } else {
                bands.add(new ColumnRenderBand(BED_BOTTOM_Y, BED_BOTTOM_Y + bedHeight * layout.coloredFraction(),
                        columnLiquidColor(solution.getColor(), solution.getColor(), 0.0F)));
            }

            // Walks bands bottom to top, filling each gap below a band with fresh resin; taking
            // the max keeps resin from being drawn downward when bands overlap.
            float cursor = BED_BOTTOM_Y;
            for (ColumnRenderBand band : bands) {
                if (band.bottomY() > cursor) {
                    intervals.add(resinInterval(false, cursor, band.bottomY(), resinSprite));
                }
                // Zero-height or inverted bands add no liquid interval, though they can still
                // close a resin gap below them.
                if (band.topY() > band.bottomY()) {
                    intervals.add(new GlasswareLiquidRenderer.Interval(band.bottomY(), band.topY(), band.color(),
                            opaqueLiquidSprite));
                }
                cursor = Math.max(cursor, band.topY());
            }
            // Any part of the bed above the highest band top is filled with fresh resin so the bed
            // always reaches BED_TOP_Y.
            if (BED_TOP_Y > cursor) {
                intervals.add(resinInterval(false, cursor, BED_TOP_Y, resinSprite));
            }
            renderIntervals(intervals, poseStack, bufferSource, packedLight);
            return;
        }

        // A packed but unused column with no solution shows a bare bed of fresh resin.
        intervals.add(resinInterval(false, BED_BOTTOM_Y, BED_TOP_Y, resinSprite));
        renderIntervals(intervals, poseStack, bufferSource, packedLight);
    }

    /** Glass tube, top rim, tip and the metal collar above the stopcock. */
    static void renderShell(class_4587 poseStack, class_4597 bufferSource, class_1058 glassSprite,
                            class_1058 metalSprite, int packedLight) {
        // Main tube from 0.62 to 2.1 with 0.017 walls; the rim tube from 2.08 to SHELL_TOP_Y
        // overlaps it by 0.02 and is slightly wider with 0.020 walls.
        hollowTube(poseStack, bufferSource, glassSprite, packedLight, 0xB8D8F1FA,
                0.515F, 0.62F, 0.435F, 0.635F, 2.1F, 0.565F, 0.017F);
        hollowTube(poseStack, bufferSource, glassSprite, packedLight, 0xC8E5F7FF,
                0.495F, 2.08F, 0.415F, 0.655F, SHELL_TOP_Y, 0.585F, 0.020F);
        // The tip uses glass UVs and reaches down to SHELL_BOTTOM_Y, below the tube's open bottom
        // at 0.62.
        box(poseStack, bufferSource, glassSprite, packedLight, 0xC8D8F1FA,
                0.552F, SHELL_BOTTOM_Y, 0.472F, 0.598F, 0.700F, 0.528F, true);

        // The metal collar overlaps the top of the tip, spanning 0.670 to 0.725.
        box(poseStack, bufferSource, metalSprite, packedLight, 0xFFE3E7EA,
                0.525F, 0.670F, 0.445F, 0.625F, 0.725F, 0.555F, false);
    }

    /** Stopcock handle rotated by the selected dose index, plus its fixed barrel. */
    static void renderStopcock(class_4587 poseStack, class_4597 bufferSource, class_1058 stopcockSprite,
                               class_1058 metalSprite, int packedLight, int doseIndex) {
        // The handle is built around a pivot at (0.575, 0.695, 0.405) and rotated, and the pop
        // afterwards keeps that transform off the barrel and anything drawn later.
        poseStack.method_22903();
        poseStack.method_46416(0.575F, 0.695F, 0.405F);
        // Each dose index turns the handle 12.5 degrees from -25, e.g. index 0 gives -25, index 2
        // gives 0 and index 4 gives +25.
        poseStack.method_22907(class_7833.field_40718.rotationDegrees(-25.0F + doseIndex * 12.5F));
        // Handle is two stopcock-sprite arms from 0.023 to 0.075 either side of a metal hub, all
        // in pivot-local coordinates.
        box(poseStack, bufferSource, stopcockSprite, packedLight, 0xFFFFFFFF,
                -0.075F, -0.015F, -0.015F, -0.023F, 0.015F, 0.015F, false);
        box(poseStack, bufferSource, metalSprite, packedLight, 0xFFE3E7EA,
                -0.023F, -0.015F, -0.015F, 0.023F, 0.015F, 0.015F, false);
        box(poseStack, bufferSource, stopcockSprite, packedLight, 0xFFFFFFFF,
                0.023F, -0.015F, -0.015F, 0.075F, 0.015F, 0.015F, false);
        poseStack.method_22909();

        // Barrel is drawn in the caller's frame, after the pop, so it stays fixed while the handle
        // turns.
        box(poseStack, bufferSource, metalSprite, packedLight, 0xFFE3E7EA,
                0.552F, 0.675F, 0.375F, 0.598F, 0.715F, 0.445F, false);
    }

    /** Housing, plate and indicator of the automatic stopcock. */
    static void renderAutomaticStopcock(class_4587 poseStack, class_4597 bufferSource,
                                        class_1058 metalSprite, class_1058 indicatorSprite,
                                        int packedLight) {
        // Three stacked boxes at fixed positions, with no rotation and no dose input.
        box(poseStack, bufferSource, metalSprite, packedLight, 0xFF303A3D,
                0.620F, 0.640F, 0.400F, 0.710F, 0.730F, 0.500F, false);
        box(poseStack, bufferSource, metalSprite, packedLight, 0xFFBBC5C5,
                0.640F, 0.660F, 0.380F, 0.700F, 0.720F, 0.405F, false);
        box(poseStack, bufferSource, indicatorSprite, packedLight, 0xFF55A96C,
                0.660F, 0.680F, 0.375F, 0.680F, 0.700F, 0.385F, false);
    }

    private static void renderIntervals(List<GlasswareLiquidRenderer.Interval> intervals, class_4587 poseStack,
                                        class_4597 bufferSource, int packedLight) {
        // Skips the buffer request entirely when there is nothing to draw.
        if (intervals.isEmpty()) {
            return;
        }
        GlasswareLiquidRenderer.renderColumnStack(poseStack.method_23760(),
                bufferSource.getBuffer(GlasswareLiquidRenderer.narrowTubeLayer()), packedLight,
                CONTENT_MIN_X, CONTENT_MAX_X, CONTENT_MIN_Z, CONTENT_MAX_Z, intervals);
    }

    private static GlasswareLiquidRenderer.Interval resinInterval(boolean used, float minY, float maxY,
                                                                 class_1058 resinSprite) {
        // Used resin is the darker 0xFF8A8272, and fresh resin is the lighter 0xFFE4E1D7.
        return new GlasswareLiquidRenderer.Interval(minY, maxY, used ? 0xFF8A8272 : 0xFFE4E1D7, resinSprite);
    }

    /** Blends the combined solution colour toward a component's colour as the sample separates. */
    private static int columnLiquidColor(int combinedColor, int componentColor, float progress) {
        // Each RGB channel is taken from both colours and combined by progress. At 0, as in the
        // single-band case, the result is the combined colour's RGB with alpha set to
        // COLUMN_LIQUID_ALPHA.
        progress = class_3532.method_15363(progress, 0.0F, 1.0F);
        int red = Math.round(class_3532.method_48781(progress, combinedColor >> 16 & 0xFF, componentColor >> 16 & 0xFF));
        int green = Math.round(class_3532.method_48781(progress, combinedColor >> 8 & 0xFF, componentColor >> 8 & 0xFF));
        int blue = Math.round(class_3532.method_48781(progress, combinedColor & 0xFF, componentColor & 0xFF));
        return (COLUMN_LIQUID_ALPHA << 24) | (red << 16) | (green << 8) | blue;
    }

    /**
     * Fallback retention estimate, in basis points, used when the column has no stored retention for a content.
     */
    private static int columnRetentionProxy(SolutionComponent.Contents content) {
        if (content instanceof SolutionComponent.MoleculeContents molecule) {
            // Molecules centre on 5200 when their pH contribution is zero and on 8200 otherwise;
            // floorMod(hash, 1601) - 800 adds an offset in -800..800, giving 4400..6000 or
            // 7400..9000 before the 500..9500 bounds.
            int center = Integer.signum(molecule.phContribution()) == 0 ? 5200 : 8200;
            return class_3532.method_15340(center + Math.floorMod(molecule.uuid().hashCode(), 1601) - 800, 500, 9500);
        }
        if (content instanceof SolutionComponent.SubstanceContents substance) {
            // Oil sits low at 2200, neutral substances at 5200 and acids and bases at 8200, each
            // then spread by the same ±800 hash offset.
            int center = switch (substance.substance()) {
                case OIL -> 2200;
                case WATER, DEIONIZED_WATER, SUGAR, ETHANOL -> 5200;
                case ACID, BASE -> 8200;
            };
            return class_3532.method_15340(center + Math.floorMod(Objects.hash(substance.substance()), 1601) - 800,
                    500, 9500);
        }
        // Any other content type gets a fixed middle value of 5000.
        return 5000;
    }

    /** Four walls of a square tube, open at both ends. */
    private static void hollowTube(class_4587 poseStack, class_4597 bufferSource, class_1058 sprite,
                                   int packedLight, int color, float minX, float minY, float minZ,
                                   float maxX, float maxY, float maxZ, float wall) {
        // The two X walls span the full Z depth, while the two Z walls are inset by wall on X so
        // the corners are not covered twice; e.g. the main tube's left wall runs from x 0.515 to
        // 0.532.
        box(poseStack, bufferSource, sprite, packedLight, color, minX, minY, minZ, minX + wall, maxY, maxZ, true);
        box(poseStack, bufferSource, sprite, packedLight, color, maxX - wall, minY, minZ, maxX, maxY, maxZ, true);
        box(poseStack, bufferSource, sprite, packedLight, color,
                minX + wall, minY, minZ, maxX - wall, maxY, minZ + wall, true);
        box(poseStack, bufferSource, sprite, packedLight, color,
                minX + wall, minY, maxZ - wall, maxX - wall, maxY, maxZ, true);
    }

    private static void box(class_4587 poseStack, class_4597 bufferSource, class_1058 sprite,
                            int packedLight, int color, float minX, float minY, float minZ,
                            float maxX, float maxY, float maxZ, boolean glassTexture) {
        // Degenerate or inverted boxes emit nothing, which also covers a wall thicker than half
        // the tube width.
        if (maxX <= minX || maxY <= minY || maxZ <= minZ) {
            return;
        }

        // Every box, glass or metal, goes to the shell buffer; only the sprite, colour and UV
        // range differ.
        class_4588 consumer = GlasswareRenderMaterial.shellBuffer(bufferSource);
        float u0 = glassTexture ? GLASS_U0 : 0.0F;
        float u1 = glassTexture ? GLASS_U1 : 1.0F;
        float v0 = glassTexture ? GLASS_V0 : 0.0F;
        float v1 = glassTexture ? GLASS_V1 : 1.0F;
        class_4587.class_4665 pose = poseStack.method_23760();

        // Vertex order per face sets its normal in quad through the cross product of its first two
        // edges, so changing the order flips shading.
        quad(pose, consumer, sprite, packedLight, color, u0, u1, v0, v1,
                minX, minY, maxZ, minX, minY, minZ, maxX, minY, minZ, maxX, minY, maxZ); // down
        quad(pose, consumer, sprite, packedLight, color, u0, u1, v0, v1,
                minX, maxY, minZ, minX, maxY, maxZ, maxX, maxY, maxZ, maxX, maxY, minZ); // up
        quad(pose, consumer, sprite, packedLight, color, u0, u1, v0, v1,
                maxX, minY, maxZ, maxX, maxY, maxZ, minX, maxY, maxZ, minX, minY, maxZ); // south
        quad(pose, consumer, sprite, packedLight, color, u0, u1, v0, v1,
                minX, minY, minZ, minX, maxY, minZ, maxX, maxY, minZ, maxX, minY, minZ); // north
        quad(pose, consumer, sprite, packedLight, color, u0, u1, v0, v1,
                minX, minY, maxZ, minX, maxY, maxZ, minX, maxY, minZ, minX, minY, minZ); // west
        quad(pose, consumer, sprite, packedLight, color, u0, u1, v0, v1,
                maxX, minY, minZ, maxX, maxY, minZ, maxX, maxY, maxZ, maxX, minY, maxZ); // east
    }

    private static void quad(class_4587.class_4665 pose, class_4588 consumer, class_1058 sprite,
                             int packedLight, int color, float u0, float u1, float v0, float v1,
                             float x1, float y1, float z1, float x2, float y2, float z2,
                             float x3, float y3, float z3, float x4, float y4, float z4) {
        // Normal is (v2 - v1) × (v3 - v1), normalised unless its length is at or below 1e-5, where
        // the raw near-zero vector is kept.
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
        if (length > 1.0e-5F) {
            nx /= length;
            ny /= length;
            nz /= length;
        }
        // Shading is chosen once per face from the normal, so all four corners share one tinted
        // colour.
        int shaded = FaceShading.tint(color, FaceShading.factor(nx, ny, nz));
        // Corners map in order to (u0,v1), (u0,v0), (u1,v0), (u1,v1), matching the winding of the
        // points passed in.
        vertex(pose, consumer, sprite, packedLight, shaded, x1, y1, z1, u0, v1, nx, ny, nz);
        vertex(pose, consumer, sprite, packedLight, shaded, x2, y2, z2, u0, v0, nx, ny, nz);
        vertex(pose, consumer, sprite, packedLight, shaded, x3, y3, z3, u1, v0, nx, ny, nz);
        vertex(pose, consumer, sprite, packedLight, shaded, x4, y4, z4, u1, v1, nx, ny, nz);
    }

    private static void vertex(class_4587.class_4665 pose, class_4588 consumer, class_1058 sprite,
                               int packedLight, int color, float x, float y, float z,
                               float u, float v, float nx, float ny, float nz) {
        // Each vertex gets the pose-transformed position, sprite-mapped UV, light,
        // pose-transformed normal, a fixed overlay value and the shaded colour.
        consumer.method_56824(pose, x, y, z)
                .method_22913(sprite.method_4580(u), sprite.method_4570(v))
                .method_60803(packedLight)
                .method_60831(pose, nx, ny, nz)
                .method_22922(class_4608.field_21444)
                .method_39415(color);
    }
}
