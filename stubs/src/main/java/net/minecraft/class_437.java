// Stand-in for the game's screen (class_437): keeps its widgets, so a host can render it (the draw context keeps
// the text), click a button, scroll, and type into the focused field; draws nothing itself.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import org.jetbrains.annotations.Nullable;

public class class_437 {
    protected final class_2561 field_22785;
    private final List<class_339> field_22786 = new ArrayList<>();
    @Nullable
    protected class_310 field_22787;
    private boolean field_22788;
    public int field_22789;
    public int field_22790;
    protected class_327 field_22793;
    @Nullable
    private class_339 focused;

    protected class_437(class_2561 title) {
        this.field_22785 = title;
    }

    public class_2561 method_25440() {
        return this.field_22785;
    }

    public final void method_25423(class_310 client, int width, int height) {
        this.field_22787 = client;
        this.field_22793 = client.field_1772;
        this.field_22789 = width;
        this.field_22790 = height;
        if (!field_22788) method_25426();
        this.field_22788 = true;
    }

    protected void method_25426() {
    }

    protected void method_41843() {
        method_37067();
        method_25426();
    }

    public void method_25393() {
    }

    public void method_25432() {
    }

    public void method_25419() {
        field_22787.method_1507(null);
    }

    public boolean method_25421() {
        return true;
    }

    public boolean method_25422() {
        return true;
    }

    protected <T extends class_339> T method_37063(T widget) {
        field_22786.add(widget);
        return widget;
    }

    protected void method_37067() {
        field_22786.clear();
        focused = null;
    }

    public List<class_339> method_25396() {
        return field_22786;
    }

    @Nullable
    public class_339 method_25399() {
        return focused;
    }

    public void method_25395(@Nullable class_339 widget) {
        if (focused != null) focused.method_25365(false);
        focused = widget;
        if (widget != null) widget.method_25365(true);
    }

    protected void method_48265(class_339 widget) {
        method_25395(widget);
    }

    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        method_25420(context, mouseX, mouseY, delta);
        for (class_339 widget : List.copyOf(field_22786)) widget.method_25394(context, mouseX, mouseY, delta);
    }

    /**
     * Draws nothing in this stub, unlike the game's screen, which draws a background behind the
     * widgets.
     */
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
    }

    public boolean method_25402(double mouseX, double mouseY, int button) {
        for (class_339 widget : List.copyOf(field_22786)) {
            if (widget.method_25402(mouseX, mouseY, button)) {
                method_25395(widget);
                return true;
            }
        }
        return false;
    }

    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        for (class_339 widget : List.copyOf(field_22786)) {
            if (widget.method_25405(mouseX, mouseY)
                    && widget.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount)) return true;
        }
        return false;
    }

    /**
     * Only Escape and the focused widget take keys here; the game's screen also moves focus with
     * Tab and the arrow keys.
     */
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (keyCode == 256 && method_25422()) {
            method_25419();
            return true;
        }
        return focused != null && focused.method_25404(keyCode, scanCode, modifiers);
    }

    public boolean method_25400(char chr, int modifiers) {
        return focused != null && focused.method_25400(chr, modifiers);
    }

    /**
     * Asks about a window handle of 0 in this stub, where the game asks about its own window's
     * handle.
     */
    public static boolean method_25442() {
        return class_3675.method_15987(0L, 340) || class_3675.method_15987(0L, 344);
    }

    public static boolean method_25443() {
        return class_3675.method_15987(0L, 342) || class_3675.method_15987(0L, 346);
    }
}
