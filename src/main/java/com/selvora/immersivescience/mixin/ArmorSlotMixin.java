/*
 * Adjusts the ArmorSlot screen slot. While its entity wears a hazmat suit, as judged by
 * ModUtil.isWearingHazmatSuit, the slot shows a blocked sprite and refuses items unless it is the
 * field_6174 slot. Separately, a FACE_MASK with DIRTY_GEAR is refused in the field_6169 slot and a
 * GOWN with DIRTY_GEAR in the field_6174 slot. The slot also answers true to SlotMixin's
 * armor-slot hook.
 */
package com.selvora.immersivescience.mixin;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;
import com.mojang.datafixers.util.Pair;
import com.selvora.immersivescience.common.util.ModUtil;
import com.selvora.immersivescience.core.Mod;
import com.selvora.immersivescience.core.ModDataComponentTypes;
import com.selvora.immersivescience.core.ModItems;

import net.minecraft.class_1304;
import net.minecraft.class_1309;
import net.minecraft.class_1723;
import net.minecraft.class_1799;
import net.minecraft.class_2960;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(targets = "net/minecraft/screen/slot/ArmorSlot")
public abstract class ArmorSlotMixin extends SlotMixin {
    @Unique
    private static final class_2960 BLOCKED_TEXTURE = Mod.id("item/container/slot/blocked");

    /**
     * The entity whose equipment this slot shows; it is the subject of every hazmat check.
     */
    @Shadow
    @Final
    private class_1309 field_51622;
    /**
     * The equipment slot this screen slot stands for; it decides which canInsert rules apply.
     */
    @Shadow
    @Final
    private class_1304 field_51623;

    @ModifyReturnValue(method = "getBackgroundSprite", at = @At("RETURN"))
    private Pair<class_2960, class_2960> immersivescience$lockedSlot(Pair<class_2960, class_2960> original) {
        // The first element, class_1723.field_21668, is fixed; only the sprite changes, to
        // BLOCKED_TEXTURE.
        return ModUtil.isWearingHazmatSuit(field_51622) ? Pair.of(class_1723.field_21668, BLOCKED_TEXTURE) : original;
    }

    /**
     * The three canInsert injections all run at HEAD. Any of them setting false cancels the
     * original check, and if none fires, the vanilla answer stands.
     */
    @Inject(method = "canInsert", at = @At("HEAD"), cancellable = true)
    private void immersivescience$blockWhileHazmat(class_1799 stack, CallbackInfoReturnable<Boolean> cir) {
        // The field_6174 slot is exempt from the hazmat lock, though its dirty-gown rule below
        // still applies.
        if (field_51623 != class_1304.field_6174 && ModUtil.isWearingHazmatSuit(field_51622)) {
            cir.setReturnValue(false);
        }
    }

    @Inject(method = "canInsert", at = @At("HEAD"), cancellable = true)
    private void immersivescience$blockDirtyMaskInHeadSlot(class_1799 stack, CallbackInfoReturnable<Boolean> cir) {
        if (field_51623 == class_1304.field_6169 && stack.method_31574(ModItems.FACE_MASK) && stack.method_57826(ModDataComponentTypes.DIRTY_GEAR)) {
            cir.setReturnValue(false);
        }
    }

    @Inject(method = "canInsert", at = @At("HEAD"), cancellable = true)
    private void immersivescience$blockDirtyGownInChestSlot(class_1799 stack, CallbackInfoReturnable<Boolean> cir) {
        if (field_51623 == class_1304.field_6174 && stack.method_31574(ModItems.GOWN) && stack.method_57826(ModDataComponentTypes.DIRTY_GEAR)) {
            cir.setReturnValue(false);
        }
    }

    /**
     * Overrides the SlotMixin hook so that every ArmorSlot answers true.
     */
    @Override
    public boolean immersivescience$isArmorSlot() {
        return true;
    }
}
