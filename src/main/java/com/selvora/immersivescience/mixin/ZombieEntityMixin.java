/*
 * Gives zombies a spawn-time hook that passes the world, the zombie and its spawn reason to
 * ModUtil.initializeMobWithHazmat.
 */
package com.selvora.immersivescience.mixin;

import com.selvora.immersivescience.common.util.ModUtil;

import net.minecraft.class_1266;
import net.minecraft.class_1299;
import net.minecraft.class_1315;
import net.minecraft.class_1588;
import net.minecraft.class_1642;
import net.minecraft.class_1937;
import net.minecraft.class_3730;
import net.minecraft.class_5425;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_1642.class)
public abstract class ZombieEntityMixin extends class_1588 {

    /**
     * Needed only to satisfy the class_1588 superclass; Mixin does not merge it into the zombie
     * class.
     */
    protected ZombieEntityMixin(class_1299<? extends class_1588> entityType, class_1937 world) {
        super(entityType, world);
    }

    @Inject(
            method = "initialize",
            at = @At("TAIL")
    )
    private void immersivescience$initialize(
            class_5425 world,
            class_1266 difficulty,
            class_3730 spawnReason,
            class_1315 entityData,
            CallbackInfoReturnable<class_1315> cir
    ) {
        // Runs at the tail, after the original initialize body, so the mob's own setup is already
        // done; the returned entity data is left as it is.
        ModUtil.initializeMobWithHazmat(world, this, spawnReason);
    }
}
