/*
 * Registers a mod's content in the game's built-in registries, under ids made from a name by the
 * single abstract method id. Each helper builds its object, registers it and returns it, so the
 * caller can keep the result in a field. Composite helpers such as blockWithItem and
 * blockSoundGroup chain several registrations. Game rules and argument types use their own
 * registration calls instead of a registry.
 */
package com.welnoza.zine.common.registry;

import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.serialization.MapCodec;
import com.selvora.immersivescience.mixin.compat.BooleanRuleInvoker;
import com.selvora.immersivescience.mixin.compat.GameRulesInvoker;
import com.selvora.immersivescience.mixin.compat.IntRuleInvoker;

import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.function.UnaryOperator;

import net.fabricmc.fabric.api.command.v2.ArgumentTypeRegistry;

import net.minecraft.class_1747;
import net.minecraft.class_1761;
import net.minecraft.class_1792;
import net.minecraft.class_1860;
import net.minecraft.class_1865;
import net.minecraft.class_1928;
import net.minecraft.class_2248;
import net.minecraft.class_2314;
import net.minecraft.class_2378;
import net.minecraft.class_2394;
import net.minecraft.class_2396;
import net.minecraft.class_2498;
import net.minecraft.class_2586;
import net.minecraft.class_2591;
import net.minecraft.class_2960;
import net.minecraft.class_3414;
import net.minecraft.class_4970;
import net.minecraft.class_5321;
import net.minecraft.class_6880;
import net.minecraft.class_7923;
import net.minecraft.class_9129;
import net.minecraft.class_9139;
import net.minecraft.class_9331;

/**
 * Registers a mod's content under ids of one namespace; implementations only say how a name becomes an id.
 */
public interface RegistryHelper {
    class_2960 id(String path);

    /**
     * Only builds a key from the registry key and this helper's id; no registry is touched.
     */
    default <T> class_5321<T> key(class_5321<? extends class_2378<T>> registryKey, String name) {
        return class_5321.method_29179(registryKey, this.id(name));
    }

    /**
     * V hands back the caller's concrete subtype, such as a custom block class, rather than the
     * registry's element type T.
     */
    default <T, V extends T> V register(class_2378<T> registry, String name, V value) {
        return class_2378.method_10230(registry, this.id(name), value);
    }

    /**
     * Returns the registry's entry holder instead of the bare value, for callers that need a
     * reference to what was registered.
     */
    default <T> class_6880.class_6883<T> registerReference(class_2378<T> registry, String name, T value) {
        return class_2378.method_47985(registry, this.id(name), value);
    }

    /**
     * The sound event is created with the same id it is registered under, both from this.id(name).
     */
    default class_3414 sound(String name) {
        return this.register(class_7923.field_41172, name, class_3414.method_47908(this.id(name)));
    }

    default class_6880.class_6883<class_3414> soundReference(String name) {
        return this.registerReference(class_7923.field_41172, name, class_3414.method_47908(this.id(name)));
    }

    /**
     * Registers the group's sounds as {@code block.<name>.break}, {@code .step}, {@code .place}, {@code .hit} and
     * {@code .fall}.
     */
    default class_2498 blockSoundGroup(String name, float volume, float pitch) {
        // For the name tank, this registers five sounds, from block.tank.break through
        // block.tank.fall, in the order the constructor takes them.
        String prefix = "block." + name + ".";
        return new class_2498(volume, pitch, this.sound(prefix + "break"), this.sound(prefix + "step"),
                this.sound(prefix + "place"), this.sound(prefix + "hit"), this.sound(prefix + "fall"));
    }

    default <T extends class_2248> T block(String name, class_4970.class_2251 settings, Function<class_4970.class_2251, T> factory) {
        // The factory gets the settings unchanged, and the block is registered only after it has
        // been constructed.
        return this.register(class_7923.field_41175, name, factory.apply(settings));
    }

    /**
     * Registers the block and, under the same name, a plain block item for it.
     */
    default <T extends class_2248> T blockWithItem(String name, class_4970.class_2251 settings, Function<class_4970.class_2251, T> factory) {
        // The block is registered first, so the block item built from it below wraps the
        // registered instance.
        T block = this.block(name, settings, factory);
        this.item(name, block, new class_1792.class_1793(), class_1747::new);
        return block;
    }

