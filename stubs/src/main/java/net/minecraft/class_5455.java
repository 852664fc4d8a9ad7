// Stand-in for the game's registry manager (class_5455): the registries of a world, found by their keys.
package net.minecraft;

import java.util.Optional;

public interface class_5455 extends class_7225.class_7874 {
    <E> Optional<class_2378<E>> method_33310(class_5321<? extends class_2378<? extends E>> key);

    default <E> class_2378<E> method_30530(class_5321<? extends class_2378<? extends E>> key) {
        return this.<E>method_33310(key).orElseThrow(() -> new IllegalStateException("Missing registry: " + key));
    }

    @Override
    default <T> class_7225<T> method_46762(class_5321<? extends class_2378<? extends T>> registryRef) {
        class_2378<T> registry = method_30530(registryRef);
        return registry::method_40264;
    }

    // A manager over the registries listed in the given root registry.
    @SuppressWarnings("unchecked")
    static class_6890 method_40302(class_2378<? extends class_2378<?>> registries) {
        return new class_6890() {
            @Override
            public <E> Optional<class_2378<E>> method_33310(class_5321<? extends class_2378<? extends E>> key) {
                return Optional.ofNullable((class_2378<E>) registries.method_10223(key.method_29177()));
            }
        };
    }

    interface class_6890 extends class_5455 {
    }
}
