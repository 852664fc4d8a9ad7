/*
 * Draws a glass vessel's stored liquid as a stack of square, axis-aligned rings, choosing a fixed
 * per-vessel shape from a block state or an item stack. render sends the five ring vessels to
 * renderShape and the eudiometer to EudiometerGeometryRenderer.renderGas. renderShape clamps the
 * fill, applies the solution alpha and turns the fill into a surface height. renderConnected then
 * climbs the rings from the floor to that height and emits a bottom cap, shelves and walls for
 * each segment, and a top cap, all through quad and vertex. renderBox and renderColumnStack reuse
 * the same quad helpers for plain boxes and stacked coloured layers.
 */
package com.selvora.immersivescience.client.renderer;

import com.selvora.immersivescience.common.chemistry.vessel.VesselProfile;
import com.selvora.immersivescience.core.ModBlocks;

import java.util.List;

import net.minecraft.class_1058;
import net.minecraft.class_1059;
import net.minecraft.class_1799;
import net.minecraft.class_1921;
import net.minecraft.class_2680;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4608;

/** Renders a vessel's <em>stored</em> liquid at its stored fill fraction. */
public final class GlasswareLiquidRenderer {
    /**
     * Both layers are built over the same atlas texture: GlasswareRenderMaterial uses this one for
     * solution buffers and narrowTubeLayer for drip buffers.
     */
    public static class_1921 wideVesselLayer() {
        return class_1921.method_23580(class_1059.field_5275);
    }

    public static class_1921 narrowTubeLayer() {
        return class_1921.method_23578(class_1059.field_5275);
    }

    private GlasswareLiquidRenderer() {
    }

    /**
     * Returns true when the state is one of the six known vessels and false otherwise, so the
     * caller can handle other blocks. True comes back even when nothing is drawn because the fill
     * is empty. The eudiometer's fill goes to the gas renderer with no clamping or solution tint
     * here, and its geometry is placed at x = z = 0.5 from y = 0.
     */
    public static boolean render(class_2680 vessel, float fill,
                                 class_4587.class_4665 entry, class_4588 consumer,
                                 class_1058 sprite, int light, int argb) {
        if (vessel.method_27852(ModBlocks.BEAKER)) {
            renderShape(entry, consumer, sprite, light, argb, fill, Shape.BEAKER);
        } else if (vessel.method_27852(ModBlocks.GRADUATED_CYLINDER)) {
            renderShape(entry, consumer, sprite, light, argb, fill, Shape.GRADUATED_CYLINDER);
        } else if (vessel.method_27852(ModBlocks.VOLUMETRIC_FLASK)) {
            renderShape(entry, consumer, sprite, light, argb, fill, Shape.VOLUMETRIC_FLASK);
        } else if (vessel.method_27852(ModBlocks.ERLENMEYER_FLASK)) {
            renderShape(entry, consumer, sprite, light, argb, fill, Shape.ERLENMEYER_FLASK);
        } else if (vessel.method_27852(ModBlocks.REAGENT_BOTTLE)) {
            renderShape(entry, consumer, sprite, light, argb, fill, Shape.REAGENT_BOTTLE);
        } else if (vessel.method_27852(ModBlocks.EUDIOMETER)) {
            EudiometerGeometryRenderer.renderGas(entry, consumer, sprite, light, argb,
                0.5f, 0f, 0.5f, fill);
        } else {
            return false;
        }
        return true;
    }

