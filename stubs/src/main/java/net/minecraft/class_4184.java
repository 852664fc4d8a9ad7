// Stand-in for the game's camera (class_4184): its rotation from yaw and pitch.
package net.minecraft;

import org.joml.Quaternionf;

public class class_4184 {
    private final Quaternionf field_21518 = new Quaternionf();

    public class_4184() {
        method_19325(0.0F, 0.0F);
    }

    public void method_19325(float yaw, float pitch) {
        field_21518.rotationYXZ((float) Math.PI - yaw * (float) (Math.PI / 180), -pitch * (float) (Math.PI / 180), 0);
    }

    public Quaternionf method_23767() {
        return field_21518;
    }
}
