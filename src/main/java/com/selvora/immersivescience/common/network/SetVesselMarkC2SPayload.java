/*
 * Carries a slot and a mark index under the set_vessel_mark ID; the codec writes slot first, then
 * markIndex, and builds the record from both on decode.
 */
package com.selvora.immersivescience.common.network;

import com.selvora.immersivescience.core.Mod;

import io.netty.buffer.ByteBuf;

import net.minecraft.class_8710;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record SetVesselMarkC2SPayload(int slot, int markIndex) implements class_8710 {
    public static final class_9154<SetVesselMarkC2SPayload> ID =
            new class_9154(Mod.id("set_vessel_mark"));
    /**
     * Both fields use the int codec field_48550 and neither is bounded here, so negative indices
     * decode unchanged.
     */
    public static final class_9139<ByteBuf, SetVesselMarkC2SPayload> CODEC =
            class_9139.method_56435(
                    class_9135.field_48550, SetVesselMarkC2SPayload::slot,
                    class_9135.field_48550, SetVesselMarkC2SPayload::markIndex,
                    SetVesselMarkC2SPayload::new
            );

    @Override
    public class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
