/*
 * Steps a heated vessel's solution toward the hotplate surface temperature once per call. A new
 * solution is returned only when its temperature or set-tick changes.
 */
package com.selvora.immersivescience.common.block.entity;

import com.selvora.immersivescience.common.chemistry.batch.TemperatureControl;
import com.selvora.immersivescience.common.component.SolutionComponent;

import org.jetbrains.annotations.Nullable;

final class HotplateThermalLifecycle {
	private HotplateThermalLifecycle() {
	}

	@Nullable
	static SolutionComponent controlVesselTemperatureAtTick(@Nullable SolutionComponent solution,
					boolean hasBeaker, boolean heating,
					int surfaceTemperatureCelsius, long worldTick) {
		// Gas, absent, unheated or beaker-less cases return the input unchanged.
		if (solution == null || solution.isGas() || !hasBeaker || !heating) {
			return solution;
		}

		int current = solution.getTemperatureCelsiusAt(worldTick);
		int next = TemperatureControl.nextTemperatureForHeater(current, surfaceTemperatureCelsius, worldTick);
		if (next != current) {
			return solution.withTemperature(next, worldTick);
		}
		// At the target, the same temperature is re-stamped at the current tick when
		// TemperatureControl calls for a hold refresh.
		if (current == surfaceTemperatureCelsius
				&& TemperatureControl.shouldRefreshHold(solution.getTemperatureSetAtTick(), worldTick)) {
			return solution.withTemperature(current, worldTick);
		}
		return solution;
	}
}
