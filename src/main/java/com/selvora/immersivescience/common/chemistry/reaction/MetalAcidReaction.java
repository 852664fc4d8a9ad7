/*
 * Runs the reaction of iron with an acid found in a solution, turning two acid units into one
 * iron(II) salt unit and one hydrogen unit. findCandidate picks the first usable acid entry, and
 * reactedAcidUnits caps the amount by the entry's volume, the solution's net excess acid and
 * ACID_CONSUMED_MB, rounded down to an even number. react checks atom balance, registers both
 * molecules in storage, removes the acid with consumeCandidate, and returns a new solution with
 * the salt appended. canReact applies the same gates without changing anything.
 */
package com.selvora.immersivescience.common.chemistry.reaction;

import com.selvora.immersivescience.common.cca.MoleculeStorageComponent;
import com.selvora.immersivescience.common.chemistry.element.PeriodicSlot;
import com.selvora.immersivescience.common.chemistry.graph.Atom;
import com.selvora.immersivescience.common.chemistry.graph.Bonds;
import com.selvora.immersivescience.common.chemistry.graph.MoleculeGraph;
import com.selvora.immersivescience.common.chemistry.graph.Offset;
import com.selvora.immersivescience.common.chemistry.graph.Pos;
import com.selvora.immersivescience.common.chemistry.graph.ValenceValidator;
import com.selvora.immersivescience.common.chemistry.species.ElementalSpecies;
import com.selvora.immersivescience.common.chemistry.species.Ion;
import com.selvora.immersivescience.common.chemistry.species.MonatomicIon;
import com.selvora.immersivescience.common.chemistry.species.PolyatomicIon;
import com.selvora.immersivescience.common.component.SolutionComponent;
import com.selvora.immersivescience.common.molecule.Molecule;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_2960;

import org.jetbrains.annotations.Nullable;

/** Iron/acid single displacement producing hydrogen and an iron(II) salt. */
public final class MetalAcidReaction {
	public static final ReactionDefinition RESEARCH_DEFINITION = new ReactionDefinition(
			class_2960.method_60655("immersive-science", "iron_acid_single_displacement"), ReactantPattern.any(), ReactantPattern.any(),
			ReactionDefinition.Kind.COVALENT_COMBINE, 2, 1, 0, 1_000, 0, 140, false, 10_000, 25, 1, Integer.MAX_VALUE, 0);
	/**
	 * Upper bound on acid units taken by a single react call.
	 */
	public static final int ACID_CONSUMED_MB = 20;
	public static final int HYDROGEN_PRODUCED_MB = 10;
	public static final int IRON_SALT_PRODUCED_MB = 10;

	public static boolean canReact(@Nullable SolutionComponent solution, @Nullable MoleculeStorageComponent storage) {
		if (solution == null || storage == null || solution.hasIncompleteProcess()) return false;
		AcidCandidate candidate = findCandidate(solution, storage);
		// Fewer than two units cannot form even one salt formula unit, since each iron takes two
		// acid molecules.
		return candidate != null && reactedAcidUnits(solution, candidate) >= 2;
	}

	public record Result(
			@Nullable SolutionComponent remainingSolution,
			int hydrogenProducedMb, int ironSaltProducedMb,
			Optional<UUID> acidUuid, Optional<UUID> ironSaltUuid) {
		public Result {
			// Negative amounts are clamped to zero, and null optionals become empty, so callers
			// never see null here.
			hydrogenProducedMb = Math.max(0, hydrogenProducedMb);
			ironSaltProducedMb = Math.max(0, ironSaltProducedMb);
			acidUuid = acidUuid == null ? Optional.empty() : acidUuid;
			ironSaltUuid = ironSaltUuid == null ? Optional.empty() : ironSaltUuid;
		}
	}

