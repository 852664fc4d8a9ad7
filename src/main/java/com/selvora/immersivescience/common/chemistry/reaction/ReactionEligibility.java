/*
 * Decides whether every element slot a molecule uses is valid according to ChemistryConstants.
 * ReactantPattern calls it before any other check. It walks each species form down to slot ids:
 * graphs atom by atom, ions singly, and ionic compounds through every cation and anion.
 */
package com.selvora.immersivescience.common.chemistry.reaction;

import com.selvora.immersivescience.common.chemistry.ChemistryConstants;
import com.selvora.immersivescience.common.chemistry.graph.MoleculeGraph;
import com.selvora.immersivescience.common.chemistry.species.CovalentSpecies;
import com.selvora.immersivescience.common.chemistry.species.ElementalSpecies;
import com.selvora.immersivescience.common.chemistry.species.Ion;
import com.selvora.immersivescience.common.chemistry.species.IonSpecies;
import com.selvora.immersivescience.common.chemistry.species.IonicSpecies;
import com.selvora.immersivescience.common.chemistry.species.LegacyExoticSpecies;
import com.selvora.immersivescience.common.chemistry.species.MonatomicIon;
import com.selvora.immersivescience.common.chemistry.species.PolyatomicIon;
import com.selvora.immersivescience.common.molecule.Molecule;

public final class ReactionEligibility {
    /**
     * The pattern switch has no default, so each new species type must be handled here before the
     * code compiles.
     */
    public static boolean usesOnlyActiveSlots(Molecule molecule) {
        return switch (molecule.getSpecies()) {
            case CovalentSpecies covalent -> graphUsesOnlyActiveSlots(covalent.graph());
            case LegacyExoticSpecies legacy -> graphUsesOnlyActiveSlots(legacy.graph());
            case ElementalSpecies elemental -> isActive(elemental.slotId());
            case IonSpecies ion -> ionUsesOnlyActiveSlots(ion.ion());
            // A compound passes only if every cation and every anion passes. An empty ion list
            // counts as passing.
            case IonicSpecies ionic -> ionic.cations().stream()
                    .allMatch(entry -> ionUsesOnlyActiveSlots(entry.ion()))
                    && ionic.anions().stream()
                    .allMatch(entry -> ionUsesOnlyActiveSlots(entry.ion()));
        };
    }

    private static boolean ionUsesOnlyActiveSlots(Ion ion) {
        return switch (ion) {
            case MonatomicIon monatomic -> isActive(monatomic.slotId());
            case PolyatomicIon polyatomic -> graphUsesOnlyActiveSlots(polyatomic.graph());
        };
    }

    /**
     * An atomless graph passes, because allMatch holds on an empty stream.
     */
    private static boolean graphUsesOnlyActiveSlots(MoleculeGraph graph) {
        return graph.getAtoms().stream().allMatch(atom -> isActive(atom.slotId()));
    }

    private static boolean isActive(int slotId) {
        return ChemistryConstants.isValidSlot(slotId);
    }

    private ReactionEligibility() {}
}
