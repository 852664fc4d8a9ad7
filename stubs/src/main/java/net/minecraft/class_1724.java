// Stand-in for the game's horse screen handler (class_1724): the screen of a horse's own inventory.
package net.minecraft;

public class class_1724 extends class_1703 {
    private final class_1496 field_7837;

    public class_1724(int syncId, class_1661 playerInventory, class_1263 inventory, class_1496 entity, int slotColumnCount) {
        super(null, syncId);
        this.field_7837 = entity;
    }

    // The game also tells the horse inventory it was closed, which does nothing for it.
    @Override
    public void method_7595(class_1657 player) {
        super.method_7595(player);
    }
}
