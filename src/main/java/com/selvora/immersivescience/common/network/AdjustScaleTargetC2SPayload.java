/*
 * A payload record carrying a block position and an int deltaMilligrams under the ID
 * adjust_scale_target; the delta is passed through unchecked.
 */
package com.selvora.immersivescience.common.network;

import com.selvora.immersivescience.core.Mod;

import io.netty.buffer.ByteBuf;

import net.minecraft.class_2338;
import net.minecraft.class_8710;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record AdjustScaleTargetC2SPayload(class_2338 pos, int deltaMilligrams) implements class_8710 {
    public static final class_8710.class_9154<AdjustScaleTargetC2SPayload> ID =
            new class_8710.class_9154(Mod.id("adjust_scale_target"));
    /**
     * Position is written first and the delta second; decoding reads the same order into the
     * canonical constructor.
     */
    public static final class_9139<ByteBuf, AdjustScaleTargetC2SPayload> CODEC = class_9139.method_56435(
            class_2338.field_48404,
            AdjustScaleTargetC2SPayload::pos,
            class_9135.field_48550,
            AdjustScaleTargetC2SPayload::deltaMilligrams,
            AdjustScaleTargetC2SPayload::new);

    /**
     * Every instance reports the same static ID.
     */
    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
