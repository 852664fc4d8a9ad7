// Stand-in for Fabric API's builtin item renderer registry (net.fabricmc.fabric.api.client.rendering.v1.BuiltinItemRendererRegistry).
package net.fabricmc.fabric.api.client.rendering.v1;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.class_1792;
import net.minecraft.class_1935;
import org.jetbrains.annotations.Nullable;

public final class BuiltinItemRendererRegistry {
    public static final BuiltinItemRendererRegistry INSTANCE = new BuiltinItemRendererRegistry();

    private final Map<class_1792, BuiltinItemRenderer> renderers = new HashMap<>();

    private BuiltinItemRendererRegistry() {
    }

    /**
     * A null renderer is stored without error here, while Fabric rejects it with a
     * NullPointerException.
     */
    public void register(class_1935 item, BuiltinItemRenderer renderer) {
        if (renderers.putIfAbsent(item.method_8389(), renderer) != null) {
            throw new IllegalArgumentException("Item " + item + " already has a builtin renderer!");
        }
    }

    public @Nullable BuiltinItemRenderer get(class_1935 item) {
        return renderers.get(item.method_8389());
    }
}
