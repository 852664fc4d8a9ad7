/*
 * Turns a definition's temperature window into a duration and a yield at a given temperature. Both
 * scale linearly with the distance from the ideal. That distance is capped at the wider side of
 * the window, so readings outside the window score like the far edge.
 */
package com.selvora.immersivescience.common.chemistry.reaction;

import net.minecraft.class_3532;

/**
 * The ideal temperature is fastest and most efficient; the tolerated edges are slower and lossy.
 * Temperatures above the decomposition threshold count as decomposing.
 */
public final class ReactionKinetics {
    private static final int MAX_DURATION_MULTIPLIER = 4;
    private static final int MINIMUM_YIELD_FRACTION_DIVISOR = 10;

    /**
     * The multiplier runs from 1 to 4 with integer division. With the defaults (0 to 100 °C, ideal
     * 50, base 100), the range is 50. At 75 °C the multiplier is 1 + 3 * 25 / 50 = 2, giving 200
     * ticks, and at 100 °C it is 4, giving 400.
     */
    public static int durationTicks(ReactionDefinition definition, int temperatureCelsius) {
        int range = idealToEdgeRange(definition);
        int deviation = Math.min(distanceFromIdeal(definition, temperatureCelsius), range);
        int multiplier = 1 + (MAX_DURATION_MULTIPLIER - 1) * deviation / range;
        return definition.baseDurationTicks() * multiplier;
    }

    /**
     * The loss scales from zero up to nine tenths of the expected yield. With 9000 expected and
     * the default window, the minimum is 900, and at 75 °C the loss is 8100 * 25 / 50 = 4050,
     * giving 4950.
     */
    public static int yieldBasisPoints(ReactionDefinition definition, int temperatureCelsius) {
        int range = idealToEdgeRange(definition);
        int deviation = Math.min(distanceFromIdeal(definition, temperatureCelsius), range);
        int expected = definition.expectedYieldBasisPoints();
        int minimum = expected / MINIMUM_YIELD_FRACTION_DIVISOR;
        int efficiencyLoss = (expected - minimum) * deviation / range;
        return class_3532.method_15340(expected - efficiencyLoss, minimum, 10_000);
    }

    /**
     * Strictly greater, so a temperature equal to the threshold does not decompose.
     */
    public static boolean decomposes(ReactionDefinition definition, int temperatureCelsius) {
        return temperatureCelsius > definition.decompositionTemperatureCelsius();
    }

    private static int distanceFromIdeal(ReactionDefinition definition, int temperatureCelsius) {
        return Math.abs(temperatureCelsius - definition.idealTemperatureCelsius());
    }

    /**
     * Takes the wider side of the window and never less than 1, which keeps the divisions above
     * from dividing by zero when the window is the ideal alone.
     */
    private static int idealToEdgeRange(ReactionDefinition definition) {
        return Math.max(
                1,
                Math.max(
                        definition.idealTemperatureCelsius() - definition.minimumTemperatureCelsius(),
                        definition.maximumTemperatureCelsius() - definition.idealTemperatureCelsius()
                )
        );
    }

    private ReactionKinetics() {}
}
