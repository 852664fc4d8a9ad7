/*
 * Converts solute volumes in mB into micromolar concentrations with integer rounding, plans
 * dilutions from a stock, and measures one species inside a SolutionComponent. Each mB of solute
 * counts as 100 micromoles, so concentration is solute mB * 100,000 / final mB, and solute equal
 * to the final volume reaches FULL_SCALE_MICROMOLAR. The per-solution overloads first check
 * supportsMolarity (and isSolute for a reference), then sum the matching contents' volumes and
 * reuse the numeric methods.
 */
package com.selvora.immersivescience.common.chemistry.properties;

import com.selvora.immersivescience.common.chemistry.batch.PhysicalState;
import com.selvora.immersivescience.common.component.SolutionComponent;

import java.math.BigDecimal;
import java.util.OptionalInt;
import java.util.UUID;

/**
 * Concentration arithmetic for solutions. One mB of solute equivalent counts
 * as a fixed number of micromoles.
 */
public final class SolutionConcentration {
    /** Micromoles represented by one mB of solute equivalent. */
    public static final int NOMINAL_MICROMOLES_PER_SOLUTE_MB = 100;

    /** Full-scale concentration: 0.1 M. */
    public static final int FULL_SCALE_MICROMOLAR = 100_000;
    /**
     * This is the same full scale expressed in mol/L: 100,000 µM is 0.1 M.
     */
    public static final double FULL_SCALE_MOLARITY = 0.1d;

    private SolutionConcentration() {
    }

    public static int nominalMicromolar(int soluteEquivalentMb, int finalVolumeMb) {
        if (soluteEquivalentMb <= 0 || finalVolumeMb <= 0) return 0;
        // Micromoles times 1,000 mL per L, divided by the final volume, with half the divisor
        // added to round to nearest. For example, 25 mB in 500 mB gives 5,000 µM.
        long numerator = (long) soluteEquivalentMb * NOMINAL_MICROMOLES_PER_SOLUTE_MB * 1000L;
        return (int) Math.min(Integer.MAX_VALUE, (numerator + finalVolumeMb / 2L) / finalVolumeMb);
    }

    public static double nominalMolarity(int soluteEquivalentMb, int finalVolumeMb) {
        // Built from the rounded integer, so it keeps whole-micromolar granularity.
        return nominalMicromolar(soluteEquivalentMb, finalVolumeMb) / 1_000_000.0d;
    }

    public static long soluteMicromoles(int soluteEquivalentMb) {
        // A negative volume counts as no solute.
        return (long) Math.max(0, soluteEquivalentMb) * NOMINAL_MICROMOLES_PER_SOLUTE_MB;
    }

    public static int dilutedMicromolar(int stockMicromolar, int stockVolumeMb, int finalVolumeMb) {
        if (stockMicromolar <= 0 || stockVolumeMb <= 0 || finalVolumeMb <= 0) return 0;
        // Computes C1 * V1 / V2 rounded to nearest, for example 100,000 µM * 50 mB / 1,000 mB =
        // 5,000 µM.
        long numerator = (long) stockMicromolar * stockVolumeMb;
        return (int) Math.min(Integer.MAX_VALUE, (numerator + finalVolumeMb / 2L) / finalVolumeMb);
    }

    /** Smallest stock volume whose solute count reaches the requested target. */
    public static int requiredStockVolumeMb(int stockMicromolar, int targetMicromolar, int finalVolumeMb) {
        // A target above the stock cannot be reached by dilution, so it returns 0 like any
        // non-positive input, and dilutionPlan treats 0 as INVALID.
        if (stockMicromolar <= 0 || targetMicromolar <= 0 || finalVolumeMb <= 0
                || targetMicromolar > stockMicromolar) return 0;
        long numerator = (long) targetMicromolar * finalVolumeMb;
        // Ceiling division keeps the achieved value at or above the target. For example, with
        // stock 100,000 and final 1,000, a target of 3,000 needs exactly 30 mB, while 3,050 needs
        // 30.5, which rounds up to 31.
        long required = (numerator + stockMicromolar - 1L) / stockMicromolar;
        return (int) Math.min(finalVolumeMb, required);
    }

