// Stand-in for the game's particle type (class_2396): how the effects of one kind are saved and sent.
package net.minecraft;

import com.mojang.serialization.MapCodec;

public abstract class class_2396<T extends class_2394> {
    // The game keeps whether the particle shows at every particle setting; nothing is shown here.
    protected class_2396(boolean alwaysShow) {
    }

    public abstract MapCodec<T> method_29138();

    public abstract class_9139<? super class_9129, T> method_56179();
}
