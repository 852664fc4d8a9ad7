// Stand-in for the game's argument serializer (class_2314): turns an argument type into properties that can make it again.
package net.minecraft;

import com.mojang.brigadier.arguments.ArgumentType;

public interface class_2314<A extends ArgumentType<?>, T extends class_2314.class_7217<A>> {
    T method_41726(A argumentType);

    interface class_7217<A extends ArgumentType<?>> {
        A method_41730(class_7157 commandRegistryAccess);

        class_2314<A, ?> method_41728();
    }
}
