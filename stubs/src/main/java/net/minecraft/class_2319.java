// Stand-in for the game's constant argument serializer (class_2319): an argument type without properties, made from the registries.
package net.minecraft;

import com.mojang.brigadier.arguments.ArgumentType;

import java.util.function.Function;

/**
 * Unlike the game's serializer, nothing here writes these properties to packets or JSON.
 */
public class class_2319<A extends ArgumentType<?>> implements class_2314<A, class_2314.class_7217<A>> {
    private final class_2314.class_7217<A> properties;

    private class_2319(Function<class_7157, A> typeSupplier) {
        this.properties = new class_2314.class_7217<>() {
            @Override
            public A method_41730(class_7157 commandRegistryAccess) {
                return typeSupplier.apply(commandRegistryAccess);
            }

            @Override
            public class_2314<A, ?> method_41728() {
                return class_2319.this;
            }
        };
    }

    public static <T extends ArgumentType<?>> class_2319<T> method_41998(Function<class_7157, T> typeSupplier) {
        return new class_2319<>(typeSupplier);
    }

    @Override
    public class_2314.class_7217<A> method_41726(A argumentType) {
        return properties;
    }
}
