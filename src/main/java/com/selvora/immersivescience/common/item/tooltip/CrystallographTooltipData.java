/*
 * Tooltip data holding a provisional diffraction report; unlike the provisional structure variant,
 * it does not reject a null report.
 */
package com.selvora.immersivescience.common.item.tooltip;

import com.selvora.immersivescience.common.chemistry.analysis.ProvisionalDiffractionReport;

import net.minecraft.class_5632;

public record CrystallographTooltipData(
        ProvisionalDiffractionReport report
) implements class_5632 {

}
