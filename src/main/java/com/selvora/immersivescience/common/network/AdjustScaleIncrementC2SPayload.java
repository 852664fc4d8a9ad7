/*
 * A payload record carrying a single int named direction, with no block position, under the ID
 * adjust_scale_increment.
 */
package com.selvora.immersivescience.common.network;

import com.selvora.immersivescience.core.Mod;

import io.netty.buffer.ByteBuf;

import net.minecraft.class_8710;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record AdjustScaleIncrementC2SPayload(int direction) implements class_8710 {
    public static final class_8710.class_9154<AdjustScaleIncrementC2SPayload> ID =
            new class_8710.class_9154(Mod.id("adjust_scale_increment"));
    /**
     * Single-field codec: the int is written alone and read back straight into the constructor.
     */
    public static final class_9139<ByteBuf, AdjustScaleIncrementC2SPayload> CODEC = class_9139.method_56434(
            class_9135.field_48550,
            AdjustScaleIncrementC2SPayload::direction,
            AdjustScaleIncrementC2SPayload::new);

    /**
     * Returns the shared static ID for all instances.
     */
    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
