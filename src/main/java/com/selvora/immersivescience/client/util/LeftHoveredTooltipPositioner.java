/*
 * Computes where a tooltip is drawn so that it sits up and to the left of the given point rather
 * than to its right. The x position is clamped to at least 4, and the y position is pulled up so
 * the tooltip's height plus 3 fits on screen. The single shared instance is the only way to obtain
 * one.
 */
package com.selvora.immersivescience.client.util;

import net.minecraft.class_8000;

import org.joml.Vector2i;
import org.joml.Vector2ic;

public class LeftHoveredTooltipPositioner implements class_8000 {
    public static final class_8000 INSTANCE = new LeftHoveredTooltipPositioner();

    private LeftHoveredTooltipPositioner() {}

    @Override
    public Vector2ic method_47944(int screenWidth, int screenHeight, int x, int y, int width, int height) {
        // With x=100 and width=60 the box starts at x=28 and 12 above y; with x=50 it would start
        // at -22, and the clamp below moves it to 4.
        Vector2i tooltipPosition = new Vector2i(x, y).add(-12 - width, -12);
        if (tooltipPosition.x < 4) tooltipPosition.x = 4;

        int tooltipHeight = height + 3;
        if (tooltipPosition.y + tooltipHeight > screenHeight) {
            tooltipPosition.y = screenHeight - tooltipHeight;
        }

        return tooltipPosition;
    }
}