	public static Result react(@Nullable SolutionComponent solution, @Nullable MoleculeStorageComponent storage) {
		if (solution == null || storage == null || solution.hasIncompleteProcess()) return unchanged(solution);
		AcidCandidate candidate = findCandidate(solution, storage);
		int acidUnits = candidate == null ? 0 : reactedAcidUnits(solution, candidate);
		if (candidate == null || acidUnits < 2) return unchanged(solution);

		Molecule ironSalt = ReactionSpecies.ionicCompound(
				new MonatomicIon(26, 2), candidate.conjugateBase());
		// Checks 2 acid + Fe -> salt + H2, and it runs before any molecule is registered or any
		// content is consumed.
		AtomLedger.audit(
				List.of(new AtomLedger.WeightedSpecies(candidate.acid().getSpecies(), 2),
						new AtomLedger.WeightedSpecies(new ElementalSpecies(26, 1), 1)),
				List.of(new AtomLedger.WeightedSpecies(ironSalt.getSpecies(), 1),
						new AtomLedger.WeightedSpecies(new ElementalSpecies(1, 2), 1))).requireBalanced();

		// acidUnits is always even here, so 20 acid units give 10 salt units and 10 hydrogen
		// units; the Result reports the same count for both.
		int formulaUnits = acidUnits / 2;
		UUID acidUuid = storage.registerBuiltMolecule(candidate.acid());
		UUID saltUuid = storage.registerBuiltMolecule(ironSalt);
		List<SolutionComponent.Contents> contents = consumeCandidate(solution, candidate, acidUnits);
		contents.add(new SolutionComponent.MoleculeContents(saltUuid, Optional.empty(), Optional.empty(),
				ironSalt.getColor(), formulaUnits,
				SolutionComponent.MoleculeContents.contributionOf(ironSalt)));
		// Apart from its contents, the new solution copies every property of the old one.
		SolutionComponent remaining = new SolutionComponent(List.copyOf(contents),
				solution.getTemperatureCelsius(), solution.isChromatographyResolved(),
				solution.getMeasurementFlags(), solution.getTemperatureSetAtTick(),
				solution.getPhysicalState(), solution.getProcessMarkers());
		return new Result(remaining, formulaUnits, formulaUnits,
				Optional.of(acidUuid), Optional.of(saltUuid));
	}

	private static Result unchanged(@Nullable SolutionComponent solution) {
		return new Result(solution, 0, 0, Optional.empty(), Optional.empty());
	}

	private static int reactedAcidUnits(SolutionComponent solution, AcidCandidate candidate) {
		long netAcid = solution.getAcidBaseState().excessAcidUnits();
		long bounded = Math.min(ACID_CONSUMED_MB, Math.min(candidate.availableUnits(), netAcid));
		// Odd amounts are rounded down to even, and negatives end at zero. For example, available
		// 15 and net acid 9 give 9, then 8. A net acid of -3 gives -4, which is clamped to 0.
		return (int) Math.max(0, bounded - Math.floorMod(bounded, 2L));
	}

	private static List<SolutionComponent.Contents> consumeCandidate(
			SolutionComponent solution, AcidCandidate candidate, int acidUnits) {
		// The extra slot holds the salt entry that react appends afterwards.
		List<SolutionComponent.Contents> contents = new ArrayList<>(solution.getContents().size() + 1);
		int remaining = acidUnits;
		for (SolutionComponent.Contents content : solution.getContents()) {
			if (remaining <= 0 || !candidate.matches(content)) {
				contents.add(content);
				continue;
			}
			// Matching entries are drained in list order, so the acid may come from several
			// entries, and an emptied entry is dropped.
			int consumed = Math.min(remaining, content.volume());
			remaining -= consumed;
			if (content.volume() > consumed) contents.add(content.withVolume(content.volume() - consumed));
		}
		// Reached when the matching entries hold less than the requested units; the exception
		// stops the commit rather than returning a partly consumed solution.
		if (remaining != 0) throw new IllegalStateException("Selected acid disappeared before reaction commit");
		return contents;
	}

	@Nullable
	private static AcidCandidate findCandidate(SolutionComponent solution, MoleculeStorageComponent storage) {
		for (SolutionComponent.Contents content : solution.getContents()) {
			// Entries with fewer than two units cannot supply one formula unit and are skipped.
			if (content.volume() < 2) continue;
			// A generic acid entry counts as hydrogen chloride with a chloride base, and it is
			// checked before any molecule lookup.
			if (content.has(SolutionComponent.Substance.ACID))
				return new AcidCandidate(null, content.volume(),
						ReactionSpecies.hydrogenChloride(), new MonatomicIon(17, -1));
			// Only molecule entries with a negative pH contribution are treated as possible acids.
			if (!(content instanceof SolutionComponent.MoleculeContents molecular) || molecular.phContribution() >= 0)
				continue;
			Molecule acid = storage.get(molecular.uuid());
			if (acid == null) continue;
			Ion conjugateBase = conjugateBase(acid).orElse(null);
			if (conjugateBase != null)
				return new AcidCandidate(molecular.uuid(), molecular.volume(), acid, conjugateBase);
		}
		return null;
	}

