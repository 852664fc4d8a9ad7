/*
 * Turns a blueprint into a molecule graph placed on a lattice. First the carbon chain is laid down
 * with plain writes. Then a queue of pending atoms is placed by depth-first backtracking. Each
 * tracked change pushes a compensation onto an undo log, and a failed branch rolls back to its
 * mark. A staged atom owns only three bond slots, so each bond is written on whichever endpoint
 * owns the matching slot. Finally, finish converts the staged atoms into Atom records.
 */
package com.selvora.immersivescience.common.chemistry.blueprint;

import com.selvora.immersivescience.common.chemistry.blueprint.MoleculeBlueprint.BondKind;
import com.selvora.immersivescience.common.chemistry.blueprint.MoleculeBlueprint.PrincipalGroupKind;
import com.selvora.immersivescience.common.chemistry.blueprint.MoleculeBlueprint.Substituent;
import com.selvora.immersivescience.common.chemistry.blueprint.MoleculeBlueprint.SubstituentKind;
import com.selvora.immersivescience.common.chemistry.graph.Atom;
import com.selvora.immersivescience.common.chemistry.graph.Bonds;
import com.selvora.immersivescience.common.chemistry.graph.MoleculeGraph;
import com.selvora.immersivescience.common.chemistry.graph.Offset;
import com.selvora.immersivescience.common.chemistry.graph.Pos;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Embeds a {@link MoleculeBlueprint} into a {@link MoleculeGraph} in fixed lattice coordinates.
 * The chain is laid down as a zig-zag alternating RIGHT and DOWN_RIGHT, and every off-chain atom
 * is then placed by a backtracking search over the free neighbouring positions of its anchor.
 */
public final class BlueprintGraphBuilder {
	/**
	 * These element numbers are stored as each placed atom's slotId.
	 */
	private static final int CARBON = 6;
	private static final int HYDROGEN = 1;
	private static final int OXYGEN = 8;
	private static final int NITROGEN = 7;

	/**
	 * A tree of atoms still to place. The order is the bond order to the parent, and the children
	 * are anchored on this atom once it is placed.
	 */
	private record AtomSpec(int slotId, byte order, List<AtomSpec> children) {
		static AtomSpec leaf(int slotId, byte order) {
			return new AtomSpec(slotId, order, List.of());
		}
	}

	/**
	 * An atom waiting to be placed next to the already placed atom at anchor.
	 */
	private record Pending(Pos anchor, AtomSpec spec) {}

	/**
	 * A mutable atom under construction. Each byte stays 0 unless a bond order is written into
	 * that slot.
	 */
	private static final class Staged {
		final int slotId;
		byte left;
		byte downLeft;
		byte downRight;
		Staged(int slotId) {
			this.slotId = slotId;
		}
	}

	/**
	 * Occupied lattice positions; a candidate position already present here is skipped.
	 */
	private final Map<Pos, Staged> atoms = new LinkedHashMap<>();
	/**
	 * The directions each atom already bonds in, which keeps one direction from being used twice.
	 */
	private final Map<Pos, Set<Offset>> usedDirections = new LinkedHashMap<>();
	// Per-placement undo log for the backtracking embedding search. Compensations only cover the
	// forward state changes below, so a mark can roll back every side effect of one level cleanly.
	private final Deque<Runnable> undoLog = new ArrayDeque<>();

	public static MoleculeGraph build(MoleculeBlueprint blueprint) {
		return new BlueprintGraphBuilder().buildInternal(blueprint);
	}

	private MoleculeGraph buildInternal(MoleculeBlueprint blueprint) {
		// For each locant, queue the principal group, then substituents, then hydrogens. A
		// multi-atom group's own children are expanded during placement (see placeFrom).
		Pos[] chain = placeChain(blueprint);
		// The queue holds only first-level atoms. Their children are expanded in placeFrom once
		// their parent has a position.
		List<Pending> pending = new ArrayList<>();
		for (int locant = 1; locant <= blueprint.chainLength(); locant++) {
			Pos carbon = chain[locant - 1];
			if (blueprint.principal().isPresent()
					&& blueprint.principal().get().locant() == locant) {
				for (AtomSpec spec : principalGroupSpecs(blueprint.principal().get().kind())) {
					pending.add(new Pending(carbon, spec));
				}
			}
			for (Substituent substituent : blueprint.substituents()) {
				if (substituent.locant() == locant) {
					pending.add(new Pending(carbon, substituentSpec(substituent.kind())));
				}
			}
			int hydrogens = blueprint.hydrogenCount(locant);
			for (int h = 0; h < hydrogens; h++) {
				pending.add(new Pending(carbon, AtomSpec.leaf(HYDROGEN, (byte) 1)));
			}
		}

		// The search starts from the head of the full queue, with the chain already in place.
		if (!placeFrom(pending, 0)) {
			// The search is exhaustive, so no embedding exists for this blueprint.
			throw new IllegalStateException("BlueprintGraphBuilder: no valid embedding for " + blueprint);
		}
		return finish();
	}

