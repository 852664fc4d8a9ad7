/*
 * Maps laboratory actions to sound events from ModSounds, so apparatus code picks sounds by action
 * rather than by block. Scale vessel place and lift use the lab polymer group for weigh boats and
 * the glassware group for every other stack.
 */
package com.selvora.immersivescience.common.util;

import com.selvora.immersivescience.core.ModItems;
import com.selvora.immersivescience.core.ModSounds;

import net.minecraft.class_1799;
import net.minecraft.class_3414;

/**
 * Shared sound choices for the laboratory apparatus.
 */
public final class LaboratorySoundFamilies {
    private LaboratorySoundFamilies() {}

    public static final class_3414 INSTRUMENT_BUTTON_PRESS = ModSounds.BLOCK_HOTPLATE_TOGGLE;
    public static final class_3414 LIQUID_POUR = ModSounds.BLOCK_TEST_TUBE_RACK_FILL;
    /**
     * Place and lift take two different sounds from the same GLASSWARE group.
     */
    public static final class_3414 LARGE_GLASSWARE_PLACE = ModSounds.GLASSWARE.method_10598();
    public static final class_3414 LARGE_GLASSWARE_LIFT = ModSounds.GLASSWARE.method_10596();
    public static final class_3414 SLIM_GLASSWARE_ATTACH = ModSounds.BLOCK_TEST_TUBE_RACK_INSERT;
    public static final class_3414 SLIM_GLASSWARE_DETACH = ModSounds.BLOCK_TEST_TUBE_LIFT;
    public static final class_3414 SCOOPULA_POWDER_TINK = ModSounds.ITEM_CRYSTAL_MOVE;

    /** Weigh boats use lab polymer sounds; all other scale vessels use larger glassware. */
    public static class_3414 scaleVesselPlace(class_1799 stack) {
        return stack.method_31574(ModItems.WEIGH_BOAT) ? ModSounds.LAB_POLYMER.method_10598() : LARGE_GLASSWARE_PLACE;
    }

    public static class_3414 scaleVesselLift(class_1799 stack) {
        // Mirrors scaleVesselPlace, taking the lift counterpart from the same group.
        return stack.method_31574(ModItems.WEIGH_BOAT) ? ModSounds.LAB_POLYMER.method_10596() : LARGE_GLASSWARE_LIFT;
    }
}
