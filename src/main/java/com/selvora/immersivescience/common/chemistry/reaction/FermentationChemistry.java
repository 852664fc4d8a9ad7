/*
 * Builds the carbon dioxide molecule released by fermentation as a three-atom O=C=O graph wrapped
 * in a covalent species.
 */
package com.selvora.immersivescience.common.chemistry.reaction;

import com.selvora.immersivescience.common.chemistry.graph.Atom;
import com.selvora.immersivescience.common.chemistry.graph.Bonds;
import com.selvora.immersivescience.common.chemistry.graph.MoleculeGraph;
import com.selvora.immersivescience.common.chemistry.graph.Pos;
import com.selvora.immersivescience.common.chemistry.species.CovalentSpecies;
import com.selvora.immersivescience.common.molecule.Molecule;
import com.selvora.immersivescience.common.util.ModUtil;

import java.util.Set;

/** Species produced by fermentation. */
public final class FermentationChemistry {
    public static Molecule carbonDioxideMolecule() {
        // Atoms record only their left, down-left and down-right bonds. So the carbon at the
        // origin holds the double bond to the oxygen on its left, the right oxygen holds the
        // double bond back to the carbon, and the left oxygen stores none.
        MoleculeGraph graph = new MoleculeGraph(Set.of(
                new Atom(8, new Pos((byte) -1, (byte) 0), Bonds.NONE, (byte) 0),
                new Atom(6, Pos.ORIGIN, new Bonds((byte) 2, (byte) 0, (byte) 0), (byte) 0),
                new Atom(8, new Pos((byte) 1, (byte) 0), new Bonds((byte) 2, (byte) 0, (byte) 0), (byte) 0)));
        return new Molecule("Fermentation-Gas", ModUtil.getColor(0.52f, 0.35f), new CovalentSpecies(graph),
                Set.of(Molecule.Attribute.DOUBLE_BOND));
    }

    private FermentationChemistry() {}
}
