// Stand-in for the game's chat text (class_2561): a content, a style and sibling texts.
package net.minecraft;

import com.mojang.brigadier.Message;

import java.util.Arrays;
import java.util.List;

public interface class_2561 extends Message {
    static class_5250 method_43470(String string) {
        return class_5250.method_43477(new class_8828.class_2585(string));
    }

    static class_5250 method_43471(String key) {
        return method_43469(key);
    }

    static class_5250 method_43469(String key, Object... args) {
        return class_5250.method_43477(new class_2588(key, null, args));
    }

    static class_5250 method_48321(String key, String fallback) {
        return class_5250.method_43477(new class_2588(key, fallback, new Object[0]));
    }

    // Arguments other than texts, numbers and booleans become their strings.
    static class_5250 method_54159(String key, Object... args) {
        // A null argument stays null here, where the game turns it into the string "null".
        Object[] kept = Arrays.stream(args)
                .map(arg -> arg instanceof class_2561 || arg instanceof Number || arg instanceof Boolean || arg == null ? arg : arg.toString())
                .toArray();
        return method_43469(key, kept);
    }

    static class_5250 method_43473() {
        return method_43470("");
    }

    class_7417 method_10851();

    class_2583 method_10866();

    List<class_2561> method_10855();

    // The content's string followed by the siblings' strings.
    @Override
    default String getString() {
        StringBuilder builder = new StringBuilder(method_10851().plainString());
        method_10855().forEach(sibling -> builder.append(sibling.getString()));
        return builder.toString();
    }

    default class_5250 method_27661() {
        // Siblings are copied in turn here; the game's copy puts the same sibling objects in a new
        // list.
        class_5250 copy = class_5250.method_43477(method_10851()).method_10862(method_10866());
        method_10855().forEach(sibling -> copy.method_10852(sibling.method_27661()));
        return copy;
    }

    // Each part's characters with its style, a sibling's style filled from its parent's.
    default class_5481 method_30937() {
        return visitor -> visitStyled(this, class_2583.field_24360, visitor);
    }

    private static boolean visitStyled(class_2561 text, class_2583 parent, class_5224 visitor) {
        class_2583 style = text.method_10866().method_27702(parent);
        String string = text.method_10851().plainString();
        for (int i = 0; i < string.length(); i = string.offsetByCodePoints(i, 1)) {
            if (!visitor.accept(i, style, string.codePointAt(i))) {
                return false;
            }
        }
        for (class_2561 sibling : text.method_10855()) {
            if (!visitStyled(sibling, style, visitor)) {
                return false;
            }
        }
        return true;
    }
}
