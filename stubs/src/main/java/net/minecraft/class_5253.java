// Stand-in for the game's colour helpers (class_5253).
package net.minecraft;

public final class class_5253 {
    private class_5253() {
    }

    // A 0..1 channel as 0..255.
    public static int method_59553(float value) {
        return class_3532.method_15375(value * 255.0F);
    }
}
