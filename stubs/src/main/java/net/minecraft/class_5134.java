// Stand-in for the game's entity attributes (class_5134): the vanilla attributes the stand-ins use, registered in the attribute registry.
package net.minecraft;

/**
 * Registers only these eight of the game's attributes. The game's class defines many more, such as
 * armor and knockback resistance, and those have no entry in this registry.
 */
public final class class_5134 {
    public static final class_6880<class_1320> field_23716 = register("generic.max_health", new class_1329("attribute.name.generic.max_health", 20.0, 1.0, 1024.0).method_26829(true));
    public static final class_6880<class_1320> field_23719 = register("generic.movement_speed", new class_1329("attribute.name.generic.movement_speed", 0.7F, 0.0, 1024.0).method_26829(true));
    public static final class_6880<class_1320> field_23721 = register("generic.attack_damage", new class_1329("attribute.name.generic.attack_damage", 2.0, 0.0, 2048.0));
    public static final class_6880<class_1320> field_23723 = register("generic.attack_speed", new class_1329("attribute.name.generic.attack_speed", 4.0, 0.0, 1024.0).method_26829(true));
    public static final class_6880<class_1320> field_47758 = register("player.block_interaction_range", new class_1329("attribute.name.player.block_interaction_range", 4.5, 0.0, 64.0).method_26829(true));
    public static final class_6880<class_1320> field_47759 = register("player.entity_interaction_range", new class_1329("attribute.name.player.entity_interaction_range", 3.0, 0.0, 64.0).method_26829(true));
    public static final class_6880<class_1320> field_49076 = register("player.block_break_speed", new class_1329("attribute.name.player.block_break_speed", 1.0, 0.0, 1024.0).method_26829(true));
    public static final class_6880<class_1320> field_49078 = register("generic.gravity", new class_1329("attribute.name.generic.gravity", 0.08, -1.0, 1.0).method_26829(true));

    private class_5134() {
    }

    private static class_6880<class_1320> register(String id, class_1320 attribute) {
        return class_2378.method_47985(class_7923.field_41190, class_2960.method_60656(id), attribute);
    }
}
