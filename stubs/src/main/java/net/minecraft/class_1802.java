// Stand-in for the game's items (class_1802): the game's own items that the mod names, registered under their ids.
package net.minecraft;

import java.util.function.UnaryOperator;

public class class_1802 {
    public static final class_1792 field_8162 = register("air", s -> s);
    public static final class_1792 field_8407 = register("paper", s -> s);
    public static final class_1792 field_8884 = register("flint_and_steel", s -> s.method_7895(64));
    /**
     * Unlike the game, the empty, water and lava buckets here are plain items that move no fluid.
     */
    public static final class_1792 field_8550 = register("bucket", s -> s.method_7889(16));
    public static final class_1792 field_8705 = register("water_bucket", s -> s.method_7896(field_8550).method_7889(1));
    public static final class_1792 field_8469 = register("glass_bottle", s -> s);
    public static final class_1792 field_8428 = register("bowl", s -> s);
    /**
     * A plain item, unlike the game's potion, which can be drunk.
     */
    public static final class_1792 field_8574 = register("potion", s -> s.method_7889(1).method_57349(class_9334.field_49651, class_1844.field_49274));
    public static final class_1792 field_8600 = register("stick", s -> s);
    public static final class_1792 field_8479 = register("sugar", s -> s);
    public static final class_1792 field_8477 = register("diamond", s -> s);
    public static final class_1792 field_8777 = register("slime_ball", s -> s);
    /**
     * Unlike the game, this item and the ice and coal blocks below are plain items, not block
     * items.
     */
    public static final class_1792 field_17519 = register("carved_pumpkin", s -> s);
    public static final class_1792 field_8081 = register("blue_ice", s -> s);
    public static final class_1792 field_8426 = register("packed_ice", s -> s);
    public static final class_1792 field_8246 = register("ice", s -> s);
    /**
     * A plain item; the game's snowball is thrown on use.
     */
    public static final class_1792 field_8543 = register("snowball", s -> s.method_7889(16));
    public static final class_1792 field_8187 = register("lava_bucket", s -> s.method_7896(field_8550).method_7889(1));
    public static final class_1792 field_8797 = register("coal_block", s -> s);
    public static final class_1792 field_8894 = register("blaze_rod", s -> s);
    public static final class_1792 field_8713 = register("coal", s -> s);
    public static final class_1792 field_8665 = register("charcoal", s -> s);
    // Foods, for what eating and dropped food do.
    public static final class_1792 field_8229 = register("bread", s -> s.method_57349(class_9334.field_50075, new class_4174(5, 6.0F, false)));
    public static final class_1792 field_8511 = register("rotten_flesh", s -> s.method_57349(class_9334.field_50075, new class_4174(4, 0.8F, false)));
    public static final class_1792 field_8208 = register("mushroom_stew", s -> s.method_7889(1).method_7896(field_8428).method_57349(class_9334.field_50075, new class_4174(6, 7.2F, false)));
    // The block items of the game's blocks that the player places.
    private static final class_1747 LECTERN = registerBlockItem(class_2246.field_16330);
    private static final class_1747 CHEST = registerBlockItem(class_2246.field_10034);
    private static final class_1747 HOPPER = registerBlockItem(class_2246.field_10312);
    private static final class_1747 CRAFTING_TABLE = registerBlockItem(class_2246.field_9980);

    private static class_1747 registerBlockItem(class_2248 block) {
        class_1747 item = new class_1747(block, new class_1792.class_1793());
        item.method_7713(class_1792.field_8003, item);
        return class_2378.method_10230(class_7923.field_41178, class_7923.field_41175.method_10221(block), item);
    }

    private static class_1792 register(String id, UnaryOperator<class_1792.class_1793> settings) {
        return class_2378.method_10230(class_7923.field_41178, class_2960.method_60656(id), new class_1792(settings.apply(new class_1792.class_1793())));
    }
}
