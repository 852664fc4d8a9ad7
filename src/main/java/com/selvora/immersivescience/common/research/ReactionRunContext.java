/*
 * Turns the state of a solution into short descriptive terms for one reaction run. capture
 * inspects the solution's contents to choose a medium label and a phase-path label, while
 * unspecified builds a context with the default labels when no solution is available. The compact
 * constructor normalizes the three text fields on every construction path.
 */
package com.selvora.immersivescience.common.research;

import com.selvora.immersivescience.common.component.SolutionComponent;

import java.util.List;

/** Player-facing terms describing the conditions of one reaction run. */
public record ReactionRunContext(int startTemperatureCelsius,
                                 int endTemperatureCelsius,
                                 int phTimesTen,
                                 boolean stirring,
                                 String apparatus,
                                 String medium,
                                 String phasePath) {
    /**
     * Null or blank labels are replaced by defaults, and other labels are trimmed and cut to 96
     * characters by clean, so stored text has a bounded length.
     */
    public ReactionRunContext {
        apparatus = clean(apparatus, "Reaction vessel");
        medium = clean(medium, "Unspecified medium");
        phasePath = clean(phasePath, "Unspecified phase path");
    }

    public static ReactionRunContext capture(SolutionComponent solution,
                                             int startTemperatureCelsius,
                                             int endTemperatureCelsius,
                                             boolean stirring,
                                             String apparatus) {
        List<SolutionComponent.Contents> contents = solution.getContents();
        // Any molecule entry counts as loaded molecules. Flat substance entries are checked
        // separately by contains.
        boolean loadedMolecules = contents.stream()
                .anyMatch(SolutionComponent.MoleculeContents.class::isInstance);
        boolean water = contains(contents, SolutionComponent.Substance.WATER)
                || contains(contents, SolutionComponent.Substance.DEIONIZED_WATER);
        boolean acid = contains(contents, SolutionComponent.Substance.ACID);
        boolean base = contains(contents, SolutionComponent.Substance.BASE);
        boolean ethanol = contains(contents, SolutionComponent.Substance.ETHANOL);
        boolean oil = contains(contents, SolutionComponent.Substance.OIL);
        // The medium is the first match in a fixed priority: gas, acid, base, water, ethanol, oil,
        // then molecules. A liquid holding both acid and water is therefore labelled acidic, and
        // one holding ethanol and oil is labelled ethanolic.
        String medium = solution.isGas()
                ? "Gas phase"
                : acid
                ? "Acidic aqueous medium"
                : base
                ? "Alkaline aqueous medium"
                : water
                ? "Aqueous medium"
                : ethanol
                ? "Ethanolic medium"
                : oil
                ? "Nonpolar oil medium"
                : loadedMolecules
                ? "Neat molecular mixture"
                : "Unspecified medium";
        // The phase path distinguishes only four cases: gas, molecules with any recognised
        // solvent, molecules alone, and everything else. A liquid with water but no molecules
        // falls through to "liquid medium -> product".
        String phases = solution.isGas()
                ? "gas + gas -> gas/product mixture"
                : loadedMolecules && (water || acid || base || ethanol || oil)
                ? "liquid + liquid/dissolved reagent -> solution/product"
                : loadedMolecules
                ? "mixed molecular phase -> product"
                : "liquid medium -> product";
        // pH is read from the solution, while the two temperatures come from the caller.
        return new ReactionRunContext(
                startTemperatureCelsius,
                endTemperatureCelsius,
                solution.getPhTimesTen(),
                stirring,
                apparatus,
                medium,
                phases);
    }

    /**
     * The given temperature is used for both start and end. The labels passed are the same
     * defaults that clean substitutes for blank input.
     */
    public static ReactionRunContext unspecified(int temperatureCelsius, int phTimesTen, boolean stirring) {
        return new ReactionRunContext(
                temperatureCelsius,
                temperatureCelsius,
                phTimesTen,
                stirring,
                "Reaction vessel",
                "Unspecified medium",
                "Unspecified phase path");
    }

    /**
     * Only flat substance entries are matched, so a molecule entry never counts as water, acid or
     * any other named substance.
     */
    private static boolean contains(List<SolutionComponent.Contents> contents,
                                    SolutionComponent.Substance substance) {
        return contents.stream().anyMatch(content ->
                content instanceof SolutionComponent.SubstanceContents flat
                        && flat.substance() == substance);
    }

    private static String clean(String value, String fallback) {
        if (value == null || value.isBlank()) {
            return fallback;
        }
        String trimmed = value.trim();
        // A label that is 100 characters after trimming keeps its first 96 characters, and a
        // 40-character label is kept whole.
        return trimmed.length() <= 96 ? trimmed : trimmed.substring(0, 96);
    }
}
