/*
 * Holds fixed limits shared by the chemistry code: three schema version numbers, a per-species
 * atom cap and the slot range 1 to 118, plus checks for whether a slot id is in range or in the
 * small core set.
 */
package com.selvora.immersivescience.common.chemistry;

import java.util.stream.IntStream;

public final class ChemistryConstants {
    public static final int CURRENT_SCHEMA_VERSION = 5;
    public static final int STARTER_REAGENT_ANCHOR_SCHEMA_VERSION = 3;
    public static final int CURATED_SOURCE_PROFILE_SCHEMA_VERSION = 5;
    public static final int MAX_SPECIES_ATOMS = 128;
    public static final int[] ACTIVE_SLOTS =
            IntStream.rangeClosed(1, 118).toArray();
    public static final int[] CORE_ORGANIC_SLOTS = {1, 6, 7, 8, 11, 17};

    /**
     * Matches the bounds of ACTIVE_SLOTS, so zero, negative ids and ids above 118 are rejected.
     */
    public static boolean isValidSlot(int slotId) {
        return slotId >= 1 && slotId <= 118;
    }

    /**
     * Linear scan of the six-entry array; any id not listed returns false, whether or not it is in
     * range.
     */
    public static boolean isCoreOrganicSlot(int slotId) {
        for (int core : CORE_ORGANIC_SLOTS) {
            if (core == slotId) {
                return true;
            }
        }
        return false;
    }

    private ChemistryConstants() {
    }
}
