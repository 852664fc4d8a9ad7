// Stand-in for the game's tooltip positioner (class_8000): where a tooltip of a given size goes on screen.
package net.minecraft;

import org.joml.Vector2ic;

public interface class_8000 {
    Vector2ic method_47944(int screenWidth, int screenHeight, int x, int y, int width, int height);
}
