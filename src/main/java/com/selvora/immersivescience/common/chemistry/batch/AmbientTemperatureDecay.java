/*
 * Works out the temperature a stored value has drifted to by a given tick. Nothing changes during
 * a fixed grace period. After it, the value moves one degree toward ambient per interval, and that
 * interval grows with volume.
 */
package com.selvora.immersivescience.common.chemistry.batch;

/**
 * Passive decay of a stored temperature toward ambient once a grace period has passed.
 */
public final class AmbientTemperatureDecay {
	private static final long GRACE_TICKS = 40;
	private static final int MIN_TICKS_PER_DEGREE = 10;
	private static final int VOLUME_TICKS_PER_DEGREE_DIVISOR = 50;

	public static int decayedTemperatureCelsius(int storedTemperatureCelsius, long temperatureSetAtTick, long currentTick,
			int volumeMb) {
		// A set tick of zero or below, or a current tick not after it, leaves no elapsed time to
		// decay over.
		if (temperatureSetAtTick <= 0 || currentTick <= temperatureSetAtTick) {
			return storedTemperatureCelsius;
		}

		int distanceFromAmbient = storedTemperatureCelsius - ChemicalBatch.AMBIENT_CELSIUS;
		if (distanceFromAmbient == 0) {
			return storedTemperatureCelsius;
		}

		long elapsedTicks = currentTick - temperatureSetAtTick;
		if (elapsedTicks <= GRACE_TICKS) {
			return storedTemperatureCelsius;
		}

		long decayingTicks = elapsedTicks - GRACE_TICKS;
		// Larger volumes cool more slowly, but never faster than one degree per 10 ticks: 1000 mB
		// gives 1 + 20 = 21, while 200 mB gives 5, which is raised to 10.
		int ticksPerDegree = Math.max(MIN_TICKS_PER_DEGREE,
				1 + volumeMb / VOLUME_TICKS_PER_DEGREE_DIVISOR);
		long degreesLost = decayingTicks / ticksPerDegree;
		int sign = distanceFromAmbient > 0 ? 1 : -1;
		// The clamp at zero stops at ambient instead of crossing it. For example, 80°C is 60 from
		// ambient; after 140 elapsed ticks at 21 per degree it loses 100 / 21 = 4 degrees, which
		// gives 76.
		long remainingDistance = Math.max(0, Math.abs(distanceFromAmbient) - degreesLost);
		return ChemicalBatch.AMBIENT_CELSIUS + sign * (int) remainingDistance;
	}

	private AmbientTemperatureDecay() {}
}
