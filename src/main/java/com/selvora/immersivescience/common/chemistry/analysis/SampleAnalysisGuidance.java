/*
 * Maps a sample's physical state to the translation key for its unresolved-sample tooltip,
 * treating a null state as aqueous, so null, liquid and aqueous all give the mixture key.
 */
package com.selvora.immersivescience.common.chemistry.analysis;

import com.selvora.immersivescience.common.chemistry.batch.PhysicalState;

import java.util.Objects;

public final class SampleAnalysisGuidance {
    public static String unresolvedTooltipKey(PhysicalState state) {
        return switch (Objects.requireNonNullElse(state, PhysicalState.AQUEOUS)) {
            case GAS -> "tooltip.immersive-science.solution.unresolved_gas";
            case SOLID -> "tooltip.immersive-science.solution.unresolved_solid";
            // The switch expression must cover every PhysicalState constant, so adding one breaks
            // compilation here until it gets a key.
            case LIQUID, AQUEOUS -> "tooltip.immersive-science.solution.unresolved_mixture";
        };
    }

    private SampleAnalysisGuidance() {
    }
}
