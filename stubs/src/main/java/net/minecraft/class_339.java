// Stand-in for the game's clickable widget (class_339): position, size, message, hover and focus, click handling;
// draws nothing itself.
package net.minecraft;

import org.jetbrains.annotations.Nullable;

/**
 * Keeps a widget's bounds, message, hover, focus and tooltip, and turns a left click inside the
 * bounds of an active, visible widget into a call to the click hook.
 */
public abstract class class_339 {
    protected int field_22758;
    protected int field_22759;
    private int field_22760;
    private int field_22761;
    private class_2561 field_22754;
    protected boolean field_22762;
    public boolean field_22763 = true;
    public boolean field_22764 = true;
    private boolean focused;
    @Nullable
    private class_7919 tooltip;

    public class_339(int x, int y, int width, int height, class_2561 message) {
        this.field_22760 = x;
        this.field_22761 = y;
        this.field_22758 = width;
        this.field_22759 = height;
        this.field_22754 = message;
    }

    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        if (!field_22764) return;
        field_22762 = mouseX >= method_46426() && mouseY >= method_46427()
                && mouseX < method_46426() + field_22758 && mouseY < method_46427() + field_22759;
        // Unlike the game's widget, rendering stops here: a tooltip set through method_47400 is
        // stored but never shown.
        method_48579(context, mouseX, mouseY, delta);
    }

    protected abstract void method_48579(class_332 context, int mouseX, int mouseY, float delta);

    protected abstract void method_47399(class_6382 builder);

    public int method_46426() {
        return field_22760;
    }

    public int method_46427() {
        return field_22761;
    }

    public void method_46421(int x) {
        this.field_22760 = x;
    }

    public void method_46419(int y) {
        this.field_22761 = y;
    }

    public void method_48229(int x, int y) {
        method_46421(x);
        method_46419(y);
    }

    public int method_25368() {
        return field_22758;
    }

    public int method_25364() {
        return field_22759;
    }

    public void method_25358(int width) {
        this.field_22758 = width;
    }

    public int method_55442() {
        return method_46426() + field_22758;
    }

    public class_2561 method_25369() {
        return field_22754;
    }

    public void method_47400(@Nullable class_7919 tooltip) {
        this.tooltip = tooltip;
    }

    public boolean method_49606() {
        return field_22762;
    }

    public boolean method_25370() {
        return focused;
    }

    public void method_25365(boolean focused) {
        this.focused = focused;
    }

    public boolean method_25367() {
        return field_22762 || focused;
    }

    public boolean method_25405(double mouseX, double mouseY) {
        return field_22763 && field_22764 && mouseX >= method_46426() && mouseY >= method_46427()
                && mouseX < method_46426() + field_22758 && mouseY < method_46427() + field_22759;
    }

    public boolean method_25402(double mouseX, double mouseY, int button) {
        if (button != 0 || !method_25405(mouseX, mouseY)) return false;
        // The game's widget also plays its click sound before this hook; this stub plays none.
        method_25348(mouseX, mouseY);
        return true;
    }

    public void method_25348(double mouseX, double mouseY) {
    }

    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        return false;
    }

    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        return false;
    }

    public boolean method_25400(char chr, int modifiers) {
        return false;
    }
}
