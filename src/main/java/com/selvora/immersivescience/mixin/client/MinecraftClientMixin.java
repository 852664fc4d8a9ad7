/*
 * Changes client-side item use and per-tick input for lab equipment. A hook on the Hand array in
 * doItemUse limits use to the main hand under the monodexterity effect. Two hooks at the head of
 * doItemUse either send one-shot requests (alternate block use, reagent bottle verification) or
 * suppress vanilla use while a swirlable flask holding a solution is held with Shift. The tick
 * hook clears the one-shot latch when the use key or Shift is released. While both stay held, it
 * counts swirl ticks, publishes the count to HeldFlaskSwirlState and periodically sends swirl
 * packets.
 */
package com.selvora.immersivescience.mixin.client;

import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.selvora.immersivescience.client.state.HeldFlaskSwirlState;
import com.selvora.immersivescience.common.cca.DiseasesComponent;
import com.selvora.immersivescience.common.chemistry.vessel.VesselProfile;
import com.selvora.immersivescience.common.network.AlternateLabUseC2SPayload;
import com.selvora.immersivescience.common.network.SwirlFlaskC2SPayload;
import com.selvora.immersivescience.common.network.VerifyReagentBottleC2SPayload;
import com.selvora.immersivescience.common.util.AlternateUseBlock;
import com.selvora.immersivescience.core.ModDataComponentTypes;
import com.selvora.immersivescience.core.ModItems;
import com.selvora.immersivescience.core.disease.ModDiseaseEffects;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1268;
import net.minecraft.class_239;
import net.minecraft.class_310;
import net.minecraft.class_3965;
import net.minecraft.class_437;
import net.minecraft.class_746;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_310.class)
public abstract class MinecraftClientMixin {
    /**
     * Returned in place of Hand.values(), so doItemUse's per-hand loop tries just the main hand.
     */
    @Unique private static final class_1268[] MAINHAND_ONLY = {class_1268.field_5808};

    @Shadow @Nullable public class_746 field_1724;

    /**
     * Set when a one-shot request is sent, so repeated doItemUse calls during one press send at
     * most one packet; only the tick hook clears it.
     */
    @Unique private boolean immersivescience$alternateUseHeld;
    /**
     * Counts consecutive ticks in which every swirl condition held; it resets to 0 when any
     * condition fails, so each new hold starts at 1.
     */
    @Unique private int immersivescience$swirlTicks;

