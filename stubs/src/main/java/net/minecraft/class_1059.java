// Stand-in for the game's sprite atlas (class_1059): places each sprite asked for in the next free 16 x 16 cell
// of a 1024 x 1024 atlas; there are no images.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public class class_1059 {
    public static final class_2960 field_5275 = class_2960.method_60656("textures/atlas/blocks.png");
    public static final class_2960 field_17898 = class_2960.method_60656("textures/atlas/particles.png");
    private static final int SIZE = 1024;
    private static final int CELL = 16;
    private final class_2960 field_5278;
    private final Map<class_2960, class_1058> field_5280 = new LinkedHashMap<>();

    public class_1059(class_2960 id) {
        this.field_5278 = id;
    }

    // The id of the sprite whose cell holds the texture coordinates, or null (what a drawn quad's coordinates fall on).
    class_2960 spriteAt(float u, float v) {
        int index = (int) (v * SIZE / CELL) * (SIZE / CELL) + (int) (u * SIZE / CELL);
        return u < 0 || v < 0 || u >= 1 || v >= 1 || index >= field_5280.size() ? null : field_5280.keySet().stream().skip(index).findFirst().orElse(null);
    }

    public class_1058 method_4608(class_2960 id) {
        return field_5280.computeIfAbsent(id, key -> {
            int index = field_5280.size();
            float u = (index % (SIZE / CELL)) * CELL / (float) SIZE;
            float v = (index / (SIZE / CELL)) * CELL / (float) SIZE;
            return new class_1058(field_5278, key, u, u + CELL / (float) SIZE, v, v + CELL / (float) SIZE);
        });
    }
}
