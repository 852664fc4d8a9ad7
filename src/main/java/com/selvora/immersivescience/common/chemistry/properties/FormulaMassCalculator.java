/*
 * Computes formula masses in milli-daltons by summing per-atom masses from PeriodicSlot. Covalent
 * and legacy graphs are summed atom by atom, ionic species as stoichiometry-weighted ion masses,
 * and elemental species as one slot mass times molecularity. Ion charge plays no part. Additions
 * and multiplications use the exact Math methods, so an overflow throws ArithmeticException
 * instead of wrapping.
 */
package com.selvora.immersivescience.common.chemistry.properties;

import com.selvora.immersivescience.common.chemistry.element.PeriodicSlot;
import com.selvora.immersivescience.common.chemistry.graph.Atom;
import com.selvora.immersivescience.common.chemistry.graph.MoleculeGraph;
import com.selvora.immersivescience.common.chemistry.species.ChemicalSpecies;
import com.selvora.immersivescience.common.chemistry.species.CovalentSpecies;
import com.selvora.immersivescience.common.chemistry.species.ElementalSpecies;
import com.selvora.immersivescience.common.chemistry.species.Ion;
import com.selvora.immersivescience.common.chemistry.species.IonSpecies;
import com.selvora.immersivescience.common.chemistry.species.IonicSpecies;
import com.selvora.immersivescience.common.chemistry.species.LegacyExoticSpecies;
import com.selvora.immersivescience.common.chemistry.species.MonatomicIon;
import com.selvora.immersivescience.common.chemistry.species.PolyatomicIon;

public final class FormulaMassCalculator {
    private FormulaMassCalculator() {
    }

    /**
     * The pattern switch has no default, so each new species subtype needs a case here. Example:
     * an elemental species with slot mass 15999 and molecularity 2 gives 31998.
     */
    public static long milliDaltons(ChemicalSpecies species) {
        return switch (species) {
            case CovalentSpecies covalent -> graphMass(covalent.graph());
            case LegacyExoticSpecies legacy -> graphMass(legacy.graph());
            case IonicSpecies ionic -> ionicMass(ionic);
            case ElementalSpecies elemental -> Math.multiplyExact(
                    slotMass(elemental.slotId()), elemental.molecularity());
            case IonSpecies ion -> ionMass(ion.ion());
        };
    }

    public static long graphMass(MoleculeGraph graph) {
        long mass = 0L;
        for (Atom atom : graph.getAtoms()) {
            mass = Math.addExact(mass, slotMass(atom.slotId()));
        }
        return mass;
    }

    /**
     * Cation entries and then anion entries each add ion mass times stoichiometry. With ion masses
     * 40078 ×1 and 35453 ×2 the total is 110984.
     */
    private static long ionicMass(IonicSpecies species) {
        long mass = 0L;
        for (IonicSpecies.IonEntry entry : species.cations()) {
            mass = Math.addExact(mass, Math.multiplyExact(
                    ionMass(entry.ion()), entry.stoichiometry()));
        }
        for (IonicSpecies.IonEntry entry : species.anions()) {
            mass = Math.addExact(mass, Math.multiplyExact(
                    ionMass(entry.ion()), entry.stoichiometry()));
        }
        return mass;
    }

    private static long ionMass(Ion ion) {
        return switch (ion) {
            case MonatomicIon monatomic -> slotMass(monatomic.slotId());
            case PolyatomicIon polyatomic -> graphMass(polyatomic.graph());
        };
    }

    /**
     * Throws IllegalArgumentException for a slot whose curated mass is zero or negative, so an
     * uncurated element fails the whole calculation instead of counting as massless.
     */
    private static int slotMass(int slotId) {
        PeriodicSlot slot = PeriodicSlot.byAtomicNumber(slotId);
        if (slot.atomicMassMilliDaltons() <= 0) {
            throw new IllegalArgumentException(
                    "Atomic mass is not curated for inactive slot " + slotId);
        }
        return slot.atomicMassMilliDaltons();
    }
}
