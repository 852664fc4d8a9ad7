// Stand-in for the game's model display transforms (class_809): one transform per display mode.
package net.minecraft;

import java.util.EnumMap;
import java.util.Map;

public class class_809 {
    public static final class_809 field_4301 = new class_809(new EnumMap<>(class_811.class));
    private final Map<class_811, class_804> transforms;

    public class_809(Map<class_811, class_804> transforms) {
        this.transforms = transforms;
    }

    public class_804 method_3503(class_811 mode) {
        return transforms.getOrDefault(mode, class_804.field_4284);
    }
}
