// Stand-in for the game's crafting table screen handler (class_1714); here only its crafting of the result slot.
package net.minecraft;

import java.util.Optional;
import org.jetbrains.annotations.Nullable;

public class class_1714 extends class_1729<class_9694, class_3955> {
    private final class_1715 field_7801 = new class_1715(this, 3, 3);
    private final class_1731 field_7800 = new class_1731();
    private final class_1657 field_7797;

    protected class_1714(class_3917<?> type, int syncId) {
        super(type, syncId);
        this.field_7797 = null;
    }

    // The result slot, the 3x3 grid, then the player's inventory and hotbar.
    public class_1714(int syncId, class_1661 playerInventory) {
        super(null, syncId);
        this.field_7797 = playerInventory.field_7546;
        method_7621(new class_1734(field_7801, field_7800, 0, 124, 35));
        for (int slot = 0; slot < 9; slot++) {
            method_7621(new class_1735(field_7801, slot, 30 + slot % 3 * 18, 17 + slot / 3 * 18));
        }
        for (int slot = 9; slot < 36; slot++) {
            method_7621(new class_1735(playerInventory, slot, 8 + slot % 9 * 18, 84 + (slot / 9 - 1) * 18));
        }
        for (int slot = 0; slot < 9; slot++) {
            method_7621(new class_1735(playerInventory, slot, 8 + slot * 18, 142));
        }
    }

    @Override
    public void method_7609(class_1263 inventory) {
        method_17399(this, field_7797.method_37908(), field_7797, field_7801, field_7800, null);
    }

    // Closing gives the grid's items back to the player.
    @Override
    public void method_7595(class_1657 player) {
        super.method_7595(player);
        for (int slot = 0; slot < 9; slot++) {
            player.method_31548().method_7398(field_7801.method_5441(slot));
        }
    }

    // On the server: puts the grid's crafting result into the result slot, if the player may craft that recipe.
    protected static void method_17399(class_1703 handler, class_1937 world, class_1657 player, class_8566 craftingInventory,
                                       class_1731 resultInventory, @Nullable class_8786<class_3955> recipe) {
        if (world.method_8608()) {
            return;
        }
        class_9694 input = craftingInventory.method_59961();
        class_3222 serverPlayer = (class_3222) player;
        class_1799 result = class_1799.field_8037;
        Optional<class_8786<class_3955>> match = world.method_8503().method_3772().method_8132(class_3956.field_17545, input, world);
        if (match.isPresent() && resultInventory.method_40000(world, serverPlayer, match.get())) {
            result = match.get().comp_1933().method_8116(input, world.method_30349());
        }
        resultInventory.method_5447(0, result);
        handler.method_7623();
    }
}
