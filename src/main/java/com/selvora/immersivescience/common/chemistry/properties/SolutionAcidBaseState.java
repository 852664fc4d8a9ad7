/*
 * Combines signed acid/base contributions into one bulk state for a solution. Acid and base
 * capacities cancel unit for unit, and the leftover side decides whether the state is acidic or
 * basic. The concentration of that excess, together with the side's mean strength, gives a pH
 * stored in tenths. The compact constructor normalises every component to fixed ranges, whichever
 * way the state is built. In calculate, an acidic result carries PROTON_DONOR, a basic one
 * PROTON_ACCEPTOR, and a balanced one an empty set.
 */
package com.selvora.immersivescience.common.chemistry.properties;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * Bulk aqueous acid/base state of a solution.
 */
public record SolutionAcidBaseState(
        int phTimesTen,
        long acidCapacityUnits,
        long baseCapacityUnits,
        long neutralizedCapacityUnits,
        long excessAcidUnits,
        long excessBaseUnits,
        int effectiveStrength,
        Set<ReagentCapability> capabilities
) {
    /**
     * A strength at or above this value uses full dissociation in the pH formula, and anything
     * lower uses the weak-electrolyte form.
     */
    private static final int STRONG_THRESHOLD = 90;

    public SolutionAcidBaseState {
        // pH is held in tenths within 0..140, and strength within 0..100, while negative unit
        // counts become 0.
        phTimesTen = Math.max(0, Math.min(140, phTimesTen));
        acidCapacityUnits = Math.max(0L, acidCapacityUnits);
        baseCapacityUnits = Math.max(0L, baseCapacityUnits);
        neutralizedCapacityUnits = Math.max(0L, neutralizedCapacityUnits);
        excessAcidUnits = Math.max(0L, excessAcidUnits);
        excessBaseUnits = Math.max(0L, excessBaseUnits);
        effectiveStrength = Math.max(0, Math.min(100, effectiveStrength));
        // Set.copyOf gives an immutable copy, so later changes to the caller's set do not show
        // through, and a null set becomes empty.
        capabilities = capabilities == null || capabilities.isEmpty() ? Set.of() : Set.copyOf(capabilities);
    }

    public static SolutionAcidBaseState neutral() {
        return new SolutionAcidBaseState(70, 0L, 0L, 0L, 0L, 0L, 0, Set.of());
    }

    /** Inputs are signed descriptor strengths: negative acidic, positive basic. */
    public static SolutionAcidBaseState calculate(int solutionVolumeMb, Iterable<AcidBaseAmount> amounts) {
        // A non-positive volume would divide by zero in the concentration step, so it returns
        // neutral instead.
        if (solutionVolumeMb <= 0) return neutral();

        long acidCapacity = 0L;
        long baseCapacity = 0L;
        long acidStrengthTotal = 0L;
        long baseStrengthTotal = 0L;
        for (AcidBaseAmount amount : amounts) {
            // A zero amount or zero strength contributes neither capacity nor strength.
            if (amount.amount <= 0L || amount.signedStrength == 0) continue;
            if (amount.signedStrength < 0) {
                acidCapacity = saturatedAdd(acidCapacity, amount.amount);
                // Strength is weighted by amount so the later division yields an amount-weighted
                // mean.
                acidStrengthTotal = saturatedAdd(acidStrengthTotal, saturatedMultiply(amount.amount, -amount.signedStrength));
            } else {
                baseCapacity = saturatedAdd(baseCapacity, amount.amount);
                baseStrengthTotal = saturatedAdd(baseStrengthTotal, saturatedMultiply(amount.amount, amount.signedStrength));
            }
        }

        // For example, 30 acid units and 10 base units give 10 neutralised and 20 excess acid.
        long neutralized = Math.min(acidCapacity, baseCapacity);
        long excessAcid = acidCapacity - neutralized;
        long excessBase = baseCapacity - neutralized;
        // Balanced or empty input gives pH 7.0 but still reports the raw capacities.
        if (excessAcid == 0L && excessBase == 0L) {
            return new SolutionAcidBaseState(70, acidCapacity, baseCapacity, neutralized, 0L, 0L, 0, Set.of());
        }

        boolean acidic = excessAcid > 0L;
        long excess = acidic ? excessAcid : excessBase;
        long excessStrengthTotal = acidic ? acidStrengthTotal : baseStrengthTotal;
        long sideCapacity = acidic ? acidCapacity : baseCapacity;
        // The mean covers every contribution on the excess side, not just the excess, and is
        // bounded to 1..100. For example, 10 units at 80 and 10 at 100 give 90.
        int strength = sideCapacity <= 0L
                ? 0
                : (int) Math.max(1L, Math.min(100L, Math.round((double) excessStrengthTotal / sideCapacity)));

        // Excess units per mB are capped at 1 and scaled to 0.1, and the 1e-14 floor keeps log10
        // finite.
        double concentrationMolarish = Math.max(0.0d, Math.min(1.0d, (double) excess / solutionVolumeMb)) * 0.1d;
        concentrationMolarish = Math.max(1.0e-14d, concentrationMolarish);
        // Strong acids/bases dissociate fully; weaker ones use the weak-electrolyte approximation
        double acidComponent = strength >= STRONG_THRESHOLD
                ? -Math.log10(concentrationMolarish)
                : 0.5d * ((100.0d - strength) / 10.0d - Math.log10(concentrationMolarish));
        // The result is held on its own side of 7 so a weak or dilute excess cannot cross over.
        // For example, 20 excess units in 100 mB gives 0.002: strength 90 gives about 2.7 (27),
        // strength 50 gives 0.5 * (5 + 2.7), about 3.85 (38), and a strong base gives 14 - 2.7,
        // about 11.3 (113).
        double solutionPh = acidic ? Math.min(7.0d, acidComponent) : Math.max(7.0d, 14.0d - acidComponent);
        Set<ReagentCapability> capabilities = acidic
                ? Set.of(ReagentCapability.PROTON_DONOR)
                : Set.of(ReagentCapability.PROTON_ACCEPTOR);
        return new SolutionAcidBaseState(
                (int) Math.round(solutionPh * 10.0d),
                acidCapacity,
                baseCapacity,
                neutralized,
                excessAcid,
                excessBase,
                strength,
                capabilities
        );
    }

    /**
     * Copies the varargs into a list and delegates to the Iterable overload.
     */
    public static SolutionAcidBaseState calculate(int solutionVolumeMb, AcidBaseAmount... amounts) {
        List<AcidBaseAmount> list = new ArrayList<>(amounts.length);
        Collections.addAll(list, amounts);
        return calculate(solutionVolumeMb, list);
    }

    public boolean acidic() {
        return excessAcidUnits > 0L;
    }

    public boolean basic() {
        return excessBaseUnits > 0L;
    }

    /** Excess acid or base capacity left after neutralization. */
    public long availableCapacityUnits() {
        // For states from calculate, at most one excess is nonzero, so this returns that side's
        // leftover.
        return Math.max(excessAcidUnits, excessBaseUnits);
    }

    private static long saturatedAdd(long left, long right) {
        // Saturates at Long.MAX_VALUE, and the callers here pass only non-negative values.
        return right > 0L && left > Long.MAX_VALUE - right ? Long.MAX_VALUE : left + right;
    }

    private static long saturatedMultiply(long left, long right) {
        if (left <= 0L || right <= 0L) return 0L;
        return left > Long.MAX_VALUE / right ? Long.MAX_VALUE : left * right;
    }

    /** One bulk-solution acid/base contribution. Negative values are acidic. */
    public record AcidBaseAmount(long amount, int signedStrength) {
        public AcidBaseAmount {
            amount = Math.max(0L, amount);
            // A strength of -150 behaves as -100, and a negative amount as 0, which calculate then
            // skips.
            signedStrength = Math.max(-100, Math.min(100, signedStrength));
        }
    }
}
