// Stand-in for the game's damage sources (class_8109): damage sources made from the damage type registry.
package net.minecraft;

import org.jetbrains.annotations.Nullable;

public class class_8109 {
    private final class_2378<class_8110> registry;

    public class_8109(class_5455 registryManager) {
        this.registry = registryManager.method_30530(class_7924.field_42534);
    }

    public final class_1282 method_48795(class_5321<class_8110> key) {
        return new class_1282(registry.method_40290(key));
    }

    public final class_1282 method_48796(class_5321<class_8110> key, @Nullable class_1297 attacker) {
        return new class_1282(registry.method_40290(key), attacker);
    }

    public final class_1282 method_48797(class_5321<class_8110> key, @Nullable class_1297 source, @Nullable class_1297 attacker) {
        return new class_1282(registry.method_40290(key), source, attacker);
    }

    /**
     * Here player_explosion is picked only when the attacker is a player. The game picks it for
     * any explosion that has both a source and an attacker, such as a creeper's.
     */
    public class_1282 method_48807(@Nullable class_1297 source, @Nullable class_1297 attacker) {
        if (source == null || attacker == null) {
            return method_48795(vanilla("explosion"));
        }
        return method_48797(vanilla(attacker instanceof class_1657 ? "player_explosion" : "explosion"), source, attacker);
    }

    public class_1282 method_48802(class_1657 attacker) {
        return method_48796(vanilla("player"), attacker);
    }

    public class_1282 method_48827() {
        return method_48795(vanilla("starve"));
    }

    public class_1282 method_48831() {
        return method_48795(vanilla("magic"));
    }

    private static class_5321<class_8110> vanilla(String id) {
        return class_5321.method_29179(class_7924.field_42534, class_2960.method_60656(id));
    }
}
