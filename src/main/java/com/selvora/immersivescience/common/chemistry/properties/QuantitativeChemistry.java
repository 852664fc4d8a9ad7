package com.selvora.immersivescience.common.chemistry.properties;

import com.selvora.immersivescience.common.component.SolutionComponent;
import com.selvora.immersivescience.common.molecule.Molecule;

import java.util.UUID;
import java.util.function.Function;

import org.jetbrains.annotations.Nullable;

/**
 * Mass calculations for solutions and molecule amounts.
 */
public final class QuantitativeChemistry {
    // Standard liquid densities, expressed in milligrams per millilitre
    public static final int WATER_DENSITY_MG_PER_ML = 998;
    public static final int ETHANOL_DENSITY_MG_PER_ML = 789;
    public static final int OIL_DENSITY_MG_PER_ML = 900;

    private QuantitativeChemistry() {
    }

    /**
     * Mass in micrograms: milli-Daltons * equivalents / 10. Saturates at
     * Long.MAX_VALUE on overflow.
     */
    public static long molecularMassMicrograms(long formulaMassMilliDaltons, int soluteEquivalents) {
        // A non-positive mass or count gives 0, never a negative mass.
        if (formulaMassMilliDaltons <= 0L || soluteEquivalents <= 0) return 0L;
        try {
            // For example, 18015 mDa × 2 equivalents = 36030, and / 10 gives 3603 µg.
            return Math.multiplyExact(formulaMassMilliDaltons, soluteEquivalents) / 10L;
        } catch (ArithmeticException ignored) {
            return Long.MAX_VALUE;
        }
    }

    public static int molecularMassMilligrams(long formulaMassMilliDaltons, int soluteEquivalents) {
        long micrograms = molecularMassMicrograms(formulaMassMilliDaltons, soluteEquivalents);
        // A saturated microgram value stays saturated instead of being divided down to a finite
        // milligram mass.
        if (micrograms == Long.MAX_VALUE) return Integer.MAX_VALUE;
        // Rounds half up: 1500 µg gives 2 mg and 1499 µg gives 1 mg.
        return (int) Math.min(Integer.MAX_VALUE, (micrograms + 500L) / 1000L);
    }

    /**
     * Total mass of a solution in milligrams. Resolved molecules use their
     * formula mass; unresolved molecules count as 1000 mg per unit volume.
     * Bulk substances use fixed densities.
     */
    public static int solutionMassMilligrams(
            @Nullable SolutionComponent solution,
            Function<UUID, @Nullable Molecule> moleculeResolver
    ) {
        if (solution == null) return 0;

        // Molecular mass is accumulated in micrograms and converted to
        // milligrams once at the end.
        long metricMass = 0L;
        long molecularMicrograms = 0L;
        for (SolutionComponent.Contents contents : solution.getContents()) {
            if (contents instanceof SolutionComponent.MoleculeContents molecular) {
                Molecule molecule = moleculeResolver.apply(molecular.uuid());
                if (molecule == null) {
                    // A molecule the resolver cannot find still contributes 1000 mg per unit of
                    // volume, so it is never dropped from the total.
                    metricMass = saturatedAdd(metricMass, (long) molecular.volume() * 1000L);
                    continue;
                }
                try {
                    molecularMicrograms = saturatedAdd(molecularMicrograms,
                            molecularMassMicrograms(FormulaMassCalculator.milliDaltons(molecule.getSpecies()), molecular.volume()));
                } catch (IllegalArgumentException | ArithmeticException ignored) {
                    // Species without a usable formula mass fall back to 1000 mg per unit volume
                    metricMass = saturatedAdd(metricMass, (long) molecular.volume() * 1000L);
                }
            } else if (contents instanceof SolutionComponent.SubstanceContents substance) {
                // This switch is exhaustive over the substance enum, so a new substance constant
                // will not compile until it is given a density here.
                int density = switch (substance.substance()) {
                    case WATER, DEIONIZED_WATER -> WATER_DENSITY_MG_PER_ML;
                    case ETHANOL -> ETHANOL_DENSITY_MG_PER_ML;
                    case OIL -> OIL_DENSITY_MG_PER_ML;
                    case ACID, BASE, SUGAR -> 1000;
                };
                metricMass = saturatedAdd(metricMass, (long) substance.volume() * density);
            }
        }
        // Rounding happens once here, so sub-milligram amounts from many molecule entries still
        // add up instead of each being rounded away.
        metricMass = saturatedAdd(metricMass, (molecularMicrograms + 500L) / 1000L);
        // Clamped so a saturated long total becomes Integer.MAX_VALUE instead of wrapping.
        return (int) Math.min(Integer.MAX_VALUE, metricMass);
    }

    private static long saturatedAdd(long left, long right) {
        // Non-positive amounts are ignored, so a negative volume can never reduce the total.
        if (right <= 0L) return left;
        return left > Long.MAX_VALUE - right ? Long.MAX_VALUE : left + right;
    }
}
