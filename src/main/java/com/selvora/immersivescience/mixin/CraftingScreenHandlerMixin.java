/*
 * Wraps the shouldCraftRecipe result inside class_1714's updateResult. A player with the UNSKILLED
 * disease effect gets a result only when the number of occupied grid slots is at most their
 * field_7520 value.
 */
package com.selvora.immersivescience.mixin;

import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.selvora.immersivescience.common.cca.DiseasesComponent;
import com.selvora.immersivescience.core.disease.ModDiseaseEffects;

import net.minecraft.class_1657;
import net.minecraft.class_1703;
import net.minecraft.class_1714;
import net.minecraft.class_1729;
import net.minecraft.class_1731;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_3917;
import net.minecraft.class_3955;
import net.minecraft.class_8566;
import net.minecraft.class_8786;
import net.minecraft.class_9694;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(class_1714.class)
public abstract class CraftingScreenHandlerMixin extends class_1729<class_9694, class_3955> {
    protected CraftingScreenHandlerMixin(class_3917<?> type, int syncId) {
        super(type, syncId);
    }

    @ModifyExpressionValue(
            method = "updateResult",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/inventory/CraftingResultInventory;shouldCraftRecipe(Lnet/minecraft/world/World;Lnet/minecraft/server/network/ServerPlayerEntity;Lnet/minecraft/recipe/RecipeEntry;)Z"
            )
    )
    private static boolean immersivescience$unskilled(boolean original, class_1703 handler, class_1937 world, class_1657 player, class_8566 craftingInventory, class_1731 resultInventory, @Nullable class_8786<class_3955> recipe) {
        // A failed original check is never overturned, so the effect can only remove crafts, never
        // allow new ones.
        if (!original) {
            return false;
        } else if (!DiseasesComponent.get(player).hasEffect(ModDiseaseEffects.UNSKILLED)) {
            // Without the effect, the original true is returned unchanged.
            return true;
        } else {
            // The loop counts non-empty slots, not items: three full stacks of 64 count as 3.
            int ingredientCount = 0;
            for (class_1799 stack : craftingInventory.method_51305()) {
                if (!stack.method_7960()) {
                    ingredientCount++;
                }
            }
            // Example: with field_7520 at 2, a three-slot recipe is blocked and a two-slot one
            // passes. At 0, any grid holding an ingredient is blocked.
            return ingredientCount <= player.field_7520;
        }
    }
}
