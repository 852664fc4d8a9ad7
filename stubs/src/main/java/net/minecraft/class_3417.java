// Stand-in for the game's sound events (class_3417): the game's own sounds that the mod plays.
package net.minecraft;

/**
 * Holds only five of the game's sounds, each registered under its own id when the class loads.
 */
public class class_3417 {
    public static final class_3414 field_17481 = register("item.book.page_turn");
    public static final class_6880<class_3414> field_14581 = registerReference("item.armor.equip_generic");
    public static final class_3414 field_24630 = register("entity.fox.teleport");
    public static final class_3414 field_14890 = register("item.chorus_fruit.teleport");
    public static final class_6880<class_3414> field_15152 = registerReference("entity.generic.explode");

    static class_3414 register(String id) {
        class_2960 identifier = class_2960.method_60656(id);
        return class_2378.method_10230(class_7923.field_41172, identifier, class_3414.method_47908(identifier));
    }

    private static class_6880<class_3414> registerReference(String id) {
        class_2960 identifier = class_2960.method_60656(id);
        return class_2378.method_47985(class_7923.field_41172, identifier, class_3414.method_47908(identifier));
    }
}
