/*
 * Sends geometry for selected layers into one shared static buffer while the world is being
 * rendered, so that it is drawn together after the translucent pass instead of at each caller's
 * draw time. init registers three world-render callbacks: START sets the in-pass flag,
 * AFTER_TRANSLUCENT flushes the shared buffer, and END clears the flag. The two-argument buffer
 * and provider overloads use the shared buffer only while that flag is set, no GUI preview is open
 * and no shadow pass is running. Otherwise they return the caller's own provider. GUI previews
 * nest through a depth counter, so every enterGuiPreview must be matched by an exitGuiPreview.
 */
package com.selvora.immersivescience.client.renderer;

import it.unimi.dsi.fastutil.objects.Object2ObjectLinkedOpenHashMap;

import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import net.minecraft.class_1921;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_9799;

public final class DeferredTranslucentRenderer {
    /**
     * Capacity passed to each of the five allocations made in createBuffer.
     */
    private static final int BUFFER_SIZE = 786432;
    private static final class_4597.class_4598 BUFFER = createBuffer();
    /**
     * A method reference to buffer(layer), so every getBuffer call on PROVIDER lands in the shared
     * BUFFER.
     */
    private static final class_4597 PROVIDER = DeferredTranslucentRenderer::buffer;
    /**
     * These are written by render callbacks and GUI preview calls, and read together by
     * isWorldRenderPass.
     */
    private static volatile boolean inWorldRenderPass = false;
    private static volatile int guiPreviewDepth = 0;

    private static class_4597.class_4598 createBuffer() {
        // The linked map keeps the four retained layers in insertion order, and each layer gets
        // its own allocation. A fifth allocation is passed as the factory's second argument.
        var retained = new Object2ObjectLinkedOpenHashMap<class_1921, class_9799>();
        retained.put(GlasswareRenderMaterial.nestedSolutionLayer(), new class_9799(BUFFER_SIZE));
        retained.put(GlasswareRenderMaterial.nestedShellLayer(), new class_9799(BUFFER_SIZE));
        retained.put(GlasswareLiquidRenderer.wideVesselLayer(), new class_9799(BUFFER_SIZE));
        retained.put(class_1921.method_29380(), new class_9799(BUFFER_SIZE));
        return class_4597.method_22992(retained, new class_9799(BUFFER_SIZE));
    }

    public static void init() {
        WorldRenderEvents.START.register(context -> inWorldRenderPass = true);
        // Flush the deferred geometry once the translucent pass has finished.
        WorldRenderEvents.AFTER_TRANSLUCENT.register(context -> BUFFER.method_22993());
        WorldRenderEvents.END.register(context -> inWorldRenderPass = false);
    }

    public static class_4588 buffer(class_1921 layer) {
        return BUFFER.getBuffer(layer);
    }

    public static class_4597 provider() {
        return PROVIDER;
    }

    public static void enterGuiPreview() {
        guiPreviewDepth++;
    }

    public static void exitGuiPreview() {
        guiPreviewDepth--;
    }

    /**
     * The actual argument is never read; the answer comes only from shared state. For example,
     * with the pass flag set and guiPreviewDepth at 1, the result is false and the caller's
     * provider is used.
     */
    public static boolean isWorldRenderPass(class_4597 actual) {
        return inWorldRenderPass && guiPreviewDepth == 0 && !IrisCompat.isRenderingShadowPass();
    }

    public static class_4588 buffer(class_1921 layer, class_4597 actual) {
        return isWorldRenderPass(actual) ? buffer(layer) : actual.getBuffer(layer);
    }

    public static class_4597 provider(class_4597 actual) {
        return isWorldRenderPass(actual) ? PROVIDER : actual;
    }

    private DeferredTranslucentRenderer() {
    }
}
