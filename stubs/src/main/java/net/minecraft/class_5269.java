// Stand-in for the game's mutable world properties (class_5269): a world's game rules.
package net.minecraft;

public interface class_5269 {
    class_1928 method_146();
}
