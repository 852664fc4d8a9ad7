/*
 * Specializes the hooks from LivingEntityMixin for class_1657. It adds the MAX_FOOD_LEVEL
 * attribute, caps cramming at 1 under the SQUISHY effect and deals pox damage when armor is put
 * on. It also tags dropped food with the player's foodborne disease and blocks entity interaction
 * while method_6047 returns a thermometer.
 */
package com.selvora.immersivescience.mixin;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;
import com.selvora.immersivescience.common.cca.DiseaseStorageComponent;
import com.selvora.immersivescience.common.cca.DiseasesComponent;
import com.selvora.immersivescience.common.cca.vector.ItemFoodVectorComponent;
import com.selvora.immersivescience.common.disease.Disease;
import com.selvora.immersivescience.core.ModDamageTypes;
import com.selvora.immersivescience.core.ModEntityAttributes;
import com.selvora.immersivescience.core.ModItems;
import com.selvora.immersivescience.core.disease.ModDiseaseEffects;

import java.util.UUID;

import net.minecraft.class_1282;
import net.minecraft.class_1304;
import net.minecraft.class_1542;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_5132;
import net.minecraft.class_9334;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(class_1657.class)
public abstract class PlayerEntityMixin extends LivingEntityMixin {
    @Shadow
    public abstract boolean method_5643(class_1282 source, float amount);

    @ModifyReturnValue(
            method = "createPlayerAttributes",
            at = @At("RETURN")
    )
    private static class_5132.class_5133 immersivescience$addCustomAttributes(class_5132.class_5133 builder) {
        // Registers the attribute on the builder that the original method returned.
        return builder.method_26867(ModEntityAttributes.MAX_FOOD_LEVEL);
    }

    @Override
    protected int immersivescience$tickCramming(int maxCount) {
        class_1657 player = (class_1657) (Object) this;
        DiseasesComponent diseaseComponent = DiseasesComponent.get(player);
        // Example: with SQUISHY the cramming value becomes 1 whatever the original was; without it
        // the value is unchanged.
        return diseaseComponent.hasEffect(ModDiseaseEffects.SQUISHY) ? 1 : maxCount;
    }

    @Override
    protected void immersivescience$onArmorEquipped(class_1304 slot, class_1799 newStack) {
        class_1657 player = (class_1657) (Object) this;
        DiseasesComponent diseaseComponent = DiseasesComponent.get(player);

        // The hook is called only from the server-side armor poll, once per newly equipped slot.
        // Each such call with POX calls method_5643 with 4.0.
        if (diseaseComponent.hasEffect(ModDiseaseEffects.POX)) {
            this.method_5643(player.method_48923().method_48795(ModDamageTypes.POX), 4.0f);
        }
    }

    /**
     * A player's own drops (death, the drop key) come through here, not through dropStack.
     */
    @ModifyReturnValue(method = "dropItem(Lnet/minecraft/item/ItemStack;ZZ)Lnet/minecraft/entity/ItemEntity;", at = @At("RETURN"))
    private class_1542 immersivescience$dropItem(class_1542 entity) {
        return this.immersivescience$modifyItemEntity(entity);
    }

    @Override
    @Nullable
    protected class_1542 immersivescience$modifyItemEntity(@Nullable class_1542 entity) {
        // The dropped item's type is looked up in the player's foodborne map. With no entry, the
        // entity is returned unchanged.
        if (entity != null && entity.method_6983().method_57826(class_9334.field_50075)) {
            class_1657 player = (class_1657) (Object) this;
            DiseasesComponent diseases = DiseasesComponent.get(player);
            class_1792 item = entity.method_6983().method_7909();
            UUID uuid = diseases.getFoodborne().get(item);
            if (uuid == null) {
                return entity;
            }

            DiseaseStorageComponent storage = DiseaseStorageComponent.get(player);
            Disease disease = storage.get(uuid);
            // The item entity is tagged only if the stored disease still exists and is foodborne.
            // removeFoodborneIfEmpty then runs for that item type; if the check fails, the map
            // entry stays.
            if (disease != null && disease.isFoodborne()) {
                ItemFoodVectorComponent.get(entity).setUuid(uuid);
                diseases.removeFoodborneIfEmpty(item);
            }
        }

        return entity;
    }

    @ModifyReturnValue(method = "canInteractWithEntity", at = @At("RETURN"))
    private boolean immersivescience$canInteractWithEntity(boolean original) {
        // Refuses interaction while method_6047 returns a thermometer, even when the original
        // check passed.
        return original && !this.method_6047().method_31574(ModItems.THERMOMETER);
    }
}
