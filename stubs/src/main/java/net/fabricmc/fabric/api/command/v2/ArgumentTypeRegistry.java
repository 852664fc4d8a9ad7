// Stand-in for Fabric API's argument type registry (net.fabricmc.fabric.api.command.v2.ArgumentTypeRegistry).
package net.fabricmc.fabric.api.command.v2;

import com.mojang.brigadier.arguments.ArgumentType;

import net.minecraft.class_2314;
import net.minecraft.class_2316;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

public final class ArgumentTypeRegistry {
    private ArgumentTypeRegistry() {
    }

    /** Maps the argument class to its serializer, as the game looks it up to send a command tree, and registers the serializer. */
    public static <A extends ArgumentType<?>, T extends class_2314.class_7217<A>> void registerArgumentType(
            class_2960 id, Class<? extends A> clazz, class_2314<A, T> serializer) {
        class_2316.field_10921.put(clazz, serializer);
        class_2378.method_10230(class_7923.field_41192, id, serializer);
    }
}