    @ModifyExpressionValue(
            method = "doItemUse",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/util/Hand;values()[Lnet/minecraft/util/Hand;"))
    private class_1268[] immersivescience$monodextrous(class_1268[] original) {
        if (this.field_1724 != null && DiseasesComponent.get(this.field_1724).hasEffect(ModDiseaseEffects.MONODEXTERITY)) {
            return MAINHAND_ONLY;
        }
        return original;
    }

    @Inject(method = "doItemUse", at = @At("HEAD"), cancellable = true)
    private void immersivescience$sendAlternateLabUse(CallbackInfo ci) {
        class_310 client = (class_310) (Object) this;
        // Acts only with a player and a world present and Shift held; otherwise vanilla use
        // proceeds untouched.
        if (this.field_1724 == null || !class_437.method_25443() || client.field_1687 == null) {
            return;
        }

        // Aiming at an AlternateUseBlock sends the block position, exact hit vector and side once
        // per press. Vanilla use is cancelled on every call, latched ones included, so the block
        // never also gets a normal use.
        if (client.field_1765 instanceof class_3965 hit
                && client.field_1687.method_8320(hit.method_17777()).method_26204() instanceof AlternateUseBlock) {
            if (!this.immersivescience$alternateUseHeld) {
                this.immersivescience$alternateUseHeld = true;
                ClientPlayNetworking.send(AlternateLabUseC2SPayload.of(hit.method_17777(), hit.method_17784(),
                        hit.method_17780()));
            }
            ci.cancel();
            return;
        }

        // A null target or a hit of any other type leaves vanilla use alone.
        if (client.field_1765 != null
                && client.field_1765.method_17783() == class_239.class_240.field_1333) {
            // Shift-using a reagent bottle while aiming at nothing asks the server to verify it.
            class_1268 hand = immersivescience$reagentBottleHand(this.field_1724);
            // With no reagent bottle in either hand, vanilla use continues; the hand is sent as
            // its ordinal.
            if (hand != null) {
                if (!this.immersivescience$alternateUseHeld) {
                    this.immersivescience$alternateUseHeld = true;
                    ClientPlayNetworking.send(new VerifyReagentBottleC2SPayload(hand.ordinal()));
                }

                ci.cancel();
            }
        }
    }

    @Inject(method = "doItemUse", at = @At("HEAD"), cancellable = true)
    private void immersivescience$holdFlaskForSwirling(CallbackInfo ci) {
        class_310 client = (class_310) (Object) this;
        if (this.field_1724 == null || !class_437.method_25443()) {
            return;
        }

        // Normal item use is suppressed while shift-holding a swirlable flask with a solution,
        // unless the player is aiming at an alternate-use block.
        class_1268 hand = immersivescience$swirlHand(this.field_1724);
        if (hand != null) {
            // Returning here leaves the click to the alternate-use hook, which cancels vanilla use
            // itself.
            if (client.field_1765 instanceof class_3965 hit
                    && client.field_1687 != null
                    && client.field_1687.method_8320(hit.method_17777()).method_26204() instanceof AlternateUseBlock) {
                return;
            }
            ci.cancel();
        }
    }

    /**
     * Runs at the end of every client tick, so the latch and the swirl counter follow key state
     * even when doItemUse is not called.
     */
    @Inject(method = "tick", at = @At("TAIL"))
    private void immersivescience$releaseAlternateUseLatch(CallbackInfo ci) {
        class_310 client = (class_310) (Object) this;
        // Releasing either the key or the modifier allows another explicit use.
        if (!client.field_1690.field_1904.method_1434() || !class_437.method_25443()) {
            this.immersivescience$alternateUseHeld = false;
        }

        class_1268 swirlHand = this.field_1724 == null ? null : immersivescience$swirlHand(this.field_1724);
        boolean blockedByAlternateUse = client.field_1765 instanceof class_3965 hit
                && client.field_1687 != null
                && client.field_1687.method_8320(hit.method_17777()).method_26204() instanceof AlternateUseBlock;
        // Swirling needs all of these at once: the use key and Shift held, no screen open, a
        // qualifying flask in a hand, and no AlternateUseBlock under the crosshair.
        if (!client.field_1690.field_1904.method_1434() || !class_437.method_25443()
                || client.field_1755 != null || swirlHand == null || blockedByAlternateUse) {
            this.immersivescience$swirlTicks = 0;
            HeldFlaskSwirlState.setSwirlTicks(0);
            return;
        }

        this.immersivescience$swirlTicks++;
        HeldFlaskSwirlState.setSwirlTicks(this.immersivescience$swirlTicks);
        // Sends on the first tick and then on every fourth; a 10-tick hold sends at ticks 1, 4 and
        // 8, three packets in all.
        if (this.immersivescience$swirlTicks == 1 || this.immersivescience$swirlTicks % 4 == 0) {
            ClientPlayNetworking.send(new SwirlFlaskC2SPayload(swirlHand.ordinal()));
        }

        // No hand swing animation while swirling.
        this.field_1724.field_6252 = false;
        this.field_1724.field_6279 = 0;
    }

    @Unique
    private static @Nullable class_1268 immersivescience$swirlHand(class_746 player) {
        for (class_1268 hand : class_1268.values()) {
            var stack = player.method_5998(hand);
            VesselProfile profile = VesselProfile.from(stack).orElse(null);
            if (profile != null && profile.supportsManualSwirl()
                    && stack.method_57826(ModDataComponentTypes.SOLUTION)) {
                return hand;
            }
        }
        return null;
    }

    @Unique
    private static @Nullable class_1268 immersivescience$reagentBottleHand(class_746 player) {
        for (class_1268 hand : class_1268.values()) {
            if (player.method_5998(hand).method_31574(ModItems.REAGENT_BOTTLE)) {
                return hand;
            }
        }
        return null;
    }

}
