// Stand-in for the game's screen handler listener (class_1712): told when a slot of the screen handler changed.
package net.minecraft;

public interface class_1712 {
    void method_7635(class_1703 handler, int slotId, class_1799 stack);
}
