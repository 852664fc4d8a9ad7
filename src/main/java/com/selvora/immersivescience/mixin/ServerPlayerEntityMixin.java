/*
 * Remembers, per server player, which container block entity or minecart was behind the last
 * screen the player opened, and exposes both through the ModServerPlayerEntity getters and
 * setters. openHandledScreen fills the two fields on each open, and the setters let other code
 * replace or clear them.
 */
package com.selvora.immersivescience.mixin;

import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.selvora.immersivescience.common.util.ModServerPlayerEntity;

import net.minecraft.class_1693;
import net.minecraft.class_1703;
import net.minecraft.class_2624;
import net.minecraft.class_3222;
import net.minecraft.class_3908;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(class_3222.class)
public abstract class ServerPlayerEntityMixin extends PlayerEntityMixin implements ModServerPlayerEntity {

    /**
     * Null when the last opened screen's factory was not a class_2624.
     */
    @Unique
    @Nullable
    private class_2624 viewedContainer;

    @Unique
    @Nullable
    private class_1693 viewedMinecart;

    @Override
    public void immersivescience$setViewedContainer(@Nullable class_2624 inventory) {
        this.viewedContainer = inventory;
    }

    @Override
    @Nullable
    public class_2624 immersivescience$getViewedContainer() {
        return this.viewedContainer;
    }

    @Override
    public void immersivescience$setViewedMinecart(@Nullable class_1693 inventory) {
        this.viewedMinecart = inventory;
    }

    @Override
    @Nullable
    public class_1693 immersivescience$getViewedMinecart() {
        return this.viewedMinecart;
    }

    @ModifyExpressionValue(
            method = "openHandledScreen",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/screen/NamedScreenHandlerFactory;createMenu(ILnet/minecraft/entity/player/PlayerInventory;Lnet/minecraft/entity/player/PlayerEntity;)Lnet/minecraft/screen/ScreenHandler;"
            )
    )
    private class_1703 immersivescience$openContainer(class_1703 screenHandler, class_3908 factory) {
        // Both fields are rewritten on every open, so a factory that is neither type clears both,
        // and at most one of them is non-null afterwards. The screen handler itself is returned
        // untouched.
        this.viewedContainer = factory instanceof class_2624 container ? container : null;
        this.viewedMinecart = factory instanceof class_1693 entity ? entity : null;

        return screenHandler;
    }
}
