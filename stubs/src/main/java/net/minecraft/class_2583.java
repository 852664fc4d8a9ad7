// Stand-in for the game's text style (class_2583): colour, modifiers and events; unset parts come from the parent.
package net.minecraft;

import java.util.Objects;

import org.jetbrains.annotations.Nullable;

/**
 * This style has no insertion text, which the game's style carries, merges from its parent and
 * compares in equals.
 */
public final class class_2583 {
    public static final class_2583 field_24360 = new class_2583(null, null, null, null, null, null, null, null, null);

    @Nullable private final Integer color;
    @Nullable private final Boolean bold;
    @Nullable private final Boolean italic;
    @Nullable private final Boolean underlined;
    @Nullable private final Boolean strikethrough;
    @Nullable private final Boolean obfuscated;
    @Nullable private final class_2558 clickEvent;
    @Nullable private final class_2568 hoverEvent;
    @Nullable private final class_2960 font;

    private class_2583(@Nullable Integer color, @Nullable Boolean bold, @Nullable Boolean italic, @Nullable Boolean underlined,
                       @Nullable Boolean strikethrough, @Nullable Boolean obfuscated, @Nullable class_2558 clickEvent, @Nullable class_2568 hoverEvent,
                       @Nullable class_2960 font) {
        this.color = color;
        this.bold = bold;
        this.italic = italic;
        this.underlined = underlined;
        this.strikethrough = strikethrough;
        this.obfuscated = obfuscated;
        this.clickEvent = clickEvent;
        this.hoverEvent = hoverEvent;
        this.font = font;
    }

    public class_2583 method_36139(int rgb) {
        return new class_2583(rgb & 0xFFFFFF, bold, italic, underlined, strikethrough, obfuscated, clickEvent, hoverEvent, font);
    }

    public class_2583 method_10977(@Nullable class_124 formatting) {
        Integer rgb = formatting == null ? null : formatting.method_532();
        return new class_2583(rgb, bold, italic, underlined, strikethrough, obfuscated, clickEvent, hoverEvent, font);
    }

    public class_2583 method_10982(@Nullable Boolean bold) {
        return new class_2583(color, bold, italic, underlined, strikethrough, obfuscated, clickEvent, hoverEvent, font);
    }

    public class_2583 method_10978(@Nullable Boolean italic) {
        return new class_2583(color, bold, italic, underlined, strikethrough, obfuscated, clickEvent, hoverEvent, font);
    }

    public class_2583 method_30938(@Nullable Boolean underlined) {
        return new class_2583(color, bold, italic, underlined, strikethrough, obfuscated, clickEvent, hoverEvent, font);
    }

    public class_2583 method_10958(@Nullable class_2558 clickEvent) {
        return new class_2583(color, bold, italic, underlined, strikethrough, obfuscated, clickEvent, hoverEvent, font);
    }

    public class_2583 method_10949(@Nullable class_2568 hoverEvent) {
        return new class_2583(color, bold, italic, underlined, strikethrough, obfuscated, clickEvent, hoverEvent, font);
    }

    public class_2583 method_27704(@Nullable class_2960 font) {
        return new class_2583(color, bold, italic, underlined, strikethrough, obfuscated, clickEvent, hoverEvent, font);
    }

    // A colour replaces the colour; a modifier turns itself on; reset clears everything.
    public class_2583 method_27706(class_124 formatting) {
        return switch (formatting) {
            case field_1051 -> new class_2583(color, bold, italic, underlined, strikethrough, true, clickEvent, hoverEvent, font);
            case field_1067 -> method_10982(true);
            case field_1055 -> new class_2583(color, bold, italic, underlined, true, obfuscated, clickEvent, hoverEvent, font);
            case field_1073 -> method_30938(true);
            case field_1056 -> method_10978(true);
            case field_1070 -> field_24360;
            default -> method_10977(formatting);
        };
    }

    public class_2583 method_27702(class_2583 parent) {
        return new class_2583(color != null ? color : parent.color, bold != null ? bold : parent.bold,
                italic != null ? italic : parent.italic, underlined != null ? underlined : parent.underlined,
                strikethrough != null ? strikethrough : parent.strikethrough, obfuscated != null ? obfuscated : parent.obfuscated,
                clickEvent != null ? clickEvent : parent.clickEvent, hoverEvent != null ? hoverEvent : parent.hoverEvent,
                font != null ? font : parent.font);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_2583 other && Objects.equals(color, other.color) && Objects.equals(bold, other.bold)
                && Objects.equals(italic, other.italic) && Objects.equals(underlined, other.underlined)
                && Objects.equals(strikethrough, other.strikethrough) && Objects.equals(obfuscated, other.obfuscated)
                && Objects.equals(clickEvent, other.clickEvent) && Objects.equals(hoverEvent, other.hoverEvent)
                && Objects.equals(font, other.font);
    }

    @Override
    public int hashCode() {
        return Objects.hash(color, bold, italic, underlined, strikethrough, obfuscated, clickEvent, hoverEvent, font);
    }

    @Override
    public String toString() {
        // The events and the font are left out of this text, unlike the game's style.
        return "Style{color=" + (color == null ? null : String.format("#%06X", color)) + ", bold=" + bold + ", italic=" + italic
                + ", underlined=" + underlined + ", strikethrough=" + strikethrough + ", obfuscated=" + obfuscated + "}";
    }
}
