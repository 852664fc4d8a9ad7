/*
 * When a class_7264's onClose finishes, swaps foodborne data between the boat's food vector
 * component and the closing user's diseases component. The user's foodborne entries are then
 * re-sorted.
 */
package com.selvora.immersivescience.mixin;

import com.selvora.immersivescience.common.cca.DiseasesComponent;
import com.selvora.immersivescience.common.cca.vector.ChestBoatFoodVectorComponent;

import net.minecraft.class_1657;
import net.minecraft.class_3222;
import net.minecraft.class_7264;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_7264.class)
public abstract class AbstractChestBoatEntityMixin extends EntityMixin {
    @Inject(method = "onClose", at = @At("TAIL"))
    private void immersivescience$onClose(class_1657 user, CallbackInfo ci) {
        // Users that are not class_3222 are skipped, so neither component changes for them.
        if (user instanceof class_3222 serverPlayerEntity) {
            DiseasesComponent diseases = DiseasesComponent.get(serverPlayerEntity);
            ChestBoatFoodVectorComponent.get((class_7264) (Object) this).exchange(diseases);
            // Sorting runs after the exchange, so any entries the exchange adds to the player are
            // included.
            diseases.sortFoodborne();
        }
    }
}