    /**
     * Item-stack twin of the block-state render: it matches the stack's item against each vessel
     * block's item in the same order and has the same true/false meaning.
     */
    public static boolean render(class_1799 vessel, float fill,
                                 class_4587.class_4665 entry, class_4588 consumer,
                                 class_1058 sprite, int light, int argb) {
        if (vessel.method_31574(ModBlocks.BEAKER.method_8389())) {
            renderShape(entry, consumer, sprite, light, argb, fill, Shape.BEAKER);
        } else if (vessel.method_31574(ModBlocks.GRADUATED_CYLINDER.method_8389())) {
            renderShape(entry, consumer, sprite, light, argb, fill, Shape.GRADUATED_CYLINDER);
        } else if (vessel.method_31574(ModBlocks.VOLUMETRIC_FLASK.method_8389())) {
            renderShape(entry, consumer, sprite, light, argb, fill, Shape.VOLUMETRIC_FLASK);
        } else if (vessel.method_31574(ModBlocks.ERLENMEYER_FLASK.method_8389())) {
            renderShape(entry, consumer, sprite, light, argb, fill, Shape.ERLENMEYER_FLASK);
        } else if (vessel.method_31574(ModBlocks.REAGENT_BOTTLE.method_8389())) {
            renderShape(entry, consumer, sprite, light, argb, fill, Shape.REAGENT_BOTTLE);
        } else if (vessel.method_31574(ModBlocks.EUDIOMETER.method_8389())) {
            EudiometerGeometryRenderer.renderGas(entry, consumer, sprite, light, argb,
                0.5f, 0f, 0.5f, fill);
        } else {
            return false;
        }
        return true;
    }

    /**
     * Returns the first ring's height, where liquid starts. Any profile other than the two flasks
     * gets the beaker floor of 0.00625.
     */
    public static float interiorFloorY(VesselProfile profile) {
        return switch (profile) {
            case ERLENMEYER_FLASK -> Shape.ERLENMEYER_FLASK.floor();
            case VOLUMETRIC_FLASK -> Shape.VOLUMETRIC_FLASK.floor();
            default -> Shape.BEAKER.floor();
        };
    }

    /**
     * Two equal rings give a straight box; an empty or inverted extent on any axis draws nothing.
     * Unlike renderShape, the alpha in argb is kept as given, and soft shading is used.
     */
    public static void renderBox(class_4587.class_4665 entry, class_4588 consumer,
                                 class_1058 sprite, int light, int argb,
                                 float minX, float minY, float minZ,
                                 float maxX, float maxY, float maxZ) {
        if (maxX <= minX || maxY <= minY || maxZ <= minZ) {
            return;
        }
        Ring[] rings = {
            new Ring(minY, minX, maxX, minZ, maxZ),
            new Ring(maxY, minX, maxX, minZ, maxZ)
        };
        renderConnected(entry, consumer, sprite, light, argb, rings, maxY, true);
    }

    /**
     * Draws consecutive layers that share one footprint: a bottom face in the first interval's
     * colour at its minY, four walls per interval, and a top face in the last interval's colour at
     * its maxY. For example, [0, 0.2] red and [0.2, 0.5] blue give a red floor at 0 and a blue top
     * at 0.5. Intervals are expected in ascending order. No faces are drawn between layers, and
     * colours are used without solutionTint.
     */
    public static void renderColumnStack(class_4587.class_4665 entry, class_4588 consumer,
                                         int light, float minX, float maxX,
                                         float minZ, float maxZ, List<Interval> intervals) {
        if (intervals.isEmpty() || maxX <= minX || maxZ <= minZ) {
            return;
        }
        Interval bottomInterval = intervals.get(0);
        Interval topInterval = intervals.get(intervals.size() - 1);
        // This corner order is the reverse of the top face's order, so the normal computed in quad
        // points the opposite way.
        quad(entry, consumer, bottomInterval.sprite(), light, bottomInterval.color(), false,
            true, minX, bottomInterval.minY(), maxZ, minX, bottomInterval.minY(), minZ,
            maxX, bottomInterval.minY(), minZ, maxX, bottomInterval.minY(), maxZ);
        for (Interval interval : intervals) {
            // Zero-height or inverted intervals get no walls, but as the first or last entry they
            // still supply a cap.
            if (interval.maxY() <= interval.minY()) {
                continue;
            }
            Ring lower = new Ring(interval.minY(), minX, maxX, minZ, maxZ);
            Ring upper = new Ring(interval.maxY(), minX, maxX, minZ, maxZ);
            sides(entry, consumer, interval.sprite(), light, interval.color(), lower, upper, true);
        }
        quad(entry, consumer, topInterval.sprite(), light, topInterval.color(), false, true,
            minX, topInterval.maxY(), minZ, minX, topInterval.maxY(), maxZ,
            maxX, topInterval.maxY(), maxZ, maxX, topInterval.maxY(), minZ);
    }

