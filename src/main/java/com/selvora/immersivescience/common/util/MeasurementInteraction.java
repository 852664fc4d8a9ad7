/*
 * Handles a player's use on a block by passing it to the main-hand item when the block is a
 * SolutionContainer. A pH tool or a thermometer applies itself to the container and its result is
 * returned. Any other block or held item yields field_5811.
 */
package com.selvora.immersivescience.common.util;

import com.selvora.immersivescience.common.block.SolutionContainer;
import com.selvora.immersivescience.common.item.PhToolItem;
import com.selvora.immersivescience.common.item.ThermometerItem;
import com.selvora.immersivescience.core.ModItems;

import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_3965;

/**
 * Routes use on a solution container to the held pH tool or thermometer.
 */
public final class MeasurementInteraction {
    private MeasurementInteraction() {}

    public static class_1269 tryUse(class_2680 state, class_1937 world, class_2338 pos, class_1657 player, class_3965 hit) {
        if (!(state.method_26204() instanceof SolutionContainer)) return class_1269.field_5811;
        // Only the main hand is checked.
        class_1799 stack = player.method_6047();
        // pH tools are matched by class, so any PhToolItem subclass qualifies.
        if (stack.method_7909() instanceof PhToolItem phTool) {
            return phTool.applyTo(stack, (SolutionContainer) state.method_26204(), state, world, pos, player, hit);
        }
        // The stack must be the THERMOMETER item and its item a ThermometerItem; the instanceof
        // also binds the cast.
        if (stack.method_31574(ModItems.THERMOMETER) && stack.method_7909() instanceof ThermometerItem thermometer) {
            return thermometer.applyToContainer(stack, (SolutionContainer) state.method_26204(), state, world, pos, player, hit);
        }
        return class_1269.field_5811;
    }
}
