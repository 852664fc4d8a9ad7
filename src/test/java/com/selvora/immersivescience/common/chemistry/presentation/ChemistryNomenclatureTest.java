/*
 * Checks the names that ChemistryPresentation.names gives in REALISTIC mode. Salts are named from
 * their ions, monatomic anions take -ide, metals with several charges get a Roman numeral,
 * covalent molecules get count prefixes, and organic chains get locants. Salts come from
 * ReactionSpecies.ionicCompound, covalent molecules from atoms placed by hand on a grid, and
 * organic ones from BlueprintGraphBuilder. Each species is wrapped in a Molecule before it is
 * named.
 */
package com.selvora.immersivescience.common.chemistry.presentation;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.selvora.immersivescience.common.chemistry.blueprint.BlueprintGraphBuilder;
import com.selvora.immersivescience.common.chemistry.blueprint.MoleculeBlueprint;
import com.selvora.immersivescience.common.chemistry.blueprint.MoleculeBlueprint.BondKind;
import com.selvora.immersivescience.common.chemistry.blueprint.MoleculeBlueprint.PrincipalGroup;
import com.selvora.immersivescience.common.chemistry.blueprint.MoleculeBlueprint.PrincipalGroupKind;
import com.selvora.immersivescience.common.chemistry.blueprint.MoleculeBlueprint.Substituent;
import com.selvora.immersivescience.common.chemistry.blueprint.MoleculeBlueprint.SubstituentKind;
import com.selvora.immersivescience.common.chemistry.blueprint.MoleculeBlueprint.Unsaturation;
import com.selvora.immersivescience.common.chemistry.graph.Atom;
import com.selvora.immersivescience.common.chemistry.graph.Bonds;
import com.selvora.immersivescience.common.chemistry.graph.MoleculeGraph;
import com.selvora.immersivescience.common.chemistry.graph.Pos;
import com.selvora.immersivescience.common.chemistry.reaction.ReactionSpecies;
import com.selvora.immersivescience.common.chemistry.species.ChemicalSpecies;
import com.selvora.immersivescience.common.chemistry.species.CovalentSpecies;
import com.selvora.immersivescience.common.chemistry.species.Ion;
import com.selvora.immersivescience.common.chemistry.species.IonSpecies;
import com.selvora.immersivescience.common.chemistry.species.MonatomicIon;
import com.selvora.immersivescience.common.chemistry.species.PolyatomicIon;
import com.selvora.immersivescience.common.molecule.Molecule;

import java.util.List;
import java.util.Optional;
import java.util.Set;

import org.junit.jupiter.api.Test;

class ChemistryNomenclatureTest {
	@Test
	void aSaltIsNamedFromItsIons() {
		SubstanceNames salt = names(ReactionSpecies.ionicCompound(new MonatomicIon(11, 1), new MonatomicIon(17, -1)));
		assertEquals("sodium chloride", salt.systematicName());
		// The legacy label pairs a common name with the formula.
		assertEquals("Table salt (NaCl)", salt.legacyDetailedLabel());
		SubstanceNames sulfate = names(ReactionSpecies.ionicCompound(new MonatomicIon(11, 1), sulfate()));
		assertEquals("sodium sulfate", sulfate.systematicName());
		// A +1 sodium ion and a -2 sulfate combine two to one, hence the subscript 2 on Na.
		assertEquals("Na₂SO₄", sulfate.molecularFormula());
	}

	@Test
	void monatomicAnionsTakeTheElementsStemAndIde() {
		assertEquals("calcium fluoride", saltName(20, 2, 9, -1));
		assertEquals("aluminium bromide", saltName(13, 3, 35, -1));
		assertEquals("sodium iodide", saltName(11, 1, 53, -1));
		assertEquals("sodium sulfide", saltName(11, 1, 16, -2));
		assertEquals("zinc selenide", saltName(30, 2, 34, -2));
		assertEquals("magnesium nitride", saltName(12, 2, 7, -3));
		assertEquals("potassium phosphide", saltName(19, 1, 15, -3));
		assertEquals("sodium arsenide", saltName(11, 1, 33, -3));
		assertEquals("sodium hydride", saltName(11, 1, 1, -1));
		// A lone ion rather than a salt is named as the ion itself.
		assertEquals("fluoride ion", names(molecule(new IonSpecies(new MonatomicIon(9, -1)))).systematicName());
	}

	@Test
	void aMetalWithSeveralChargesIsNamedWithItsCharge() {
		SubstanceNames ferrous = names(ReactionSpecies.ionicCompound(new MonatomicIon(26, 2), new MonatomicIon(17, -1)));
		// Iron takes more than one charge, so its +2 is written into the name, and a common name
		// is offered as well.
		assertEquals("iron(II) chloride", ferrous.systematicName());
		assertEquals(Optional.of("Ferrous chloride"), ferrous.commonName());
		// The +3 ion gives the other numeral for the same pair of elements.
		assertEquals("iron(III) chloride", saltName(26, 3, 17, -1));
	}

