// Stand-in for the game's hovered tooltip positioner (class_8001): right of and above the cursor, kept on screen.
package net.minecraft;

import org.joml.Vector2i;
import org.joml.Vector2ic;

public class class_8001 implements class_8000 {
    public static final class_8000 field_41687 = new class_8001();

    private class_8001() {
    }

    @Override
    public Vector2ic method_47944(int screenWidth, int screenHeight, int x, int y, int width, int height) {
        Vector2i pos = new Vector2i(x, y).add(12, -12);
        if (pos.x + width > screenWidth) pos.x = Math.max(x - 24 - width, 4);
        if (pos.y + height + 3 > screenHeight) pos.y = screenHeight - height - 3;
        return pos;
    }
}
