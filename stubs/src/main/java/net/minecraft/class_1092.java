// Stand-in for the game's baked model manager (class_1092): the atlases, and the missing model that every block
// and item gets (no models are loaded here).
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_1092 {
    private final Map<class_2960, class_1059> field_21545 = new HashMap<>();

    public class_1059 method_24153(class_2960 id) {
        return field_21545.computeIfAbsent(id, class_1059::new);
    }

    public class_1087 method_4744() {
        class_1058 missing = method_24153(class_1059.field_5275).method_4608(class_2960.method_60656("missingno"));
        return new class_1087() {
            public class_1058 method_4711() {
                return missing;
            }

            public class_809 method_4709() {
                return class_809.field_4301;
            }
        };
    }
}
