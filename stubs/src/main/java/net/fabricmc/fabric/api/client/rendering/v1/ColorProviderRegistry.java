// Stand-in for Fabric API's color provider registry (net.fabricmc.fabric.api.client.rendering.v1.ColorProviderRegistry).
package net.fabricmc.fabric.api.client.rendering.v1;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;
import net.minecraft.class_1935;
import net.minecraft.class_2248;
import net.minecraft.class_322;
import net.minecraft.class_326;
import org.jetbrains.annotations.Nullable;

public final class ColorProviderRegistry<T, Provider> {
    public static final ColorProviderRegistry<class_1935, class_326> ITEM = new ColorProviderRegistry<>(class_1935::method_8389);
    public static final ColorProviderRegistry<class_2248, class_322> BLOCK = new ColorProviderRegistry<>(block -> block);

    private final Function<T, Object> keyOf;
    private final Map<Object, Provider> providers = new HashMap<>();

    private ColorProviderRegistry(Function<T, Object> keyOf) {
        this.keyOf = keyOf;
    }

    /**
     * Providers only stay in this map; Fabric also passes them to the game's block and item color
     * tables.
     */
    @SafeVarargs
    public final void register(Provider provider, T... objects) {
        for (T object : objects) {
            providers.put(keyOf.apply(object), provider);
        }
    }

    public @Nullable Provider get(T object) {
        return providers.get(keyOf.apply(object));
    }
}
