/*
 * Moves foodborne data alongside items that class_2614 hoppers transfer. When an item entity is
 * pulled in, its ItemFoodVectorComponent exchanges with the given inventory's component. When a
 * hopper pulls from an inventory, that inventory's storage is exchanged into the hopper's
 * component. When a hopper inserts, its own storage is exchanged into the target's component. Each
 * side is matched by a type-pattern switch, and each switch handles its own set of types.
 */
package com.selvora.immersivescience.mixin;

import com.llamalad7.mixinextras.sugar.Local;
import com.selvora.immersivescience.common.cca.vector.ChestBoatFoodVectorComponent;
import com.selvora.immersivescience.common.cca.vector.ContainerFoodVectorComponent;
import com.selvora.immersivescience.common.cca.vector.ItemFoodVectorComponent;
import com.selvora.immersivescience.common.cca.vector.MinecartFoodVectorComponent;
import com.selvora.immersivescience.common.util.FoodborneStorage;

import net.minecraft.class_1263;
import net.minecraft.class_1542;
import net.minecraft.class_1693;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2614;
import net.minecraft.class_2615;
import net.minecraft.class_2621;
import net.minecraft.class_7264;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_2614.class)
public abstract class HopperBlockEntityMixin {
    /**
     * At HEAD, the exchange happens before any item moves, and it happens whether or not the
     * extraction succeeds.
     */
    @Inject(method = "extract(Lnet/minecraft/inventory/Inventory;Lnet/minecraft/entity/ItemEntity;)Z", at = @At("HEAD"))
    private static void immersivescience$exchange(class_1263 inventory, class_1542 entity, CallbackInfoReturnable<Boolean> cir) {
        ItemFoodVectorComponent component = ItemFoodVectorComponent.get(entity);
        // Only class_2621 and class_1693 inventories take part here; any other inventory type
        // leaves the item's component untouched.
        switch (inventory) {
            case class_2621 containerBlockEntity ->
                    ContainerFoodVectorComponent.get(containerBlockEntity).exchange(component);
            case class_1693 minecartEntity ->
                    MinecartFoodVectorComponent.get(minecartEntity).exchange(component);
            default -> {
            }
        }
    }

    /**
     * Fires at each ItemStack.getCount call inside this extract overload.
     */
    @Inject(method = "extract(Lnet/minecraft/block/entity/Hopper;Lnet/minecraft/inventory/Inventory;ILnet/minecraft/util/math/Direction;)Z", at = @At(value = "INVOKE", target = "Lnet/minecraft/item/ItemStack;getCount()I"))
    private static void immersivescience$exchange(class_2615 hopper, class_1263 inventory, int slot, class_2350 side, CallbackInfoReturnable<Boolean> cir) {
        // A null result marks a source type without a food vector component, and that skips the
        // exchange below.
        FoodborneStorage foodborne = switch (inventory) {
            case class_2621 containerBlockEntity -> ContainerFoodVectorComponent.get(containerBlockEntity).getFoodborne();
            case class_1693 minecartEntity -> MinecartFoodVectorComponent.get(minecartEntity).getFoodborne();
            case class_7264 chestBoatEntity -> ChestBoatFoodVectorComponent.get(chestBoatEntity).getFoodborne();
            default -> null;
        };

        if (foodborne != null) {
            // The hopper is matched against class_2621 and class_1693 only; a hopper of any other
            // type receives nothing.
            switch (hopper) {
                case class_2621 containerBlockEntity -> ContainerFoodVectorComponent.get(containerBlockEntity).exchange(foodborne);
                case class_1693 minecartEntity -> MinecartFoodVectorComponent.get(minecartEntity).exchange(foodborne);
                default -> {
                }
            }
        }
    }

    @Inject(method = "insert",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/inventory/Inventory;markDirty()V")
    )
    private static void immersivescience$exchange(class_1937 world, class_2338 pos, class_2614 hopperBlockEntity, CallbackInfoReturnable<Boolean> cir, @Local class_1263 inventory) {
        // The hopper is the source here, and the matched target below exchanges with its storage.
        FoodborneStorage foodborne = ContainerFoodVectorComponent.get(hopperBlockEntity).getFoodborne();
        // This switch matches class_2621, class_1693 and class_7264; other target types are left
        // alone.
        switch (inventory) {
            case class_2621 containerBlockEntity -> ContainerFoodVectorComponent.get(containerBlockEntity).exchange(foodborne);
            case class_1693 minecartEntity -> MinecartFoodVectorComponent.get(minecartEntity).exchange(foodborne);
            case class_7264 chestBoatEntity -> ChestBoatFoodVectorComponent.get(chestBoatEntity).exchange(foodborne);
            default -> {
            }
        }
    }
}
