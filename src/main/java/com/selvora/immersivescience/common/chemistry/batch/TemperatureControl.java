package com.selvora.immersivescience.common.chemistry.batch;

import com.selvora.immersivescience.common.component.SolutionComponent;

/**
 * Deterministic step-wise temperature control toward a target.
 */
public final class TemperatureControl {
	/** Drive rate used by heaters and coolers toward a machine-set target. */
	public static final int DRIVEN_TICKS_PER_DEGREE = 3;
	/** Rate used once a driven contact has reached its configured processing range. */
	public static final int MODERATED_TICKS_PER_DEGREE = 16;
	/** Rate used when relaxing toward ambient. */
	public static final int AMBIENT_TICKS_PER_DEGREE = 10;
	/** Machines refresh an exact hold periodically so its decay grace remains charged. */
	public static final int HOLD_REFRESH_TICKS = 20;

	/**
	 * Nudges the observed temperature one whole step closer to a machine-set source target.
	 */
	public static int nextSourceTemperature(int current, int target, long worldTick) {
		return nextTemperature(current, target, worldTick, DRIVEN_TICKS_PER_DEGREE);
	}

	/**
	 * Applies a fast source-driven rise while below the held target, then a moderated approach
	 * once the contact has reached that stable range.
	 */
	public static int nextTemperatureForHeater(int current, int target, long worldTick) {
		// At or above the target the heater still pulls down toward it, but only at the moderated
		// 16 ticks per degree.
		int interval = current < target ? DRIVEN_TICKS_PER_DEGREE
				: MODERATED_TICKS_PER_DEGREE;
		return nextTemperature(current, target, worldTick, interval);
	}

	/**
	 * Applies a fast source-driven drop while above the held target, then a moderated approach
	 * once the contact has reached that stable range.
	 */
	public static int nextTemperatureForCooler(int current, int target, long worldTick) {
		// Mirror of the heater: at or below the target it pulls up only at the moderated rate.
		int interval = current > target ? DRIVEN_TICKS_PER_DEGREE
				: MODERATED_TICKS_PER_DEGREE;
		return nextTemperature(current, target, worldTick, interval);
	}

	public static int nextTemperatureForAmbient(int current, long worldTick) {
		return nextTemperature(current, ChemicalBatch.AMBIENT_CELSIUS, worldTick,
				AMBIENT_TICKS_PER_DEGREE);
	}

	public static SolutionComponent controlWithHeater(SolutionComponent solution, int target, long worldTick) {
		return control(solution, target, worldTick, false, false);
	}

	public static SolutionComponent controlWithCooler(SolutionComponent solution, int target, long worldTick) {
		return control(solution, target, worldTick, true, false);
	}

	public static SolutionComponent controlAtAmbient(SolutionComponent solution, long worldTick) {
		return control(solution, ChemicalBatch.AMBIENT_CELSIUS, worldTick, false, true);
	}

	/**
	 * Moves at most one degree, and only on ticks that are multiples of ticksPerDegree; a
	 * non-positive rate freezes the value. floorMod keeps negative ticks on the same schedule.
	 */
	public static int nextTemperature(int current, int target, long worldTick, int ticksPerDegree) {
		if (current == target || ticksPerDegree <= 0
				|| Math.floorMod(worldTick, ticksPerDegree) != 0) {
			return current;
		}

		int next = current + Integer.signum(target - current);
		return target > current ? Math.min(next, target) : Math.max(next, target);
	}

	/** Whether an exact held target is due for a refresh. */
	public static boolean shouldRefreshHold(long temperatureSetAtTick, long worldTick) {
		// Twenty ticks is under the 40-tick decay grace, so a hold refreshed on schedule never
		// starts decaying.
		return worldTick > temperatureSetAtTick
				&& worldTick - temperatureSetAtTick >= HOLD_REFRESH_TICKS;
	}

	/**
	 * Re-stores a solution at its current observed temperature. The new stored value equals
	 * {@link SolutionComponent#getTemperatureCelsiusAt(long)} for the same tick, so that elapsed
	 * decay is not applied again.
	 */
	public static SolutionComponent reanchorObservedTemperature(SolutionComponent solution,
			long worldTick) {
		return solution.withTemperature(solution.getTemperatureCelsiusAt(worldTick), worldTick);
	}

	private static SolutionComponent control(SolutionComponent solution, int target, long worldTick,
			boolean cooler, boolean ambient) {
		// Works from the decayed, observed value rather than the raw stored one.
		int current = solution.getTemperatureCelsiusAt(worldTick);
		int next = ambient ? nextTemperatureForAmbient(current, worldTick)
				: cooler ? nextTemperatureForCooler(current, target, worldTick)
				: nextTemperatureForHeater(current, target, worldTick);
		if (next != current) {
			// Storing with this tick also restarts the decay grace.
			return solution.withTemperature(next, worldTick);
		}
		// Ambient control skips the refresh, since decay pulls toward the same target anyway.
		if (!ambient && current == target
				&& shouldRefreshHold(solution.getTemperatureSetAtTick(), worldTick)) {
			return solution.withTemperature(current, worldTick);
		}
		return solution;
	}

	private TemperatureControl() {}
}
