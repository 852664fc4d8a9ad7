/*
 * Draws the gas feed beside a hotplate: an opaque delivery tube with a valve whose handle shape
 * follows the valve route and, when a source is mounted, a eudiometer shell with optional gas
 * inside. All coordinates are in block units. The tube rises from the source mouth, runs across to
 * the beaker edge, drops down and ends in a short outlet. The mouth and tip heights come from
 * sourceTubeMouthY and sourceTubeTipY, which other classes in the package can also call.
 */
package com.selvora.immersivescience.client.renderer;

import com.selvora.immersivescience.common.component.DeliveryTubeValveComponent;
import com.selvora.immersivescience.common.component.SolutionComponent;

import net.minecraft.class_1058;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;

import org.jetbrains.annotations.Nullable;

/** Delivery tube, valve and optional gas source drawn beside a hotplate. */
final class HotplateGasFeedRenderer {
    /**
     * The source eudiometer's position; the tube's vertical run is centred on this X and Z.
     */
    static final float SOURCE_CENTER_X = 0.18f;
    static final float SOURCE_ORIGIN_Y = 0.535f;
    static final float SOURCE_CENTER_Z = 0.5f;
    static final float BEAKER_EDGE_X = 0.356f;
    static final float OUTLET_BOTTOM_Y = 0.105f;
    static final float OUTLET_MAX_X = 0.408f;

    static void render(class_4587 matrices, class_4597 consumers, class_1058 liquidSprite,
                       class_1058 glassSprite, class_1058 tubeSprite, int light,
                       DeliveryTubeValveComponent.ValveRoute valveRoute, boolean sourceMounted,
                       @Nullable SolutionComponent sourceGas, float sourceFill) {
        // The tube and valve are drawn whether or not a source is mounted.
        class_4588 opaque = consumers.getBuffer(GlasswareLiquidRenderer.narrowTubeLayer());
        renderConnectedTube(matrices, opaque, tubeSprite, light, valveRoute);
        if (!sourceMounted) return;

        // Gas is drawn only for a gaseous solution with positive volume, and sourceFill is passed
        // through unchanged as the fill level.
        if (sourceGas != null && sourceGas.isGas() && sourceGas.getVolume() > 0) {
            EudiometerGeometryRenderer.renderGas(matrices.method_23760(),
                    GlasswareRenderMaterial.solutionBuffer(consumers), liquidSprite, light,
                    sourceGas.getColor(), SOURCE_CENTER_X, SOURCE_ORIGIN_Y, SOURCE_CENTER_Z,
                    sourceFill);
        }

        EudiometerGeometryRenderer.renderShell(matrices.method_23760(),
                GlasswareRenderMaterial.shellBuffer(consumers), glassSprite, light,
                SOURCE_CENTER_X, SOURCE_ORIGIN_Y, SOURCE_CENTER_Z);
    }

    private static void renderConnectedTube(class_4587 matrices, class_4588 opaque,
                                            class_1058 sprite, int light,
                                            DeliveryTubeValveComponent.ValveRoute valveRoute) {
        // With the current origin the mouth centre is 0.555, so the horizontal boxes span heights
        // 0.541 to 0.569. The vertical run rises to 0.66675 across X 0.166 to 0.194, centred on
        // SOURCE_CENTER_X, and Z 0.488 to 0.512 centres every box on 0.5.
        float centerY = sourceTubeMouthY();
        // Vertical run into the source, horizontal run to the beaker edge, the valve, then the
        // downward run and the short outlet.
        DeliveryTubeVisuals.tubeBox(matrices, opaque, sprite, light,
                0.16600001f, centerY - 0.014f, 0.488f, 0.194f, sourceTubeTipY(), 0.512f);
        DeliveryTubeVisuals.tubeBox(matrices, opaque, sprite, light,
                0.180f, centerY - 0.014f, 0.488f, BEAKER_EDGE_X, centerY + 0.014f, 0.512f);
        renderValve(matrices, opaque, sprite, light, valveRoute);
        // The downward run spans X 0.342 to 0.370, overlapping the horizontal run's end at
        // BEAKER_EDGE_X, from the outlet bottom up to the top of the horizontal run.
        DeliveryTubeVisuals.tubeBox(matrices, opaque, sprite, light,
                0.342f, OUTLET_BOTTOM_Y, 0.488f, 0.370f, centerY + 0.014f, 0.512f);
        // The outlet is 0.028 tall and reaches out to OUTLET_MAX_X.
        DeliveryTubeVisuals.tubeBox(matrices, opaque, sprite, light,
                0.342f, OUTLET_BOTTOM_Y, 0.488f, OUTLET_MAX_X, 0.133f, 0.512f);
    }

    private static void renderValve(class_4587 matrices, class_4588 opaque,
                                    class_1058 sprite, int light,
                                    DeliveryTubeValveComponent.ValveRoute route) {
        // The valve body sits on the horizontal run between X 0.26 and 0.30; the handle on top of
        // it depends on the route.
        DeliveryTubeVisuals.valveBox(matrices, opaque, sprite, light,
                0.260f, 0.520f, 0.475f, 0.300f, 0.588f, 0.525f);
        if (route == DeliveryTubeValveComponent.ValveRoute.SEALED_SOURCE) {
            // Wide cross-bar for the sealed route.
            DeliveryTubeVisuals.valveBox(matrices, opaque, sprite, light,
                    0.235f, 0.588f, 0.490f, 0.325f, 0.608f, 0.510f);
        } else if (route == DeliveryTubeValveComponent.ValveRoute.AMBIENT) {
            // Offset stub for the ambient route.
            DeliveryTubeVisuals.valveBox(matrices, opaque, sprite, light,
                    0.280f, 0.588f, 0.490f, 0.370f, 0.608f, 0.510f);
        } else {
            // Every other route, null included, gets a narrow handle turned across the tube, wide
            // in Z instead of X.
            DeliveryTubeVisuals.valveBox(matrices, opaque, sprite, light,
                    0.280f, 0.588f, 0.455f, 0.300f, 0.608f, 0.545f);
        }
    }

    /** Centre height of the horizontal tube run. */
    static float sourceTubeMouthY() {
        // Currently 0.555; sourceTubeTipY builds on this value, so moving the source origin moves
        // both.
        return SOURCE_ORIGIN_Y + 0.020f;
    }

    /** Top of the vertical tube run into the source. */
    static float sourceTubeTipY() {
        return sourceTubeMouthY() + 0.111750f;
    }

    private HotplateGasFeedRenderer() {}
}
