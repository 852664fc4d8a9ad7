/*
 * Checks ionic double displacement. ReactionIndex.find picks a definition for two salts,
 * balancedPlan gives whole-number coefficients, and AtomLedger.audit compares weighted reactants
 * and products by element and by charge. The catalogue is set up once before the tests, and each
 * salt comes from ReactionSpecies.ionicCompound, which settles on the lowest neutral ratio of its
 * ions. Hand-built IonicSpecies values serve as expected results and as one invalid salt.
 */
package com.selvora.immersivescience.common.chemistry.reaction;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selvora.immersivescience.common.chemistry.graph.Atom;
import com.selvora.immersivescience.common.chemistry.graph.Bonds;
import com.selvora.immersivescience.common.chemistry.graph.MoleculeGraph;
import com.selvora.immersivescience.common.chemistry.graph.Pos;
import com.selvora.immersivescience.common.chemistry.presentation.ChemistryDisplayMode;
import com.selvora.immersivescience.common.chemistry.presentation.ChemistryPresentation;
import com.selvora.immersivescience.common.chemistry.species.ElementalSpecies;
import com.selvora.immersivescience.common.chemistry.species.Ion;
import com.selvora.immersivescience.common.chemistry.species.IonSpecies;
import com.selvora.immersivescience.common.chemistry.species.IonicSpecies;
import com.selvora.immersivescience.common.chemistry.species.MonatomicIon;
import com.selvora.immersivescience.common.chemistry.species.PolyatomicIon;
import com.selvora.immersivescience.common.molecule.Molecule;
import com.selvora.immersivescience.core.chemistry.ModReactionDefinitions;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class BalancedReactionPlanTest {
	@BeforeAll
	static void registerTheReactionCatalogue() {
		// Runs once before all the tests here, so the definitions from ModReactionDefinitions.init
		// are in place before ReactionIndex.find is called.
		ModReactionDefinitions.init();
	}

	@Test
	void leadNitrateAndPotassiumIodidePrecipitateLeadIodide() {
		Molecule leadNitrate = ReactionSpecies.ionicCompound(new MonatomicIon(82, 2), nitrate());
		Molecule potassiumIodide = ReactionSpecies.ionicCompound(new MonatomicIon(19, 1), new MonatomicIon(53, -1));
		// orElseThrow fails the test at once if no definition matches the pair.
		ReactionDefinition match = ReactionIndex.find(leadNitrate, potassiumIodide).orElseThrow();
		assertEquals(ReactionDefinition.Kind.IONIC_DOUBLE_DISPLACEMENT, match.kind());
		BalancedReactionPlan plan = match.balancedPlan(leadNitrate, potassiumIodide).orElseThrow();
		// Pb(NO3)2 + 2 KI -> PbI2 + 2 KNO3: one lead(II) needs two iodides, so two potassium
		// nitrates come out.
		assertEquals(List.of(1, 2, 1, 2), coefficients(plan));
		assertEquals("lead(II) iodide", ChemistryPresentation.names(plan.majorProduct().molecule(),
				ChemistryDisplayMode.REALISTIC).systematicName());
		// The coproduct is potassium nitrate in a 1:1 ratio, since each ion has a charge of size
		// 1.
		assertEquals(salt(new MonatomicIon(19, 1), 1, nitrate(), 1), plan.coproducts().getFirst().molecule().getSpecies());
	}

	@Test
	void coefficientsConserveEveryIonAcrossTheSwap() {
		Molecule aluminiumSulfate = ReactionSpecies.ionicCompound(new MonatomicIon(13, 3), sulfate());
		Molecule bariumChloride = ReactionSpecies.ionicCompound(new MonatomicIon(56, 2), new MonatomicIon(17, -1));
		BalancedReactionPlan plan = ReactionIndex.find(aluminiumSulfate, bariumChloride).orElseThrow()
				.balancedPlan(aluminiumSulfate, bariumChloride).orElseThrow();
		// Al2(SO4)3 + 3 BaCl2 -> 3 BaSO4 (the precipitate, so the major product) + 2 AlCl3.
		assertEquals(List.of(1, 3, 3, 2), coefficients(plan));
		// Barium sulfate is one to one, +2 against -2.
		assertEquals(salt(new MonatomicIon(56, 2), 1, sulfate(), 1), plan.majorProduct().molecule().getSpecies());
		// The audit confirms the plan: 2 Al, 3 S, 12 O, 3 Ba and 6 Cl on each side.
		assertTrue(AtomLedger.audit(plan).isBalanced());
	}

	@Test
	void onlySolubleSaltsThatFormAPrecipitateReact() {
		Molecule sodiumChloride = ReactionSpecies.ionicCompound(new MonatomicIon(11, 1), new MonatomicIon(17, -1));
		Molecule potassiumNitrate = ReactionSpecies.ionicCompound(new MonatomicIon(19, 1), nitrate());
		Molecule leadIodide = ReactionSpecies.ionicCompound(new MonatomicIon(82, 2), new MonatomicIon(53, -1));
		// The swap would give sodium nitrate and potassium chloride, neither of which
		// precipitates, so no definition matches.
		assertEquals(Optional.empty(), ReactionIndex.find(sodiumChloride, potassiumNitrate));
		// The precipitate does not go back into solution with the salt left beside it.
		assertEquals(Optional.empty(), ReactionIndex.find(leadIodide, potassiumNitrate));
	}

	@Test
	void aSaltTakesTheLowestNeutralRatioOfItsIons() {
		// Al at +3 and O at -2 meet at 6, since 2 × 3 = 3 × 2, so the lowest neutral ratio is 2 to
		// 3.
		assertEquals(salt(new MonatomicIon(13, 3), 2, new MonatomicIon(8, -2), 3),
				ReactionSpecies.ionicCompound(new MonatomicIon(13, 3), new MonatomicIon(8, -2)).getSpecies());
		// Equal and opposite charges of 2 give one ion of each.
		assertEquals(salt(new MonatomicIon(20, 2), 1, new MonatomicIon(8, -2), 1),
				ReactionSpecies.ionicCompound(new MonatomicIon(20, 2), new MonatomicIon(8, -2)).getSpecies());
		// One Na+ against two Cl- leaves a net charge of -1, so requireValid throws.
		assertThrows(IllegalStateException.class, () -> IonicSpecies.requireValid(
				salt(new MonatomicIon(11, 1), 1, new MonatomicIon(17, -1), 2)));
	}

	@Test
	void anEquationBalancesOnlyWhenAtomsAndChargeMatch() {
		IonicSpecies ironChloride = salt(new MonatomicIon(26, 2), 1, new MonatomicIon(17, -1), 2);
		AtomLedger.WeightedSpecies iron = new AtomLedger.WeightedSpecies(new ElementalSpecies(26, 1), 1);
		AtomLedger.WeightedSpecies hydrogen = new AtomLedger.WeightedSpecies(new ElementalSpecies(1, 2), 1);
		List<AtomLedger.WeightedSpecies> products = List.of(new AtomLedger.WeightedSpecies(ironChloride, 1), hydrogen);
		Molecule hydrogenChloride = ReactionSpecies.hydrogenChloride();
		// Fe + 2 HCl -> FeCl2 + H2 holds 1 Fe, 2 H and 2 Cl on each side.
		assertTrue(AtomLedger.audit(List.of(new AtomLedger.WeightedSpecies(hydrogenChloride.getSpecies(), 2), iron), products).isBalanced());
		AtomLedger oneAcid = AtomLedger.audit(List.of(new AtomLedger.WeightedSpecies(hydrogenChloride.getSpecies(), 1), iron), products);
		// With one HCl the products hold one H and one Cl more than the reactants, so the delta
		// shows +1 for elements 1 and 17, and iron, which matches, is absent.
		assertEquals(Map.of(1, 1L, 17, 1L), oneAcid.atomDelta());
		// Atoms match, but the iron(II) ion brings a charge the neutral products lack.
		AtomLedger charged = AtomLedger.audit(List.of(
				new AtomLedger.WeightedSpecies(new IonSpecies(new MonatomicIon(26, 2)), 1),
				new AtomLedger.WeightedSpecies(hydrogenChloride.getSpecies(), 2)), products);
		assertFalse(charged.isBalanced());
		// The reactants carry +2 from the iron ion and the products 0, so the delta, products
		// minus reactants, is 0 - 2 = -2.
		assertEquals(-2L, charged.chargeDelta());
	}

	private static List<Integer> coefficients(BalancedReactionPlan plan) {
		// The order is target, reagent, major product, then the first coproduct, matching the
		// equations written in the tests.
		return List.of(plan.target().coefficient(), plan.reagent().coefficient(),
				plan.majorProduct().coefficient(), plan.coproducts().getFirst().coefficient());
	}

	private static IonicSpecies salt(Ion cation, int cations, Ion anion, int anions) {
		// Builds a salt from one cation entry and one anion entry with their counts, for comparing
		// against what ionicCompound and the plans produce.
		return new IonicSpecies(List.of(new IonicSpecies.IonEntry(cation, cations)), List.of(new IonicSpecies.IonEntry(anion, anions)));
	}

	/** Nitrogen (+1) double-bonded to one oxygen and single-bonded to two charged ones. */
	private static Ion nitrate() {
		// Nitrogen at +1 and two oxygens at -1 add up to the ion's -1.
		return new PolyatomicIon(new MoleculeGraph(Set.of(atom(7, 0, 0, 2, 1, 1, 1), atom(8, -1, 0, 0, 0, 0, 0),
				atom(8, -1, 1, 0, 0, 0, -1), atom(8, 0, 1, 0, 0, 0, -1))), -1);
	}

	private static Ion sulfate() {
		// Sulfur carries no charge, and the two -1 oxygens give -2.
		return new PolyatomicIon(new MoleculeGraph(Set.of(
				atom(16, 0, 0, 2, 2, 1, 0), atom(8, -1, 0, 0, 0, 0, 0), atom(8, -1, 1, 0, 0, 0, 0),
				atom(8, 0, 1, 0, 0, 0, -1), atom(8, 1, 0, 1, 0, 0, -1))), -2);
	}

	private static Atom atom(int slot, int x, int y, int left, int downLeft, int downRight, int charge) {
		// Slot is the atomic number; the other values are narrowed to bytes for Pos, Bonds and the
		// charge.
		return new Atom(slot, new Pos((byte) x, (byte) y),
				new Bonds((byte) left, (byte) downLeft, (byte) downRight), (byte) charge);
	}
}
