/*
 * At the end of class_1547's initialize, passes the world, the mob itself and the spawn reason to
 * ModUtil.initializeMobWithHazmat, leaving the returned class_1315 untouched.
 */
package com.selvora.immersivescience.mixin;

import com.selvora.immersivescience.common.util.ModUtil;

import net.minecraft.class_1266;
import net.minecraft.class_1299;
import net.minecraft.class_1315;
import net.minecraft.class_1547;
import net.minecraft.class_1588;
import net.minecraft.class_1937;
import net.minecraft.class_3730;
import net.minecraft.class_5425;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_1547.class)
public abstract class AbstractSkeletonEntityMixin extends class_1588 {
    protected AbstractSkeletonEntityMixin(class_1299<? extends class_1588> entityType, class_1937 world) {
        super(entityType, world);
    }

    /**
     * TAIL placement means the helper runs only after the whole original initialize body has run.
     */
    @Inject(method = "initialize", at = @At("TAIL"))
    private void immersivescience$initialize(class_5425 world, class_1266 difficulty, class_3730 spawnReason, class_1315 entityData, CallbackInfoReturnable<class_1315> cir) {
        ModUtil.initializeMobWithHazmat(world, this, spawnReason);
    }
}
