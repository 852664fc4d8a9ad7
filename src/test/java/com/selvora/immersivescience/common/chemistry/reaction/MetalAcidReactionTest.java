/*
 * Checks MetalAcidReaction. react consumes acid from a SolutionComponent, writes the iron salt
 * into a MoleculeStorageComponent, and reports the hydrogen made, the salt made and the solution
 * left over. conjugateBase decides which molecules give up a proton and returns the ion left
 * behind.
 */
package com.selvora.immersivescience.common.chemistry.reaction;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.selvora.immersivescience.common.cca.MoleculeStorageComponent;
import com.selvora.immersivescience.common.chemistry.blueprint.BlueprintGraphBuilder;
import com.selvora.immersivescience.common.chemistry.blueprint.MoleculeBlueprint;
import com.selvora.immersivescience.common.chemistry.blueprint.MoleculeBlueprint.PrincipalGroup;
import com.selvora.immersivescience.common.chemistry.blueprint.MoleculeBlueprint.PrincipalGroupKind;
import com.selvora.immersivescience.common.chemistry.presentation.ChemistryDisplayMode;
import com.selvora.immersivescience.common.chemistry.presentation.ChemistryPresentation;
import com.selvora.immersivescience.common.chemistry.species.CovalentSpecies;
import com.selvora.immersivescience.common.chemistry.species.Ion;
import com.selvora.immersivescience.common.chemistry.species.MonatomicIon;
import com.selvora.immersivescience.common.component.SolutionComponent;
import com.selvora.immersivescience.common.molecule.Molecule;

import java.util.List;
import java.util.Optional;
import java.util.Set;

import net.minecraft.class_269;

import org.junit.jupiter.api.Test;

class MetalAcidReactionTest {
	@Test
	void ironInHydrochloricAcidGivesIronTwoChlorideAndHydrogen() {
		// The storage receives the salt made by react, and the UUID in the result is how the test
		// reads it back.
		MoleculeStorageComponent storage = new MoleculeStorageComponent(new class_269(), null);
		SolutionComponent acid = new SolutionComponent(List.of(new SolutionComponent.SubstanceContents(SolutionComponent.Substance.ACID, 30)));
		MetalAcidReaction.Result result = MetalAcidReaction.react(acid, storage);
		// At most 20 units of acid react, two for each iron atom: Fe + 2 HCl -> FeCl2 + H2.
		assertEquals(10, result.hydrogenProducedMb());
		assertEquals(10, result.ironSaltProducedMb());
		Molecule salt = storage.get(result.ironSaltUuid().orElseThrow());
		assertEquals("iron(II) chloride", ChemistryPresentation.names(salt, ChemistryDisplayMode.REALISTIC).systematicName());
		// 30 units minus the 20 that react leaves 10 units of acid as the first content.
		assertEquals(new SolutionComponent.SubstanceContents(SolutionComponent.Substance.ACID, 10),
				result.remainingSolution().getContents().getFirst());
	}

	@Test
	void onlyHydrogenHalidesAndCarboxylicAcidsGiveUpAProton() {
		// Hydrogen chloride gives up its proton as a chloride ion, element 17 with charge -1.
		assertEquals(Optional.of(new MonatomicIon(17, -1)), MetalAcidReaction.conjugateBase(ReactionSpecies.hydrogenChloride()));
		// A two-carbon chain with the carboxylic group at carbon 1 loses its proton and leaves a
		// -1 ion.
		Ion acetate = MetalAcidReaction.conjugateBase(chain(PrincipalGroupKind.CARBOXYLIC_ACID)).orElseThrow();
		assertEquals(-1, acetate.charge());
		// The acetate ion pairs with iron(II) through ionicCompound like any other -1 anion, two
		// per iron.
		assertEquals("iron(II) acetate", ChemistryPresentation.names(ReactionSpecies.ionicCompound(new MonatomicIon(26, 2), acetate),
				ChemistryDisplayMode.REALISTIC).systematicName());
		// An alcohol on the same chain and water both yield no conjugate base.
		assertFalse(MetalAcidReaction.conjugateBase(chain(PrincipalGroupKind.ALCOHOL)).isPresent());
		assertFalse(MetalAcidReaction.conjugateBase(ReactionSpecies.water()).isPresent());
	}

	/** Two carbons with the group at the first. */
	private static Molecule chain(PrincipalGroupKind group) {
		// A chain of 2 with no unsaturation and no substituents.
		MoleculeBlueprint blueprint = MoleculeBlueprint.of(2, Optional.empty(), Optional.of(new PrincipalGroup(group, 1)), List.of());
		return new Molecule("unnamed", -1, new CovalentSpecies(BlueprintGraphBuilder.build(blueprint)), Set.of());
	}
}
