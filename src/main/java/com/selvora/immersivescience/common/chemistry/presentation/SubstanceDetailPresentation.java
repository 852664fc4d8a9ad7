/*
 * Builds chemistry details for a Molecule in two areas, functional groups and intrinsic acid-base
 * character, each available as structured data and as one formatted string. The functional-group
 * path asks MolecularAnalyzer for an inventory and keeps only nonzero counts, in FunctionalGroupId
 * declaration order. The acid-base path reads AcidBaseProfile, takes the strength of whichever
 * band dominates, and grades it with StrengthClass. Each format method calls its structured
 * counterpart and renders the result. SAMPLE_PH_CONTEXT is separate standalone text.
 */
package com.selvora.immersivescience.common.chemistry.presentation;

import com.selvora.immersivescience.common.chemistry.properties.AcidBaseBand;
import com.selvora.immersivescience.common.chemistry.properties.AcidBaseProfile;
import com.selvora.immersivescience.common.chemistry.structure.FunctionalGroupId;
import com.selvora.immersivescience.common.chemistry.structure.FunctionalGroupInventory;
import com.selvora.immersivescience.common.chemistry.structure.MolecularAnalyzer;
import com.selvora.immersivescience.common.molecule.Molecule;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

/**
 * Static, explicitly revealed chemistry details.
 */
public final class SubstanceDetailPresentation {
    public static final String SAMPLE_PH_CONTEXT =
            "Sample pH is concentration-dependent: dilution and neutralization can change "
                    + "it, so measure each prepared solution separately.";

    public enum StrengthClass {
        NEUTRAL("neutral"),
        WEAK("weak"),
        MODERATE("moderate"),
        STRONG("strong");

        private final String displayName;

        StrengthClass(String displayName) {
            this.displayName = displayName;
        }

        public String displayName() {
            return displayName;
        }

        /**
         * The checks run from the top down, so ≤0 is NEUTRAL, ≥90 is STRONG, 65–89 is MODERATE and
         * 1–64 is WEAK; for example, 70 gives MODERATE.
         */
        public static StrengthClass of(int strength) {
            if (strength <= 0) {
                return NEUTRAL;
            }
            if (strength >= 90) {
                return STRONG;
            }
            if (strength >= 65) {
                return MODERATE;
            }
            return WEAK;
        }
    }

    public record FunctionalGroupCount(FunctionalGroupId id, String displayName, long count) {
        /**
         * Rejects a null id, a blank name or a count ≤0, which is why functionalGroups filters out
         * zero counts before construction.
         */
        public FunctionalGroupCount {
            if (id == null) {
                throw new IllegalArgumentException("Functional-group id is required");
            }
            if (displayName == null || displayName.isBlank()) {
                throw new IllegalArgumentException("Functional-group display name is required");
            }
            if (count <= 0) {
                throw new IllegalArgumentException("Functional-group count must be positive");
            }
        }
    }

    /**
     * dominantStrength is the acid strength for ACIDIC, the base strength for BASIC and 0 for
     * NEUTRAL; both site counts are kept whatever the band.
     */
    public record IntrinsicAcidBaseSummary(
            AcidBaseBand band,
            StrengthClass strengthClass,
            int dominantStrength,
            int acidSites,
            int baseSites) {
    }

    public static List<FunctionalGroupCount> functionalGroups(Molecule molecule) {
        FunctionalGroupInventory inventory = MolecularAnalyzer.functionalGroups(molecule);
        List<FunctionalGroupCount> groups = new ArrayList<>();
        // Iterating the enum instead of the inventory gives a stable output order that follows
        // declaration order.
        for (FunctionalGroupId id : FunctionalGroupId.values()) {
            long count = inventory.count(id);
            if (count > 0) {
                groups.add(new FunctionalGroupCount(id, displayName(id), count));
            }
        }
        // Returns an immutable copy, which is empty when no group is present.
        return List.copyOf(groups);
    }

    public static String formatFunctionalGroups(Molecule molecule) {
        List<FunctionalGroupCount> groups = functionalGroups(molecule);
        if (groups.isEmpty()) {
            return "None detected";
        }
        // Each entry becomes "<name> (<count>)", and entries are joined with ", ".
        return groups.stream()
                .map(group -> group.displayName() + " (" + group.count() + ")")
                .collect(Collectors.joining(", "));
    }

    public static IntrinsicAcidBaseSummary intrinsicAcidBase(Molecule molecule) {
        AcidBaseProfile profile = AcidBaseProfile.of(molecule);
        AcidBaseBand band = profile.band();
        // NEUTRAL maps to 0, so StrengthClass.of also yields NEUTRAL for neutral molecules.
        int dominantStrength = switch (band) {
            case ACIDIC -> profile.acidStrength();
            case BASIC -> profile.baseStrength();
            case NEUTRAL -> 0;
        };
        return new IntrinsicAcidBaseSummary(
                band,
                StrengthClass.of(dominantStrength),
                dominantStrength,
                profile.acidSites(),
                profile.baseSites());
    }

    public static String formatIntrinsicAcidBase(Molecule molecule) {
        IntrinsicAcidBaseSummary summary = intrinsicAcidBase(molecule);
        // A neutral band prints just "neutral". Other bands print method_15434()'s text with the
        // strength class, e.g. "<band> (strong strength); acid sites: 2; base sites: 0".
        String character = summary.band() == AcidBaseBand.NEUTRAL
                ? "neutral"
                : summary.band().method_15434() + " (" + summary.strengthClass().displayName()
                        + " strength)";
        return character + "; acid sites: " + summary.acidSites()
                + "; base sites: " + summary.baseSites();
    }

    private static String displayName(FunctionalGroupId id) {
        // Lowercases with Locale.ROOT, turns underscores into spaces and capitalizes only the
        // first letter, so a constant like ABC_DEF becomes "Abc def".
        String normalized = id.name().toLowerCase(Locale.ROOT).replace('_', ' ');
        return Character.toUpperCase(normalized.charAt(0)) + normalized.substring(1);
    }

    private SubstanceDetailPresentation() {
    }
}
