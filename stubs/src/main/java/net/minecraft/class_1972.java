// Stand-in for the game's biome keys (class_1972).
package net.minecraft;

public abstract class class_1972 {
    /**
     * Only six keys here; the game declares one for every built-in biome.
     */
    public static final class_5321<class_1959> field_9451 = register("plains");
    public static final class_5321<class_1959> field_9471 = register("swamp");
    public static final class_5321<class_1959> field_38748 = register("mangrove_swamp");
    public static final class_5321<class_1959> field_37543 = register("deep_dark");
    public static final class_5321<class_1959> field_28107 = register("dripstone_caves");
    public static final class_5321<class_1959> field_29218 = register("lush_caves");

    private static class_5321<class_1959> register(String name) {
        return class_5321.method_29179(class_7924.field_41236, class_2960.method_60656(name));
    }
}
