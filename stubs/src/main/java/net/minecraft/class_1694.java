// Stand-in for the game's minecart with a chest (class_1694): 27 slots.
package net.minecraft;

public class class_1694 extends class_1693 {
    public class_1694(class_1299<? extends class_1694> type, class_1937 world) {
        super(type, world);
    }

    @Override
    public int method_5439() {
        return 27;
    }

    @Override
    public class_1703 createMenu(int syncId, class_1661 playerInventory, class_1657 player) {
        return new class_1707(null, syncId, playerInventory, this, 3);
    }
}
