// Stand-in for the game's fluids (class_3612): water.
package net.minecraft;

public class class_3612 {
    public static final class_3611 field_15910 = new class_3611();
}
