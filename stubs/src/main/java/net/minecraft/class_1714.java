// Stand-in for the game's crafting table screen handler (class_1714); here only its crafting of the result slot.
package net.minecraft;

import java.util.Optional;
import org.jetbrains.annotations.Nullable;

public class class_1714 extends class_1729<class_9694, class_3955> {
    protected class_1714(class_3917<?> type, int syncId) {
        super(type, syncId);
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
