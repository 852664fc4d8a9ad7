// Stand-in for the game's selected slot update packet (class_2868).
package net.minecraft;

public class class_2868 {
    private final int field_13079;

    public class_2868(int selectedSlot) {
        this.field_13079 = selectedSlot;
    }

    public int method_12442() {
        return this.field_13079;
    }
}
