// Stand-in for the game's character visitor (class_5224): takes the characters of an ordered text one by one.
package net.minecraft;

@FunctionalInterface
public interface class_5224 {
    boolean accept(int index, class_2583 style, int codePoint);
}
