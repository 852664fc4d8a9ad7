// Stand-in for the game's chest block entity (class_2595): 27 slots.
package net.minecraft;

public class class_2595 extends class_2621 {
    private class_2371<class_1799> field_11927 = class_2371.method_10213(27, class_1799.field_8037);

    public class_2595(class_2338 pos, class_2680 state) {
        super(class_2591.field_11914, pos, state);
    }

    @Override
    protected class_2371<class_1799> method_11282() {
        return field_11927;
    }

    @Override
    protected class_2561 method_17823() {
        return class_2561.method_43471("container.chest");
    }

    @Override
    public int method_5439() {
        return 27;
    }

    @Override
    public class_1703 createMenu(int syncId, class_1661 playerInventory, class_1657 player) {
        // The menu type is null in this stub; the game opens a chest with its nine-by-three
        // generic menu type.
        return new class_1707(null, syncId, playerInventory, this, 3);
    }
}