    private static void renderShape(class_4587.class_4665 entry, class_4588 consumer,
                                    class_1058 sprite, int light, int argb,
                                    float fill, Shape shape) {
        // Fill is clamped to 0..1, and an empty vessel emits nothing, not even the floor face.
        fill = class_3532.method_15363(fill, 0f, 1f);
        if (fill <= 0f) {
            return;
        }
        // Keeps the RGB and replaces the caller's alpha with the fixed solution alpha.
        argb = GlasswareRenderMaterial.solutionTint(argb);
        // For example, a beaker at fill 0.5 gives max(0.008, 0.21875) = 0.21875.
        float top = shape.top(fill);
        renderConnected(entry, consumer, sprite, light, argb, shape.rings, top, false);
    }

    /**
     * Needs at least two rings in ascending y order and a top above the floor ring; otherwise it
     * draws nothing. The soft flag only selects the shading factor used in quad.
     */
    private static void renderConnected(class_4587.class_4665 entry, class_4588 consumer,
                                        class_1058 sprite, int light, int argb,
                                        Ring[] authored, float top, boolean soft) {
        if (authored.length < 2 || top <= authored[0].y) {
            return;
        }
        Ring bottom = authored[0];
        quad(entry, consumer, sprite, light, argb, false, soft, bottom.minX, bottom.y, bottom.maxZ,
            bottom.minX, bottom.y, bottom.minZ, bottom.maxX, bottom.y, bottom.minZ,
            bottom.maxX, bottom.y, bottom.maxZ);

        Ring lower = bottom;
        // Each segment's upper ring is clipped to the surface height by interpolating its X/Z
        // bounds. For example, an Erlenmeyer flask at fill 0.3 gives a top of 0.2165. The first
        // segment, 0.05 to 0.216, is drawn whole. The second segment spans 0.216 to 0.21875, so t
        // = 0.0005 / 0.00275 ≈ 0.18 and minX = 0.3 + 0.18 × 0.05 ≈ 0.309. That partial shelf is
        // drawn and the loop stops.
        for (int i = 1; i < authored.length; i++) {
            Ring authoredUpper = authored[i];
            if (top <= lower.y) {
                break;
            }
            float upperY = Math.min(top, authoredUpper.y);
            float span = authoredUpper.y - lower.y;
            // Rings that nearly coincide take t = 1 instead of dividing by a near-zero span.
            float t = span <= 1.0e-5f ? 1f : class_3532.method_15363((upperY - lower.y) / span, 0f, 1f);
            Ring upper = lower.interpolate(authoredUpper, t, upperY);
            shelf(entry, consumer, sprite, light, argb, lower, upper, soft);
            sides(entry, consumer, sprite, light, argb, lower, upper, soft);
            // The clipped ring becomes the base of the next segment, so the walls stay continuous.
            lower = upper;
            if (top <= authoredUpper.y) {
                break;
            }
        }
        // The last ring reached is the liquid surface, whether it was clipped or authored.
        quad(entry, consumer, sprite, light, argb, false, soft, lower.minX, lower.y, lower.minZ,
            lower.minX, lower.y, lower.maxZ, lower.maxX, lower.y, lower.maxZ,
            lower.maxX, lower.y, lower.minZ);
    }

