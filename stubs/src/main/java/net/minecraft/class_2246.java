// Stand-in for the game's block table (class_2246): the blocks the code names, registered under their game ids.
package net.minecraft;

public class class_2246 {
    public static final class_2248 field_10124 = register("air", new class_2248(class_4970.class_2251.method_9637().method_9634()));
    public static final class_2248 field_10340 = register("stone", new class_2248(class_4970.class_2251.method_9637().method_9632(1.5F)));
    /**
     * Water and lava are plain blocks in this stub, where the game makes them fluid blocks tied to
     * their fluids.
     */
    public static final class_2248 field_10382 = register("water", new class_2248(class_4970.class_2251.method_9637().method_9634()));
    public static final class_2248 field_10164 = register("lava", new class_2248(class_4970.class_2251.method_9637().method_9634().method_9631(state -> 15)));
    public static final class_2248 field_10036 = register("fire", new class_2248(class_4970.class_2251.method_9637().method_9634().method_9618().method_9631(state -> 15)));
    public static final class_2248 field_22089 = register("soul_fire", new class_2248(class_4970.class_2251.method_9637().method_9634().method_9618().method_9631(state -> 10)));
    public static final class_2248 field_10092 = register("magma_block", new class_2248(class_4970.class_2251.method_9637().method_9632(0.5F).method_9631(state -> 3)));
    /**
     * Light is 15 even when the campfire is unlit, unlike the game, whose campfires glow only
     * while lit.
     */
    public static final class_2248 field_17350 = register("campfire", new class_3922(class_4970.class_2251.method_9637().method_9632(2.0F).method_9631(state -> 15).method_22488()));
    public static final class_2248 field_23860 = register("soul_campfire", new class_3922(class_4970.class_2251.method_9637().method_9632(2.0F).method_9631(state -> 10).method_22488()));
    public static final class_2248 field_16330 = register("lectern", new class_3715(class_4970.class_2251.method_9637().method_9632(2.5F)));
    public static final class_2248 field_9980 = register("crafting_table", new class_2221(class_4970.class_2251.method_9637().method_9632(2.5F)));
    public static final class_2248 field_10034 = register("chest", new class_2281(class_4970.class_2251.method_9637().method_9632(2.5F)));
    public static final class_2248 field_10312 = register("hopper", new class_2377(class_4970.class_2251.method_9637().method_9632(3.0F)));

    private static class_2248 register(String id, class_2248 block) {
        return class_2378.method_10226(class_7923.field_41175, id, block);
    }
}
