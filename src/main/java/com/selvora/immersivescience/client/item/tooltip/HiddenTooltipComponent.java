/*
 * Reports zero width and height and overrides no drawing, so a tooltip can include this shared
 * singleton without reserving any space.
 */
package com.selvora.immersivescience.client.item.tooltip;

import net.minecraft.class_327;
import net.minecraft.class_5684;

/** A zero-size tooltip component that draws nothing. */
public final class HiddenTooltipComponent implements class_5684 {
    public static final HiddenTooltipComponent INSTANCE = new HiddenTooltipComponent();

    private HiddenTooltipComponent() {
    }

    @Override
    public int method_32661() {
        return 0;
    }

    @Override
    public int method_32664(final class_327 textRenderer) {
        return 0;
    }
}
