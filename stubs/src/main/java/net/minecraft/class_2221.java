// Stand-in for the game's crafting table block (class_2221): using it opens the crafting screen.
package net.minecraft;

public class class_2221 extends class_2248 {
    public class_2221(class_4970.class_2251 settings) {
        super(settings);
    }

    @Override
    protected class_1269 method_55766(class_2680 state, class_1937 world, class_2338 pos, class_1657 player, class_3965 hit) {
        if (!world.field_9236) {
            // Unlike the game, this passes no block context and counts no crafting-table use stat.
            player.method_17355(new class_3908() {
                @Override
                public class_2561 method_5476() {
                    return class_2561.method_43471("container.crafting");
                }

                @Override
                public class_1703 createMenu(int syncId, class_1661 playerInventory, class_1657 player) {
                    return new class_1714(syncId, playerInventory);
                }
            });
        }
        return class_1269.method_29236(world.field_9236);
    }
}
