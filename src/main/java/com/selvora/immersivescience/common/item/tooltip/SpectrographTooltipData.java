/*
 * Tooltip data that wraps a spectrograph component for display in a tooltip.
 */
package com.selvora.immersivescience.common.item.tooltip;

import com.selvora.immersivescience.common.component.SpectrographComponent;

import net.minecraft.class_5632;

public record SpectrographTooltipData(SpectrographComponent spectrograph) implements class_5632 {
}
