/*
 * Describes which molecules may fill one reactant slot of a reaction. Each optional constraint
 * must hold when present, and an empty one places no restriction. The factories build patterns
 * with a single constraint, or a band with ionicity. matches tests a molecule against the pattern,
 * and specificity scores how narrow the pattern is so ReactionDefinition can rank definitions
 * against each other.
 */
package com.selvora.immersivescience.common.chemistry.reaction;

import com.selvora.immersivescience.common.chemistry.properties.AcidBaseBand;
import com.selvora.immersivescience.common.chemistry.structure.FunctionalGroupId;
import com.selvora.immersivescience.common.chemistry.structure.MolecularAnalyzer;
import com.selvora.immersivescience.common.molecule.Molecule;

import java.util.Optional;

public record ReactantPattern(
        Optional<AcidBaseBand> acidBase,
        Optional<Boolean> requireIonic,
        Optional<FunctionalGroupId> requiredGroup,
        Optional<ReactionCapability> requiredCapability
) {
    /**
     * Keeps the two-constraint form, leaving the functional group and capability empty.
     */
    public ReactantPattern(Optional<AcidBaseBand> acidBase, Optional<Boolean> requireIonic) {
        this(acidBase, requireIonic, Optional.empty(), Optional.empty());
    }

    /**
     * Places no constraint, but matches still rejects molecules that use an inactive slot.
     */
    public static ReactantPattern any() {
        return new ReactantPattern(Optional.empty(), Optional.empty(), Optional.empty(), Optional.empty());
    }

    public static ReactantPattern band(AcidBaseBand band) {
        return new ReactantPattern(Optional.of(band), Optional.empty());
    }

    public static ReactantPattern ionicBand(AcidBaseBand band, boolean ionic) {
        return new ReactantPattern(Optional.of(band), Optional.of(ionic));
    }

    public static ReactantPattern ionic(boolean ionic) {
        return new ReactantPattern(Optional.empty(), Optional.of(ionic));
    }

    public static ReactantPattern group(FunctionalGroupId group) {
        return new ReactantPattern(Optional.empty(), Optional.empty(), Optional.of(group), Optional.empty());
    }

    public static ReactantPattern capability(ReactionCapability capability) {
        return new ReactantPattern(Optional.empty(), Optional.empty(), Optional.empty(), Optional.of(capability));
    }

    /**
     * The checks short-circuit in order. A molecule using any inactive slot fails before any
     * constraint is looked at. After that, the band, ionicity, functional group and capability
     * must each hold if they are present.
     */
    public boolean matches(Molecule molecule) {
        if (!ReactionEligibility.usesOnlyActiveSlots(molecule)) {
            return false;
        }
        if (acidBase.isPresent() && AcidBaseBand.of(molecule) != acidBase.get()) {
            return false;
        }
        if (requireIonic.isPresent() && molecule.isIonic() != requireIonic.get()) {
            return false;
        }
        if (requiredGroup.isPresent()
                && !MolecularAnalyzer.functionalGroups(molecule).has(requiredGroup.get())) {
            return false;
        }
        // The capability runs last, and only once every cheaper constraint has passed.
        return requiredCapability.isEmpty() || requiredCapability.get().matches(molecule);
    }

    /**
     * Weights each present constraint by how narrow it is: band and ionicity count 1, a functional
     * group 2 and a capability 3. For example, ionicBand scores 2, group scores 2, capability
     * scores 3 and any scores 0.
     */
    public int specificity() {
        return (acidBase.isPresent() ? 1 : 0)
                + (requireIonic.isPresent() ? 1 : 0)
                + (requiredGroup.isPresent() ? 2 : 0)
                + (requiredCapability.isPresent() ? 3 : 0);
    }
}