    /**
     * Fills the horizontal band where the width changes as a frame of four rectangles around the
     * narrower footprint, placed at the wider ring's height. Width is compared on X only, which
     * fits because every authored ring is square. A lower, wider ring gives an upward-facing
     * ledge; a narrower lower ring gives a downward-facing overhang. Equal widths draw nothing.
     */
    private static void shelf(class_4587.class_4665 entry, class_4588 consumer, class_1058 sprite,
                              int light, int argb, Ring lower, Ring upper, boolean soft) {
        boolean lowerWider = (lower.maxX - lower.minX) > (upper.maxX - upper.minX);
        Ring outer = lowerWider ? lower : upper;
        Ring inner = lowerWider ? upper : lower;
        if ((outer.maxX - outer.minX) <= (inner.maxX - inner.minX)) {
            return;
        }
        float y = lowerWider ? lower.y : upper.y;
        boolean up = lowerWider;
        // The two Z strips span the full outer width, and the two X strips cover only the inner Z
        // range, so no corner is drawn twice.
        flatCap(entry, consumer, sprite, light, argb, y, outer.minX, outer.maxX,
            inner.maxZ, outer.maxZ, up, soft);
        flatCap(entry, consumer, sprite, light, argb, y, outer.minX, outer.maxX,
            outer.minZ, inner.minZ, up, soft);
        flatCap(entry, consumer, sprite, light, argb, y, outer.minX, inner.minX,
            inner.minZ, inner.maxZ, up, soft);
        flatCap(entry, consumer, sprite, light, argb, y, inner.maxX, outer.maxX,
            inner.minZ, inner.maxZ, up, soft);
    }

    private static void flatCap(class_4587.class_4665 entry, class_4588 consumer, class_1058 sprite,
                                int light, int argb, float y, float x0, float x1, float z0, float z1,
                                boolean up, boolean soft) {
        // A degenerate rectangle, such as a zero-width strip when the change is in one axis only,
        // is skipped.
        if (x1 <= x0 || z1 <= z0) {
            return;
        }
        // The two corner orders are mirror windings, so the normal computed in quad faces opposite
        // ways.
        if (up) {
            quad(entry, consumer, sprite, light, argb, false, soft, x0, y, z0, x0, y, z1,
                x1, y, z1, x1, y, z0);
        } else {
            quad(entry, consumer, sprite, light, argb, false, soft, x0, y, z0, x1, y, z0,
                x1, y, z1, x0, y, z1);
        }
    }

    /**
     * Joins matching corners of the two rings on the +Z, -Z, -X and +X sides, so a narrowing
     * segment gives sloped walls.
     */
    private static void sides(class_4587.class_4665 entry, class_4588 consumer, class_1058 sprite,
                              int light, int argb, Ring lower, Ring upper, boolean soft) {
        wallQuad(entry, consumer, sprite, light, argb, soft, lower.maxX, lower.y, lower.maxZ,
            upper.maxX, upper.y, upper.maxZ, upper.minX, upper.y, upper.maxZ,
            lower.minX, lower.y, lower.maxZ);
        wallQuad(entry, consumer, sprite, light, argb, soft, lower.minX, lower.y, lower.minZ,
            upper.minX, upper.y, upper.minZ, upper.maxX, upper.y, upper.minZ,
            lower.maxX, lower.y, lower.minZ);
        wallQuad(entry, consumer, sprite, light, argb, soft, lower.minX, lower.y, lower.maxZ,
            upper.minX, upper.y, upper.maxZ, upper.minX, upper.y, upper.minZ,
            lower.minX, lower.y, lower.minZ);
        wallQuad(entry, consumer, sprite, light, argb, soft, lower.maxX, lower.y, lower.minZ,
            upper.maxX, upper.y, upper.minZ, upper.maxX, upper.y, upper.maxZ,
            lower.maxX, lower.y, lower.maxZ);
    }

