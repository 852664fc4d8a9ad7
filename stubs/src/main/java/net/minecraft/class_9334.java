// Stand-in for the game's data component types (class_9334): the game's own components that the mod reads or sets.
package net.minecraft;

import com.mojang.serialization.Codec;

import java.util.function.UnaryOperator;

public class class_9334 {
    /**
     * Saved with a codec that takes any compound, unlike the game's block entity data codec, which
     * also requires an id entry.
     */
    public static final class_9331<class_9279> field_49611 = register("block_entity_data", b -> b.method_57881(class_9279.field_49303).method_57882(class_9279.field_49304));
    public static final class_9331<Integer> field_50071 = register("max_stack_size", b -> b.method_57881(Codec.intRange(1, 99)).method_57882(class_9135.field_48550));
    public static final class_9331<Integer> field_50072 = register("max_damage", b -> b.method_57881(Codec.intRange(1, Integer.MAX_VALUE)).method_57882(class_9135.field_48550));
    public static final class_9331<Integer> field_49629 = register("damage", b -> b.method_57881(Codec.intRange(0, Integer.MAX_VALUE)).method_57882(class_9135.field_48550));
    public static final class_9331<class_2561> field_49631 = register("custom_name", b -> b.method_57881(class_8824.field_46597).method_57882(class_8824.field_49666));
    public static final class_9331<class_9304> field_49633 = register("enchantments", b -> b.method_57881(class_9304.field_49386).method_57882(class_9135.method_56368(class_9304.field_49386)));
    public static final class_9331<class_4174> field_50075 = register("food", b -> b.method_57881(class_4174.field_49627).method_57882(class_9135.method_56368(class_4174.field_49627)));
    public static final class_9331<class_1844> field_49651 = register("potion_contents", b -> b.method_57881(class_1844.field_49275).method_57882(class_1844.field_49276));
    public static final class_9331<class_9275> field_49623 = register("block_state", b -> b.method_57881(class_9275.field_49285).method_57882(class_9275.field_49286));

    private static <T> class_9331<T> register(String id, UnaryOperator<class_9331.class_9332<T>> builder) {
        return class_2378.method_10230(class_7923.field_49658, class_2960.method_60656(id), builder.apply(class_9331.method_57873()).method_57880());
    }
}
