// Stand-in for the game's language (class_2477): translations by key, and turning text into ordered
// text.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_2477 {
    private static class_2477 field_11486 = new class_2477(new HashMap<>());
    private final Map<String, String> translations;

    public class_2477(Map<String, String> translations) {
        this.translations = translations;
    }

    public static class_2477 method_10517() {
        return field_11486;
    }

    // The game sets the language its resources were loaded in; here the host does.
    public static void method_29427(class_2477 language) {
        field_11486 = language;
    }

    public String method_48307(String key, String fallback) {
        return translations.getOrDefault(key, fallback);
    }

    public class_5481 method_30934(class_2561 text) {
        return text.method_30937();
    }
}
