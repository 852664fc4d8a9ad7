/*
 * When a class_1724 screen closes, the class_1496 it belongs to exchanges foodborne data with the
 * closing player's diseases component. The player's foodborne entries are then sorted.
 */
package com.selvora.immersivescience.mixin;

import com.selvora.immersivescience.common.cca.DiseasesComponent;
import com.selvora.immersivescience.common.cca.vector.HorseFoodVectorComponent;

import net.minecraft.class_1496;
import net.minecraft.class_1657;
import net.minecraft.class_1724;
import net.minecraft.class_3222;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_1724.class)
public abstract class HorseScreenHandlerMixin extends ScreenHandlerMixin {
    /**
     * The class_1496 this screen belongs to; it locates the HorseFoodVectorComponent for the
     * exchange.
     */
    @Shadow
    @Final
    private class_1496 field_7837;

    /**
     * TAIL placement makes the exchange follow the whole original onClosed body.
     */
    @Inject(method = "onClosed", at = @At("TAIL"))
    private void immersivescience$onCloseMount(class_1657 player, CallbackInfo ci) {
        // Players that are not class_3222 are ignored, so neither component changes for them.
        if (player instanceof class_3222 serverPlayerEntity) {
            DiseasesComponent diseases = DiseasesComponent.get(serverPlayerEntity);
            HorseFoodVectorComponent.get(field_7837).exchange(diseases);
            diseases.sortFoodborne();
        }
    }
}
