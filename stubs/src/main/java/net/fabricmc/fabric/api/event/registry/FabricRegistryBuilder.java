// Stand-in for Fabric API's registry builder (net.fabricmc.fabric.api.event.registry.FabricRegistryBuilder): makes a
// simple registry and adds it to the game's root registry.
package net.fabricmc.fabric.api.event.registry;

import net.minecraft.class_2370;
import net.minecraft.class_2378;
import net.minecraft.class_5321;
import net.minecraft.class_7923;

public final class FabricRegistryBuilder<T, R extends class_2378<T>> {
    private final class_5321<class_2378<T>> key;
    private final R registry;

    private FabricRegistryBuilder(class_5321<class_2378<T>> key, R registry) {
        this.key = key;
        this.registry = registry;
    }

    public static <T> FabricRegistryBuilder<T, class_2370<T>> createSimple(class_5321<class_2378<T>> key) {
        return new FabricRegistryBuilder<>(key, new class_2370<>(key));
    }

    // Server and client share their registries in this process, so SYNCED has nothing to do.
    public FabricRegistryBuilder<T, R> attribute(RegistryAttribute attribute) {
        return this;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public R buildAndRegister() {
        class_2378.method_39197((class_2378) class_7923.field_41167, (class_5321) key, registry);
        return registry;
    }
}
