/*
 * Builds an int bitmask of textbook unlocks, one bit per Unlock ordinal, from a predicate that
 * says which advancement paths are complete.
 */
package com.selvora.immersivescience.common.textbook;

import java.util.function.Predicate;

/**
 * Builds the textbook unlock bitmask from completed advancement paths.
 */
public final class ChemistryTextbookUnlocks {
    private ChemistryTextbookUnlocks() {}

    public static int fromCompletedPaths(Predicate<String> completedPath) {
        // START is set before anything else, so even a null predicate leaves that one bit on.
        int mask = 1 << ChemistryTextbookCatalog.Unlock.START.ordinal();
        if (completedPath == null) return mask;
        for (ChemistryTextbookCatalog.Unlock unlock : ChemistryTextbookCatalog.Unlock.values()) {
            String path = unlock.advancementPath();
            // Unlocks with a null path are never added here; every ordinal must stay below 32,
            // since an int shift uses its count mod 32.
            if (path != null && completedPath.test(path)) mask |= 1 << unlock.ordinal();
        }
        return mask;
    }
}
