// Stand-in for the game's minecart with storage (class_1693); the game's minecart classes between it and class_1297 are left out.
// A player using it opens its inventory's screen.
package net.minecraft;

public abstract class class_1693 extends class_1297 implements class_7265 {
    private class_2371<class_1799> field_7977 = class_2371.method_10213(36, class_1799.field_8037);

    protected class_1693(class_1299<?> type, class_1937 world) {
        super(type, world);
    }

    @Override
    public class_2371<class_1799> method_42276() {
        return field_7977;
    }

    @Override
    public class_1269 method_5688(class_1657 player, class_1268 hand) {
        return method_42283(player);
    }
}
