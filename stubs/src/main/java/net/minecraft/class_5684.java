// Stand-in for the game's tooltip component (class_5684): one part of a tooltip with its own size and drawing.
package net.minecraft;

import net.fabricmc.fabric.api.client.rendering.v1.TooltipComponentCallback;
import org.joml.Matrix4f;

public interface class_5684 {
    static class_5684 method_32662(class_5481 text) {
        return new class_5683(text);
    }

    // The component the listeners make for the data (the game's own kinds are not used by the mod).
    static class_5684 method_32663(class_5632 data) {
        class_5684 component = TooltipComponentCallback.EVENT.invoker().getComponent(data);
        if (component == null) throw new IllegalArgumentException("Unknown TooltipComponent");
        return component;
    }

    int method_32661();

    int method_32664(class_327 textRenderer);

    default void method_32665(class_327 textRenderer, int x, int y, Matrix4f matrix, class_4597.class_4598 vertexConsumers) {
    }

    default void method_32666(class_327 textRenderer, int x, int y, class_332 context) {
    }
}
