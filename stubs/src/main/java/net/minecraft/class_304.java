// Stand-in for the game's key binding (class_304): a key code with a press count and a held state that the host
// sets, as the game's key handler does.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public class class_304 {
    private static final Map<String, class_304> field_1657 = new LinkedHashMap<>();
    private final String field_1660;
    private final class_3675.class_306 field_1655;
    private boolean field_1653;
    private int field_1661;

    public class_304(String translationKey, class_3675.class_307 type, int code, String category) {
        this.field_1660 = translationKey;
        this.field_1655 = type.method_1447(code);
        field_1657.put(translationKey, this);
    }

    public class_304(String translationKey, int code, String category) {
        this(translationKey, class_3675.class_307.field_1668, code, category);
    }

    // All bindings made so far, by translation key (the host finds one by its name or key code).
    public static Map<String, class_304> byTranslationKey() {
        return field_1657;
    }

    public boolean method_1417(int keyCode, int scanCode) {
        return field_1655.type() == class_3675.class_307.field_1668 ? keyCode == field_1655.method_1444() : scanCode == field_1655.method_1444();
    }

    public int keyCode() {
        return field_1655.method_1444();
    }

    // A key press: counted for wasPressed and held until released.
    public void press() {
        field_1661++;
        field_1653 = true;
    }

    public void method_23481(boolean pressed) {
        this.field_1653 = pressed;
    }

    public boolean method_1434() {
        return field_1653;
    }

    public boolean method_1436() {
        if (field_1661 == 0) return false;
        field_1661--;
        return true;
    }
}
