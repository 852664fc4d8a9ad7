// Stand-in for Fabric API's model predicate registry (net.fabricmc.fabric.api.object.builder.v1.client.model.FabricModelPredicateProviderRegistry).
package net.fabricmc.fabric.api.object.builder.v1.client.model;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import net.minecraft.class_1792;
import net.minecraft.class_2960;
import net.minecraft.class_6395;
import org.jetbrains.annotations.Nullable;

public final class FabricModelPredicateProviderRegistry {
    private static final Map<class_1792, Map<class_2960, class_6395>> PROVIDERS = new HashMap<>();

    private FabricModelPredicateProviderRegistry() {
    }

    public static void register(class_1792 item, class_2960 id, class_6395 provider) {
        PROVIDERS.computeIfAbsent(item, i -> new HashMap<>()).put(id, provider);
    }

    public static @Nullable class_6395 get(class_1792 item, class_2960 id) {
        return PROVIDERS.getOrDefault(item, Map.of()).get(id);
    }

    // The ids of the predicates registered for an item (the item renderer stand-in reads them all).
    public static Set<class_2960> ids(class_1792 item) {
        return PROVIDERS.getOrDefault(item, Map.of()).keySet();
    }
}