    private static void wallQuad(class_4587.class_4665 entry, class_4588 consumer, class_1058 sprite,
                                 int light, int argb, boolean soft, float x1, float y1, float z1,
                                 float x2, float y2, float z2, float x3, float y3, float z3,
                                 float x4, float y4, float z4) {
        quad(entry, consumer, sprite, light, argb, true, soft, x1, y1, z1, x2, y2, z2,
            x3, y3, z3, x4, y4, z4);
    }

    private static void quad(class_4587.class_4665 entry, class_4588 consumer, class_1058 sprite,
                             int light, int argb, boolean wall, boolean soft,
                             float x1, float y1, float z1, float x2, float y2, float z2,
                             float x3, float y3, float z3, float x4, float y4, float z4) {
        // The normal comes from the first three corners, so corner order alone decides which way
        // the face points.
        FaceWinding.Normal normal = FaceWinding.normal(x1, y1, z1, x2, y2, z2, x3, y3, z3);
        float nx = normal.x();
        float ny = normal.y();
        float nz = normal.z();
        // Walls are shaded as if horizontal even when sloped, so their brightness depends only on
        // horizontal direction. The true ny is still written into the vertex normal.
        float shadingY = wall ? 0f : ny;
        argb = FaceShading.tint(argb, soft
            ? FaceShading.softFactor(nx, shadingY, nz)
            : FaceShading.factor(nx, shadingY, nz));
        // Every quad maps the whole sprite from (0, 1) to (1, 1), stretching it regardless of the
        // quad's size.
        vertex(entry, consumer, sprite, light, argb, x1, y1, z1, 0, 1, nx, ny, nz);
        vertex(entry, consumer, sprite, light, argb, x2, y2, z2, 0, 0, nx, ny, nz);
        vertex(entry, consumer, sprite, light, argb, x3, y3, z3, 1, 0, nx, ny, nz);
        vertex(entry, consumer, sprite, light, argb, x4, y4, z4, 1, 1, nx, ny, nz);
    }

    private static void vertex(class_4587.class_4665 entry, class_4588 consumer, class_1058 sprite,
                               int light, int argb, float x, float y, float z, float u, float v,
                               float normalX, float normalY, float normalZ) {
        consumer.method_56824(entry, x, y, z)
            .method_22913(sprite.method_4580(u), sprite.method_4570(v))
            .method_60803(light)
            .method_60831(entry, normalX, normalY, normalZ)
            .method_22922(class_4608.field_21444)
            .method_39415(argb);
    }

    /**
     * One layer for renderColumnStack: its height span, a packed colour used as given, and its own
     * sprite.
     */
    public record Interval(float minY, float maxY, int color, class_1058 sprite) {
    }