	/** Conjugate base of a two-atom hydrogen halide or of a carboxylic acid, when the graph shows one. */
	static Optional<Ion> conjugateBase(Molecule acid) {
		// Searches for a hydrogen single-bonded to a halogen in a two-atom molecule, or to the
		// hydroxyl oxygen of a carboxyl group.
		MoleculeGraph graph = acid == null ? null : acid.getGraph().orElse(null);
		if (graph == null) return Optional.empty();
		for (Atom hydrogen : graph.getAtoms()) {
			if (hydrogen.slotId() != 1) continue;
			for (Offset offset : Offset.VALUES) {
				if (graph.bondOrderInDirection(hydrogen, offset) != 1) continue;
				Atom neighbor = graph.atomAt(hydrogen.pos().offset(offset));
				if (neighbor == null) continue;
				// A halide that MonatomicIon rejects ends the whole search with empty instead of
				// trying other hydrogens.
				if (graph.getAtoms().size() == 2 && isHalogen(neighbor.slotId()))
					try { return Optional.of(new MonatomicIon(neighbor.slotId(), -1)); }
					catch (IllegalArgumentException unsupportedHalide) { return Optional.empty(); }
				if (neighbor.slotId() != 8 || !isCarboxylicHydroxyl(graph, neighbor, hydrogen)) continue;
				MoleculeGraph deprotonated = removeProton(graph, hydrogen, neighbor);
				// The proton is accepted only if the rebuilt graph carries a net charge of exactly
				// -1.
				if (deprotonated.getNetCharge() == -1) return Optional.of(new PolyatomicIon(deprotonated, -1));
			}
		}
		return Optional.empty();
	}

	/** True when the oxygen is the hydroxyl of a carboxyl group, i.e. its carbon has a double bond to another oxygen. */
	private static boolean isCarboxylicHydroxyl(MoleculeGraph graph, Atom oxygen, Atom hydrogen) {
		for (Offset offset : Offset.VALUES) {
			if (graph.bondOrderInDirection(oxygen, offset) != 1) continue;
			Atom carbon = graph.atomAt(oxygen.pos().offset(offset));
			// The hydrogen being removed is excluded, so only a single-bonded carbon neighbour of
			// the oxygen is examined.
			if (carbon == null || carbon == hydrogen || carbon.slotId() != 6) continue;
			for (Offset carbonOffset : Offset.VALUES) {
				Atom carbonNeighbor = graph.atomAt(carbon.pos().offset(carbonOffset));
				if (carbonNeighbor != null && carbonNeighbor.slotId() == 8 && carbonNeighbor != oxygen
						&& graph.bondOrderInDirection(carbon, carbonOffset) == 2) return true;
			}
		}
		return false;
	}

	private static MoleculeGraph removeProton(MoleculeGraph graph, Atom proton, Atom chargedOxygen) {
		Set<Atom> atoms = new LinkedHashSet<>();
		for (Atom atom : graph.getAtoms()) {
			if (atom == proton) continue;
			// A bond toward the proton may be stored on either atom; dropping the proton removes
			// its own record, and withoutBondTo clears a neighbour's record, so no bond points at
			// the empty position.
			Bonds bonds = withoutBondTo(atom, proton.pos());
			// The oxygen that lost the proton takes the -1 charge, and every other atom keeps its
			// formal charge.
			byte charge = atom == chargedOxygen ? (byte) -1 : atom.formalCharge();
			atoms.add(new Atom(atom.slotId(), atom.pos(), bonds, charge));
		}
		return ValenceValidator.requireValid(new MoleculeGraph(atoms));
	}

	private static Bonds withoutBondTo(Atom atom, Pos removed) {
		return new Bonds(
				atom.pos().offset(Offset.LEFT).equals(removed) ? 0 : atom.bonds().left(),
				atom.pos().offset(Offset.DOWN_LEFT).equals(removed) ? 0 : atom.bonds().downLeft(),
				atom.pos().offset(Offset.DOWN_RIGHT).equals(removed) ? 0 : atom.bonds().downRight());
	}

	private static boolean isHalogen(int atomicNumber) {
		// Group 17 of the periodic slot table identifies a halogen.
		return PeriodicSlot.byAtomicNumber(atomicNumber).group() == 17;
	}

	private record AcidCandidate(@Nullable UUID moleculeUuid, int availableUnits,
								 Molecule acid, Ion conjugateBase) {
		private boolean matches(SolutionComponent.Contents content) {
			// A candidate without a molecule UUID matches any generic acid entry, while a
			// molecular candidate matches only entries with the same UUID.
			return moleculeUuid == null
					? content.has(SolutionComponent.Substance.ACID)
					: content instanceof SolutionComponent.MoleculeContents molecule
					&& moleculeUuid.equals(molecule.uuid());
		}
	}

	private MetalAcidReaction() {}
}
