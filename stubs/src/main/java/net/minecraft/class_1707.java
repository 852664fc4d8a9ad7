// Stand-in for the game's generic container screen handler (class_1707): a container's rows of nine slots over the
// player's inventory.
package net.minecraft;

import org.jetbrains.annotations.Nullable;

public class class_1707 extends class_1703 {
    private final class_1263 field_7806;
    private final int field_18669;

    public class_1707(@Nullable class_3917<?> type, int syncId, class_1661 playerInventory, class_1263 inventory, int rows) {
        super(type, syncId);
        this.field_7806 = inventory;
        this.field_18669 = rows;
        for (int row = 0; row < rows; row++) {
            for (int column = 0; column < 9; column++) {
                method_7621(new class_1735(inventory, column + row * 9, 8 + column * 18, 18 + row * 18));
            }
        }
        int offset = (rows - 4) * 18;
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                method_7621(new class_1735(playerInventory, column + row * 9 + 9, 8 + column * 18, 103 + row * 18 + offset));
            }
        }
        for (int column = 0; column < 9; column++) {
            method_7621(new class_1735(playerInventory, column, 8 + column * 18, 161 + offset));
        }
    }

    public class_1263 method_7629() {
        return field_7806;
    }

    public int method_17388() {
        return field_18669;
    }

    // Closing also tells the container (a chest boat hears of it).
    @Override
    public void method_7595(class_1657 player) {
        super.method_7595(player);
        field_7806.method_5432(player);
    }
}
