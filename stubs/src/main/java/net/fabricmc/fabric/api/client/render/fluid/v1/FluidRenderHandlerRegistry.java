// Stand-in for Fabric API's fluid render handler registry (net.fabricmc.fabric.api.client.render.fluid.v1.FluidRenderHandlerRegistry).
package net.fabricmc.fabric.api.client.render.fluid.v1;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.class_1058;
import net.minecraft.class_1059;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3611;
import net.minecraft.class_3612;
import org.jetbrains.annotations.Nullable;

public final class FluidRenderHandlerRegistry {
    public static final FluidRenderHandlerRegistry INSTANCE = new FluidRenderHandlerRegistry();

    private final Map<class_3611, FluidRenderHandler> handlers = new HashMap<>();

    /**
     * Only one fluid is preset here; Fabric's registry also presets the game's lava.
     */
    private FluidRenderHandlerRegistry() {
        // The game's own water, drawn with its block atlas sprites.
        handlers.put(class_3612.field_15910, (view, pos, state) -> new class_1058[] {
                blockSprite("block/water_still"), blockSprite("block/water_flow"), blockSprite("block/water_overlay")});
    }

    public @Nullable FluidRenderHandler get(class_3611 fluid) {
        return handlers.get(fluid);
    }

    /**
     * Only the one-fluid form is here; Fabric can also register a still and flowing pair with one
     * handler.
     */
    public void register(class_3611 fluid, FluidRenderHandler renderer) {
        handlers.put(fluid, renderer);
    }

    private static class_1058 blockSprite(String path) {
        return class_310.method_1551().method_1554().method_24153(class_1059.field_5275).method_4608(class_2960.method_60656(path));
    }
}