	private Pos[] placeChain(MoleculeBlueprint blueprint) {
		int n = blueprint.chainLength();
		Pos[] chain = new Pos[n];
		chain[0] = Pos.ORIGIN;
		newStaged(chain[0], CARBON);
		for (int i = 1; i < n; i++) {
			// Odd steps go RIGHT and even steps go DOWN_RIGHT, so a 4-carbon chain runs ORIGIN,
			// RIGHT, DOWN_RIGHT, RIGHT.
			Offset step = i % 2 == 1 ? Offset.RIGHT : Offset.DOWN_RIGHT;
			Pos next = chain[i - 1].offset(step);
			chain[i] = next;
			newStaged(next, CARBON);
			int locantBetween = i; // between carbon (i-1) and carbon i
			// Loop index i joins 1-based carbons i and i + 1. So an unsaturation at locant 2 sets
			// the bond from chain[1] to chain[2] to order 2 or 3.
			byte order = blueprint.unsaturation().isPresent()
					&& blueprint.unsaturation().get().locant() == locantBetween
					? (byte) (blueprint.unsaturation().get().kind() == BondKind.TRIPLE ? 3 : 2) : 1;
			// Chain bonds use the untracked writes because the search never rolls the chain back.
			bond(chain[i - 1], step, chain[i], order);
		}
		return chain;
	}

	private static List<AtomSpec> principalGroupSpecs(PrincipalGroupKind kind) {
		AtomSpec hydrogen = AtomSpec.leaf(HYDROGEN, (byte) 1);
		return switch (kind) {
			case ALCOHOL -> List.of(new AtomSpec(OXYGEN, (byte) 1, List.of(hydrogen)));
			case AMINE -> List.of(new AtomSpec(NITROGEN, (byte) 1, List.of(hydrogen, hydrogen)));
			// A single oxygen leaf with bond order 2 supplies the C=O for both aldehyde and
			// ketone.
			case ALDEHYDE, KETONE -> List.of(AtomSpec.leaf(OXYGEN, (byte) 2));
			case CARBOXYLIC_ACID -> List.of(
					AtomSpec.leaf(OXYGEN, (byte) 2), // the carbonyl C=O
					new AtomSpec(OXYGEN, (byte) 1, List.of(hydrogen)) // the -OH
			);
		};
	}

	private static AtomSpec substituentSpec(SubstituentKind kind) {
		AtomSpec hydrogen = AtomSpec.leaf(HYDROGEN, (byte) 1);
		return switch (kind) {
			case FLUORO -> AtomSpec.leaf(9, (byte) 1);
			case CHLORO -> AtomSpec.leaf(17, (byte) 1);
			case BROMO -> AtomSpec.leaf(35, (byte) 1);
			case IODO -> AtomSpec.leaf(53, (byte) 1);
			// Methyl and ethyl carbons carry their hydrogens as children, so those hydrogens are
			// placed recursively around the new carbon.
			case METHYL -> new AtomSpec(CARBON, (byte) 1,
					List.of(hydrogen, hydrogen, hydrogen));
			// -CH2CH3
			case ETHYL -> new AtomSpec(CARBON, (byte) 1, List.of(
					hydrogen, hydrogen, new AtomSpec(CARBON, (byte) 1,
					List.of(hydrogen, hydrogen, hydrogen))));
		};
	}

	/**
	 * Places {@code pending[index]} at each free neighbouring position of its anchor in turn,
	 * prepending its children to the rest of the queue so a parent is always placed before its
	 * children, and rolls back when the remainder cannot be placed.
	 */
	private boolean placeFrom(List<Pending> pending, int index) {
		// An empty remainder means every pending atom found a position.
		if (index >= pending.size()) return true;
		Pending item = pending.get(index);
		// The anchor is always a placed atom, so its direction set exists.
		Set<Offset> used = usedDirections.get(item.anchor());
		// Every lattice direction is tried.
		for (Offset direction : Offset.VALUES) {
			// A direction is rejected when the anchor already bonds that way or when the
			// neighbouring position holds any atom.
			if (used.contains(direction)) continue;
			Pos candidate = item.anchor().offset(direction);
			if (atoms.containsKey(candidate)) continue;
			// The log size before this attempt marks how far a failure must unwind.
			int mark = undoLog.size();
			newStagedTracked(candidate, item.spec().slotId());
			bondTracked(item.anchor(), direction, candidate, item.spec().order());
			// The new atom's children are put ahead of the untouched rest of the queue, and the
			// recursion restarts at index 0 of this rebuilt list.
			List<Pending> next = new ArrayList<>(item.spec().children().size()
					+ pending.size() - index - 1);
			for (AtomSpec child : item.spec().children()) {
				next.add(new Pending(candidate, child));
			}
			next.addAll(pending.subList(index + 1, pending.size()));
			if (placeFrom(next, 0)) return true;
			// Undoes the staged atom, both direction marks and the slot write from this attempt,
			// including anything deeper branches left behind.
			rollback(mark);
		}
		return false;
	}

