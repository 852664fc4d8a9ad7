package com.selvora.immersivescience.common.chemistry.vessel;

import com.selvora.immersivescience.common.chemistry.separation.GasPhasePolicy;
import com.selvora.immersivescience.common.component.SolutionComponent;

import java.util.UUID;
import java.util.function.Function;

import org.jetbrains.annotations.Nullable;

/** Gas-containing material cannot enter the waste bin. */
public final class GasDisposalPolicy {
    public static boolean rejectsWasteBin(
            @Nullable SolutionComponent solution) {
        // Null or empty material is never rejected.
        return solution != null && solution.getVolume() > 0
                && solution.isGas();
    }

    /** A sample containing a gas-phase analyte is rejected, even if mostly liquid. */
    public static boolean rejectsWasteBin(
            @Nullable SolutionComponent solution,
            Function<UUID, ?> behaviorLookup,
            int sampleTemperatureCelsius) {
        // Gas-phase analyte detection is delegated to GasPhasePolicy using the given lookup and
        // temperature.
        return GasPhasePolicy.containsGasPhaseAnalyte(
                solution, behaviorLookup, sampleTemperatureCelsius);
    }

    /** Gas samples that the bin rejects may be vented to air instead. */
    public static boolean canVentToAir(
            @Nullable SolutionComponent solution) {
        // Venting is allowed exactly when the one-argument check rejects the bin. The
        // analyte-based overload is not consulted.
        return rejectsWasteBin(solution);
    }

    private GasDisposalPolicy() {
    }
}
