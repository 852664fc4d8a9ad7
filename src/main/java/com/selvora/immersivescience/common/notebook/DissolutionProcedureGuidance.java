/*
 * Turns a dissolution requirement into laboratory text: a one-line route summary, a setup step and
 * a kinetics hint. Each is chosen by a switch on the requirement's mechanism. The pH threshold
 * arrives as an integer scaled by ten and is formatted to one decimal place by the private ph
 * helper. The class holds no state, and its private constructor prevents instances.
 */
package com.selvora.immersivescience.common.notebook;

import com.selvora.immersivescience.common.chemistry.properties.DissolutionChemistry;

import java.util.Locale;

/// Laboratory wording for dissolution routes.
public final class DissolutionProcedureGuidance {
    public static String routeSummary(DissolutionChemistry.Requirement requirement) {
        // The switch expression has no default, so an added mechanism constant will not compile
        // here until it is given wording; the same holds for the other two switches.
        String condition = switch (requirement.mechanism()) {
            case SOLVATION -> "water solvation";
            case ACID_LEACH -> "acidic leach at pH <= " + ph(requirement.thresholdPhTimesTen());
            case BASE_LEACH -> "alkaline leach at pH >= " + ph(requirement.thresholdPhTimesTen());
            case OXIDATIVE_DIGESTION -> "oxidizing acidic digestion at pH <= " +
                    ph(requirement.thresholdPhTimesTen());
            case COMPLEXING_LEACH -> "complexing-reagent leach";
        };
        // A cost of zero or below drops the cost clause. For example, ACID_LEACH with threshold 25
        // and cost 3 gives "acidic leach at pH <= 2.5; spends 3 reactive equivalents per 50 mB
        // extracted".
        return requirement.equivalentCostPer50Mb() <= 0 ? condition :
                condition + "; spends " + requirement.equivalentCostPer50Mb() + " reactive equivalents per 50 mB extracted";
    }

    public static String setupStep(DissolutionChemistry.Requirement requirement) {
        return switch (requirement.mechanism()) {
            case SOLVATION -> "Add enough water to cover the source";
            case ACID_LEACH -> "Prepare an acidic solution at pH " + ph(requirement.thresholdPhTimesTen()) +
                    " or lower";
            case BASE_LEACH -> "Prepare a basic solution at pH " + ph(requirement.thresholdPhTimesTen()) +
                    " or higher";
            case OXIDATIVE_DIGESTION -> "Prepare an oxidizing acidic solution at pH " +
                    ph(requirement.thresholdPhTimesTen()) + " or lower";
            case COMPLEXING_LEACH -> "Prepare a solution containing a compatible complexing reagent";
        };
    }

    public static String kineticsStep(DissolutionChemistry.Requirement requirement) {
        return switch (requirement.mechanism()) {
            case SOLVATION -> "Grind, stir, and warm below boiling to improve mass transfer";
            // Acid and oxidative routes share one hint because both lower the pH toward a ceiling.
            case ACID_LEACH, OXIDATIVE_DIGESTION ->
                    "A lower pH margin speeds the leach; stop or replenish when acid capacity is spent";
            case BASE_LEACH ->
                    "A higher pH margin speeds the leach; stop or replenish when base capacity is spent";
            case COMPLEXING_LEACH ->
                    "Maintain the required reagent and stir until extraction stops increasing";
        };
    }

    private static String ph(int phTimesTen) {
        // Integer division gives the whole part and the remainder gives the tenths: 25 becomes
        // "2.5" and 140 becomes "14.0". Math.abs stops the remainder's sign from printing after
        // the point, so -15 gives "-1.5" and not "-1.-5". Locale.ROOT keeps the output independent
        // of the default locale.
        return String.format(Locale.ROOT, "%d.%d", phTimesTen / 10, Math.abs(phTimesTen % 10));
    }

    private DissolutionProcedureGuidance() {
    }
}
