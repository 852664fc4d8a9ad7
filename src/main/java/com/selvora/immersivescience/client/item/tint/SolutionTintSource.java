/*
 * Tints only the configured layer with the stack's SOLUTION color, forced opaque by OR-ing
 * 0xFF000000. Other layers get opaque white, and a stack with no solution gets defaultColor.
 */
package com.selvora.immersivescience.client.item.tint;

import com.selvora.immersivescience.common.component.SolutionComponent;
import com.selvora.immersivescience.core.ModDataComponentTypes;

import net.minecraft.class_1799;
import net.minecraft.class_326;

public record SolutionTintSource(int tintLayer, int defaultColor) implements class_326 {
    @Override
    public int getColor(final class_1799 stack, final int tintIndex) {
        if (tintIndex != tintLayer()) {
            return 0xFFFFFFFF;
        }
        final SolutionComponent solution = stack.method_57824(ModDataComponentTypes.SOLUTION);
        return solution == null
                ? defaultColor()
                : 0xFF000000 | solution.getColor();
    }
}
