/*
 * Tests a molecule graph for simple whole-graph properties, with each variant pairing an attribute
 * with one check. The atom-scanning tests look at each atom and, where needed, the bond order in
 * every Offset direction. They return as soon as one atom qualifies, so an empty graph fails all
 * of them.
 */
package com.selvora.immersivescience.common.chemistry.group;

import com.selvora.immersivescience.common.chemistry.element.ElementRole;
import com.selvora.immersivescience.common.chemistry.graph.Atom;
import com.selvora.immersivescience.common.chemistry.graph.BondOrder;
import com.selvora.immersivescience.common.chemistry.graph.MoleculeGraph;
import com.selvora.immersivescience.common.chemistry.graph.Offset;
import com.selvora.immersivescience.common.molecule.Molecule;

/**
 * Reusable, side-free predicate over a pure-data graph.
 */
public sealed interface StructuralDescriptor permits StructuralDescriptor.SizeDescriptor,
        StructuralDescriptor.NeighborCountDescriptor,
        StructuralDescriptor.BondOrderPresentDescriptor,
        StructuralDescriptor.RolePresentDescriptor {
    Molecule.Attribute attribute();

    boolean test(MoleculeGraph graph);

    /** At least {@code minAtoms} distinct atoms. */
    record SizeDescriptor(Molecule.Attribute attribute, int minAtoms) implements StructuralDescriptor {
        @Override
        public boolean test(MoleculeGraph graph) {
            // Compares only the number of atoms in getAtoms, so a minAtoms of zero or less always
            // passes.
            return graph.getAtoms().size() >= this.minAtoms;
        }
    }

    /** At least one atom has exactly {@code exactCount} bonded neighbours. */
    record NeighborCountDescriptor(Molecule.Attribute attribute, int exactCount) implements StructuralDescriptor {
        @Override
        public boolean test(MoleculeGraph graph) {
            for (Atom atom : graph.getAtoms()) {
                // count starts again for each atom. With exactCount 2, an atom bonded in three
                // directions does not satisfy the test, but one bonded in exactly two does.
                int count = 0;
                for (Offset offset : Offset.VALUES) {
                    // Any positive bond order counts as one neighbour, whatever its value.
                    if (graph.bondOrderInDirection(atom, offset) > 0) {
                        count++;
                    }
                }
                if (count == this.exactCount) {
                    return true;
                }
            }
            return false;
        }
    }

    /** At least one bond has the value of {@code order}. */
    record BondOrderPresentDescriptor(Molecule.Attribute attribute, BondOrder order) implements StructuralDescriptor {
        @Override
        public boolean test(MoleculeGraph graph) {
            for (Atom atom : graph.getAtoms()) {
                for (Offset offset : Offset.VALUES) {
                    // Compares the raw directional bond order with the enum's numeric value, so
                    // only that exact order matches.
                    if (graph.bondOrderInDirection(atom, offset) == this.order.value()) {
                        return true;
                    }
                }
            }
            return false;
        }
    }

    /** At least one atom occupies the requested chemical role. */
    record RolePresentDescriptor(Molecule.Attribute attribute, ElementRole role) implements StructuralDescriptor {
        @Override
        public boolean test(MoleculeGraph graph) {
            // Converts the role to a slot once and then compares slot ids, instead of mapping each
            // atom back to a role.
            int slot = ElementRole.slotOf(this.role);
            for (Atom atom : graph.getAtoms()) {
                if (atom.slotId() == slot) {
                    return true;
                }
            }
            return false;
        }
    }
}
