/*
 * Tooltip data holding a provisional diffraction report; the compact constructor throws a
 * NullPointerException naming the field when the report is null.
 */
package com.selvora.immersivescience.common.item.tooltip;

import com.selvora.immersivescience.common.chemistry.analysis.ProvisionalDiffractionReport;

import java.util.Objects;

import net.minecraft.class_5632;

public record ProvisionalStructureTooltipData(
        ProvisionalDiffractionReport report
) implements class_5632 {
    public ProvisionalStructureTooltipData {
        Objects.requireNonNull(report, "report");
    }
}
