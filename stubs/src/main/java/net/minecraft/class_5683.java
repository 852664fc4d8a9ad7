// Stand-in for the game's one-line text tooltip component (class_5683).
package net.minecraft;

/**
 * Keeps the interface's empty drawing, so no text is drawn; the game's component draws its line of
 * text.
 */
public class class_5683 implements class_5684 {
    private final class_5481 field_27960;

    public class_5683(class_5481 text) {
        this.field_27960 = text;
    }

    public class_5481 text() {
        return field_27960;
    }

    @Override
    public int method_32661() {
        return 10;
    }

    @Override
    public int method_32664(class_327 textRenderer) {
        return textRenderer.method_30880(field_27960);
    }
}
