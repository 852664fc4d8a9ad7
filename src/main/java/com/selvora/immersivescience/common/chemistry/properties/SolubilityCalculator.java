/*
 * Derives a dissolved fraction in basis points (10,000 is the whole solution volume) from a
 * molecule's solubility and acid/base bands, then shifts it for temperature and pH. Both public
 * methods call the shared private helper, which runs ChemicalDescriptorCalculator.calculate on
 * each call. The fraction is then used either to size a capacity or to split a dissolved amount
 * into what stays and what falls out.
 */
package com.selvora.immersivescience.common.chemistry.properties;

import com.selvora.immersivescience.common.molecule.Molecule;

import net.minecraft.class_3532;

/**
 * Solubility calculations from a molecule's descriptors, temperature and pH.
 */
public final class SolubilityCalculator {
    private SolubilityCalculator() {
    }

    /** Maximum dissolved solute volume in millibuckets/millilitres. */
    public static int dissolvedCapacityMb(Molecule molecule, int solutionVolumeMb, int temperatureCelsius, int temperatureAdjustedPhTimesTen) {
        int fraction = dissolvedFractionBasisPoints(molecule, temperatureCelsius, temperatureAdjustedPhTimesTen);
        // The volume is widened to long before the multiply so large volumes cannot overflow, for
        // example 1,000 mB at 6,000 bp gives 600 mB.
        return (int) Math.max(0, (long) solutionVolumeMb * fraction / 10_000L);
    }

    private static int dissolvedFractionBasisPoints(Molecule molecule, int temperatureCelsius, int temperatureAdjustedPhTimesTen) {
        TreatmentSignature descriptor = ChemicalDescriptorCalculator.calculate(molecule);
        int base = switch (descriptor.solubilityBand()) {
            case INSOLUBLE -> 0;
            case LOW -> 2_000;
            case MODERATE -> 6_000;
            case HIGH -> 10_000;
        };

        // +40 bp per degree above 20 °C, clamped to -1500..+3000 bp.
        int temperatureAdjustment = class_3532.method_15340((temperatureCelsius - 20) * 40, -1_500, 3_000);
        int phAdjustment = switch (descriptor.acidBaseBand()) {
            // An acidic species gains 25 bp per tenth of pH above 7.0, and a basic one per tenth
            // below it, so an acidic species at pH 9.0 gets (90 - 70) * 25 = 500 bp. The opposite
            // side of 7.0 adds nothing.
            case ACIDIC -> Math.max(0, temperatureAdjustedPhTimesTen - 70) * 25;
            case BASIC -> Math.max(0, 70 - temperatureAdjustedPhTimesTen) * 25;
            case NEUTRAL -> 0;
        };
        // The sum is bounded to 0..10,000, so HIGH at 40 °C (10,000 + 800) still yields 10,000.
        return class_3532.method_15340(base + temperatureAdjustment + phAdjustment, 0, 10_000);
    }

    /**
     * Given the post-mixing dissolved amount, compute the precipitated volume.
     */
    public static int precipitatedAmountMb(Molecule molecule, int dissolvedMb, int solutionVolumeMb, int temperatureCelsius, int temperatureAdjustedPhTimesTen) {
        // The dissolved amount is bounded to 0..solutionVolumeMb because it counts as part of that
        // volume, and the remainder becomes otherVolume.
        int clampedSolution = Math.max(0, Math.min(dissolvedMb, solutionVolumeMb));
        int fraction = dissolvedFractionBasisPoints(molecule, temperatureCelsius, temperatureAdjustedPhTimesTen);
        // Returning here also keeps 10,000 - fraction below strictly positive, so the division
        // never sees zero.
        if (clampedSolution == 0 || fraction >= 10_000) return 0;
        int otherVolume = Math.max(0, solutionVolumeMb - clampedSolution);
        // The retained solute s satisfies s / (s + other) = fraction, which gives s = fraction *
        // other / (10,000 - fraction). For example, 5,000 bp over 400 mB of other volume holds 400
        // mB.
        long capacity = fraction <= 0 ? 0L : (long) fraction * otherVolume / (10_000L - fraction);
        int retained = Math.min(clampedSolution, (int) Math.min(Integer.MAX_VALUE, capacity));
        // For example, 600 mB dissolved in 1,000 mB at 5,000 bp keeps 400 mB, so 200 mB
        // precipitates.
        return clampedSolution - retained;
    }
}
