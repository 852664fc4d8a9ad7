/*
 * Carries a slot and a stop index under the set_scoopula_amount ID, in the same two-int layout as
 * the pipette payload but with its own ID so the two stay distinct; any int is accepted for either
 * field.
 */
package com.selvora.immersivescience.common.network;

import com.selvora.immersivescience.core.Mod;

import io.netty.buffer.ByteBuf;

import net.minecraft.class_8710;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record SetScoopulaAmountC2SPayload(int slot, int stopIndex) implements class_8710 {
    public static final class_9154<SetScoopulaAmountC2SPayload> ID =
            new class_9154(Mod.id("set_scoopula_amount"));
    public static final class_9139<ByteBuf, SetScoopulaAmountC2SPayload> CODEC =
            class_9139.method_56435(
                    class_9135.field_48550,
                    SetScoopulaAmountC2SPayload::slot,
                    class_9135.field_48550,
                    SetScoopulaAmountC2SPayload::stopIndex,
                    SetScoopulaAmountC2SPayload::new
            );

    /**
     * Returns the shared static ID constant, so every instance reports the same identifier.
     */
    @Override
    public class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
