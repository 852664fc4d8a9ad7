/*
 * Registers two recipe serializers through Mod.REGISTRY, each a class_1866 built around a recipe
 * constructor reference; calling the empty init() initializes the interface and runs both
 * registrations.
 */
package com.selvora.immersivescience.core.recipe;

import com.selvora.immersivescience.common.recipe.EmptySolutionRecipe;
import com.selvora.immersivescience.common.recipe.GlassSlideRecipe;
import com.selvora.immersivescience.core.Mod;

import net.minecraft.class_1865;
import net.minecraft.class_1866;

public interface ModRecipeSerializers {
    class_1865<GlassSlideRecipe> GLASS_SLIDE = Mod.REGISTRY.recipeSerializer("glass_slide", new class_1866<>(GlassSlideRecipe::new));
    class_1865<EmptySolutionRecipe> EMPTY_SOLUTION = Mod.REGISTRY.recipeSerializer("empty_solution", new class_1866<>(EmptySolutionRecipe::new));

    static void init() {}
}
