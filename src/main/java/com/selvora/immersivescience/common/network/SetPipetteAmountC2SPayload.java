/*
 * Carries two ints, slot and stopIndex, under the set_pipette_amount ID; the codec writes them in
 * that order and rebuilds the record from them on read, with no range check on either value.
 */
package com.selvora.immersivescience.common.network;

import com.selvora.immersivescience.core.Mod;

import io.netty.buffer.ByteBuf;

import net.minecraft.class_8710;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record SetPipetteAmountC2SPayload(int slot, int stopIndex) implements class_8710 {
    public static final class_9154<SetPipetteAmountC2SPayload> ID =
            new class_9154(Mod.id("set_pipette_amount"));
    /**
     * Pair order fixes the wire layout, so swapping the two pairs would silently swap the fields
     * on decode.
     */
    public static final class_9139<ByteBuf, SetPipetteAmountC2SPayload> CODEC =
            class_9139.method_56435(
                    class_9135.field_48550,
                    SetPipetteAmountC2SPayload::slot,
                    class_9135.field_48550,
                    SetPipetteAmountC2SPayload::stopIndex,
                    SetPipetteAmountC2SPayload::new
            );

    @Override
    public class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
