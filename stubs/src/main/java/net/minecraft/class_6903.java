// Stand-in for the game's registry ops (class_6903): dynamic ops that also carry the registries for registry-aware codecs.
package net.minecraft;

import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.ForwardingDynamicOps;

public class class_6903<T> extends ForwardingDynamicOps<T> {
    private final class_7225.class_7874 registries;

    private class_6903(DynamicOps<T> delegate, class_7225.class_7874 registries) {
        super(delegate);
        this.registries = registries;
    }

    public static <T> class_6903<T> method_46632(DynamicOps<T> delegate, class_7225.class_7874 registries) {
        return new class_6903<>(delegate, registries);
    }

    public class_7225.class_7874 registries() {
        return registries;
    }
}
