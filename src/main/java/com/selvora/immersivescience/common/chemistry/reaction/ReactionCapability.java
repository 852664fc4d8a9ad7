/*
 * Tags that a molecule may carry as a reactant, each tested by matches. Most tags need two views
 * to agree. One is the molecule's blueprint (principal group, unsaturation, chain length,
 * substituents). The other is the functional groups that MolecularAnalyzer detects on the
 * molecule. A molecule without a blueprint fails every blueprint-based tag. WATER, DIOXYGEN and
 * DIHYDROGEN inspect the graph or species directly, and ACIDIC_REAGENT relies only on the
 * acid-base band.
 */
package com.selvora.immersivescience.common.chemistry.reaction;

import com.selvora.immersivescience.common.chemistry.blueprint.MoleculeBlueprint;
import com.selvora.immersivescience.common.chemistry.graph.Atom;
import com.selvora.immersivescience.common.chemistry.graph.MoleculeGraph;
import com.selvora.immersivescience.common.chemistry.properties.AcidBaseBand;
import com.selvora.immersivescience.common.chemistry.species.ElementalSpecies;
import com.selvora.immersivescience.common.chemistry.structure.FunctionalGroupId;
import com.selvora.immersivescience.common.chemistry.structure.MolecularAnalyzer;
import com.selvora.immersivescience.common.molecule.Molecule;

import java.util.Optional;

public enum ReactionCapability {
    OXIDIZABLE,
    REDUCIBLE,
    HYDRATABLE,
    DEHYDRATABLE,
    HYDROGENATABLE,
    CHLORO_HYDROLYZABLE,
    WATER,
    DIOXYGEN,
    DIHYDROGEN,
    ACIDIC_REAGENT;

    /**
     * The pattern switch has no default, so adding a constant fails to compile until it gets a
     * case here.
     */
    public boolean matches(Molecule molecule) {
        return switch (this) {
            case OXIDIZABLE -> molecule.getBlueprint().map(ReactionCapability::isOxidizable).orElse(false)
                    && (hasGroup(molecule, FunctionalGroupId.ALCOHOL)
                    || hasGroup(molecule, FunctionalGroupId.ALDEHYDE));
            case REDUCIBLE -> molecule.getBlueprint().map(ReactionCapability::isReducible).orElse(false)
                    && (hasGroup(molecule, FunctionalGroupId.ALDEHYDE)
                    || hasGroup(molecule, FunctionalGroupId.KETONE)
                    || hasGroup(molecule, FunctionalGroupId.CARBOXYLIC_ACID));
            case HYDRATABLE -> molecule.getBlueprint().map(ReactionCapability::isHydratable).orElse(false)
                    && hasGroup(molecule, FunctionalGroupId.ALKENE);
            case DEHYDRATABLE -> molecule.getBlueprint().map(ReactionCapability::isDehydratable).orElse(false)
                    && hasGroup(molecule, FunctionalGroupId.ALCOHOL);
            // Unlike HYDRATABLE, this accepts any unsaturation kind and ignores the principal
            // group, so it also pairs with a detected alkyne.
            case HYDROGENATABLE -> molecule.getBlueprint()
                    .map(blueprint -> usesOnlyActiveElements(blueprint) && blueprint.unsaturation().isPresent())
                    .orElse(false)
                    && (hasGroup(molecule, FunctionalGroupId.ALKENE) || hasGroup(molecule, FunctionalGroupId.ALKYNE));
            case CHLORO_HYDROLYZABLE -> molecule.getBlueprint().map(ReactionCapability::isChloroHydrolyzable).orElse(false)
                    && hasGroup(molecule, FunctionalGroupId.CHLOROALKANE);
            case WATER -> isWater(molecule);
            // Both diatomic checks need an ElementalSpecies with the given slot id and a
            // molecularity of exactly 2. Any other species type fails the instanceof test.
            case DIOXYGEN -> isDiatomic(molecule, 8);
            case DIHYDROGEN -> isDiatomic(molecule, 1);
            case ACIDIC_REAGENT -> AcidBaseBand.of(molecule) == AcidBaseBand.ACIDIC;
        };
    }

