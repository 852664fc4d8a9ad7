// Stand-in for the game's inventory (class_1263).
package net.minecraft;

import java.util.function.Predicate;

public interface class_1263 {
    int method_5439();

    boolean method_5442();

    class_1799 method_5438(int slot);

    class_1799 method_5434(int slot, int amount);

    class_1799 method_5441(int slot);

    void method_5447(int slot, class_1799 stack);

    default int method_5444() {
        return 99;
    }

    void method_5431();

    boolean method_5443(class_1657 player);

    void method_5448();

    // A player closed a screen showing this inventory.
    default void method_5432(class_1657 player) {
    }

    default boolean method_5437(int slot, class_1799 stack) {
        return true;
    }

    default boolean method_43256(Predicate<class_1799> predicate) {
        for (int i = 0; i < this.method_5439(); i++) {
            if (predicate.test(this.method_5438(i))) return true;
        }
        return false;
    }
}
