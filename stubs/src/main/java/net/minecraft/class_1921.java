// Stand-in for the game's render layer (class_1921): a named layer, one per name and texture; draws nothing.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;
import org.jetbrains.annotations.Nullable;

/**
 * Holds only a name and an optional texture, unlike the game's layers, which also carry a vertex
 * format, draw mode and the shader and blend setup used to draw.
 */
public class class_1921 {
    private static final Map<String, class_1921> LAYERS = new HashMap<>();
    final String name;
    @Nullable
    final class_2960 texture;

    private class_1921(String name, @Nullable class_2960 texture) {
        this.name = name;
        this.texture = texture;
    }

    private static class_1921 of(String name, @Nullable class_2960 texture) {
        return LAYERS.computeIfAbsent(texture == null ? name : name + "[" + texture + "]", key -> new class_1921(name, texture));
    }

    public static class_1921 method_23581() {
        return of("cutout", null);
    }

    public static class_1921 method_23594() {
        return of("lines", null);
    }

    public static class_1921 method_23583() {
        return of("translucent", null);
    }

    public static class_1921 method_29380() {
        return of("translucent_moving_block", null);
    }

    public static class_1921 method_23572(class_2960 texture) {
        return of("entity_solid", texture);
    }

    public static class_1921 method_23576(class_2960 texture) {
        return of("entity_cutout", texture);
    }

    public static class_1921 method_23578(class_2960 texture) {
        return of("entity_cutout_no_cull", texture);
    }

    public static class_1921 method_23580(class_2960 texture) {
        return of("entity_translucent", texture);
    }

    public static class_1921 method_24294(class_2960 texture, boolean affectsOutline) {
        return of(affectsOutline ? "entity_translucent" : "entity_translucent_no_outline", texture);
    }

    public static class_1921 method_23689(class_2960 texture) {
        return of("entity_translucent_cull", texture);
    }

    @Override
    public String toString() {
        return texture == null ? name : name + "[" + texture + "]";
    }
}
