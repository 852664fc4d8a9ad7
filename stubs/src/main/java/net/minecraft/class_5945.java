// Stand-in for the game's particle helper (class_5945): particles draw nothing here.
package net.minecraft;

public class class_5945 {
    private class_5945() {
    }

    public static void method_34682(class_1937 world, class_2338 pos, class_2394 effect, class_6019 count) {
    }
}
