// Stand-in for the game's item renderer (class_918): an item's model is the missing model as its overrides choose it
// (the values of the model predicates registered for the item, which an item model's overrides read); drawing an item
// draws its five generated layers, each tinted by the item's colour provider for its index, or lets the item's
// built-in renderer draw in its place. What it drew last is kept for the draw context.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import net.fabricmc.fabric.api.client.rendering.v1.BuiltinItemRenderer;
import net.fabricmc.fabric.api.client.rendering.v1.BuiltinItemRendererRegistry;
import net.fabricmc.fabric.api.object.builder.v1.client.model.FabricModelPredicateProviderRegistry;
import org.jetbrains.annotations.Nullable;

public class class_918 {
    private final class_325 colors = new class_325();
    private String drawn = "";

    public static class_4588 method_27952(class_4597 provider, class_1921 layer, boolean glint) {
        return provider.getBuffer(layer);
    }

    public class_1087 method_4019(class_1799 stack, @Nullable class_1937 world, @Nullable class_1309 entity, int seed) {
        class_1087 missing = class_310.method_1551().method_1554().method_4744();
        Map<String, Float> predicates = new TreeMap<>();
        FabricModelPredicateProviderRegistry.ids(stack.method_7909()).forEach(id -> predicates.put(id.method_12832(), class_3532.method_15363(
                FabricModelPredicateProviderRegistry.get(stack.method_7909(), id).unclampedCall(stack, world instanceof class_638 client ? client : null, entity, seed), 0.0F, 1.0F)));
        return new ItemModel(missing, predicates);
    }

    public void method_23179(class_1799 stack, class_811 mode, boolean leftHanded, class_4587 matrices,
            class_4597 vertexConsumers, int light, int overlay, class_1087 model) {
        if (stack.method_7960()) {
            return;
        }
        StringBuilder drawn = new StringBuilder();
        if (model instanceof ItemModel item && !item.predicates().isEmpty()) {
            drawn.append(" predicates ").append(item.predicates());
        }
        BuiltinItemRenderer builtin = BuiltinItemRendererRegistry.INSTANCE.get(stack.method_7909());
        if (builtin != null) {
            List<String> layers = new ArrayList<>();
            builtin.render(stack, matrices, layer -> {
                layers.add(layer.toString());
                return vertexConsumers.getBuffer(layer);
            }, light, overlay);
            this.drawn = drawn.insert(0, " built-in renderer into " + String.join(", ", layers)).toString();
            return;
        }
        class_4588 vertices = vertexConsumers.getBuffer(class_1921.method_23689(class_1059.field_5275));
        class_1058 sprite = model.method_4711();
        StringBuilder tints = new StringBuilder();
        float[][] corners = {{0, 0}, {1, 0}, {1, 1}, {0, 1}};
        for (int tintIndex = 0; tintIndex < 5; tintIndex++) {
            int color = colors.method_1704(stack, tintIndex);
            tints.append(tint(tintIndex, color));
            // The layer's quad, facing the viewer, in the layer's tint.
            for (float[] corner : corners) {
                vertices.method_56824(matrices.method_23760(), corner[0] - 0.5F, corner[1] - 0.5F, 0.0F).method_39415(color)
                        .method_22913(sprite.method_4580(corner[0]), sprite.method_4570(1 - corner[1])).method_22922(overlay).method_60803(light)
                        .method_60831(matrices.method_23760(), 0.0F, 0.0F, 1.0F);
            }
        }
        this.drawn = (tints.isEmpty() ? "" : " tint" + tints) + drawn;
    }

    // A tint index's colour as printed, " 1=#A85A5F" (with its alpha where not opaque), or nothing for white.
    public static String tint(int tintIndex, int color) {
        return color == -1 ? "" : " " + tintIndex + "=" + (color >>> 24 == 0xFF ? String.format("#%06X", color & 0xFFFFFF) : String.format("#%08X", color));
    }

    // What the last item drawn showed: its tints or the layers its built-in renderer drew into, and the predicate values
    // that chose its model.
    public String drawn() {
        return drawn.strip();
    }

    // An item's model: the missing model's sprite and transforms, as chosen by the predicate values.
    private record ItemModel(class_1087 missing, Map<String, Float> predicates) implements class_1087 {
        public class_1058 method_4711() {
            return missing.method_4711();
        }

        public class_809 method_4709() {
            return missing.method_4709();
        }
    }
}
