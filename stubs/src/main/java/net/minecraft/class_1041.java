// Stand-in for the game's window (class_1041): an 854 x 480 framebuffer at GUI scale 2.
package net.minecraft;

public class class_1041 {
    private final int field_5182 = 854;
    private final int field_5181 = 480;
    private final double field_5179 = 2;

    public int method_4486() {
        return (int) Math.ceil(field_5182 / field_5179);
    }

    public int method_4502() {
        return (int) Math.ceil(field_5181 / field_5179);
    }

    public double method_4495() {
        return field_5179;
    }
}
