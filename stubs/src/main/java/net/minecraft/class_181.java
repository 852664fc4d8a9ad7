// Stand-in for the game's loot context parameters (class_181): the values an entity's loot roll is given.
package net.minecraft;

public class class_181 {
    public static final class_169<class_1297> field_1226 = register("this_entity");
    public static final class_169<class_243> field_24424 = register("origin");
    public static final class_169<class_1282> field_1231 = register("damage_source");
    public static final class_169<class_1297> field_1230 = register("attacking_entity");
    public static final class_169<class_1297> field_1227 = register("direct_attacking_entity");
    public static final class_169<class_1657> field_1233 = register("last_damage_player");

    private static <T> class_169<T> register(String name) {
        return new class_169<>(class_2960.method_60656(name));
    }
}
