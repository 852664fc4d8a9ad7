/*
 * Turns a dissolution requirement into player-facing text and reagent amounts: translation-key
 * prompts for the localized layer, plain English guidance and counter strings, and integer mB
 * targets. Two flags control how much is revealed. When routeDiscovered is false, the mechanism
 * and pH are hidden; when exactTargetKnown is true, guidance switches to the exact per-item dose.
 * SOLVATION is treated specially throughout as a fixed 50 mB per item, ignoring
 * equivalentCostPer50Mb, and the private ph helper formats every pH threshold from tenths.
 */
package com.selvora.immersivescience.common.chemistry.presentation;

import com.selvora.immersivescience.common.chemistry.properties.DissolutionChemistry;

import java.util.List;

/** Player-facing dissolution requirement wording. */
public final class DissolutionRequirementPresentation {
    /**
     * Language key plus explicit arguments for the localized presentation layer.
     */
    public record Prompt(String translationKey, List<Object> arguments) {
        /**
         * List.copyOf stores an unmodifiable copy, so later changes to the caller's list cannot
         * alter the prompt; a null list or null element throws NullPointerException here.
         */
        public Prompt {
            arguments = List.copyOf(arguments);
        }

        /**
         * Returns a fresh array on each call, so callers that modify it cannot change the stored
         * arguments.
         */
        public Object[] argumentArray() {
            return arguments.toArray();
        }
    }

    /**
     * Defaults routeDiscovered to true, so the mechanism-specific prompt is always chosen.
     */
    public static Prompt solventPrompt(DissolutionChemistry.Requirement requirement) {
        return solventPrompt(requirement, true);
    }

    public static Prompt solventPrompt(DissolutionChemistry.Requirement requirement,
                                       boolean routeDiscovered) {
        // An undiscovered route gets the same argument-free key as SOLVATION, so the prompt does
        // not hint at the mechanism.
        if (!routeDiscovered) {
            return new Prompt("process.immersive-science.suitable_solvent", List.of());
        }
        // A switch expression over the enum must be exhaustive, so adding a Mechanism constant
        // fails compilation here until it gets its own prompt.
        return switch (requirement.mechanism()) {
            case SOLVATION -> new Prompt("process.immersive-science.suitable_solvent", List.of());
            // The single argument is the threshold as text, e.g. a stored 25 becomes "2.5".
            case ACID_LEACH -> new Prompt(
                    "process.immersive-science.suitable_acidic_solvent",
                    List.of(ph(requirement.thresholdPhTimesTen())));
            case BASE_LEACH -> new Prompt(
                    "process.immersive-science.suitable_basic_solvent",
                    List.of(ph(requirement.thresholdPhTimesTen())));
            case OXIDATIVE_DIGESTION -> new Prompt(
                    "process.immersive-science.suitable_oxidizing_acidic_solvent",
                    List.of(ph(requirement.thresholdPhTimesTen())));
            case COMPLEXING_LEACH -> new Prompt(
                    "process.immersive-science.suitable_complexing_solvent",
                    List.of());
        };
    }


    /** Exact per-source-item reagent ratio. */
    public static String analyzedRatioSummary(DissolutionChemistry.Requirement requirement) {
        // Solvation is checked before the cost, so it reports its fixed 50 mB even when
        // equivalentCostPer50Mb is zero or negative.
        if (requirement.mechanism() == DissolutionChemistry.Mechanism.SOLVATION) {
            return "Use 50 mB aqueous solvent per source item";
        }
        if (requirement.equivalentCostPer50Mb() <= 0) {
            return "No consumable reagent-equivalent dose is required";
        }
        // SOLVATION has already returned above; its arm only keeps the switch exhaustive.
        String reagent = switch (requirement.mechanism()) {
            case SOLVATION -> "aqueous";
            case ACID_LEACH -> "acidic";
            case BASE_LEACH -> "basic";
            case OXIDATIVE_DIGESTION -> "oxidizing acidic";
            case COMPLEXING_LEACH -> "complexing";
        };
        // For example, ACID_LEACH with a cost of 20 gives "Use 20 mB active acidic reagent per
        // source item".
        return "Use " + requirement.equivalentCostPer50Mb()
                + " mB active " + reagent + " reagent per source item";
    }

    /** Compact requirement guidance that withholds item/substance identity. */
    public static String guidanceSummary(DissolutionChemistry.Requirement requirement,
                                         boolean routeDiscovered,
                                         boolean exactTargetKnown) {
        // Exact knowledge takes precedence over the route flag, so the exact ratio is shown even
        // for an undiscovered route.
        if (exactTargetKnown) {
            return analyzedRatioSummary(requirement);
        }
        if (!routeDiscovered) {
            return "Use a suitable solvent";
        }
        return switch (requirement.mechanism()) {
            case SOLVATION -> "Use an aqueous solvent";
            // Acidic and oxidizing thresholds are upper bounds ("or lower"), while the basic
            // threshold is a lower bound ("or higher").
            case ACID_LEACH -> "Use an acidic reagent at pH "
                    + ph(requirement.thresholdPhTimesTen()) + " or lower";
            case BASE_LEACH -> "Use a basic reagent at pH "
                    + ph(requirement.thresholdPhTimesTen()) + " or higher";
            case OXIDATIVE_DIGESTION -> "Use an oxidizing acidic reagent at pH "
                    + ph(requirement.thresholdPhTimesTen()) + " or lower";
            case COMPLEXING_LEACH -> "Use a compatible complexing reagent";
        };
    }

    /**
     * Live active-reagent counter, withholding the whole-stack target
     * unless the exact target is known.
     */
    public static String liveCounterSummary(int availableMb,
                                            int wholeStackTargetMb,
                                            boolean exactTargetKnown) {
        // Negative amounts are clamped to 0. Without the exact target, the denominator is shown as
        // "?" and the text reads per item instead of for the whole stack.
        int available = Math.max(0, availableMb);
        return exactTargetKnown
                ? available + " mB / " + Math.max(0, wholeStackTargetMb)
                        + " mB reagent"
                : available + " mB / ? mB per item";
    }
    /** Consumable reagent-equivalent dose required for one source item. */
    public static int activeTargetPerSourceItemMb(DissolutionChemistry.Requirement requirement) {
        // Uses the same rule as analyzedRatioSummary: 50 mB for solvation, otherwise the cost
        // clamped at 0.
        return requirement.mechanism() == DissolutionChemistry.Mechanism.SOLVATION
                ? 50
                : Math.max(0, requirement.equivalentCostPer50Mb());
    }

    /** Saturating source-item demand. */
    public static int activeTargetForSourceItemsMb(
            DissolutionChemistry.Requirement requirement, int sourceItems) {
        // Multiplies in long and treats negative item counts as 0. For example, 50 mB × 50,000,000
        // items = 2,500,000,000, which is capped to Integer.MAX_VALUE instead of wrapping.
        long total = (long) activeTargetPerSourceItemMb(requirement) * Math.max(0, sourceItems);
        return (int) Math.min(Integer.MAX_VALUE, total);
    }

    private static String ph(int phTimesTen) {
        // Splits tenths into whole and fractional digits, e.g. 72 gives "7.2" and 140 gives
        // "14.0".
        return (phTimesTen / 10) + "." + Math.abs(phTimesTen % 10);
    }

    /**
     * Private constructor; all members are static.
     */
    private DissolutionRequirementPresentation() {
    }
}
