// Stand-in for the game's chunk (class_2791): a 16 x 16 column of a world; the world keeps its blocks, the chunk carries chunk components.
package net.minecraft;

public class class_2791 {
    /** Chunks are not saved here, so there is nothing to mark. */
    public void method_12008(boolean needsSaving) {
    }
}
