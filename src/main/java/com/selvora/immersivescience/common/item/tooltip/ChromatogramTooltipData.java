/*
 * Tooltip data that wraps a chromatogram component so a tooltip can render it.
 */
package com.selvora.immersivescience.common.item.tooltip;

import com.selvora.immersivescience.common.component.ChromatogramComponent;

import net.minecraft.class_5632;

public record ChromatogramTooltipData(ChromatogramComponent chromatogram) implements class_5632 {
}