    public static DilutionPlan dilutionPlan(int stockMicromolar, int targetMicromolar, int finalVolumeMb) {
        int stockVolume = requiredStockVolumeMb(stockMicromolar, targetMicromolar, finalVolumeMb);
        if (stockVolume <= 0) return DilutionPlan.INVALID;
        // achievedMicromolar comes from the rounded-up stock volume, so 31 mB yields 3,100 µM for
        // a 3,050 target.
        return new DilutionPlan(stockVolume, finalVolumeMb - stockVolume,
                dilutedMicromolar(stockMicromolar, stockVolume, finalVolumeMb), true);
    }

    public record DilutionPlan(int stockVolumeMb, int diluentVolumeMb, int achievedMicromolar, boolean valid) {
        public static final DilutionPlan INVALID = new DilutionPlan(0, 0, 0, false);
    }

    /**
     * Adds every content entry whose has(moleculeUuid) is true, measured against the whole
     * solution volume.
     */
    public static OptionalInt nominalMicromolar(SolutionComponent solution, UUID moleculeUuid) {
        if (!supportsMolarity(solution) || moleculeUuid == null) return OptionalInt.empty();
        int solute = 0;
        for (SolutionComponent.Contents contents : solution.getContents()) {
            if (contents.has(moleculeUuid)) solute += contents.volume();
        }
        return solute <= 0 ? OptionalInt.empty() : OptionalInt.of(nominalMicromolar(solute, solution.getVolume()));
    }

    /**
     * Unlike the UUID overload, this requires the reference to be a solute, so a water, oil or
     * ethanol reference returns empty.
     */
    public static OptionalInt nominalMicromolar(SolutionComponent solution, SolutionComponent.Contents reference) {
        if (!supportsMolarity(solution) || !isSolute(reference)) return OptionalInt.empty();
        int solute = 0;
        for (SolutionComponent.Contents contents : solution.getContents()) {
            if (sameSpecies(reference, contents)) solute += contents.volume();
        }
        return solute <= 0 ? OptionalInt.empty() : OptionalInt.of(nominalMicromolar(solute, solution.getVolume()));
    }

    /** Concentration the referenced species would have once the solution is diluted to finalVolumeMb. */
    public static OptionalInt projectedMicromolar(SolutionComponent solution, SolutionComponent.Contents reference, int finalVolumeMb) {
        // Only dilution is projected, so a final volume below the current one returns empty.
        if (!supportsMolarity(solution) || !isSolute(reference) || finalVolumeMb < solution.getVolume()) {
            return OptionalInt.empty();
        }
        int solute = 0;
        for (SolutionComponent.Contents contents : solution.getContents()) {
            if (sameSpecies(reference, contents)) solute += contents.volume();
        }
        // For example, 50 mB of solute projected to 1,000 mB gives 5,000 µM.
        return solute <= 0 ? OptionalInt.empty() : OptionalInt.of(nominalMicromolar(solute, finalVolumeMb));
    }

    /**
     * Null, empty and non-liquid solutions are reported as unsupported.
     */
    public static boolean supportsMolarity(SolutionComponent solution) {
        if (solution == null || solution.getVolume() <= 0) return false;
        PhysicalState state = solution.getPhysicalState();
        return state == PhysicalState.LIQUID || state == PhysicalState.AQUEOUS;
    }

    public static boolean isSolute(SolutionComponent.Contents contents) {
        if (contents instanceof SolutionComponent.MoleculeContents) return true;
        if (contents instanceof SolutionComponent.SubstanceContents substance) {
            return switch (substance.substance()) {
                case ACID, BASE, SUGAR -> true;
                case WATER, DEIONIZED_WATER, OIL, ETHANOL -> false;
            };
        }
        return false;
    }

    public static String formatMolarity(int micromolar) {
        if (micromolar <= 0) return "0";
        // Reads micromolar as a molar value with six decimals and prints it without exponent
        // notation, so 5,000 becomes 0.005 and 100,000 becomes 0.1.
        return BigDecimal.valueOf(micromolar, 6).stripTrailingZeros().toPlainString();
    }

    private static boolean sameSpecies(SolutionComponent.Contents left, SolutionComponent.Contents right) {
        // A molecule reference matches by UUID and a substance reference by substance type, and
        // any other reference never matches.
        if (left instanceof SolutionComponent.MoleculeContents leftMolecule) {
            return right.has(leftMolecule.uuid());
        }
        return left instanceof SolutionComponent.SubstanceContents leftSubstance
                && right.has(leftSubstance.substance());
    }
}
