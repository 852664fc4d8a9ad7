// Stand-in for the game's client play packet listener (class_2602).
package net.minecraft;

public interface class_2602 {
}
