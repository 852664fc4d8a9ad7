// Stand-in for the game's ordered text (class_5481): styled characters ready to draw.
package net.minecraft;

@FunctionalInterface
public interface class_5481 {
    boolean accept(class_5224 visitor);
}
