// Stand-in for the game's potion (class_1842): a named potion kind with its status effects.
package net.minecraft;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public class class_1842 {
    @Nullable
    private final String baseName;
    private final List<class_1293> effects;

    public class_1842(@Nullable String baseName, class_1293... effects) {
        this.baseName = baseName;
        this.effects = List.of(effects);
    }
}
