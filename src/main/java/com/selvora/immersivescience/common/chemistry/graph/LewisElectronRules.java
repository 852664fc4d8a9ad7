/*
 * Counts electrons for a Lewis structure from an atom's periodic slot, its total bond order and
 * its formal charge, using group and block data from PeriodicSlot. nonbondingElectrons holds the
 * core rule, and lone pairs, unpaired electrons and implied charge are all derived from its
 * result.
 */
package com.selvora.immersivescience.common.chemistry.graph;

import com.selvora.immersivescience.common.chemistry.element.PeriodicSlot;

import java.util.List;

import net.minecraft.class_3532;

public final class LewisElectronRules {
	/**
	 * Slot 2 returns 2 before the group lookup. Groups 3 to 12 give 0, and groups 13 and up give
	 * group minus 10, e.g. group 16 gives 6.
	 */
	public static int valenceElectrons(int slotId) {
		if (slotId == 2) {
			return 2;
		}

		PeriodicSlot slot = PeriodicSlot.byAtomicNumber(slotId);
		int group = slot.group();
		if (group <= 2) {
			return group;
		}

		return group >= 13 ? group - 10 : 0;
	}

	public static List<Integer> shellPopulations(int slotId) {
		return PeriodicSlot.byAtomicNumber(slotId).shellPopulations();
	}

	public static int nonbondingElectrons(int slotId, int totalBondOrder, int formalCharge) {
		PeriodicSlot slot = PeriodicSlot.byAtomicNumber(slotId);
		if (slot.block() == PeriodicSlot.Block.D || slot.block() == PeriodicSlot.Block.F) {
			return 0;
		}

		// With a charge, electrons left over are valence minus charge minus bond order, e.g. 6
		// valence electrons, charge -1 and bond order 1 give 6 + 1 - 1 = 6.
		if (formalCharge != 0) {
			int available = valenceElectrons(slotId) - formalCharge - totalBondOrder;
			int maximum = slotId <= 2 ? 2 : 8;
			return class_3532.method_15340(available, 0, maximum);
		}

		if (slot.group() == 13 && totalBondOrder == 3) {
			return 0;
		}

		// Neutral atoms ignore their valence count and take 8 minus two per bond order (2 for
		// slots 1 and 2), e.g. bond order 3 gives 2.
		int maximum = slotId <= 2 ? 2 : 8;
		int nonBonding = maximum - totalBondOrder * 2;
		return class_3532.method_15340(nonBonding, 0, maximum);
	}

	public static int lonePairs(int slotId, int totalBondOrder, int formalCharge) {
		return nonbondingElectrons(slotId, totalBondOrder, formalCharge) / 2;
	}

	/**
	 * The neutral branch forms an even number before the final call, so an odd count comes from
	 * the charged branch.
	 */
	public static int unpairedElectrons(int slotId, int totalBondOrder, int formalCharge) {
		return nonbondingElectrons(slotId, totalBondOrder, formalCharge) % 2;
	}

	/**
	 * Neutral example: 6 valence electrons and bond order 3 give 8 - 6 = 2 nonbonding electrons,
	 * so 6 - 2 - 3 = 1.
	 */
	public static int impliedFormalCharge(int slotId, int totalBondOrder, int formalCharge) {
		if (formalCharge != 0) {
			return formalCharge;
		}

		return valenceElectrons(slotId)
				- nonbondingElectrons(slotId, totalBondOrder, formalCharge)
				- totalBondOrder;
	}

	private LewisElectronRules() {
	}
}
