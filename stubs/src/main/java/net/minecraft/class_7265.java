// Stand-in for the game's vehicle inventory (class_7265): the storage that chest minecarts and chest boats share.
package net.minecraft;

public interface class_7265 extends class_1263, class_3908 {
    class_2371<class_1799> method_42276();

    @Override
    default boolean method_5442() {
        return method_42276().stream().allMatch(class_1799::method_7960);
    }

    @Override
    default class_1799 method_5438(int slot) {
        // Slots here are read and taken without first filling the storage from its loot table,
        // which the game's vehicle storage does first.
        return method_42276().get(slot);
    }

    @Override
    default class_1799 method_5434(int slot, int amount) {
        return class_1262.method_5430(method_42276(), slot, amount);
    }

    @Override
    default class_1799 method_5441(int slot) {
        class_1799 stack = method_42276().get(slot);
        method_42276().set(slot, class_1799.field_8037);
        return stack;
    }

    @Override
    default void method_5447(int slot, class_1799 stack) {
        method_42276().set(slot, stack);
    }

    @Override
    default void method_5431() {
    }

    @Override
    default boolean method_5443(class_1657 player) {
        class_1297 vehicle = (class_1297) this;
        return !vehicle.method_31481() && player.method_5858(vehicle) <= 64.0;
    }

    @Override
    default void method_5448() {
        method_42276().clear();
    }

    // A player using the vehicle opens its storage's screen.
    default class_1269 method_42283(class_1657 player) {
        if (!player.method_37908().field_9236) {
            player.method_17355(this);
        }
        return class_1269.method_29236(player.method_37908().field_9236);
    }
}
