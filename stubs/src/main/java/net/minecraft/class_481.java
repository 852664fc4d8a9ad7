// Stand-in for the game's creative inventory screen (class_481): here only its inventory tab, over the player's
// hotbar slots, with the player's figure.
package net.minecraft;

public class class_481 extends class_485<class_481.class_483> {
    public class_481(class_746 player) {
        super(new class_483(player), player.method_31548(), class_2561.method_43473());
    }

    /**
     * Fixed at true here; the game's screen gives true only while its inventory tab is selected.
     */
    public boolean method_47424() {
        return true;
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25394(context, mouseX, mouseY, delta);
        method_2380(context, mouseX, mouseY);
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        return super.method_25402(mouseX, mouseY, button);
    }

    @Override
    protected void method_2389(class_332 context, float delta, int mouseX, int mouseY) {
        if (method_47424() && field_22787.field_1724 != null) {
            class_490.method_2486(context, field_2776 + 73, field_2800 + 6, field_2776 + 105, field_2800 + 49, 20, 0.0625F,
                    mouseX, mouseY, field_22787.field_1724);
        }
    }

    public static class class_483 extends class_1703 {
        public class_483(class_1657 player) {
            super(null, 0);
            class_1661 inventory = player.method_31548();
            // Only hotbar slots here; the game's handler also has item-list slots.
            for (int i = 0; i < 9; i++) method_7621(new class_484(new class_1735(inventory, i, 9 + i * 18, 112), i, 9 + i * 18, 112));
        }

    }

    // A creative slot: shows and takes from the slot it wraps.
    public static class class_484 extends class_1735 {
        final class_1735 field_2898;

        public class_484(class_1735 slot, int index, int x, int y) {
            super(slot.field_7871, index, x, y);
            this.field_2898 = slot;
        }
    }
}
