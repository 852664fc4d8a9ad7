package com.selvora.immersivescience.common.chemistry.vessel;

import com.selvora.immersivescience.common.component.SolutionComponent;

import java.util.UUID;

import net.minecraft.class_3532;

import org.jetbrains.annotations.Nullable;

/** Pure progress and process-epoch rules for a titration batch. */
public final class TitrationProgress {

    /** Returns the batch id of the only incomplete titrating marker, or null
     *  when there is none or when several distinct batches are incomplete. */
    public static @Nullable UUID soleIncompleteBatch(
            @Nullable SolutionComponent receiving) {
        if (receiving == null) return null;
        UUID selected = null;
        for (SolutionComponent.ProcessMarker marker : receiving.getProcessMarkers()) {
            if (marker.kind() != SolutionComponent.ProcessKind.TITRATING
                    || !marker.isIncomplete()) continue;
            // Repeated markers of one batch count once. A second distinct incomplete batch returns
            // null whatever the marker order.
            if (selected != null && !selected.equals(marker.batchId())) return null;
            selected = marker.batchId();
        }
        return selected;
    }

    /**
     * Advances progress by at least one percent per dose, never below the
     * cumulative delivered share of the starting analyte.
     */
    public static int nextCompletionPercent(int previousCompletion,
            int deliveredThisDose, int deliveredThisSession, int startingAnalyte) {
        int denominator = Math.max(1, startingAnalyte);
        // Each dose counts at least one percent. For example, 2 mb of 300 would otherwise round to
        // 0.
        int incremental = Math.max(1, Math.round(
                Math.max(0, deliveredThisDose) * 100.0F / denominator));
        // Cumulative share of the starting analyte. For example, 150 of 200 delivered gives 75.
        int cumulative = Math.round(Math.max(0, deliveredThisSession) * 100.0F / denominator);
        // 100% is reserved for the endpoint, so progress here stops at 99.
        return class_3532.method_15340(Math.max(previousCompletion + incremental, cumulative), 1, 99);
    }

    /**
     * Advances progress by the neutralized share of the capacity remaining
     * before the dose, scaled to the percentage still outstanding.
     */
    public static int nextCompletionPercentByCapacity(int previousCompletion,
            long neutralizedThisDose, long remainingCapacityBeforeDose) {
        int previous = class_3532.method_15340(previousCompletion, 0, 99);
        // Nothing neutralized leaves progress as it is, which may still be 0.
        if (neutralizedThisDose <= 0 || remainingCapacityBeforeDose <= 0) return previous;
        long neutralized = Math.min(neutralizedThisDose, remainingCapacityBeforeDose);
        int remainingPercent = 100 - previous;
        long scaled = neutralized > Long.MAX_VALUE / remainingPercent
                ? Long.MAX_VALUE : neutralized * remainingPercent;
        // Scaled to the percentage still outstanding. For example, previous 40 and 10 neutralized
        // of 30 give 60 * 10 / 30 = 20, so progress becomes 60.
        int increment = (int) Math.min(remainingPercent, scaled / remainingCapacityBeforeDose);
        // A very small dose still advances progress by one percent.
        if (increment <= 0) increment = 1;
        return class_3532.method_15340(previous + increment, 1, 99);
    }

    private TitrationProgress() {}
}
