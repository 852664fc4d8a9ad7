/*
 * Lets outside code call the target's drawTooltip directly, passing a text renderer, a prepared
 * component list, screen coordinates and a positioner.
 */
package com.selvora.immersivescience.mixin.compat;

import java.util.List;

import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_5684;
import net.minecraft.class_8000;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(class_332.class)
public interface DrawContextAccessor {
    @Invoker("drawTooltip")
    void immersivescience$drawTooltip(class_327 textRenderer, List<class_5684> components, int x, int y, class_8000 positioner);
}
