// Stand-in for the game's packet (class_2596), sent to a listener of type T.
package net.minecraft;

public interface class_2596<T> {
}
