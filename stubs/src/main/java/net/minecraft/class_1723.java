// Stand-in for the game's player inventory screen handler (class_1723): slot 0 crafting result, 1-4 the crafting
// grid, 5-8 armour (head to feet), 9-35 main inventory, 36-44 hotbar, 45 offhand. Crafting in the grid is not
// modelled: the grid only holds items.
package net.minecraft;

import com.mojang.datafixers.util.Pair;

public class class_1723 extends class_1729<class_9694, class_3955> {
    public static final class_2960 field_21668 = class_2960.method_60656("textures/atlas/blocks.png");
    private static final class_1304[] field_7829 = {class_1304.field_6169, class_1304.field_6174, class_1304.field_6172, class_1304.field_6166};
    // The outlines an empty armour slot shows, head to feet, and the empty offhand slot's.
    private static final String[] EMPTY_SLOTS = {"helmet", "chestplate", "leggings", "boots"};

    public class_1723(class_1661 inventory, boolean onServer, class_1657 owner) {
        super(null, 0);
        method_7621(new class_1735(new class_1731(), 0, 154, 28));
        class_1277 craftingGrid = new class_1277(4);
        for (int i = 0; i < 2; i++) {
            for (int j = 0; j < 2; j++) {
                method_7621(new class_1735(craftingGrid, j + i * 2, 98 + j * 18, 18 + i * 18));
            }
        }
        for (int i = 0; i < 4; i++) {
            method_7621(new class_9692(inventory, owner, field_7829[i], 39 - i, 8, 8 + i * 18, class_2960.method_60656("item/empty_armor_slot_" + EMPTY_SLOTS[i])));
        }
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 9; j++) {
                method_7621(new class_1735(inventory, j + (i + 1) * 9, 8 + j * 18, 84 + i * 18));
            }
        }
        for (int i = 0; i < 9; i++) {
            method_7621(new class_1735(inventory, i, 8 + i * 18, 142));
        }
        method_7621(new class_1735(inventory, 40, 77, 62) {
            @Override
            public Pair<class_2960, class_2960> method_7679() {
                return Pair.of(field_21668, class_2960.method_60656("item/empty_armor_slot_shield"));
            }
        });
    }
}
