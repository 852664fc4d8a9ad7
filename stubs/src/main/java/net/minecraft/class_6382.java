// Stand-in for the game's narration message builder (class_6382): screen-reader output, which this stand-in
// does not produce.
package net.minecraft;

public interface class_6382 {
}
