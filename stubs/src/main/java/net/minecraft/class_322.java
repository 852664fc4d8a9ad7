// Stand-in for the game's block color provider (class_322): the tint of a block's layer.
package net.minecraft;

import org.jetbrains.annotations.Nullable;

@FunctionalInterface
public interface class_322 {
    int method_1697(class_2680 state, @Nullable class_1920 world, @Nullable class_2338 pos, int tintIndex);
}
