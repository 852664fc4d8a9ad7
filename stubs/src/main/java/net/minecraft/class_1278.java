// Stand-in for the game's sided inventory (class_1278).
package net.minecraft;

import org.jetbrains.annotations.Nullable;

public interface class_1278 extends class_1263 {
    int[] method_5494(class_2350 side);

    boolean method_5492(int slot, class_1799 stack, @Nullable class_2350 dir);

    boolean method_5493(int slot, class_1799 stack, class_2350 dir);
}
