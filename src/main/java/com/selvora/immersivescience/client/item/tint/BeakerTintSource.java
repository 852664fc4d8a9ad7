/*
 * Colors beaker layers by tint index: tintLayer is the contents, tintLayer + 1 is the solid, and
 * any other index gets opaque white. The solid's color comes from a crystal component on the
 * stored solid stack, or else from the client's item colors for that stack. The contents use the
 * solution's color first, then the solid's color, then defaultColor.
 */
package com.selvora.immersivescience.client.item.tint;

import com.selvora.immersivescience.common.component.CrystalComponent;
import com.selvora.immersivescience.common.component.SolutionComponent;
import com.selvora.immersivescience.core.ModDataComponentTypes;
import com.selvora.immersivescience.mixin.compat.MinecraftClientAccessor;

import net.minecraft.class_1799;
import net.minecraft.class_310;
import net.minecraft.class_326;

public record BeakerTintSource(int tintLayer, int defaultColor) implements class_326 {
    @Override
    public int getColor(final class_1799 stack, final int tintIndex) {
        final SolutionComponent solution = stack.method_57824(ModDataComponentTypes.SOLUTION);
        final class_1799 solidStack = stack.method_57824(ModDataComponentTypes.BEAKER_SOLID);
        final CrystalComponent crystal = solidStack == null ? null
                : solidStack.method_57824(ModDataComponentTypes.CRYSTAL);
        // Opaque white here means there is no usable solid color, and both layers below turn it
        // into defaultColor; for example, a beaker with no solid and no solution shows
        // defaultColor on both layers.
        final int solidColor = crystal == null ? itemPrimaryColor(solidStack) : crystal.color();
        if (tintIndex == tintLayer() + 1) {
            return solidColor == 0xFFFFFFFF ? defaultColor() : 0xFF000000 | solidColor;
        }
        if (tintIndex != tintLayer()) {
            return 0xFFFFFFFF;
        }
        if (solution != null) {
            return 0xFF000000 | solution.getColor();
        }
        return solidColor == 0xFFFFFFFF ? defaultColor() : 0xFF000000 | solidColor;
    }

    private static int itemPrimaryColor(final class_1799 stack) {
        if (stack == null || stack.method_7960()) {
            return 0xFFFFFFFF;
        }
        final int color = ((MinecraftClientAccessor) class_310.method_1551())
                .immersivescience$getItemColors()
                .method_1704(stack, 0);
        // Reads tint 0 of the solid item. A plain white result is swapped for a fixed grey-green,
        // so an uncolored solid is not mistaken for "no solid" above; the callers' OR with
        // 0xFF000000 supplies the alpha.
        return color == 0xFFFFFFFF ? 0x9AA58A : color;
    }

    private static int average(final int firstArgb, final int secondArgb) {
        final int r = (((firstArgb >> 16) & 0xFF) + ((secondArgb >> 16) & 0xFF)) / 2;
        final int g = (((firstArgb >> 8) & 0xFF) + ((secondArgb >> 8) & 0xFF)) / 2;
        final int b = ((firstArgb & 0xFF) + (secondArgb & 0xFF)) / 2;
        return (r << 16) | (g << 8) | b;
    }
}
