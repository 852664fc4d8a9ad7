/*
 * Tints only the configured layer with the stack's crystal color, forced fully opaque by OR-ing
 * 0xFF000000. Other layers get opaque white, and a stack without a crystal component gets
 * defaultColor.
 */
package com.selvora.immersivescience.client.item.tint;

import com.selvora.immersivescience.common.component.CrystalComponent;
import com.selvora.immersivescience.core.ModDataComponentTypes;

import net.minecraft.class_1799;
import net.minecraft.class_326;

public record CrystalTintSource(int tintLayer, int defaultColor) implements class_326 {
    @Override
    public int getColor(final class_1799 stack, final int tintIndex) {
        if (tintIndex != tintLayer()) {
            return 0xFFFFFFFF;
        }
        final CrystalComponent component = stack.method_57824(ModDataComponentTypes.CRYSTAL);
        return component == null ? defaultColor() : 0xFF000000 | component.color();
    }
}
