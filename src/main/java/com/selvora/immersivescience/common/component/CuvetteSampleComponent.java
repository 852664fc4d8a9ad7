/*
 * Wraps a solution snapshot kept on a cuvette item alongside its physical solution, so analysis
 * works on the snapshot while the physical contents stay separate. capture splits one unit of
 * volume off a liquid or aqueous source, and solutionForAnalysis prefers the snapshot over the
 * physical solution. updateStoredSolutions applies one change to both stored solutions.
 * applyAnalyzedSolution stores the analyzed snapshot and copies its metadata onto the physical
 * solution while keeping physical volumes, state and process markers.
 */
package com.selvora.immersivescience.common.component;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.selvora.immersivescience.common.chemistry.batch.PhysicalState;
import com.selvora.immersivescience.core.ModDataComponentTypes;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.UnaryOperator;

import net.minecraft.class_1799;
import net.minecraft.class_9139;

import org.jetbrains.annotations.Nullable;

public record CuvetteSampleComponent(SolutionComponent sample) {
	public static final Codec<CuvetteSampleComponent> CODEC = RecordCodecBuilder.create(i -> i.group(
		SolutionComponent.CODEC.fieldOf("sample").forGetter(CuvetteSampleComponent::sample)).apply(i, CuvetteSampleComponent::new));
	public static final class_9139<ByteBuf, CuvetteSampleComponent> PACKET_CODEC =
		SolutionComponent.PACKET_CODEC.method_56432(CuvetteSampleComponent::new, CuvetteSampleComponent::sample);

	public boolean isMixed() {
		// Mixed means the snapshot holds more than one content entry.
		return sample.getContents().size() > 1;
	}

	@Nullable
	public static Capture capture(SolutionComponent source) {
		// Rejects null, a volume below 1, and any state other than aqueous or liquid; && binds
		// tighter than ||, so the state test fails only when neither state matches.
		if (source == null || source.getVolume() < 1 || source.getPhysicalState() != PhysicalState.AQUEOUS
			&& source.getPhysicalState() != PhysicalState.LIQUID) return null;
		// Splits one unit of volume off the source into a new destination.
		SolutionComponent.Transfer transfer = new SolutionComponent.Transfer(source, null).compute(1);
		// Fails unless exactly 1 unit reached the destination.
		if (transfer.to() == null || transfer.to().getVolume() != 1) return null;
		// The snapshot wraps the source passed in, while remainder and physicalSample come from
		// the transfer's source and destination sides.
		return new Capture(new CuvetteSampleComponent(source), transfer.from(), transfer.to());
	}

	@Nullable
	public static SolutionComponent solutionForAnalysis(class_1799 stack) {
		SolutionComponent physicalSample = stack.method_57824(ModDataComponentTypes.SOLUTION);
		// A physical solution with positive volume is needed even when a snapshot exists; when
		// there is a snapshot, it is what gets analyzed.
		if (physicalSample == null || physicalSample.getVolume() <= 0) return null;
		CuvetteSampleComponent snapshot = stack.method_57824(ModDataComponentTypes.CUVETTE_SAMPLE);
		return snapshot == null ? physicalSample : snapshot.sample();
	}

	public static boolean updateStoredSolutions(class_1799 stack, UnaryOperator<SolutionComponent> update) {
		// The operator runs on the physical solution and, if present, on the snapshot, and must
		// never return null.
		Objects.requireNonNull(update, "update");
		SolutionComponent physical = stack.method_57824(ModDataComponentTypes.SOLUTION);
		if (physical == null) return false;
		boolean changed = false;
		SolutionComponent updatedPhysical = Objects.requireNonNull(update.apply(physical), "updated physical solution");
		// Writes back only when equals reports a change, so an unchanged solution leaves the stack
		// as it was.
		if (!updatedPhysical.equals(physical)) {
			stack.method_57379(ModDataComponentTypes.SOLUTION, updatedPhysical);
			changed = true;
		}
		CuvetteSampleComponent snapshot = stack.method_57824(ModDataComponentTypes.CUVETTE_SAMPLE);
		if (snapshot != null) {
			SolutionComponent updatedAnalysis = Objects.requireNonNull(update.apply(snapshot.sample()), "updated Cuvette analysis");
			if (!updatedAnalysis.equals(snapshot.sample())) {
				stack.method_57379(ModDataComponentTypes.CUVETTE_SAMPLE, new CuvetteSampleComponent(updatedAnalysis));
				changed = true;
			}
		}
		// True when either stored solution was rewritten.
		return changed;
	}

	public static boolean applyAnalyzedSolution(class_1799 stack, SolutionComponent analyzed) {
		CuvetteSampleComponent snapshot = stack.method_57824(ModDataComponentTypes.CUVETTE_SAMPLE);
		SolutionComponent physical = stack.method_57824(ModDataComponentTypes.SOLUTION);
		// Both components must exist, otherwise nothing is written.
		if (snapshot == null || physical == null) return false;
		stack.method_57379(ModDataComponentTypes.CUVETTE_SAMPLE, new CuvetteSampleComponent(analyzed));
		// The snapshot is replaced outright, while the physical solution keeps its own amounts and
		// takes only the analysis metadata.
		stack.method_57379(ModDataComponentTypes.SOLUTION, physicalWithAnalyticalMetadata(physical, analyzed));
		return true;
	}

	/**
	 * Each physical content takes its matching analyzed entry with the physical volume, so
	 * metadata moves across but amounts do not. Unmatched contents stay as they were and entries
	 * found only in the analysis are dropped. Temperature, chromatography, measurement flags and
	 * temperature tick come from the analysis; physical state and process markers stay physical.
	 */
	static SolutionComponent physicalWithAnalyticalMetadata(SolutionComponent physical, SolutionComponent analyzed) {
		List<SolutionComponent.Contents> updatedContents = new ArrayList<>(physical.getContents().size());
		for (SolutionComponent.Contents physicalContent : physical.getContents()) {
			SolutionComponent.Contents match = matchingContent(physicalContent, analyzed.getContents());
			updatedContents.add(match == null ? physicalContent : match.withVolume(physicalContent.volume()));
		}
		return new SolutionComponent(List.copyOf(updatedContents), analyzed.getTemperatureCelsius(),
			analyzed.isChromatographyResolved(), analyzed.getMeasurementFlags(), analyzed.getTemperatureSetAtTick(),
			physical.getPhysicalState(), physical.getProcessMarkers());
	}

	@Nullable
	private static SolutionComponent.Contents matchingContent(
		SolutionComponent.Contents physical, List<SolutionComponent.Contents> analyzed) {
		// Molecules match by UUID and substances by identity of their substance reference. The
		// first match in list order wins, and contents of different kinds never match.
		for (SolutionComponent.Contents candidate : analyzed) {
			if (physical instanceof SolutionComponent.MoleculeContents physicalMolecule
				&& candidate instanceof SolutionComponent.MoleculeContents candidateMolecule
				&& physicalMolecule.uuid().equals(candidateMolecule.uuid())) return candidate;
			if (physical instanceof SolutionComponent.SubstanceContents physicalSubstance
				&& candidate instanceof SolutionComponent.SubstanceContents candidateSubstance
				&& physicalSubstance.substance() == candidateSubstance.substance()) return candidate;
		}
		return null;
	}

	/**
	 * Groups the results of capture; remainder may be null.
	 */
	public record Capture(CuvetteSampleComponent snapshot, @Nullable SolutionComponent remainder,
		SolutionComponent physicalSample) {
		@Nullable
		public SolutionComponent remainder() {
			return remainder;
		}
	}
}
