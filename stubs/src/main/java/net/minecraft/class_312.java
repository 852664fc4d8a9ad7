// Stand-in for the game's mouse (class_312): turns cursor movement into look changes and scrolls into the open
// screen; the host moves and scrolls it.
package net.minecraft;

public class class_312 {
    private final class_310 field_1779;
    private double field_1795;
    private double field_1794;
    private double field_1789;
    private double field_1787;

    public class_312(class_310 client) {
        this.field_1779 = client;
    }

    // Cursor movement since the last update, in pixels.
    public void move(double deltaX, double deltaY) {
        field_1789 += deltaX;
        field_1787 += deltaY;
        field_1795 += deltaX;
        field_1794 += deltaY;
    }

    // The cursor put at a point of the window, in pixels; only a free cursor (no screen open) turns the player.
    public void moveTo(double x, double y) {
        if (field_1779.field_1755 == null) {
            field_1789 += x - field_1795;
            field_1787 += y - field_1794;
        }
        field_1795 = x;
        field_1794 = y;
    }

    public double method_1603() {
        return field_1795;
    }

    public double method_1604() {
        return field_1794;
    }

    public void method_55793() {
        method_1606(1.0);
    }

    private void method_1606(double timeDelta) {
        double sensitivity = 0.5 * 0.6 + 0.2;
        double factor = sensitivity * sensitivity * sensitivity * 8.0;
        double dx = field_1789 * factor;
        double dy = field_1787 * factor;
        field_1789 = 0;
        field_1787 = 0;
        class_746 player = field_1779.field_1724;
        if (player != null && field_1779.field_1755 == null) player.method_5872(dx, dy);
    }

    public void method_1598(long window, double horizontal, double vertical) {
        class_437 screen = field_1779.field_1755;
        if (screen != null) {
            double x = field_1795 / field_1779.method_22683().method_4495();
            double y = field_1794 / field_1779.method_22683().method_4495();
            screen.method_25401(x, y, horizontal, vertical);
        }
    }
}
