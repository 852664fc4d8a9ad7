/*
 * Colors a reagent bottle by tint index: index 1 shows the solution's color, forced opaque, when
 * the stack holds a solution; index 2 shows the cap color; any other index is opaque white.
 */
package com.selvora.immersivescience.client.item.tint;

import com.selvora.immersivescience.common.component.ReagentBottleCapColor;
import com.selvora.immersivescience.common.component.SolutionComponent;
import com.selvora.immersivescience.core.ModDataComponentTypes;

import net.minecraft.class_1799;
import net.minecraft.class_326;

public final class ReagentBottleTintSource implements class_326 {
    @Override
    public int getColor(final class_1799 stack, final int tintIndex) {
        final SolutionComponent solution = stack.method_57824(ModDataComponentTypes.SOLUTION);
        if (tintIndex == 1 && solution != null) {
            return 0xFF000000 | solution.getColor();
        }
        // Reached only for index 2, or for index 1 without a solution; both take the stored cap
        // color, or the DEFAULT cap when none is set.
        if (tintIndex != 2 && !(tintIndex == 1 && solution == null)) {
            return 0xFFFFFFFF;
        }
        return stack.method_57825(
                ModDataComponentTypes.REAGENT_BOTTLE_CAP_COLOR,
                ReagentBottleCapColor.DEFAULT
        ).argb();
    }
}
