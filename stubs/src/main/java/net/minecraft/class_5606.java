// Stand-in for the game's model part builder (class_5606): the boxes of one part, with their texture offsets.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_5606 {
    final List<Box> field_27712 = new ArrayList<>();
    private int field_27713;
    private int field_27714;
    private boolean field_27711;

    record Box(int u, int v, float x, float y, float z, float sizeX, float sizeY, float sizeZ, class_5605 dilation,
            boolean mirror) {
        class_630.class_628 build(int textureWidth, int textureHeight) {
            return new class_630.class_628(u, v, x, y, z, sizeX, sizeY, sizeZ, dilation.field_27716, dilation.field_27717,
                    dilation.field_27718, mirror, textureWidth, textureHeight);
        }
    }

    public static class_5606 method_32108() {
        return new class_5606();
    }

    public class_5606 method_32101(int textureX, int textureY) {
        this.field_27713 = textureX;
        this.field_27714 = textureY;
        return this;
    }

    public class_5606 method_32096() {
        this.field_27711 = true;
        return this;
    }

    public class_5606 method_32097(float offsetX, float offsetY, float offsetZ, float sizeX, float sizeY, float sizeZ) {
        return method_32098(offsetX, offsetY, offsetZ, sizeX, sizeY, sizeZ, class_5605.field_27715);
    }

    public class_5606 method_32098(float offsetX, float offsetY, float offsetZ, float sizeX, float sizeY, float sizeZ,
            class_5605 extra) {
        field_27712.add(new Box(field_27713, field_27714, offsetX, offsetY, offsetZ, sizeX, sizeY, sizeZ, extra, field_27711));
        return this;
    }
}
