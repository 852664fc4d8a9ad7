// Stand-in for the game's status effects (class_1294): the vanilla effects the mod names, registered in the status effect registry.
package net.minecraft;

public final class class_1294 {
    /**
     * Every effect but poison is a bare class_1291 here, so none carries the attribute modifiers
     * or per-tick behaviour the game gives speed, slowness, haste, strength, weakness,
     * regeneration, absorption or saturation.
     */
    public static final class_6880<class_1291> field_5904 = register("speed", class_4081.field_18271, 3402751);
    public static final class_6880<class_1291> field_5909 = register("slowness", class_4081.field_18272, 9154528);
    public static final class_6880<class_1291> field_5917 = register("haste", class_4081.field_18271, 14270531);
    public static final class_6880<class_1291> field_5910 = register("strength", class_4081.field_18271, 16762624);
    public static final class_6880<class_1291> field_5916 = register("nausea", class_4081.field_18272, 5578058);
    public static final class_6880<class_1291> field_5924 = register("regeneration", class_4081.field_18271, 13458603);
    public static final class_6880<class_1291> field_5907 = register("resistance", class_4081.field_18271, 9520880);
    public static final class_6880<class_1291> field_5911 = register("weakness", class_4081.field_18272, 4738376);
    public static final class_6880<class_1291> field_5899 = class_2378.method_47985(class_7923.field_41174, class_2960.method_60656("poison"),
            new class_8635(class_4081.field_18272, 8889187));
    public static final class_6880<class_1291> field_5898 = register("absorption", class_4081.field_18271, 2445989);
    public static final class_6880<class_1291> field_5922 = register("saturation", class_4081.field_18271, 16262179);
    public static final class_6880<class_1291> field_38092 = register("darkness", class_4081.field_18272, 2696993);

    private class_1294() {
    }

    private static class_6880<class_1291> register(String id, class_4081 category, int color) {
        return class_2378.method_47985(class_7923.field_41174, class_2960.method_60656(id), new class_1291(category, color));
    }
}
