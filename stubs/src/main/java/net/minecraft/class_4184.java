// Stand-in for the game's camera (class_4184): its position and its rotation from yaw and pitch.
package net.minecraft;

import org.joml.Quaternionf;

public class class_4184 {
    private final Quaternionf field_21518 = new Quaternionf();
    private class_243 field_18712 = class_243.field_1353;

    public class_4184() {
        method_19325(0.0F, 0.0F);
    }

    // Set up for a frame: at the focused entity's eyes, looking where it looks (first person).
    public void method_19321(class_1922 area, class_1297 focusedEntity, boolean thirdPerson, boolean inverseView, float tickDelta) {
        field_18712 = focusedEntity.method_33571();
        method_19325(focusedEntity.method_36454(), focusedEntity.method_36455());
    }

    public void method_19325(float yaw, float pitch) {
        field_21518.rotationYXZ((float) Math.PI - yaw * (float) (Math.PI / 180), -pitch * (float) (Math.PI / 180), 0);
    }

    public class_243 method_19326() {
        return field_18712;
    }

    public Quaternionf method_23767() {
        return field_21518;
    }
}
