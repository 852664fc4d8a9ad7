/*
 * Checks a molecule graph and returns the first problem found as a DataResult error. Checks run in
 * order: atom count, slot range and unique positions, then per atom its charge, total bond order
 * and each bond's order, target and symmetry, and finally that bonds connect every atom.
 * requireValid throws instead of returning the error. hasCompleteNeutralValences is a separate
 * stricter test that does not call validate.
 */
package com.selvora.immersivescience.common.chemistry.graph;

import com.mojang.serialization.DataResult;
import com.selvora.immersivescience.common.chemistry.ChemistryConstants;
import com.selvora.immersivescience.common.chemistry.element.ElementChemistry;

import it.unimi.dsi.fastutil.objects.ObjectArraySet;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Set;

public final class ValenceValidator {
	public static DataResult<MoleculeGraph> validate(MoleculeGraph graph) {
		// Must come before the walk below, which takes the first atom without checking.
		if (graph.getAtoms().isEmpty()) {
			return DataResult.error(() -> "Molecule graph is empty");
		}
		if (graph.getAtoms().size() > ChemistryConstants.MAX_SPECIES_ATOMS) {
			return DataResult.error(() -> "Molecule graph exceeds maximum atom count: " + graph.getAtoms().size());
		}

		// Slot range is checked in this first loop, before ElementChemistry.of is called on any
		// slot.
		Set<Pos> seen = new ObjectArraySet<>();
		for (Atom atom : graph.getAtoms()) {
			if (atom.slotId() < 1 || atom.slotId() > 118) {
				return DataResult.error(() -> "Invalid periodic slot: " + atom.slotId());
			}

			if (!seen.add(atom.pos())) {
				Pos pos = atom.pos();
				return DataResult.error(() -> "Duplicate pos in molecule graph: [" + pos.x() + ", " + pos.y() + "]");
			}
		}

		for (Atom atom : graph.getAtoms()) {
			ElementChemistry chemistry = ElementChemistry.of(atom.slotId());
			if (!chemistry.allowsFormalCharge(atom.formalCharge())) {
				return DataResult.error(() ->
						"Unsupported formal charge " + atom.formalCharge() + " for periodic slot " + atom.slotId()
				);
			}

			// Capacity depends on the charge, e.g. a total bond order of 4 against a capacity of 3
			// fails.
			int used = graph.totalBondOrder(atom);
			int capacity = chemistry.covalentBondCapacity(atom.formalCharge());
			if (used > capacity) {
				Pos pos = atom.pos();
				return DataResult.error(() ->
						"Atom at [" + pos.x() + ", " + pos.y() + "] exceeds valence: " + used + " > " + capacity
				);
			}

			// Each direction needs an atom at any bonded target, an order within the element's
			// maximum and the same order when read from the neighbour's side.
			for (Offset offset : Offset.VALUES) {
				int order = graph.bondOrderInDirection(atom, offset);
				Atom neighbor = graph.atomAt(atom.pos().offset(offset));
				if (order > 0 && neighbor == null) {
					return DataResult.error(() -> "Bond at " + atom.pos() + " points to a missing atom");
				}

				if (order > chemistry.maxCovalentBondOrder()) {
					return DataResult.error(() -> "Bond order " + order + " is not allowed for periodic slot " + atom.slotId());
				}

				if (neighbor != null && order != graph.bondOrderInDirection(neighbor, offset.getOpposite())) {
					return DataResult.error(() -> "Asymmetric bond between " + atom.pos() + " and " + neighbor.pos());
				}
			}
		}

		// Breadth-first walk over bonds to check that every atom is reachable.
		Set<Pos> connected = new ObjectArraySet<>();
		Deque<Atom> queue = new ArrayDeque<>();
		// The start atom depends on set iteration order, but the result does not, because a
		// connected graph reaches every atom from any start.
		Atom first = graph.getAtoms().iterator().next();
		queue.add(first);
		connected.add(first.pos());

		while (!queue.isEmpty()) {
			Atom current = queue.removeFirst();
			for (Offset offset : Offset.VALUES) {
				if (graph.bondOrderInDirection(current, offset) <= 0) {
					continue;
				}

				Atom neighbor = graph.atomAt(current.pos().offset(offset));
				if (neighbor != null && connected.add(neighbor.pos())) {
					queue.addLast(neighbor);
				}
			}
		}

		// E.g. two atoms with no bond between them reach only 1 of 2 positions.
		if (connected.size() != graph.getAtoms().size()) {
			return DataResult.error(() -> "Molecule graph is disconnected");
		}

		return DataResult.success(graph);
	}

	public static MoleculeGraph requireValid(MoleculeGraph graph) {
		return validate(graph).getOrThrow();
	}

	/**
	 * Requires every atom to be neutral with a total bond order in its element's common valences;
	 * an empty graph returns true.
	 */
	public static boolean hasCompleteNeutralValences(MoleculeGraph graph) {
		for (Atom atom : graph.getAtoms()) {
			ElementChemistry chemistry = ElementChemistry.of(atom.slotId());
			if (atom.formalCharge() != 0 || !chemistry.commonValences().contains(graph.totalBondOrder(atom))) {
				return false;
			}
		}

		return true;
	}

	private ValenceValidator() {
	}
}
