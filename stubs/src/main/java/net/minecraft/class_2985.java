// Stand-in for the game's player advancement tracker (class_2985): which criteria of which advancements one player has.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_2985 {
    private final class_3222 owner;
    private final Map<class_8779, class_167> progress = new HashMap<>();

    public class_2985(class_3222 owner) {
        this.owner = owner;
    }

    public class_167 method_12882(class_8779 advancement) {
        return progress.computeIfAbsent(advancement, entry -> new class_167(entry.comp_1920().comp_1915()));
    }

    // True when the criterion was newly obtained.
    public boolean method_12878(class_8779 advancement, String criterionName) {
        return method_12882(advancement).method_743(criterionName);
    }

    public boolean method_12883(class_8779 advancement, String criterionName) {
        return method_12882(advancement).method_729(criterionName);
    }
}
