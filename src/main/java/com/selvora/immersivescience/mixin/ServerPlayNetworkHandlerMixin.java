/*
 * Changes how the server handles a player's packets while disease effects are active. Block and
 * item use from one hand is cancelled under MONODEXTERITY, and an input packet can deal
 * ACHING_KNEES damage. A hotbar slot change can drop the held stack under BUTTERFINGERS, and
 * interacting with a living entity can pass its contact diseases to the player. Each hook reads
 * the handler's shadowed player and that player's components; no state is kept in this class.
 */
package com.selvora.immersivescience.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;
import com.selvora.immersivescience.common.cca.DiseaseStorageComponent;
import com.selvora.immersivescience.common.cca.DiseasesComponent;
import com.selvora.immersivescience.common.disease.Disease;
import com.selvora.immersivescience.common.util.ModUtil;
import com.selvora.immersivescience.core.ModDamageTypes;
import com.selvora.immersivescience.core.disease.ModDiseaseEffects;

import net.minecraft.class_1268;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_2851;
import net.minecraft.class_2868;
import net.minecraft.class_3222;
import net.minecraft.class_3244;
import net.minecraft.class_5409;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_3244.class)
public abstract class ServerPlayNetworkHandlerMixin {

    /**
     * The player this handler serves; every hook below reads its disease and storage components
     * through this field.
     */
    @Shadow
    public class_3222 field_14140;

    @Inject(
            method = {
                    "onPlayerInteractBlock",
                    "onPlayerInteractItem"
            },
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/server/network/ServerPlayerEntity;getStackInHand(Lnet/minecraft/util/Hand;)Lnet/minecraft/item/ItemStack;"
            ),
            cancellable = true
    )
    private void immersivescience$cancelIfMonodextrous(CallbackInfo ci, @Local class_1268 hand) {
        // Both interaction handlers share this hook. Cancelling at the getStackInHand call stops
        // the handler before it fetches the stack, so nothing further runs for that packet. Only
        // the class_1268.field_5810 hand is blocked, so the other hand still works.
        if (DiseasesComponent.get(field_14140).hasEffect(ModDiseaseEffects.MONODEXTERITY) &&
                hand == class_1268.field_5810)
            ci.cancel();
    }

    @Inject(
            method = "onPlayerInput",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/network/NetworkThreadUtils;forceMainThread",
                    shift = At.Shift.AFTER
            )
    )
    private void immersivescience$achingKnees(class_2851 packet, CallbackInfo ci) {
        // Damage applies only when packet.method_12370() is true and the player's method_5715() is
        // false; every other input packet leaves the player untouched.
        if (!packet.method_12370()
                || field_14140.method_5715())
            return;

        // Deals one point of damage of the mod's ACHING_KNEES type for each qualifying packet, so
        // repeated packets keep adding damage.
        if (DiseasesComponent.get(field_14140).hasEffect(ModDiseaseEffects.ACHING_KNEES))
            field_14140.method_5643(field_14140.method_48923().method_48795(ModDamageTypes.ACHING_KNEES), 1);
    }

    @Inject(
            method = "onUpdateSelectedSlot",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/server/network/ServerPlayerEntity;updateLastActionTime()V"
            )
    )
    private void immersivescience$butterfingers(class_2868 packet, CallbackInfo ci) {
        // The checks run cheapest first. An empty held stack has nothing to drop, and the effect
        // must be present. The random float in [0, 1) must also fall below 0.1, so about one slot
        // change in ten drops the stack: a roll of 0.07 drops it, while 0.42 does not.
        if (field_14140.method_31548().method_7391().method_7960() ||
                !DiseasesComponent.get(field_14140).hasEffect(ModDiseaseEffects.BUTTERFINGERS) ||
                field_14140.method_59922().method_43057() >= 0.1f)
            return;

        // After the drop, both the currently open handler and the player's own handler are
        // refreshed against the inventory so the emptied slot is reflected.
        field_14140.method_37413(true);
        field_14140.field_7512.method_37420();
        field_14140.field_7498.method_7609(field_14140.method_31548());
    }

    @Mixin(targets = "net/minecraft/server/network/ServerPlayNetworkHandler$1")
    public static class PlayerInteractHandlerMixin {

        @WrapOperation(
                method = "processInteract",
                at = @At(
                        value = "INVOKE",
                        target = "Lnet/minecraft/advancement/criterion/PlayerInteractedWithEntityCriterion;trigger(Lnet/minecraft/server/network/ServerPlayerEntity;Lnet/minecraft/item/ItemStack;Lnet/minecraft/entity/Entity;)V"
                )
        )
        private void immersivescience$interactContact(
                class_5409 criterion,
                class_3222 player,
                class_1799 stack,
                class_1297 entity,
                Operation<Void> original
        ) {
            // The criterion fires first and unchanged, so advancement progress never depends on
            // the disease checks below.
            original.call(criterion, player, stack, entity);

            // Only living targets for which method_6102() is true can pass diseases on.
            if (!(entity instanceof class_1309 livingEntity) || !livingEntity.method_6102())
                return;

            // A sealed hazmat suit on either the player or the target blocks contact transmission
            // entirely.
            if (ModUtil.isWearingSealedHazmatSuit(player) || ModUtil.isWearingSealedHazmatSuit(livingEntity))
                return;

            var uuids = ModUtil.getDiseases(livingEntity);
            var storage = DiseaseStorageComponent.get(player);
            var playerRandom = player.method_59922();
            float maxStat = ModUtil.getMaxDiseaseStat(player.method_5770());

            // Each disease UUID the target carries is resolved through the player's storage.
            // Unknown UUIDs (null) and non-contact diseases are skipped. Every remaining disease
            // gets its own roll against the player's contact resistance, so one interaction can
            // pass several diseases at once.
            for (var uuid : uuids) {
                Disease disease = storage.get(uuid);
                if (disease != null && disease.isContact()) {
                    if (disease.rollTransmissibility(playerRandom, maxStat, ModUtil.getContactResistance(player)))
                        ModUtil.contract(player, uuid);
                }
            }
        }
    }
}
