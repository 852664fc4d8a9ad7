// Stand-in for the game's crafting result slot (class_1734): nothing goes in; taking the result uses up one item of each grid slot.
package net.minecraft;

public class class_1734 extends class_1735 {
    private final class_8566 field_7870;

    public class_1734(class_8566 input, class_1263 inventory, int index, int x, int y) {
        super(inventory, index, x, y);
        this.field_7870 = input;
    }

    @Override
    public boolean method_7680(class_1799 stack) {
        return false;
    }

    @Override
    public void method_7667(class_1657 player, class_1799 stack) {
        super.method_7667(player, stack);
        for (int slot = 0; slot < field_7870.method_5439(); slot++) {
            field_7870.method_5434(slot, 1);
        }
    }
}
