/*
 * Replaces the vanilla break burst for tagged blocks with eight particles placed by bit pattern,
 * then cancels the vanilla call; untagged blocks break as usual.
 */
package com.selvora.immersivescience.mixin.client;

import com.selvora.immersivescience.core.tag.ModBlockTags;

import net.minecraft.class_2338;
import net.minecraft.class_2388;
import net.minecraft.class_2394;
import net.minecraft.class_2398;
import net.minecraft.class_2680;
import net.minecraft.class_702;
import net.minecraft.class_703;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Spawns a small fixed set of slow block particles, one per corner octant, when breaking blocks
 * tagged for restrained break particles.
 */
@Mixin(class_702.class)
public abstract class ParticleManagerMixin {
    /**
     * The loop index's three low bits pick the x, y and z halves, so eight iterations cover each
     * combination once.
     */
    private static final int IMMERSIVESCIENCE_BREAK_PARTICLE_COUNT = 8;

    @Shadow
    public abstract class_703 method_3056(class_2394 parameters, double x, double y, double z,
                                          double velocityX, double velocityY, double velocityZ);

    @Inject(method = "addBlockBreakParticles", at = @At("HEAD"), cancellable = true)
    private void immersivescience$restrainInstrumentBreakParticles(class_2338 pos, class_2680 state,
                                                                   CallbackInfo ci) {
        if (!state.method_26164(ModBlockTags.RESTRAINED_BREAK_PARTICLES)) {
            return;
        }

        // One particle effect for the broken state, reused for every particle.
        class_2388 effect = new class_2388(class_2398.field_11217, state);
        for (int index = 0; index < IMMERSIVESCIENCE_BREAK_PARTICLE_COUNT; index++) {
            int xBit = index & 1;
            int yBit = (index >> 1) & 1;
            int zBit = (index >> 2) & 1;
            // Index 5 (binary 101) places a particle at offsets (0.7, 0.3, 0.7) moving at (0.035,
            // 0.015, 0.035). Each particle drifts sideways away from the block centre, and upper
            // particles rise faster than lower ones.
            double x = pos.method_10263() + (xBit == 0 ? 0.3 : 0.7);
            double y = pos.method_10264() + (yBit == 0 ? 0.3 : 0.7);
            double z = pos.method_10260() + (zBit == 0 ? 0.3 : 0.7);
            this.method_3056(effect, x, y, z, xBit == 0 ? -0.035 : 0.035, yBit == 0 ? 0.015 : 0.055,
                    zBit == 0 ? -0.035 : 0.035);
        }
        ci.cancel();
    }
}