	@Test
	void covalentNamesCountEachElementAndDropTheDoubledVowel() {
		// Atoms sit at grid positions, and each bond is stored on one atom as an order toward its
		// left, down-left or down-right neighbour. Here the carbon at (0,0) and the oxygen at
		// (1,0) each hold a double bond to their left.
		assertEquals("carbon dioxide", names(molecule(new CovalentSpecies(new MoleculeGraph(Set.of(
				atom(6, 0, 0, 2, 0, 0, 0), atom(8, -1, 0, 0, 0, 0, 0), atom(8, 1, 0, 2, 0, 0, 0)))))).systematicName());
		// Nitrogen's three single bonds go left, down-left and down-right to the three chlorines.
		assertEquals("nitrogen trichloride", names(molecule(new CovalentSpecies(new MoleculeGraph(Set.of(
				atom(7, 0, 0, 1, 1, 1, 0), atom(17, -1, 0, 0, 0, 0, 0), atom(17, -1, 1, 0, 0, 0, 0),
				atom(17, 0, 1, 0, 0, 0, 0)))))).systematicName());
		// Oxygen bonds left to one chlorine, and the chlorine at (1,0) bonds left to the oxygen;
		// mono plus oxide becomes monoxide.
		assertEquals("dichlorine monoxide", names(molecule(new CovalentSpecies(new MoleculeGraph(Set.of(
				atom(8, 0, 0, 1, 0, 0, 0), atom(17, -1, 0, 0, 0, 0, 0), atom(17, 1, 0, 1, 0, 0, 0)))))).systematicName());
	}

	@Test
	void anOrganicNameTakesTheLongestChainNumberedFromTheEndNearestItsGroups() {
		// The acid carbon at position 4 of 4 becomes carbon 1 once the chain is numbered from that
		// end.
		assertEquals("butanoic acid", organicName(4, null, new PrincipalGroup(PrincipalGroupKind.CARBOXYLIC_ACID, 4)));
		// Numbering the five-carbon chain from the other end turns the ketone at carbon 4 into
		// carbon 2.
		assertEquals("2-pentanone", organicName(5, null, new PrincipalGroup(PrincipalGroupKind.KETONE, 4)));
		assertEquals("but-1-ene", organicName(4, new Unsaturation(3, BondKind.DOUBLE), null));
		// The methyl at carbon 3 of butane likewise reads as 2 from the nearer end.
		assertEquals("2-methyl-butane", organicName(4, null, null, new Substituent(SubstituentKind.METHYL, 3)));
		// An ethyl branch on propane lengthens the parent chain to butane.
		assertEquals("2-methyl-butane", organicName(3, null, null, new Substituent(SubstituentKind.ETHYL, 2)));
	}

	/**
	 * Builds a blueprint from the chain length, an optional unsaturation, an optional principal
	 * group (null for none) and any substituents, then names the graph built from it.
	 */
	private static String organicName(int chain, Unsaturation unsaturation, PrincipalGroup group, Substituent... substituents) {
		MoleculeBlueprint blueprint = MoleculeBlueprint.of(chain, Optional.ofNullable(unsaturation), Optional.ofNullable(group), List.of(substituents));
		// A bare graph carries no stored name, so the nomenclature builds one.
		return names(molecule(new CovalentSpecies(BlueprintGraphBuilder.build(blueprint)))).systematicName();
	}

	/**
	 * Names the salt of two monatomic ions given by atomic number and charge; for example (11, 1,
	 * 53, -1) gives sodium iodide.
	 */
	private static String saltName(int cation, int cationCharge, int anion, int anionCharge) {
		return names(ReactionSpecies.ionicCompound(new MonatomicIon(cation, cationCharge), new MonatomicIon(anion, anionCharge))).systematicName();
	}

	/**
	 * Every name in these tests comes from REALISTIC display mode.
	 */
	private static SubstanceNames names(Molecule molecule) {
		return ChemistryPresentation.names(molecule, ChemistryDisplayMode.REALISTIC);
	}

	/**
	 * Wraps a species in a Molecule with the name "unnamed", -1 and an empty set; every naming
	 * case here goes through this same wrapper.
	 */
	private static Molecule molecule(ChemicalSpecies species) {
		return new Molecule("unnamed", -1, species, Set.of());
	}

	/** Sulfur double-bonded to two oxygens and single-bonded to two charged ones. */
	private static Ion sulfate() {
		// The two oxygens carry -1 each and sulfur carries none, which matches the ion's overall
		// charge of -2.
		return new PolyatomicIon(new MoleculeGraph(Set.of(
				atom(16, 0, 0, 2, 2, 1, 0), atom(8, -1, 0, 0, 0, 0, 0), atom(8, -1, 1, 0, 0, 0, 0),
				atom(8, 0, 1, 0, 0, 0, -1), atom(8, 1, 0, 1, 0, 0, -1))), -2);
	}

	/**
	 * Narrows the arguments to the byte fields of Atom, Pos and Bonds; slot is the atomic number,
	 * as sulfur 16 and oxygen 8 show.
	 */
	private static Atom atom(int slot, int x, int y, int left, int downLeft, int downRight, int charge) {
		return new Atom(slot, new Pos((byte) x, (byte) y),
				new Bonds((byte) left, (byte) downLeft, (byte) downRight), (byte) charge);
	}
}
