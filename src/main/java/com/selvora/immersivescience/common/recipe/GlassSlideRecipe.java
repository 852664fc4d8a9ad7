/*
 * Glass-slide crafting recipe whose match always fails and whose output is the empty stack, so it
 * never produces an item; the framework-facing overrides forward to matches and craft.
 */
package com.selvora.immersivescience.common.recipe;

import com.selvora.immersivescience.core.recipe.ModRecipeSerializers;

import net.minecraft.class_1799;
import net.minecraft.class_1852;
import net.minecraft.class_1865;
import net.minecraft.class_1937;
import net.minecraft.class_7225;
import net.minecraft.class_7710;
import net.minecraft.class_9694;

/**
 * A special crafting recipe for glass slides. It currently never matches and crafts nothing.
 */
public class GlassSlideRecipe extends class_1852 {
	public GlassSlideRecipe(class_7710 category) {
		super(category);
	}

	public boolean matches(class_9694 input, class_1937 world) {
		// Returning false for every input means the grid never selects this recipe.
		return false;
	}

	public class_1799 craft(class_9694 input, class_7225.class_7874 registries) {
		return class_1799.field_8037;
	}

	@Override
	public boolean method_8113(int width, int height) {
		// Fits grids with at least two slots, such as 1x2 or 2x2, but not 1x1.
		return width * height >= 2;
	}

	@Override
	public class_1865<? extends class_1852> method_8119() {
		// Links the recipe to its registered serializer.
		return ModRecipeSerializers.GLASS_SLIDE;
	}

	@Override
	public class_1799 method_8116(class_9694 input, class_7225.class_7874 registries) {
		return craft(input, registries);
	}

	@Override
	public boolean method_8115(class_9694 input, class_1937 world) {
		return matches(input, world);
	}
}
