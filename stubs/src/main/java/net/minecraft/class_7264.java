// Stand-in for the game's chest boat (class_7264); the game's boat classes between it and class_1297 are left out.
// A player using it opens its chest's screen (riding it is not stood in).
package net.minecraft;

public class class_7264 extends class_1297 implements class_7265 {
    private class_2371<class_1799> field_38686 = class_2371.method_10213(27, class_1799.field_8037);

    public class_7264(class_1299<? extends class_7264> type, class_1937 world) {
        super(type, world);
    }

    @Override
    public int method_5439() {
        return 27;
    }

    @Override
    public class_2371<class_1799> method_42276() {
        return field_38686;
    }

    @Override
    public class_1269 method_5688(class_1657 player, class_1268 hand) {
        return method_42283(player);
    }

    @Override
    public class_1703 createMenu(int syncId, class_1661 playerInventory, class_1657 player) {
        return new class_1707(null, syncId, playerInventory, this, 3);
    }

    // The game only emits a container-close game event here, which nothing in the stand-in hears.
    @Override
    public void method_5432(class_1657 player) {
    }
}
