/*
 * Keeps the glassware vertex alphas, render layers and buffers in one place. The tint helpers keep
 * a colour's RGB and replace its alpha, either with a fixed level for solution, drip or gas or
 * with a density-scaled gas level. The layer getters pick the layers. The buffer getters send the
 * solution, shell and nested buffers through DeferredTranslucentRenderer.buffer, while drips go
 * straight to the consumer provider.
 */
package com.selvora.immersivescience.client.renderer;

import net.minecraft.class_1059;
import net.minecraft.class_1921;
import net.minecraft.class_4588;
import net.minecraft.class_4597;

/**
 * Shared translucent materials for authored glassware.
 */
public final class GlasswareRenderMaterial {
    static final int SOLUTION_VERTEX_ALPHA = 0x80;
    static final int GAS_MIN_VERTEX_ALPHA = 0x14;
    static final int GAS_VERTEX_ALPHA = 0x58;
    static final int DRIP_VERTEX_ALPHA = 0xFF;

    public static int solutionTint(int argb) {
        return SOLUTION_VERTEX_ALPHA << 24 | (argb & 0x00FF_FFFF);
    }

    /**
     * The drip alpha is fully opaque, the same value as DRIP_VERTEX_ALPHA.
     */
    public static int dripTint(int argb) {
        return 0xFF00_0000 | (argb & 0x00FF_FFFF);
    }

    public static int gasTint(int argb) {
        return GAS_VERTEX_ALPHA << 24 | (argb & 0x00FF_FFFF);
    }

    /**
     * Density is clamped to 0..1 and the alpha is interpolated from 0x14 to 0x58. For example,
     * density 0.5 gives 20 + 68 × 0.5 = 54.
     */
    public static int gasTint(int argb, float density) {
        float bounded = Math.max(0.0f, Math.min(1.0f, density));
        int alpha = Math.round(GAS_MIN_VERTEX_ALPHA
            + (GAS_VERTEX_ALPHA - GAS_MIN_VERTEX_ALPHA) * bounded);
        return alpha << 24 | (argb & 0x00FF_FFFF);
    }

    public static class_1921 solutionLayer() {
        return GlasswareLiquidRenderer.wideVesselLayer();
    }

    public static class_1921 shellLayer() {
        return class_1921.method_29380();
    }

    public static class_1921 nestedSolutionLayer() {
        return class_1921.method_24294(class_1059.field_5275, false);
    }

    public static class_1921 nestedShellLayer() {
        return class_1921.method_23689(class_1059.field_5275);
    }

    public static class_4588 solutionBuffer(class_4597 consumers) {
        return DeferredTranslucentRenderer.buffer(solutionLayer(), consumers);
    }

    public static class_4588 nestedSolutionBuffer(class_4597 consumers) {
        return DeferredTranslucentRenderer.buffer(nestedSolutionLayer(), consumers);
    }

    public static class_4588 nestedShellBuffer(class_4597 consumers) {
        return DeferredTranslucentRenderer.buffer(nestedShellLayer(), consumers);
    }

    /**
     * The only buffer here that is not passed through DeferredTranslucentRenderer.
     */
    public static class_4588 dripBuffer(class_4597 consumers) {
        return consumers.getBuffer(GlasswareLiquidRenderer.narrowTubeLayer());
    }

    public static class_4588 shellBuffer(class_4597 consumers) {
        return DeferredTranslucentRenderer.buffer(shellLayer(), consumers);
    }

    private GlasswareRenderMaterial() {
    }
}
