// Stand-in for the game's text field (class_342): holds its text with cursor, selection, length limit, filter and
// change listener, takes typed characters and editing keys; by default it draws its visible text or placeholder.
package net.minecraft;

import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Predicate;
import org.jetbrains.annotations.Nullable;

public class class_342 extends class_339 {
    private final class_327 field_2105;
    private String field_2092 = "";
    private int field_2108 = 32;
    private boolean field_2095 = true;
    private boolean field_2094 = true;
    private int field_2103;
    private int field_2102;
    private int field_2101;
    private int field_2100 = 0xE0E0E0;
    private int field_2098 = 0x707070;
    @Nullable
    private String field_2106;
    @Nullable
    private Consumer<String> field_2088;
    private Predicate<String> field_2104 = text -> true;
    private BiFunction<String, Integer, class_5481> field_2099 = (text, firstCharacterIndex) -> class_2561.method_43470(text).method_30937();
    @Nullable
    private class_2561 field_41100;

    public class_342(class_327 textRenderer, int x, int y, int width, int height, class_2561 text) {
        super(x, y, width, height, text);
        this.field_2105 = textRenderer;
    }

    public void method_1863(Consumer<String> changedListener) {
        this.field_2088 = changedListener;
    }

    public void method_1854(BiFunction<String, Integer, class_5481> renderTextProvider) {
        this.field_2099 = renderTextProvider;
    }

    public void method_1890(Predicate<String> textPredicate) {
        this.field_2104 = textPredicate;
    }

    public void method_1852(String text) {
        if (!field_2104.test(text)) return;
        field_2092 = text.length() > field_2108 ? text.substring(0, field_2108) : text;
        setCursor(field_2092.length());
        onChanged();
    }

    public String method_1882() {
        return field_2092;
    }

    public void method_1880(int maxLength) {
        this.field_2108 = maxLength;
        if (field_2092.length() > maxLength) {
            field_2092 = field_2092.substring(0, maxLength);
            onChanged();
        }
    }

    public int method_1881() {
        return field_2102;
    }

    public void method_1858(boolean drawsBackground) {
        this.field_2095 = drawsBackground;
    }

    public boolean method_1851() {
        return field_2095;
    }

    public void method_1868(int color) {
        this.field_2100 = color;
    }

    public void method_1860(int color) {
        this.field_2098 = color;
    }

    public void method_1887(@Nullable String suggestion) {
        this.field_2106 = suggestion;
    }

    public void method_47404(class_2561 placeholder) {
        this.field_41100 = placeholder;
    }

    // Inserts text at the cursor, replacing the selection, within the length limit and the filter.
    public void method_1867(String text) {
        int start = Math.min(field_2102, field_2101);
        int end = Math.max(field_2102, field_2101);
        int room = field_2108 - field_2092.length() + (end - start);
        if (room <= 0) return;
        String inserted = text.length() > room ? text.substring(0, room) : text;
        String result = new StringBuilder(field_2092).replace(start, end, inserted).toString();
        if (!field_2104.test(result)) return;
        field_2092 = result;
        setCursor(start + inserted.length());
        onChanged();
    }

    private void erase(int offset) {
        if (field_2092.isEmpty()) return;
        if (field_2101 != field_2102) {
            method_1867("");
            return;
        }
        int start = Math.max(0, Math.min(field_2102, field_2102 + offset));
        int end = Math.min(field_2092.length(), Math.max(field_2102, field_2102 + offset));
        if (start == end) return;
        String result = new StringBuilder(field_2092).delete(start, end).toString();
        if (!field_2104.test(result)) return;
        field_2092 = result;
        setCursor(start);
        onChanged();
    }

    private void setCursor(int cursor) {
        field_2102 = Math.max(0, Math.min(field_2092.length(), cursor));
        field_2101 = field_2102;
        int inner = innerWidth();
        field_2103 = Math.min(field_2103, field_2092.length());
        if (field_2102 < field_2103) field_2103 = field_2102;
        int visible = field_2105.method_27523(field_2092.substring(field_2103), inner).length();
        if (field_2102 > field_2103 + visible) field_2103 = field_2102 - visible;
    }

    private int innerWidth() {
        return field_2095 ? method_25368() - 8 : method_25368();
    }

    private void onChanged() {
        if (field_2088 != null) field_2088.accept(field_2092);
    }

    private boolean isActive() {
        return field_22764 && method_25370() && field_2094;
    }

    @Override
    public boolean method_25400(char chr, int modifiers) {
        if (!isActive() || chr < ' ' || chr == 127 || chr == '\u00a7') return false;
        method_1867(Character.toString(chr));
        return true;
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (!isActive()) return false;
        // Only backspace, delete, the arrow keys, Home and End are handled here, and every cursor
        // move clears the selection. The game's text field also extends the selection with Shift,
        // steps or erases by word with Control, and handles select-all, copy, cut and paste.
        switch (keyCode) {
            case 259 -> erase(-1);
            case 261 -> erase(1);
            case 262 -> setCursor(field_2102 + 1);
            case 263 -> setCursor(field_2102 - 1);
            case 268 -> setCursor(0);
            case 269 -> setCursor(field_2092.length());
            default -> {
                return false;
            }
        }
        return true;
    }

    /**
     * Draws only the text or the placeholder, unlike the game's text field, which also draws the
     * border and background, the cursor, the selection highlight and the suggestion.
     */
    @Override
    public void method_48579(class_332 context, int mouseX, int mouseY, float delta) {
        int x = method_46426() + (field_2095 ? 4 : 0);
        int y = method_46427() + (field_2095 ? (method_25364() - 8) / 2 : 0);
        int color = field_2094 ? field_2100 : field_2098;
        if (field_2092.isEmpty() && !method_25370() && field_41100 != null) {
            context.method_27535(field_2105, field_41100, x, y, color);
            return;
        }
        String visible = field_2105.method_27523(field_2092.substring(field_2103), innerWidth());
        context.method_35720(field_2105, field_2099.apply(visible, field_2103), x, y, color);
    }

    /**
     * Adds no narration, where the game's text field narrates its text.
     */
    @Override
    protected void method_47399(class_6382 builder) {
    }
}
