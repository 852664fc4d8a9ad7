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

    // True when the criterion was newly obtained. Completing an advancement whose display announces it tells every player.
    public boolean method_12878(class_8779 advancement, String criterionName) {
        class_167 progress = method_12882(advancement);
        boolean obtained = progress.method_743(criterionName);
        if (obtained && progress.method_740()) {
            advancement.comp_1920().display().filter(class_161.Display::announceToChat).ifPresent(display -> {
                class_2561 message = class_2561.method_43469("chat.type.advancement.task", owner.method_5476(),
                        class_2561.method_43470("[").method_10852(display.title()).method_27693("]"));
                owner.field_13995.method_3760().method_14571().forEach(player -> player.method_7353(message, false));
            });
        }
        return obtained;
    }

    public boolean method_12883(class_8779 advancement, String criterionName) {
        return method_12882(advancement).method_729(criterionName);
    }
}
