// Stand-in for the game's entity renderer factory (class_5617), here only for its context (class_5618).
package net.minecraft;

public interface class_5617<T extends class_1297> {
    class class_5618 {
    }
}
