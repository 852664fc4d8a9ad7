/*
 * Tints only the configured layer of the stack, trying in order the solution from
 * CuvetteSampleComponent.solutionForAnalysis, then the stack's crystal color, then defaultColor.
 * Any other tint index is opaque white.
 */
package com.selvora.immersivescience.client.item.tint;

import com.selvora.immersivescience.common.component.CrystalComponent;
import com.selvora.immersivescience.common.component.CuvetteSampleComponent;
import com.selvora.immersivescience.common.component.SolutionComponent;
import com.selvora.immersivescience.core.ModDataComponentTypes;

import net.minecraft.class_1799;
import net.minecraft.class_326;

public record TestTubeTintSource(int tintLayer, int defaultColor) implements class_326 {
    @Override
    public int getColor(final class_1799 stack, final int tintIndex) {
        if (tintIndex != tintLayer()) {
            return 0xFFFFFFFF;
        }
        final SolutionComponent solution = CuvetteSampleComponent.solutionForAnalysis(stack);
        if (solution != null) {
            return 0xFF000000 | solution.getColor();
        }

        // Reached only when no analysis solution was found, so a solution always takes precedence
        // over a crystal color.
        final CrystalComponent crystal = stack.method_57824(ModDataComponentTypes.CRYSTAL);
        return crystal == null ? defaultColor() : 0xFF000000 | crystal.color();
    }
}
