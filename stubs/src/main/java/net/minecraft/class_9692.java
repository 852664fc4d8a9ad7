// Stand-in for the game's armor slot (class_9692, Yarn ArmorSlot): takes only what the entity would wear in that slot.
package net.minecraft;

import com.mojang.datafixers.util.Pair;
import org.jetbrains.annotations.Nullable;

/**
 * Any item may be taken out of this slot here, unlike the game, where armour with the binding
 * curse stays on a player not in creative mode.
 */
class class_9692 extends class_1735 {
    private final class_1309 field_51622;
    private final class_1304 field_51623;
    @Nullable
    private final class_2960 field_51624;

    public class_9692(class_1263 inventory, class_1309 entity, class_1304 equipmentSlot, int index, int x, int y, @Nullable class_2960 backgroundSprite) {
        super(inventory, index, x, y);
        this.field_51622 = entity;
        this.field_51623 = equipmentSlot;
        this.field_51624 = backgroundSprite;
    }

    @Override
    public int method_7675() {
        return 1;
    }

    @Override
    public boolean method_7680(class_1799 stack) {
        return field_51623 == field_51622.method_32326(stack);
    }

    @Override
    public @Nullable Pair<class_2960, class_2960> method_7679() {
        return field_51624 != null ? Pair.of(class_1723.field_21668, field_51624) : super.method_7679();
    }
}
