// Stand-in for the game's text renderer (class_327): measures and wraps text with a fixed width of 6 px per
// character and a line height of 9 px; it draws nothing.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import org.joml.Matrix4f;

public class class_327 {
    public static final int CHAR_WIDTH = 6;
    public final int field_2000 = 9;

    public int method_1727(String text) {
        return plainLength(text) * CHAR_WIDTH;
    }

    public int method_27525(class_2561 text) {
        return method_1727(text.getString());
    }

    public int method_30880(class_5481 text) {
        return method_1727(plain(text));
    }

    public String method_27523(String text, int width) {
        return trim(text, width);
    }

    public class_2561 method_1714(class_2561 text, int width) {
        return class_2561.method_43470(trim(text.getString(), width));
    }

    public List<class_5481> method_1728(class_2561 text, int width) {
        List<class_5481> lines = new ArrayList<>();
        for (String line : wrap(text.getString(), width)) {
            lines.add(class_2561.method_43470(line).method_30937());
        }
        return lines;
    }

    public int method_27521(String text, float x, float y, int color, boolean shadow, Matrix4f matrix,
            class_4597 vertexConsumers, class_6415 layerType, int backgroundColor, int light) {
        return (int) x + method_1727(text) + (shadow ? 1 : 0);
    }

    // The characters an ordered text visits, as one string.
    public static String plain(class_5481 text) {
        StringBuilder out = new StringBuilder();
        text.accept((index, style, codePoint) -> {
            out.appendCodePoint(codePoint);
            return true;
        });
        return out.toString();
    }

    // Counts the characters that take room: a section sign and the formatting code after it take none.
    private static int plainLength(String text) {
        int length = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\u00a7' && i + 1 < text.length()) {
                i++;
            } else if (!Character.isLowSurrogate(c)) {
                length++;
            }
        }
        return length;
    }

    private String trim(String text, int width) {
        int end = 0;
        while (end < text.length() && method_1727(text.substring(0, end + 1)) <= width) end++;
        return text.substring(0, end);
    }

    // Greedy word wrap: breaks at spaces where it can, inside a word where a word alone is too wide.
    private List<String> wrap(String text, int width) {
        List<String> lines = new ArrayList<>();
        for (String paragraph : text.split("\n", -1)) {
            String rest = paragraph;
            while (method_1727(rest) > width) {
                String head = trim(rest, width);
                int space = rest.charAt(head.length()) == ' ' ? head.length() : head.lastIndexOf(' ');
                int cut = space > 0 ? space : Math.max(1, head.length());
                lines.add(rest.substring(0, cut));
                rest = rest.substring(space > 0 ? cut + 1 : cut);
            }
            lines.add(rest);
        }
        return lines;
    }

    public enum class_6415 {
        field_33993,
        field_33994,
        field_33995
    }
}