	/**
	 * Entries are popped last-in first-out, which restores state in the reverse of the order it
	 * changed.
	 */
	private void rollback(int mark) {
		while (undoLog.size() > mark) {
			undoLog.pop().run();
		}
	}

	private void newStagedTracked(Pos pos, int slotId) {
		atoms.put(pos, new Staged(slotId));
		usedDirections.put(pos, EnumSet.noneOf(Offset.class));
		// Removing the position from both maps frees it for later candidates.
		undoLog.push(() -> {
			atoms.remove(pos);
			usedDirections.remove(pos);
		});
	}

	private void bondTracked(Pos from, Offset direction, Pos to, byte order) {
		Set<Offset> usedFrom = usedDirections.get(from);
		Set<Offset> usedTo = usedDirections.get(to);
		usedFrom.add(direction);
		usedTo.add(direction.getOpposite());
		undoLog.push(() -> {
			usedFrom.remove(direction);
			usedTo.remove(direction.getOpposite());
		});
		// Only LEFT, DOWN_LEFT and DOWN_RIGHT exist as slots. The other three directions are
		// stored on the target atom, so a RIGHT bond from A to B becomes B.left.
		switch (direction) {
			case LEFT -> setBondTracked(atoms.get(from), Slot.LEFT, order);
			case DOWN_LEFT -> setBondTracked(atoms.get(from), Slot.DOWN_LEFT, order);
			case DOWN_RIGHT -> setBondTracked(atoms.get(from), Slot.DOWN_RIGHT, order);
			case RIGHT -> setBondTracked(atoms.get(to), Slot.LEFT, order);
			case UP_RIGHT -> setBondTracked(atoms.get(to), Slot.DOWN_LEFT, order);
			case UP_LEFT -> setBondTracked(atoms.get(to), Slot.DOWN_RIGHT, order);
		}
	}

	private enum Slot {
		LEFT,
		DOWN_LEFT,
		DOWN_RIGHT
	}

	private void setBondTracked(Staged staged, Slot slot, byte order) {
		// Remember the previous order so the undo log can restore it.
		byte old = switch (slot) {
			case LEFT -> staged.left;
			case DOWN_LEFT -> staged.downLeft;
			case DOWN_RIGHT -> staged.downRight;
		};
		switch (slot) {
			case LEFT -> staged.left = order;
			case DOWN_LEFT -> staged.downLeft = order;
			case DOWN_RIGHT -> staged.downRight = order;
		}
		undoLog.push(() -> {
			switch (slot) {
				case LEFT -> staged.left = old;
				case DOWN_LEFT -> staged.downLeft = old;
				case DOWN_RIGHT -> staged.downRight = old;
			}
		});
	}

	/**
	 * Untracked counterpart of newStagedTracked, used only for chain atoms.
	 */
	private void newStaged(Pos pos, int slotId) {
		atoms.put(pos, new Staged(slotId));
		usedDirections.put(pos, EnumSet.noneOf(Offset.class));
	}

	/**
	 * Same slot mapping as bondTracked, but with no undo entries.
	 */
	private void bond(Pos from, Offset direction, Pos to, byte order) {
		usedDirections.get(from).add(direction);
		usedDirections.get(to).add(direction.getOpposite());

		switch (direction) {
			case LEFT -> atoms.get(from).left = order;
			case DOWN_LEFT -> atoms.get(from).downLeft = order;
			case DOWN_RIGHT -> atoms.get(from).downRight = order;
			case RIGHT -> atoms.get(to).left = order;
			case UP_RIGHT -> atoms.get(to).downLeft = order;
			case UP_LEFT -> atoms.get(to).downRight = order;
		}
	}

	/**
	 * Each staged atom becomes an Atom at its position with its three slot orders, and the result
	 * is an immutable set.
	 */
	private MoleculeGraph finish() {
		List<Atom> built = new ArrayList<>(atoms.size());
		for (Map.Entry<Pos, Staged> entry : atoms.entrySet()) {
			Staged staged = entry.getValue();
			built.add(new Atom(staged.slotId, entry.getKey(),
					new Bonds(staged.left, staged.downLeft, staged.downRight), (byte) 0));
		}
		return new MoleculeGraph(Set.copyOf(built));
	}

	private BlueprintGraphBuilder() {}
}
