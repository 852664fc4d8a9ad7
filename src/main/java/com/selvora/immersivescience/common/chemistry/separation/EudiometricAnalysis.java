/*
 * Models a gas treatment in which chosen species react in fixed volume ratios and vanish, and
 * reports how much the gas contracted. apply finds how many whole reaction units the scarcest
 * species allows, removes that many parts from each matching content and rebuilds the remaining
 * gas. combustHydrogen supplies a two-to-one hydrogen-to-oxygen demand. A failure returns the
 * sample unchanged, with a status giving the reason.
 */
package com.selvora.immersivescience.common.chemistry.separation;

import com.selvora.immersivescience.common.chemistry.batch.PhysicalState;
import com.selvora.immersivescience.common.component.SolutionComponent;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import org.jetbrains.annotations.Nullable;

/**
 * A selective gas treatment. Reactant species are supplied by the caller.
 */
public final class EudiometricAnalysis {
	/**
	 * Carries only the id; its demand list is empty, so passing it to apply directly reports
	 * NO_REACTIVE_PAIR.
	 */
	public static final SelectiveTreatment HYDROGEN_COMBUSTION = new SelectiveTreatment(
			"hydrogen_combustion", List.of());

	public record GasDemand(UUID speciesUuid, int volumeParts) {
		public GasDemand {
			Objects.requireNonNull(speciesUuid, "speciesUuid");
			if (volumeParts <= 0) throw new IllegalArgumentException("volumeParts must be positive");
		}
	}

	public record SelectiveTreatment(String id, List<GasDemand> demands) {
		public SelectiveTreatment {
			Objects.requireNonNull(id, "id");
			demands = List.copyOf(demands);
		}
	}

	public enum Status {
		TREATED, SAMPLE_NOT_GAS, NO_REACTIVE_PAIR
	}

	public record Result(
			Status status,
			@Nullable SolutionComponent residualGas,
			String treatmentId,
			int reactionExtentMb,
			int initialVolumeMb,
			int finalVolumeMb,
			int contractionMb) {
		public boolean changed() {
			return status == Status.TREATED && contractionMb > 0;
		}

		public int inferredOxygenMb() {
			// Hydrogen combustion removes three parts per part of oxygen, so a 60 mB contraction
			// infers 20 mB of oxygen.
			return contractionMb / 3;
		}

		public @Nullable SolutionComponent residualGas() {
			return residualGas;
		}
	}

	private EudiometricAnalysis() {}

	public static Result combustHydrogen(
			@Nullable SolutionComponent sample,
			UUID hydrogenUuid,
			UUID oxygenUuid) {
		return apply(sample, new SelectiveTreatment(
				HYDROGEN_COMBUSTION.id(),
				List.of(new GasDemand(hydrogenUuid, 2), new GasDemand(oxygenUuid, 1))));
	}

	public static Result apply(@Nullable SolutionComponent sample, SelectiveTreatment treatment) {
		Objects.requireNonNull(treatment, "treatment");
		if (sample == null || sample.getVolume() <= 0 || !sample.isGas()) {
			return unchanged(Status.SAMPLE_NOT_GAS, sample, treatment.id());
		}
		if (treatment.demands().isEmpty()) {
			return unchanged(Status.NO_REACTIVE_PAIR, sample, treatment.id());
		}

		// The extent is the fewest whole units any demand can supply: 50 mB of hydrogen at 2 parts
		// and 20 mB of oxygen at 1 part give min(25, 20) = 20.
		int extent = Integer.MAX_VALUE;
		for (var demand : treatment.demands()) {
			if (demand.volumeParts() <= 0) {
				return unchanged(Status.NO_REACTIVE_PAIR, sample, treatment.id());
			}
			extent = Math.min(extent, volumeOf(sample, demand.speciesUuid()) / demand.volumeParts());
		}
		// Zero means at least one species is short of a single unit.
		if (extent <= 0 || extent == Integer.MAX_VALUE) {
			return unchanged(Status.NO_REACTIVE_PAIR, sample, treatment.id());
		}

		var remaining = new ArrayList<SolutionComponent.Contents>(sample.getContents().size());
		int consumed = 0;
		for (var content : sample.getContents()) {
			int reduction = 0;
			for (var demand : treatment.demands()) {
				// A content that matches several demands loses the largest reduction, not their
				// sum.
				if (content.has(demand.speciesUuid())) {
					reduction = Math.max(reduction, demand.volumeParts() * extent);
				}
			}
			// In the example, hydrogen keeps 50 − 40 = 10 and oxygen is fully consumed and
			// dropped, so consumed is 60.
			int retained = Math.max(0, content.volume() - reduction);
			consumed += content.volume() - retained;
			if (retained > 0) remaining.add(content.withVolume(retained));
		}
		// The residual keeps the sample's other properties but is forced to the gas state; it is
		// null when nothing remains, which makes the final volume 0.
		var residual = remaining.isEmpty() ? null : new SolutionComponent(
				remaining, sample.getTemperatureCelsius(), sample.isChromatographyResolved(),
				sample.getMeasurementFlags(), sample.getTemperatureSetAtTick(), PhysicalState.GAS,
				sample.getProcessMarkers());
		int finalVolume = residual == null ? 0 : residual.getVolume();
		return new Result(Status.TREATED, residual, treatment.id(), extent,
				sample.getVolume(), finalVolume, Math.max(consumed, sample.getVolume() - finalVolume));
	}

	public static int volumeOf(@Nullable SolutionComponent sample, UUID speciesUuid) {
		if (sample == null || speciesUuid == null) return 0;
		int total = 0;
		for (var content : sample.getContents()) {
			if (content.has(speciesUuid)) total += content.volume();
		}
		return total;
	}

	public static int usefulHydrogenHeadroom(
			@Nullable SolutionComponent receiver,
			UUID hydrogenUuid,
			UUID oxygenUuid) {
		int oxygen = volumeOf(receiver, oxygenUuid);
		// With no oxygen the headroom is unlimited; otherwise it is the hydrogen the oxygen could
		// still burn, so 20 oxygen and 30 hydrogen leave 10.
		if (oxygen <= 0) return Integer.MAX_VALUE;
		int hydrogen = volumeOf(receiver, hydrogenUuid);
		return Math.max(0, oxygen * 2 - hydrogen);
	}

	public static boolean isPureSpecies(@Nullable SolutionComponent sample, UUID uuid) {
		// A missing, non-gas or empty sample is never pure; every content must carry the species.
		if (sample == null || !sample.isGas() || sample.getContents().isEmpty()) return false;
		for (var content : sample.getContents()) {
			if (!content.has(uuid)) return false;
		}
		return true;
	}

	private static Result unchanged(
			Status status, @Nullable SolutionComponent sample, String treatmentId) {
		// Initial and final volumes match, extent and contraction are zero, and a null sample
		// reports a volume of 0.
		int volume = sample == null ? 0 : sample.getVolume();
		return new Result(status, sample, treatmentId, 0, volume, volume, 0);
	}
}