    default MapCodec<? extends class_2248> blockType(String name, MapCodec<? extends class_2248> codec) {
        // Registers the codec under the same naming scheme as the blocks themselves.
        return this.register(class_7923.field_46591, name, codec);
    }

    default class_1792 item(String name) {
        // Fresh default settings for each call, with the plain item constructor.
        return this.item(name, new class_1792.class_1793());
    }

    default class_1792 item(String name, class_1792.class_1793 settings) {
        return this.item(name, settings, class_1792::new);
    }

    default <T extends class_1792> T item(String name, class_1792.class_1793 settings, Function<class_1792.class_1793, T> factory) {
        // Every item overload ends in item(name, item), so the block-item link below applies to
        // all of them.
        return this.item(name, factory.apply(settings));
    }

    default <T extends class_1792> T item(String name, class_2248 block, class_1792.class_1793 settings, BiFunction<class_2248, class_1792.class_1793, T> factory) {
        return this.item(name, factory.apply(block, settings));
    }

    /**
     * A block item also becomes its block's item, so the block's {@code method_8389} answers it.
     */
    default <T extends class_1792> T item(String name, T item) {
        if (item instanceof class_1747 blockItem) {
            blockItem.method_7713(class_1792.field_8003, item);
        }
        return this.register(class_7923.field_41178, name, item);
    }

    default <T extends class_2586> class_2591<T> blockEntity(String name, class_2591.class_2592<T> builder) {
        // The builder is finished with a null argument and the result is registered.
        return this.register(class_7923.field_41181, name, builder.method_11034(null));
    }

    default <T> class_9331<T> dataComponent(String name, UnaryOperator<class_9331.class_9332<T>> builder) {
        // The caller's operator configures a fresh builder, and the built component type is what
        // gets registered.
        return this.register(class_7923.field_49658, name, builder.apply(class_9331.method_57873()).method_57880());
    }

    default <T extends class_2394> class_2396<T> particle(String name, Function<class_2396<T>, MapCodec<T>> codec,
                                                         Function<class_2396<T>, class_9139<? super class_9129, T>> packetCodec) {
        // The codec getters call the given functions with the particle type itself, so a codec can
        // refer back to the type it belongs to; the functions run each time a getter is called.
        return this.register(class_7923.field_41180, name, new class_2396<T>(false) {
            @Override
            public MapCodec<T> method_29138() {
                return codec.apply(this);
            }

            @Override
            public class_9139<? super class_9129, T> method_56179() {
                return packetCodec.apply(this);
            }
        });
    }

    default class_1928.class_4313<class_1928.class_4310> gameRule(String name, class_1928.class_5198 category, boolean defaultValue) {
        // Game rules are registered through invoker mixins, not a registry, and the name is passed
        // as given, without this helper's namespace.
        return GameRulesInvoker.immersivescience$register(name, category, BooleanRuleInvoker.immersivescience$create(defaultValue));
    }

    default class_1928.class_4313<class_1928.class_4312> gameRule(String name, class_1928.class_5198 category, int defaultValue, int minValue, int maxValue) {
        // The int rule gets its bounds and a change callback that does nothing.
        return GameRulesInvoker.immersivescience$register(name, category,
                IntRuleInvoker.immersivescience$create(defaultValue, minValue, maxValue, (server, rule) -> {}));
    }

    default class_1761 itemGroup(String name, class_1761.class_7913 builder) {
        // The builder is built here and then registered, so the caller passes it unbuilt.
        return this.register(class_7923.field_44687, name, builder.method_47324());
    }

    default <T extends class_1860<?>> class_1865<T> recipeSerializer(String name, class_1865<T> serializer) {
        return this.register(class_7923.field_41189, name, serializer);
    }

    default <A extends ArgumentType<?>, T extends class_2314.class_7217<A>> class_2314<A, T> argumentSerializer(
            String name, Class<? extends A> type, class_2314<A, T> serializer) {
        // The class is mapped to its serializer as well, which sending the command tree looks up.
        ArgumentTypeRegistry.registerArgumentType(this.id(name), type, serializer);
        // The serializer passed in is returned unchanged, so the caller can keep it.
        return serializer;
    }
}
