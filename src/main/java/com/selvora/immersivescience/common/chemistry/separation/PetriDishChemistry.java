/*
 * Volume rules for a 50 mB petri dish. firstDoseCeiling caps a first dose at 25 mB unless the
 * medium holds sugar or analytical contents. clampToCapacity trims an oversized solution through a
 * transfer. fillFraction maps a volume to a 0 to 1 share of capacity, and
 * canInsertChromatographyPaper allows paper only into a dish without a biological sample or paper.
 */
package com.selvora.immersivescience.common.chemistry.separation;

import com.selvora.immersivescience.common.component.SolutionComponent;

import org.jetbrains.annotations.Nullable;

public final class PetriDishChemistry {
    public static final int CAPACITY_MB = 50;
    public static final int STARTER_DOSE_MB = 25;

    private PetriDishChemistry() {}

    /**
     * A null medium gets the starter dose. Sugar, or any molecule, deionized water or ethanol
     * entry, raises the ceiling to the full 50 mB.
     */
    public static int firstDoseCeiling(@Nullable SolutionComponent medium) {
        if (medium == null) {
            return STARTER_DOSE_MB;
        }
        boolean analyticalMedium = medium.getContents().stream().anyMatch(content ->
                content instanceof SolutionComponent.MoleculeContents
                        || content.has(SolutionComponent.Substance.DEIONIZED_WATER)
                        || content.has(SolutionComponent.Substance.ETHANOL));
        if (medium.contains(SolutionComponent.Substance.SUGAR, 1) || analyticalMedium) {
            return CAPACITY_MB;
        }
        return STARTER_DOSE_MB;
    }

    /**
     * Solutions at or under 50 mB come back unchanged. Larger ones return the to() side of a
     * transfer computed for CAPACITY_MB.
     */
    public static @Nullable SolutionComponent clampToCapacity(@Nullable SolutionComponent solution) {
        if (solution == null || solution.getVolume() <= CAPACITY_MB) {
            return solution;
        }
        return new SolutionComponent.Transfer(solution, null).compute(CAPACITY_MB).to();
    }

    /**
     * Example: 20 mB gives 0.4. 75 mB is capped at 1.0, and zero or negative volumes give 0.
     */
    public static float fillFraction(int volumeMb) {
        if (volumeMb <= 0) {
            return 0.0F;
        }
        return Math.min(1.0F, volumeMb / (float) CAPACITY_MB);
    }

    public static boolean canInsertChromatographyPaper(boolean hasBiologicalSample, boolean alreadyHasPaper) {
        return !hasBiologicalSample && !alreadyHasPaper;
    }
}
