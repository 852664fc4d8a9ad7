/*
 * Gathers the slot id of every atom reachable from molecules' species into a sorted set. The
 * public entry points create a TreeSet and hand it down; the species overload dispatches on the
 * species type, ionic species fan out to each cation and anion ion, ions resolve either to one
 * slot or to a graph, and graphs contribute each atom's slot. Every overload writes into the one
 * collection it is given, so repeated slots collapse only when that collection is a set.
 */
package com.selvora.immersivescience.common.chemistry.analysis;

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
import com.selvora.immersivescience.common.molecule.Molecule;

import java.util.Collection;
import java.util.SortedSet;
import java.util.TreeSet;

public final class ElementSpeciesCollector {
    public static SortedSet<Integer> collect(Collection<Molecule> molecules) {
        SortedSet<Integer> result = new TreeSet<>();
        // All molecules feed the same set, so a slot found in several molecules is kept once; an
        // empty collection yields an empty set.
        molecules.forEach(molecule -> collect(molecule.getSpecies(), result));
        return result;
    }

    public static SortedSet<Integer> collect(Molecule molecule) {
        SortedSet<Integer> result = new TreeSet<>();
        collect(molecule.getSpecies(), result);
        return result;
    }

    /**
     * Any collection is accepted; with a list target a slot is added once per atom it appears on
     * instead of once overall.
     */
    public static void collect(ChemicalSpecies species, Collection<Integer> target) {
        // A pattern switch with no default compiles only while these cases cover every permitted
        // ChemicalSpecies type, so a new species type needs a case here; a null species throws
        // NullPointerException.
        switch (species) {
            case CovalentSpecies covalent -> collect(covalent.graph(), target);
            case LegacyExoticSpecies legacy -> collect(legacy.graph(), target);
            case ElementalSpecies elemental -> target.add(elemental.slotId());
            case IonicSpecies ionic -> {
                // Only each entry's ion is read, so nothing else carried by the entry affects
                // which slots are collected.
                ionic.cations().forEach(entry -> collect(entry.ion(), target));
                ionic.anions().forEach(entry -> collect(entry.ion(), target));
            }
            case IonSpecies ion -> collect(ion.ion(), target);
        }
    }

    private static void collect(Ion ion, Collection<Integer> target) {
        switch (ion) {
            case MonatomicIon monatomic -> target.add(monatomic.slotId());
            case PolyatomicIon polyatomic -> collect(polyatomic.graph(), target);
        }
    }

    private static void collect(MoleculeGraph graph, Collection<Integer> target) {
        graph.getAtoms().forEach(atom -> target.add(atom.slotId()));
    }

    private ElementSpeciesCollector() {
    }
}
