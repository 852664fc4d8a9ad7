// Stand-in for the game's map color (class_3620).
package net.minecraft;

/**
 * Holds only six of the game's map colors and offers no lookup by id, while the game's map color
 * class keeps its colors in a table indexed by id.
 */
public class class_3620 {
    public static final class_3620 field_16008 = new class_3620(0, 0);
    public static final class_3620 field_16023 = new class_3620(11, 0x707070);
    public static final class_3620 field_15978 = new class_3620(21, 0x4C4C4C);
    public static final class_3620 field_16020 = new class_3620(28, 0x993333);
    public static final class_3620 field_16017 = new class_3620(34, 0x815631);
    public static final class_3620 field_15981 = new class_3620(37, 0x9F5224);

    public final int field_16021;
    public final int field_16011;

    private class_3620(int id, int color) {
        this.field_16021 = id;
        this.field_16011 = color;
    }
}
