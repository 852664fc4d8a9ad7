/*
 * Colors only tint index 1 of the stack, using its solution's color forced opaque; every other
 * index stays opaque white, and a stack without a solution gets 0xFFFFFF.
 */
package com.selvora.immersivescience.client.item.tint;

import com.selvora.immersivescience.common.component.SolutionComponent;
import com.selvora.immersivescience.core.ModDataComponentTypes;

import net.minecraft.class_1799;
import net.minecraft.class_326;

public final class BuretteTintSource implements class_326 {
    @Override
    public int getColor(final class_1799 stack, final int tintIndex) {
        if (tintIndex != 1) {
            return 0xFFFFFFFF;
        }
        final SolutionComponent solution = stack.method_57824(ModDataComponentTypes.SOLUTION);
        return solution == null ? 0xFFFFFF : 0xFF000000 | solution.getColor();
    }
}
