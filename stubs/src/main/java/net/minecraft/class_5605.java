// Stand-in for the game's cuboid dilation (class_5605): how far a box grows on each axis.
package net.minecraft;

public class class_5605 {
    public static final class_5605 field_27715 = new class_5605(0.0F);
    final float field_27716;
    final float field_27717;
    final float field_27718;

    public class_5605(float x, float y, float z) {
        this.field_27716 = x;
        this.field_27717 = y;
        this.field_27718 = z;
    }

    public class_5605(float radius) {
        this(radius, radius, radius);
    }

    public class_5605 method_32094(float radius) {
        return new class_5605(field_27716 + radius, field_27717 + radius, field_27718 + radius);
    }
}
