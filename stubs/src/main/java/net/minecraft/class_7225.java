// Stand-in for the game's registry wrapper (class_7225): entries of one registry by key; class_7874 finds the wrappers.
package net.minecraft;

import com.mojang.serialization.DynamicOps;

import java.util.Optional;

@FunctionalInterface
public interface class_7225<T> {
    Optional<class_6880.class_6883<T>> method_46746(class_5321<T> key);

    interface class_7874 {
        <T> class_7225<T> method_46762(class_5321<? extends class_2378<? extends T>> registryRef);

        // Ops that let codecs reach these registries.
        default <V> class_6903<V> method_57093(DynamicOps<V> delegate) {
            return class_6903.method_46632(delegate, this);
        }
    }
}
