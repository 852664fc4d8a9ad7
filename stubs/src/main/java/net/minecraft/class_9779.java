// Stand-in for the game's render tick counter (class_9779): the fraction of a tick a frame is drawn at.
package net.minecraft;

@FunctionalInterface
public interface class_9779 {
    float method_60637(boolean ignoreFreeze);
}
