/*
 * Holds one glove stack per player, saved through DATA_HELPER under gloves and synced when set.
 * Both setters keep a method_46651(1) copy of a stack that passes the ModItems.NITRILE_GLOVES test
 * and store field_8037 otherwise. isWearing applies that same test to the stored stack.
 */
package com.selvora.immersivescience.common.cca;

import com.welnoza.zine.common.util.codec.DataHelper;
import com.selvora.immersivescience.core.ModComponents;
import com.selvora.immersivescience.core.ModItems;

import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_2487;
import net.minecraft.class_7225;

import org.ladysnake.cca.api.v3.component.sync.AutoSyncedComponent;

public final class GloveEquipmentComponent implements AutoSyncedComponent {
    /**
     * On read the stack goes through setGlovesUnchecked, so saved data is filtered the same way
     * but no sync is sent.
     */
    private static final DataHelper<GloveEquipmentComponent> DATA_HELPER = DataHelper.builder()
            .field(class_1799.field_49266, class_1799.field_49268, "gloves")
            .apply(class_1799.field_8037, GloveEquipmentComponent::getGloves, GloveEquipmentComponent::setGlovesUnchecked)
            .build();

    private final class_1657 player;
    private class_1799 gloves = class_1799.field_8037;

    public GloveEquipmentComponent(class_1657 player) { this.player = player; }

    public static GloveEquipmentComponent get(class_1657 player) { return ModComponents.GLOVE_EQUIPMENT.get(player); }

    public class_1799 getGloves() { return gloves; }

    public boolean isWearing() { return gloves.method_31574(ModItems.NITRILE_GLOVES); }

    public void setGloves(class_1799 stack) {
        // Only a single pair of nitrile gloves is stored; anything else clears the slot.
        setGlovesUnchecked(stack.method_31574(ModItems.NITRILE_GLOVES)
                ? stack.method_46651(1) : class_1799.field_8037);
        // Syncs after every call, even when the stored stack did not change.
        ModComponents.GLOVE_EQUIPMENT.sync(player);
    }

    private void setGlovesUnchecked(class_1799 stack) {
        gloves = stack.method_31574(ModItems.NITRILE_GLOVES) ? stack.method_46651(1) : class_1799.field_8037;
    }

    @Override
    public void readFromNbt(class_2487 nbt, class_7225.class_7874 registryLookup) {
        DATA_HELPER.read(nbt, registryLookup, this);
    }

    @Override
    public void writeToNbt(class_2487 nbt, class_7225.class_7874 registryLookup) {
        DATA_HELPER.write(nbt, registryLookup, this);
    }
}
