// Stand-in for the game's chest-carrying mount base class (class_1492): a chest used on it is put on, adding 15 slots.
package net.minecraft;

public abstract class class_1492 extends class_1496 {
    private boolean hasChest;

    protected class_1492(class_1299<? extends class_1492> type, class_1937 world) {
        super(type, world);
    }

    public boolean method_6703() {
        return hasChest;
    }

    @Override
    protected int method_6750() {
        return hasChest ? 17 : 2;
    }

    @Override
    public class_1269 method_5688(class_1657 player, class_1268 hand) {
        class_1799 stack = player.method_5998(hand);
        if (hasChest || player.method_21823() || !stack.method_31574(class_2246.field_10034.method_8389())) {
            return super.method_5688(player, hand);
        }
        hasChest = true;
        method_6721();
        stack.method_57008(1, player);
        return class_1269.method_29236(method_37908().field_9236);
    }
}
