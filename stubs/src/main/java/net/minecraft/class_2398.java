// Stand-in for the game's particle types (class_2398): the game's own particle kinds that the mod spawns.
package net.minecraft;

import com.mojang.serialization.MapCodec;

import java.util.function.Function;

public class class_2398 {
    public static final class_2396<class_2388> field_11217 = register("block", class_2388::method_29128, class_2388::method_56171);
    public static final class_2396<class_9381> field_11226 = register("entity_effect", class_9381::method_58254, class_9381::method_58261);
    public static final class_2400 field_11221 = register("explosion");
    public static final class_2400 field_11211 = register("happy_villager");
    public static final class_2400 field_11251 = register("smoke");
    public static final class_2400 field_17909 = register("flash");
    public static final class_2400 field_11237 = register("bubble");
    public static final class_2400 field_11234 = register("sneeze");
    public static final class_2400 field_11204 = register("splash");
    public static final class_2400 field_11203 = register("effect");
    public static final class_2400 field_46911 = register("white_smoke");
    public static final class_2400 field_46763 = register("gust");

    /**
     * Both register methods pass false for alwaysShow to every kind, where the game sets that flag
     * per kind.
     */
    private static class_2400 register(String name) {
        return class_2378.method_10230(class_7923.field_41180, class_2960.method_60656(name), new class_2400(false));
    }

    private static <T extends class_2394> class_2396<T> register(String name, Function<class_2396<T>, MapCodec<T>> codec,
            Function<class_2396<T>, class_9139<? super class_9129, T>> packetCodec) {
        return class_2378.method_10230(class_7923.field_41180, class_2960.method_60656(name), new class_2396<T>(false) {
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
}
