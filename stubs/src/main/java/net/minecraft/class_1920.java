// Stand-in for the game's render view of blocks (class_1920): a block view the renderers read.
package net.minecraft;

public interface class_1920 extends class_1922 {
}
