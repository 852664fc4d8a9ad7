// Stand-in for the game's input util (class_3675): key types and keys; which keys are held is set by the host.
package net.minecraft;

import java.util.HashSet;
import java.util.Set;

public class class_3675 {
    // Key codes (GLFW numbering) the host holds down.
    public static final Set<Integer> heldKeys = new HashSet<>();

    public static boolean method_15987(long window, int code) {
        return heldKeys.contains(code);
    }

    public enum class_307 {
        field_1668,
        field_1671,
        field_1672;

        public class_306 method_1447(int code) {
            return new class_306(this, code);
        }
    }

    public record class_306(class_307 type, int code) {
        public int method_1444() {
            return code;
        }
    }
}
