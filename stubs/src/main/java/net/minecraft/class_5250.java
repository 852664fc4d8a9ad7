// Stand-in for the game's mutable text (class_5250): a text whose style and siblings can be changed.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;

public class class_5250 implements class_2561 {
    private final class_7417 content;
    private final List<class_2561> siblings = new ArrayList<>();
    private class_2583 style = class_2583.field_24360;

    private class_5250(class_7417 content) {
        this.content = content;
    }

    public static class_5250 method_43477(class_7417 content) {
        return new class_5250(content);
    }

    @Override
    public class_7417 method_10851() {
        return content;
    }

    @Override
    public class_2583 method_10866() {
        return style;
    }

    @Override
    public List<class_2561> method_10855() {
        return siblings;
    }

    public class_5250 method_10862(class_2583 style) {
        this.style = style;
        return this;
    }

    public class_5250 method_10852(class_2561 text) {
        siblings.add(text);
        return this;
    }

    public class_5250 method_27693(String text) {
        return method_10852(class_2561.method_43470(text));
    }

    public class_5250 method_27694(UnaryOperator<class_2583> styleUpdater) {
        return method_10862(styleUpdater.apply(style));
    }

    public class_5250 method_27692(class_124 formatting) {
        return method_10862(style.method_27706(formatting));
    }

    public class_5250 method_27695(class_124... formattings) {
        for (class_124 formatting : formattings) {
            method_27692(formatting);
        }
        return this;
    }

    public class_5250 method_54663(int rgb) {
        return method_10862(style.method_36139(rgb));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_5250 other && content.equals(other.content) && style.equals(other.style)
                && siblings.equals(other.siblings);
    }

    @Override
    public int hashCode() {
        return 31 * (31 * content.hashCode() + style.hashCode()) + siblings.hashCode();
    }

    @Override
    public String toString() {
        // The style and the siblings each get their own bracket here; the game puts both in one
        // bracket, separated by a comma.
        return content + (style.equals(class_2583.field_24360) ? "" : "[style=" + style + "]")
                + (siblings.isEmpty() ? "" : "[siblings=" + siblings + "]");
    }
}
