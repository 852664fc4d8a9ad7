/*
 * When a screen handler closes for a class_3222, exchanges foodborne disease data between the
 * player and the container or minecart recorded as being viewed. Those records are read and
 * cleared through the ModServerPlayerEntity accessors.
 */
package com.selvora.immersivescience.mixin;

import com.selvora.immersivescience.common.cca.DiseasesComponent;
import com.selvora.immersivescience.common.cca.vector.ContainerFoodVectorComponent;
import com.selvora.immersivescience.common.cca.vector.MinecartFoodVectorComponent;
import com.selvora.immersivescience.common.util.ModServerPlayerEntity;

import net.minecraft.class_1657;
import net.minecraft.class_1693;
import net.minecraft.class_1703;
import net.minecraft.class_2624;
import net.minecraft.class_3222;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_1703.class)
public abstract class ScreenHandlerMixin {
    @Inject(method = "onClosed", at = @At("TAIL"))
    private void immersivescience$onClose(class_1657 player, CallbackInfo ci) {
        if (player instanceof class_3222 serverPlayerEntity) {
            // The cast assumes every class_3222 implements ModServerPlayerEntity.
            class_2624 viewedContainer = ((ModServerPlayerEntity) serverPlayerEntity).immersivescience$getViewedContainer();
            if (viewedContainer != null) {
                DiseasesComponent diseases = DiseasesComponent.get(serverPlayerEntity);
                // Container and player exchange their food vector data, then the player's
                // foodborne list is sorted again. The recorded container is cleared even when it
                // was null, so a later close cannot exchange with it again.
                ContainerFoodVectorComponent.get(viewedContainer).exchange(diseases);
                diseases.sortFoodborne();
            }
            ((ModServerPlayerEntity) serverPlayerEntity).immersivescience$setViewedContainer(null);

            class_1693 viewedMinecart = ((ModServerPlayerEntity) serverPlayerEntity).immersivescience$getViewedMinecart();
            // The minecart is handled the same way and independently, so a single close can
            // exchange with both.
            if (viewedMinecart != null) {
                DiseasesComponent diseases = DiseasesComponent.get(serverPlayerEntity);
                MinecartFoodVectorComponent.get(viewedMinecart).exchange(diseases);
                diseases.sortFoodborne();
            }
            ((ModServerPlayerEntity) serverPlayerEntity).immersivescience$setViewedMinecart(null);
        }

    }
}
