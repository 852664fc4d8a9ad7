package com.selvora.immersivescience.common.chemistry.separation;

import com.selvora.immersivescience.common.cca.MoleculeStorageComponent;
import com.selvora.immersivescience.common.chemistry.batch.PhysicalState;
import com.selvora.immersivescience.common.component.SolutionComponent;

import java.util.UUID;
import java.util.function.Function;

import org.jetbrains.annotations.Nullable;

/**
 * Classifies samples by physical state only. The extra lookup, storage, temperature and tick
 * arguments never affect the result.
 */
public final class GasPhasePolicy {
	private GasPhasePolicy() {}

	/**
	 * The storage and tick arguments are ignored; only free gas in the sample counts.
	 */
	public static boolean containsGasPhaseAnalyte(
			@Nullable SolutionComponent sample,
			@Nullable MoleculeStorageComponent storage,
			long worldTick) {
		return containsFreeGas(sample);
	}

	/**
	 * The behaviour lookup and temperature are ignored; only free gas in the sample counts.
	 */
	public static boolean containsGasPhaseAnalyte(
			@Nullable SolutionComponent sample,
			Function<UUID, ?> behaviorLookup,
			int sampleTemperatureCelsius) {
		return containsFreeGas(sample);
	}

	/** True for a non-empty sample whose physical state is gas. */
	public static boolean containsFreeGas(@Nullable SolutionComponent sample) {
		return sample != null && sample.getVolume() > 0
				&& sample.getPhysicalState() == PhysicalState.GAS;
	}

	/** Delegates without a behaviour lookup at 20 °C; storage and tick are ignored. */
	public static boolean isLiquidColumnCompatible(
			@Nullable SolutionComponent sample,
			@Nullable MoleculeStorageComponent storage,
			long worldTick) {
		return isLiquidColumnCompatible(sample, uuid -> null, 20);
	}

	/** True for no sample, or for an aqueous or liquid sample without free gas. */
	public static boolean isLiquidColumnCompatible(
			@Nullable SolutionComponent sample,
			Function<UUID, ?> behaviorLookup,
			int sampleTemperatureCelsius) {
		if (sample == null) return true;
		// States other than AQUEOUS or LIQUID, including GAS, are rejected here.
		if (sample.getPhysicalState() != PhysicalState.AQUEOUS
				&& sample.getPhysicalState() != PhysicalState.LIQUID) {
			return false;
		}
		// A sample that passed the state check is never GAS, so this always yields true.
		return !containsGasPhaseAnalyte(sample, behaviorLookup, sampleTemperatureCelsius);
	}
}
