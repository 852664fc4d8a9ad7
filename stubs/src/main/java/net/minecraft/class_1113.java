// Stand-in for the game's sound instance (class_1113): a sound to play; nothing is played here.
package net.minecraft;

public interface class_1113 {
    static class_5819 method_43221() {
        return class_5819.method_43047();
    }

    class_2960 method_4775();

    default boolean method_4785() {
        return false;
    }
}
