/*
 * Crafting-grid recipe that accepts a single stack carrying a solution component and returns a
 * one-item copy of it passed through ModUtil.makeStackable. The framework-facing overrides forward
 * to the public matches and craft methods, so both paths share one rule.
 */
package com.selvora.immersivescience.common.recipe;

import com.selvora.immersivescience.common.util.ModUtil;
import com.selvora.immersivescience.core.ModDataComponentTypes;
import com.selvora.immersivescience.core.recipe.ModRecipeSerializers;

import net.minecraft.class_1799;
import net.minecraft.class_1852;
import net.minecraft.class_1865;
import net.minecraft.class_1937;
import net.minecraft.class_7225;
import net.minecraft.class_7710;
import net.minecraft.class_9694;

/**
 * A special crafting recipe that takes a single stack carrying a {@link ModDataComponentTypes#SOLUTION}
 * component and returns one item of it passed through {@link ModUtil#makeStackable}.
 */
public class EmptySolutionRecipe extends class_1852 {
	public EmptySolutionRecipe(class_7710 category) {
		super(category);
	}

	public boolean matches(class_9694 input, class_1937 world) {
		// A lone solution item matches; two items, or one item without the SOLUTION component, do
		// not.
		return input.method_59990() == 1 && input.method_59989().getFirst().method_57826(ModDataComponentTypes.SOLUTION);
	}

	public class_1799 craft(class_9694 input, class_7225.class_7874 registries) {
		// method_46651(1) copies the stack with a count of 1, so a stack of five solutions still
		// yields one result. The count check repeats the match rule, so other input returns the
		// empty stack.
		return input.method_59990() == 1 ? ModUtil.makeStackable(ModDataComponentTypes.SOLUTION, input.method_59989().getFirst().method_46651(1)) : class_1799.field_8037;
	}

	@Override
	public boolean method_8113(int width, int height) {
		// Any grid with at least one slot fits, since one input stack is enough.
		return width * height >= 1;
	}

	@Override
	public class_1865<? extends class_1852> method_8119() {
		return ModRecipeSerializers.EMPTY_SOLUTION;
	}

	@Override
	public class_1799 method_8116(class_9694 input, class_7225.class_7874 registries) {
		// Forwards so the crafting result always comes from craft.
		return craft(input, registries);
	}

	@Override
	public boolean method_8115(class_9694 input, class_1937 world) {
		// Forwards so matching always comes from matches.
		return matches(input, world);
	}
}
