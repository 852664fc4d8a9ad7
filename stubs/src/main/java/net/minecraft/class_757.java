// Stand-in for the game's renderer of the world view (class_757): holds the camera and the held item renderer, which
// it updates each tick.
package net.minecraft;

public class class_757 {
    private final class_4184 field_18765 = new class_4184();
    private final class_759 field_4012;

    public class_757(class_310 client) {
        this.field_4012 = new class_759(client);
    }

    public void method_3182() {
        field_4012.method_3220();
    }

    public class_759 method_22974() {
        return field_4012;
    }

    public class_4184 method_19418() {
        return field_18765;
    }
}