    /**
     * Rings are listed bottom to top. A step in width is made by two rings a few thousandths
     * apart, which yields a short sloped wall plus a shelf. top maps a clamped fill to a surface
     * height, and the largest fill reaches each shape's last ring.
     */
    private enum Shape {
        BEAKER(new Ring[] {
            new Ring(0.00625f, 0.31875f, 0.68125f, 0.31875f, 0.68125f),
            new Ring(0.4375f, 0.31875f, 0.68125f, 0.31875f, 0.68125f),
        }) {
            @Override
            float top(float fill) {
                // The 0.008 minimum stays above the 0.00625 floor so that a tiny fill still shows.
                // For example, fill 0.01 gives 0.004375, which is raised to 0.008.
                return Math.max(0.008f, 0.4375f * fill);
            }
        },
        GRADUATED_CYLINDER(new Ring[] {
            new Ring(0.04f, 0.42625f, 0.57375f, 0.42625f, 0.57375f),
            new Ring(0.44375f, 0.42625f, 0.57375f, 0.42625f, 0.57375f),
        }) {
            @Override
            float top(float fill) {
                // Linear in height from the floor at 0.04 up to the last ring at 0.44375.
                return 0.04f + 0.40375f * fill;
            }
        },
        ERLENMEYER_FLASK(new Ring[] {
            new Ring(0.05f, 0.3f, 0.7f, 0.3f, 0.7f),
            new Ring(0.216f, 0.3f, 0.7f, 0.3f, 0.7f),
            new Ring(0.21875f, 0.35f, 0.65f, 0.35f, 0.65f),
            new Ring(0.372f, 0.35f, 0.65f, 0.35f, 0.65f),
            new Ring(0.375f, 0.43f, 0.57f, 0.43f, 0.57f),
            new Ring(0.605f, 0.43f, 0.57f, 0.43f, 0.57f),
        }) {
            @Override
            float top(float fill) {
                // Linear in height from 0.05 to 0.605 across all three widths.
                return 0.05f + 0.555f * fill;
            }
        },
        VOLUMETRIC_FLASK(new Ring[] {
            new Ring(0.035f, 0.385f, 0.615f, 0.385f, 0.615f),
            new Ring(0.1125f, 0.385f, 0.615f, 0.385f, 0.615f),
            new Ring(0.116f, 0.335f, 0.665f, 0.335f, 0.665f),
            new Ring(0.246f, 0.335f, 0.665f, 0.335f, 0.665f),
            new Ring(0.25f, 0.365f, 0.635f, 0.365f, 0.635f),
            new Ring(0.324f, 0.365f, 0.635f, 0.365f, 0.635f),
            new Ring(0.328125f, 0.415f, 0.585f, 0.415f, 0.585f),
            new Ring(0.396f, 0.415f, 0.585f, 0.415f, 0.585f),
            new Ring(0.4f, 0.445f, 0.555f, 0.445f, 0.555f),
            new Ring(0.71f, 0.445f, 0.555f, 0.445f, 0.555f),
        }) {
            @Override
            float top(float fill) {
                // The first 90% of fill covers the body, from 0.035 to 0.4, and the last 10%
                // covers the neck, up to 0.71. For example, fill 0.95 gives 0.4 + 0.5 × 0.31 =
                // 0.555.
                return fill <= 0.9f
                    ? 0.035f + fill / 0.9f * 0.365f
                    : 0.4f + (fill - 0.9f) / 0.1f * 0.31f;
            }
        },
        REAGENT_BOTTLE(new Ring[] {
            new Ring(0.04f, 0.3f, 0.7f, 0.3f, 0.7f),
            new Ring(0.435f, 0.3f, 0.7f, 0.3f, 0.7f),
            new Ring(0.438f, 0.35f, 0.65f, 0.35f, 0.65f),
            new Ring(0.505f, 0.35f, 0.65f, 0.35f, 0.65f),
            new Ring(0.509f, 0.405f, 0.595f, 0.405f, 0.595f),
            new Ring(0.62f, 0.405f, 0.595f, 0.405f, 0.595f),
        }) {
            @Override
            float top(float fill) {
                // The first 90% of fill rises to the body top at 0.435, and the last 10% covers
                // the upper sections, up to 0.62.
                return fill <= 0.9f
                    ? 0.04f + fill / 0.9f * 0.395f
                    : 0.435f + (fill - 0.9f) / 0.1f * 0.185f;
            }
        };

        private final Ring[] rings;

        Shape(Ring[] rings) {
            this.rings = rings;
        }

        private float floor() {
            return rings[0].y();
        }

        abstract float top(float fill);
    }

    private record Ring(float y, float minX, float maxX, float minZ, float maxZ) {
        /**
         * Interpolates each X/Z bound by t but takes y from the caller, because the caller passes
         * the clipped surface height.
         */
        private Ring interpolate(Ring other, float t, float y) {
            return new Ring(y,
                class_3532.method_16439(t, minX, other.minX),
                class_3532.method_16439(t, maxX, other.maxX),
                class_3532.method_16439(t, minZ, other.minZ),
                class_3532.method_16439(t, maxZ, other.maxZ)
            );
        }
    }
}
