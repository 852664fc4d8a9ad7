/*
 * Hooks mob item drops, spawn initialization and loot dropping. Drops with the
 * class_9334.field_50075 component may carry the mob's foodborne disease. Spawn initialization is
 * handed to ModUtil.initializeMob. Mobs flagged with the CHEMISTRY_DROPS attachment roll an extra
 * loot table when their loot drops.
 */
package com.selvora.immersivescience.mixin;

import com.selvora.immersivescience.common.cca.vector.ItemFoodVectorComponent;
import com.selvora.immersivescience.common.cca.vector.MobVectorComponent;
import com.selvora.immersivescience.common.disease.Disease;
import com.selvora.immersivescience.common.util.ModUtil;
import com.selvora.immersivescience.core.ModAttachmentTypes;
import com.selvora.immersivescience.core.loot.ModLootTables;

import net.minecraft.class_1266;
import net.minecraft.class_1282;
import net.minecraft.class_1308;
import net.minecraft.class_1315;
import net.minecraft.class_1542;
import net.minecraft.class_173;
import net.minecraft.class_181;
import net.minecraft.class_3218;
import net.minecraft.class_3730;
import net.minecraft.class_52;
import net.minecraft.class_5425;
import net.minecraft.class_8567;
import net.minecraft.class_9334;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_1308.class)
public abstract class MobEntityMixin extends LivingEntityMixin {
    @Override
    @Nullable
    protected class_1542 immersivescience$modifyItemEntity(@Nullable class_1542 entity) {
        // Only drops whose stack has the class_9334.field_50075 component are considered, and null
        // passes through. The mob's disease must exist, be foodborne and pass its transmissibility
        // roll against the world's maximum stat, using the random source from method_59922. Only
        // then does the item entity record the vector's uuid; otherwise the entity is returned
        // untouched.
        if (entity != null && entity.method_6983().method_57826(class_9334.field_50075)) {
            MobVectorComponent component = MobVectorComponent.get((class_1308) (Object) this);
            Disease disease = component.getDisease();
            // The cast assumes the item entity's world is a class_3218.
            float maxStat = ModUtil.getMaxDiseaseStat((class_3218) entity.method_5770());
            if (disease != null && disease.isFoodborne() && disease.rollTransmissibility(this.method_59922(), maxStat)) {
                ItemFoodVectorComponent.get(entity).setUuid(component.getUuid());
            }
        }

        return entity;
    }

    @Inject(method = "initialize", at = @At("TAIL"))
    private void immersivescience$initializeTypeSpecific(
            class_5425 world,
            class_1266 difficulty,
            class_3730 spawnReason,
            @Nullable class_1315 entityData,
            CallbackInfoReturnable<class_1315> cir
    ) {
        // Runs after the original initialize and passes the spawn reason on.
        ModUtil.initializeMob(world, (class_1308) (Object) this, spawnReason);
    }

    @Inject(method = "dropLoot", at = @At("TAIL"))
    private void immersivescience$dropChemistryDrops(class_1282 damageSource, boolean causedByPlayer, CallbackInfo ci) {
        class_1308 self = (class_1308) (Object) this;
        // The attachment counts as false when unset. The table is only rolled on a class_3218
        // world, because the loot table lookup below goes through it.
        if (self.getAttachedOrElse(ModAttachmentTypes.CHEMISTRY_DROPS, false) && self.method_37908() instanceof class_3218 serverWorld) {
            class_52 lootTable = serverWorld.method_8503().method_58576().method_58295(ModLootTables.CHEMISTRY_DROPS);
            // The context carries this entity, its position and the damage source, plus two
            // further values read from the damage source.
            class_8567.class_8568 builder = new class_8567.class_8568(serverWorld)
                    .method_51874(class_181.field_1226, self)
                    .method_51874(class_181.field_24424, self.method_19538())
                    .method_51874(class_181.field_1231, damageSource)
                    .method_51877(class_181.field_1230, damageSource.method_5529())
                    .method_51877(class_181.field_1227, damageSource.method_5526());

            // Call the actual generateLoot method on the LootTable object
            lootTable.method_51880(
                    builder.method_51875(class_173.field_1173), // Build the loot context
                    self.method_51851(),                        // Get the seed from the entity
                    self::method_5775                           // Pass the method that will place the items in the world
            );
        }
    }
}
