/*
 * Builds small molecule graphs on a grid and checks which ones the valence validator accepts. Each
 * bond is stored once, on one of its two atoms, as a left, down-left or down-right count. It also
 * checks element ion charges and monatomic ion construction.
 */
package com.selvora.immersivescience.common.chemistry.element;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selvora.immersivescience.common.chemistry.graph.Atom;
import com.selvora.immersivescience.common.chemistry.graph.Bonds;
import com.selvora.immersivescience.common.chemistry.graph.MoleculeGraph;
import com.selvora.immersivescience.common.chemistry.graph.Pos;
import com.selvora.immersivescience.common.chemistry.graph.ValenceValidator;
import com.selvora.immersivescience.common.chemistry.species.MonatomicIon;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

class ElementChemistryTest {
	@Test
	void sulfateAndPhosphateValidateWithChargedOxygens() {
		// For sulfur, the left and down-left double bonds, the down-right single bond and the
		// right oxygen's own left bond sum to 2 + 2 + 1 + 1 = 6, with two oxygens at -1. For
		// phosphate that sum is 2 + 1 + 1 + 1 = 5, with three oxygens at -1.
		assertTrue(valid(oxyanion(16, 2, 2, 1, 0, 0, -1)));
		assertTrue(valid(oxyanion(15, 2, 1, 1, 0, -1, -1)));
		// Phosphorus has no sixth bond, so the sulfate layout on it is over-bonded.
		assertFalse(valid(oxyanion(15, 2, 2, 1, 0, 0, -1)));
	}

	@Test
	void ammoniumAndHydroniumValidateButANeutralCentreIsOverBonded() {
		// Nitrogen with four hydrogens at +1 and oxygen with three at +1 pass. Neutral oxygen with
		// three and carbon with five fail.
		assertTrue(valid(hydride(7, 1, 4)));
		assertTrue(valid(hydride(8, 1, 3)));
		assertFalse(valid(hydride(8, 0, 3)));
		assertFalse(valid(hydride(6, 0, 5)));
		assertTrue(ValenceValidator.hasCompleteNeutralValences(hydride(6, 0, 4)));
	}

	@Test
	void monatomicIonsFollowTheElementsCharges() {
		assertEquals(1, ElementChemistry.of(11).cationCharge());
		assertEquals(-1, ElementChemistry.of(17).anionCharge());
		assertEquals(-2, ElementChemistry.of(8).anionCharge());
		// The allowed charges are compared as an ordered list, 3 before 2.
		assertEquals(List.of(3, 2), ElementChemistry.of(26).allowedCharges());
		assertEquals(3, new MonatomicIon(26, 3).charge());
		// The constructor rejects a charge outside the element's ions, such as sodium at -1 and
		// chlorine at +7.
		assertThrows(IllegalArgumentException.class, () -> new MonatomicIon(11, -1));
		assertThrows(IllegalArgumentException.class, () -> new MonatomicIon(17, 7));
	}

	/** A centre with four oxygens around it: bonds to the left three and the right one as given. */
	private static MoleculeGraph oxyanion(int centre, int left, int downLeft, int downRight,
			int leftCharge, int downLeftCharge, int downRightCharge) {
		return new MoleculeGraph(Set.of(
				atom(centre, 0, 0, left, downLeft, downRight, 0),
				atom(8, -1, 0, 0, 0, 0, leftCharge),
				atom(8, -1, 1, 0, 0, 0, downLeftCharge),
				atom(8, 0, 1, 0, 0, 0, downRightCharge),
				atom(8, 1, 0, 1, 0, 0, -1)));
	}

	/** A centre with the given charge and up to six single-bonded hydrogens around it. */
	private static MoleculeGraph hydride(int centre, int charge, int hydrogens) {
		// Each row gives a hydrogen's x and y and who holds its bond. 0 means the centre holds it;
		// 1, 2 or 3 means the hydrogen holds it as its left, down-left or down-right bond pointing
		// back at the origin.
		int[][] around = {{-1, 0, 0}, {-1, 1, 0}, {0, 1, 0}, {1, 0, 1}, {1, -1, 2}, {0, -1, 3}};
		List<Atom> atoms = new ArrayList<>();
		// The centre owns bonds only to the first three hydrogens. The fourth to sixth reach it
		// through their own bonds.
		atoms.add(atom(centre, 0, 0, hydrogens > 0 ? 1 : 0, hydrogens > 1 ? 1 : 0, hydrogens > 2 ? 1 : 0, charge));
		for (int i = 0; i < hydrogens; i++) {
			int[] at = around[i];
			atoms.add(atom(1, at[0], at[1], at[2] == 1 ? 1 : 0, at[2] == 2 ? 1 : 0, at[2] == 3 ? 1 : 0, 0));
		}
		return new MoleculeGraph(Set.copyOf(atoms));
	}

	private static Atom atom(int slot, int x, int y, int left, int downLeft, int downRight, int charge) {
		return new Atom(slot, new Pos((byte) x, (byte) y),
				new Bonds((byte) left, (byte) downLeft, (byte) downRight), (byte) charge);
	}

	private static boolean valid(MoleculeGraph graph) {
		// A graph counts as valid only when validate yields a present result.
		return ValenceValidator.validate(graph).result().isPresent();
	}
}
