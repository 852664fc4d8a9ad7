// Stand-in for the game's built-in registries (class_7923), each listed in the root registry under its key.
package net.minecraft;

import com.mojang.serialization.MapCodec;

/**
 * No bootstrap fills these registries here, and nothing checks that a defaulted registry holds its
 * default entry. The game fills each registry from its bootstrap and fails at startup if a
 * defaulted registry lacks its default.
 */
public class class_7923 {
    public static final class_2378<class_2378<?>> field_41167 = new class_2370<>(class_5321.method_29180(class_2960.method_60656("root")));

    public static final class_2378<class_3414> field_41172 = create("sound_event");
    public static final class_2378<class_5712> field_41171 = createDefaulted("game_event", "step");
    public static final class_2378<class_1291> field_41174 = create(class_7924.field_41208);
    public static final class_2378<class_2248> field_41175 = createDefaulted(class_7924.field_41254, "air");
    public static final class_2378<class_1299<?>> field_41177 = createDefaulted(class_7924.field_41266, "pig");
    public static final class_2378<class_1792> field_41178 = createDefaulted(class_7924.field_41197, "air");
    public static final class_2378<class_1842> field_41179 = create("potion");
    public static final class_2378<class_2396<?>> field_41180 = create("particle_type");
    public static final class_2378<class_2591<?>> field_41181 = create("block_entity_type");
    public static final class_2378<class_3917<?>> field_41187 = create("menu");
    public static final class_2378<class_3956<?>> field_41188 = create("recipe_type");
    public static final class_2378<class_1865<?>> field_41189 = create("recipe_serializer");
    public static final class_2378<class_1320> field_41190 = create("attribute");
    public static final class_2378<class_2314<?, ?>> field_41192 = create("command_argument_type");
    public static final class_2378<class_1761> field_44687 = create("creative_mode_tab");
    public static final class_2378<MapCodec<? extends class_2248>> field_46591 = create("block_type");
    public static final class_2378<class_1741> field_48976 = create("armor_material");
    public static final class_2378<class_9331<?>> field_49658 = create("data_component_type");

    private static <T> class_2378<T> create(String id) {
        return create(class_5321.method_29180(class_2960.method_60656(id)));
    }

    private static <T> class_2378<T> create(class_5321<class_2378<T>> key) {
        return addToRoot(key, new class_2370<>(key));
    }

    private static <T> class_2378<T> createDefaulted(String id, String defaultId) {
        return createDefaulted(class_5321.method_29180(class_2960.method_60656(id)), defaultId);
    }

    private static <T> class_2378<T> createDefaulted(class_5321<class_2378<T>> key, String defaultId) {
        return addToRoot(key, new class_2348<>("minecraft:" + defaultId, key));
    }

    @SuppressWarnings("unchecked")
    private static <T> class_2378<T> addToRoot(class_5321<class_2378<T>> key, class_2378<T> registry) {
        class_2378.method_10230((class_2378<class_2378<T>>) (Object) field_41167, key.method_29177(), registry);
        return registry;
    }
}
