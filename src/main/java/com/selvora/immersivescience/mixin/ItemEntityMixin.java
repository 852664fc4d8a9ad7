/*
 * Carries a foodborne UUID with dropped items. When a player picks up a class_1542 whose item has
 * class_9334.field_50075 among its default components, the UUID in the entity's
 * ItemFoodVectorComponent is recorded for that item in the player's diseases component. When two
 * such item entities merge and only one carries a UUID, the other receives it.
 */
package com.selvora.immersivescience.mixin;

import com.llamalad7.mixinextras.sugar.Local;
import com.selvora.immersivescience.common.cca.DiseasesComponent;
import com.selvora.immersivescience.common.cca.vector.ItemFoodVectorComponent;

import java.util.UUID;

import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1542;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_9334;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_1542.class)
public abstract class ItemEntityMixin extends class_1297 {
    @Shadow
    public abstract class_1799 method_6983();

    protected ItemEntityMixin(class_1299<?> type, class_1937 world) {
        super(type, world);
    }

    /**
     * The injection point is just before sendPickup, where onPlayerCollision reports the pickup to
     * the player.
     */
    @Inject(method = "onPlayerCollision",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/entity/player/PlayerEntity;sendPickup(Lnet/minecraft/entity/Entity;I)V"
            )
    )
    private void immersivescience$transmitFoodborne(class_1657 player, CallbackInfo ci, @Local class_1792 item) {
        // The UUID comes from this entity's own component. @Local binds the method's class_1792
        // local, which is used as the key.
        UUID uuid = ItemFoodVectorComponent.get((class_1542) (Object) this).getUuid();
        // Nothing is recorded when the entity has no UUID or the item's default components
        // (method_57347) lack field_50075.
        if (uuid != null && item.method_57347().method_57832(class_9334.field_50075)) {
            DiseasesComponent diseases = DiseasesComponent.get(player);
            // The entry is keyed by the item, so every qualifying pickup calls put again with its
            // own UUID.
            diseases.getFoodborne().put(item, uuid);
        }
    }

    @Inject(
            method = "merge(Lnet/minecraft/entity/ItemEntity;Lnet/minecraft/item/ItemStack;Lnet/minecraft/entity/ItemEntity;Lnet/minecraft/item/ItemStack;)V",
            at = @At("HEAD")
    )
    private static void immersivescience$merge(class_1542 targetEntity, class_1799 targetStack, class_1542 sourceEntity, class_1799 sourceStack, CallbackInfo ci) {
        // Only same-item merges where the target stack has field_50075 are handled. At HEAD, the
        // UUIDs are settled before the stacks are combined.
        if (targetStack.method_31574(sourceStack.method_7909()) && targetStack.method_57826(class_9334.field_50075)) {
            ItemFoodVectorComponent targetComponent = ItemFoodVectorComponent.get(targetEntity);
            // The check below parses as (target null) ^ (source null), because == binds tighter
            // than ^. When both or neither side has a UUID, nothing changes.
            ItemFoodVectorComponent sourceComponent = ItemFoodVectorComponent.get(sourceEntity);
            // Only one side carries a UUID: copy it over to the other
            if (targetComponent.getUuid() == null ^ sourceComponent.getUuid() == null) {
                // Example: the target has no UUID and the source has one, so the target takes the
                // source's UUID and both entities end up carrying it.
                if (targetComponent.getUuid() == null) {
                    targetComponent.setUuid(sourceComponent.getUuid());
                } else {
                    sourceComponent.setUuid(targetComponent.getUuid());
                }
            }
        }
    }
}
