// Stand-in for the game's potions (class_1847): the registered potion kinds the mod names.
package net.minecraft;

/**
 * Registers only these potions, unlike the game, which also has awkward, mundane, thick, fire
 * resistance, swiftness, water breathing, turtle master and others.
 */
public class class_1847 {
    public static final class_6880<class_1842> field_8991 = register("water", new class_1842(null));
    public static final class_6880<class_1842> field_8968 = register("night_vision", new class_1842("night_vision"));
    /**
     * The long and strong kinds get the same constructor argument as their base kind, so nothing
     * here tells them apart, while in the game they carry longer or stronger effects.
     */
    public static final class_6880<class_1842> field_8981 = register("long_night_vision", new class_1842("night_vision"));
    public static final class_6880<class_1842> field_8997 = register("invisibility", new class_1842("invisibility"));
    public static final class_6880<class_1842> field_9000 = register("long_invisibility", new class_1842("invisibility"));
    public static final class_6880<class_1842> field_8979 = register("leaping", new class_1842("leaping"));
    public static final class_6880<class_1842> field_8971 = register("long_leaping", new class_1842("leaping"));
    public static final class_6880<class_1842> field_8998 = register("strong_leaping", new class_1842("leaping"));
    public static final class_6880<class_1842> field_8996 = register("slowness", new class_1842("slowness"));
    public static final class_6880<class_1842> field_8989 = register("long_slowness", new class_1842("slowness"));
    public static final class_6880<class_1842> field_8976 = register("strong_slowness", new class_1842("slowness"));
    public static final class_6880<class_1842> field_8963 = register("healing", new class_1842("healing"));
    public static final class_6880<class_1842> field_8980 = register("strong_healing", new class_1842("healing"));
    public static final class_6880<class_1842> field_9004 = register("harming", new class_1842("harming"));
    public static final class_6880<class_1842> field_8973 = register("strong_harming", new class_1842("harming"));
    public static final class_6880<class_1842> field_8982 = register("poison", new class_1842("poison"));
    public static final class_6880<class_1842> field_9002 = register("long_poison", new class_1842("poison"));
    public static final class_6880<class_1842> field_8972 = register("strong_poison", new class_1842("poison"));
    public static final class_6880<class_1842> field_8986 = register("regeneration", new class_1842("regeneration"));
    public static final class_6880<class_1842> field_9003 = register("long_regeneration", new class_1842("regeneration"));
    public static final class_6880<class_1842> field_8992 = register("strong_regeneration", new class_1842("regeneration"));
    public static final class_6880<class_1842> field_8978 = register("strength", new class_1842("strength"));
    public static final class_6880<class_1842> field_8965 = register("long_strength", new class_1842("strength"));
    public static final class_6880<class_1842> field_8993 = register("strong_strength", new class_1842("strength"));
    public static final class_6880<class_1842> field_8975 = register("weakness", new class_1842("weakness"));
    public static final class_6880<class_1842> field_8970 = register("long_weakness", new class_1842("weakness"));

    private static class_6880<class_1842> register(String name, class_1842 potion) {
        return class_2378.method_47985(class_7923.field_41179, class_2960.method_60656(name), potion);
    }
}
