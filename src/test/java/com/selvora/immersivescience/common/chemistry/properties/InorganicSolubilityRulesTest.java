/*
 * Checks InorganicSolubilityRules.predict on neutral salts made by ReactionSpecies.ionicCompound.
 * The cases cover halides, sulfates, hydroxides and carbonates, with cations chosen so that each
 * of SOLUBLE, LIMITED and INSOLUBLE appears. The polyatomic anions are built by hand as small atom
 * graphs on the grid.
 */
package com.selvora.immersivescience.common.chemistry.properties;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.selvora.immersivescience.common.chemistry.graph.Atom;
import com.selvora.immersivescience.common.chemistry.graph.Bonds;
import com.selvora.immersivescience.common.chemistry.graph.MoleculeGraph;
import com.selvora.immersivescience.common.chemistry.graph.Pos;
import com.selvora.immersivescience.common.chemistry.properties.InorganicSolubilityRules.Prediction;
import com.selvora.immersivescience.common.chemistry.reaction.ReactionSpecies;
import com.selvora.immersivescience.common.chemistry.species.Ion;
import com.selvora.immersivescience.common.chemistry.species.IonicSpecies;
import com.selvora.immersivescience.common.chemistry.species.MonatomicIon;
import com.selvora.immersivescience.common.chemistry.species.PolyatomicIon;

import java.util.Set;

import org.junit.jupiter.api.Test;

class InorganicSolubilityRulesTest {
	@Test
	void halidesDissolveExceptWithSilverLeadAndMercuryButSilverFluorideDoes() {
		// Calcium chloride dissolves, the plain halide case.
		assertEquals(Prediction.SOLUBLE, predict(new MonatomicIon(20, 2), new MonatomicIon(17, -1)));
		assertEquals(Prediction.INSOLUBLE, predict(new MonatomicIon(47, 1), new MonatomicIon(17, -1)));
		assertEquals(Prediction.INSOLUBLE, predict(new MonatomicIon(82, 2), new MonatomicIon(53, -1)));
		// Silver fluoride dissolves although silver chloride does not, so the exception depends on
		// the anion as well as the cation.
		assertEquals(Prediction.SOLUBLE, predict(new MonatomicIon(47, 1), new MonatomicIon(9, -1)));
	}

	@Test
	void sulfatesHydroxidesAndCarbonatesFollowTheirCations() {
		assertEquals(Prediction.INSOLUBLE, predict(new MonatomicIon(56, 2), sulfate()));
		// Calcium sits between barium's INSOLUBLE sulfate and copper's SOLUBLE one.
		assertEquals(Prediction.LIMITED, predict(new MonatomicIon(20, 2), sulfate()));
		assertEquals(Prediction.SOLUBLE, predict(new MonatomicIon(29, 2), sulfate()));
		assertEquals(Prediction.LIMITED, predict(new MonatomicIon(20, 2), hydroxide()));
		// Iron(III) hydroxide is insoluble, while calcium hydroxide is only limited.
		assertEquals(Prediction.INSOLUBLE, predict(new MonatomicIon(26, 3), hydroxide()));
		assertEquals(Prediction.INSOLUBLE, predict(new MonatomicIon(20, 2), carbonate()));
		// Alkali metal salts dissolve whatever the anion.
		assertEquals(Prediction.SOLUBLE, predict(new MonatomicIon(11, 1), carbonate()));
		assertEquals(Prediction.SOLUBLE, predict(new MonatomicIon(11, 1), hydroxide()));
	}

	/** Predicts the neutral salt the reactions build from one cation and one anion. */
	private static Prediction predict(Ion cation, Ion anion) {
		// ionicCompound returns a Molecule, and its species is cast to IonicSpecies because
		// predict takes that type; the cast throws for any other species.
		return InorganicSolubilityRules.predict((IonicSpecies) ReactionSpecies.ionicCompound(cation, anion).getSpecies());
	}

	private static Ion hydroxide() {
		// The oxygen holds the -1 charge and one single bond to the hydrogen on its left.
		return new PolyatomicIon(new MoleculeGraph(Set.of(atom(8, 0, 0, 1, 0, 0, -1), atom(1, -1, 0, 0, 0, 0, 0))), -1);
	}

	private static Ion carbonate() {
		// Carbon double-bonds the left oxygen and single-bonds two oxygens that carry -1 each,
		// giving -2.
		return new PolyatomicIon(new MoleculeGraph(Set.of(atom(6, 0, 0, 2, 1, 1, 0), atom(8, -1, 0, 0, 0, 0, 0),
				atom(8, -1, 1, 0, 0, 0, -1), atom(8, 0, 1, 0, 0, 0, -1))), -2);
	}

	private static Ion sulfate() {
		// Sulfur carries no charge, and its two -1 oxygens give the ion's -2.
		return new PolyatomicIon(new MoleculeGraph(Set.of(
				atom(16, 0, 0, 2, 2, 1, 0), atom(8, -1, 0, 0, 0, 0, 0), atom(8, -1, 1, 0, 0, 0, 0),
				atom(8, 0, 1, 0, 0, 0, -1), atom(8, 1, 0, 1, 0, 0, -1))), -2);
	}

	/**
	 * Slot is the atomic number; position, bond orders and charge are narrowed to bytes.
	 */
	private static Atom atom(int slot, int x, int y, int left, int downLeft, int downRight, int charge) {
		return new Atom(slot, new Pos((byte) x, (byte) y),
				new Bonds((byte) left, (byte) downLeft, (byte) downRight), (byte) charge);
	}
}
