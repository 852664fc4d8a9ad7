/*
 * After a class_1296 finishes initialize, gives it a small chance to start carrying a disease
 * through its MobVectorComponent.
 */
package com.selvora.immersivescience.mixin;

import com.selvora.immersivescience.common.cca.vector.MobVectorComponent;
import com.selvora.immersivescience.common.util.ModUtil;

import net.minecraft.class_1266;
import net.minecraft.class_1296;
import net.minecraft.class_1299;
import net.minecraft.class_1314;
import net.minecraft.class_1315;
import net.minecraft.class_1937;
import net.minecraft.class_3730;
import net.minecraft.class_5425;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_1296.class)
public abstract class PassiveEntityMixin extends class_1314 {
    protected PassiveEntityMixin(class_1299<? extends class_1314> entityType, class_1937 world) {
        super(entityType, world);
    }

    @Inject(method = "initialize", at = @At("TAIL"))
    private void immersivescience$giveDisease(class_5425 world, class_1266 difficulty, class_3730 spawnReason, class_1315 entityData, CallbackInfoReturnable<class_1315> cir) {
        // Applies only when ModUtil allows diseases for this world and spawn reason. Then
        // method_43048(100) must return 0, one outcome in 100, before the component creates or
        // finds a disease with the arguments 1 and 2.
        if (ModUtil.canInitializeDisease(world, spawnReason)) {
            if (this.method_59922().method_43048(100) == 0) {
                MobVectorComponent component = MobVectorComponent.get(this);
                component.createOrFindDisease(1, 2);
            }
        }
    }
}