    /**
     * Needs an alcohol or aldehyde principal group and only allowed substituents. A blueprint with
     * no principal group yields false.
     */
    private static boolean isOxidizable(MoleculeBlueprint blueprint) {
        return usesOnlyActiveElements(blueprint) && blueprint.principal().map(group -> group.kind() == MoleculeBlueprint.PrincipalGroupKind.ALCOHOL
                || group.kind() == MoleculeBlueprint.PrincipalGroupKind.ALDEHYDE).orElse(false);
    }

    /**
     * Aldehyde, ketone and carboxylic-acid principal groups qualify, and every other kind falls to
     * false.
     */
    private static boolean isReducible(MoleculeBlueprint blueprint) {
        return usesOnlyActiveElements(blueprint) && blueprint.principal().map(group -> switch (group.kind()) {
            case ALDEHYDE, KETONE, CARBOXYLIC_ACID -> true;
            default -> false;
        }).orElse(false);
    }

    /**
     * Requires no principal group and a double-bond unsaturation, so a blueprint with a principal
     * group or with a non-double bond is rejected.
     */
    private static boolean isHydratable(MoleculeBlueprint blueprint) {
        return usesOnlyActiveElements(blueprint) && blueprint.principal().isEmpty()
                && blueprint.unsaturation().map(unsaturation -> unsaturation.kind() == MoleculeBlueprint.BondKind.DOUBLE).orElse(false);
    }

    /**
     * Needs an alcohol principal group on a chain of at least two and no unsaturation. A one-long
     * chain, or one that already has a multiple bond, fails.
     */
    private static boolean isDehydratable(MoleculeBlueprint blueprint) {
        return usesOnlyActiveElements(blueprint) && blueprint.chainLength() >= 2 && blueprint.unsaturation().isEmpty()
                && blueprint.principal().map(group -> group.kind() == MoleculeBlueprint.PrincipalGroupKind.ALCOHOL).orElse(false);
    }

    /**
     * Qualifies when there is no principal group and at least one chloro substituent. An empty
     * substituent list fails anyMatch.
     */
    private static boolean isChloroHydrolyzable(MoleculeBlueprint blueprint) {
        return usesOnlyActiveElements(blueprint) && blueprint.principal().isEmpty()
                && blueprint.substituents().stream()
                .anyMatch(substituent -> substituent.kind() == MoleculeBlueprint.SubstituentKind.CHLORO);
    }

    private static boolean isDiatomic(Molecule molecule, int slotId) {
        return molecule.getSpecies() instanceof ElementalSpecies elemental && elemental.slotId() == slotId
                && elemental.molecularity() == 2;
    }

    /**
     * Methyl, ethyl and chloro substituents pass, and fluoro, bromo or iodo rejects the blueprint.
     * An empty substituent list passes, because allMatch holds on no elements. The switch lists
     * every kind with no default, so a new substituent kind must be classified here.
     */
    private static boolean usesOnlyActiveElements(MoleculeBlueprint blueprint) {
        return blueprint.substituents().stream().allMatch(substituent -> switch (substituent.kind()) {
            case METHYL, ETHYL, CHLORO -> true;
            case FLUORO, BROMO, IODO -> false;
        });
    }

    /**
     * Accepts only a graph of exactly three atoms, two of them slot 1, where the first slot-8 atom
     * has a total bond order of 2. A molecule without a graph is rejected at once.
     */
    private static boolean isWater(Molecule molecule) {
        if (molecule.getGraph().isEmpty()) {
            return false;
        }
        MoleculeGraph graph = molecule.getGraph().get();
        if (graph.getAtoms().size() != 3) {
            return false;
        }
        long hydrogens = graph.getAtoms().stream()
                .filter(atom -> atom.slotId() == 1)
                .count();
        Optional<Atom> oxygen = graph.getAtoms().stream()
                .filter(atom -> atom.slotId() == 8)
                .findFirst();
        return hydrogens == 2 && oxygen.isPresent() && graph.totalBondOrder(oxygen.get()) == 2;
    }

    /**
     * Runs a fresh functional-group analysis on each call. OXIDIZABLE and REDUCIBLE may call this
     * up to three times per molecule.
     */
    private static boolean hasGroup(Molecule molecule, FunctionalGroupId group) {
        return MolecularAnalyzer.functionalGroups(molecule).has(group);
    }
}
