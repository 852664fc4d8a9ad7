// Stand-in for the game's horse screen handler (class_1724): the screen of a mount's own inventory (saddle, armour and,
// on a donkey with a chest, the chest's slots) over the player's inventory.
package net.minecraft;

public class class_1724 extends class_1703 {
    private final class_1263 field_7836;
    private final class_1496 field_7837;

    public class_1724(int syncId, class_1661 playerInventory, class_1263 inventory, class_1496 entity, int slotColumnCount) {
        super(null, syncId);
        this.field_7836 = inventory;
        this.field_7837 = entity;
        method_7621(new class_1735(inventory, 0, 8, 18));
        method_7621(new class_1735(inventory, 1, 8, 36));
        for (int slot = 2; slot < inventory.method_5439(); slot++) {
            method_7621(new class_1735(inventory, slot, 80 + (slot - 2) % slotColumnCount * 18, 18 + (slot - 2) / slotColumnCount * 18));
        }
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                method_7621(new class_1735(playerInventory, column + row * 9 + 9, 8 + column * 18, 84 + row * 18));
            }
        }
        for (int column = 0; column < 9; column++) {
            method_7621(new class_1735(playerInventory, column, 8 + column * 18, 142));
        }
    }

    // The game also tells the horse inventory it was closed, which does nothing for it.
    @Override
    public void method_7595(class_1657 player) {
        super.method_7595(player);
        field_7836.method_5432(player);
    }
}
