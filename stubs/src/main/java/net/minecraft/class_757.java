// Stand-in for the game's renderer of the world view (class_757): holds the camera.
package net.minecraft;

public class class_757 {
    private final class_4184 field_18765 = new class_4184();

    public class_4184 method_19418() {
        return field_18765;
    }
}
