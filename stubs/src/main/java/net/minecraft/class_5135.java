// Stand-in for the game's default attribute registry (class_5135): the starting attributes of each living entity type.
package net.minecraft;

import java.util.IdentityHashMap;
import java.util.Map;

public final class class_5135 {
    private static final Map<class_1299<?>, class_5132> DEFAULTS = new IdentityHashMap<>();

    private class_5135() {
    }

    public static synchronized class_5132 method_26873(class_1299<? extends class_1309> type) {
        return DEFAULTS.computeIfAbsent(type, t -> (t == class_1299.field_6097 ? class_1657.method_26956()
                : t == class_1299.field_6051 || t == class_1299.field_6137 || t == class_1299.field_6091 ? class_1588.method_26918()
                : class_1308.method_26828()).method_26866());
    }
}
