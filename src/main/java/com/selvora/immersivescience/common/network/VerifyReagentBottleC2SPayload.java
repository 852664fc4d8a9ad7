/*
 * Carries a single int, handOrdinal, under the verify_reagent_bottle ID; the record accepts any
 * int and leaves its meaning to whoever receives the payload.
 */
package com.selvora.immersivescience.common.network;

import com.selvora.immersivescience.core.Mod;

import io.netty.buffer.ByteBuf;

import net.minecraft.class_8710;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record VerifyReagentBottleC2SPayload(int handOrdinal) implements class_8710 {
    public static final class_9154<VerifyReagentBottleC2SPayload> ID =
            new class_9154(Mod.id("verify_reagent_bottle"));
    public static final class_9139<ByteBuf, VerifyReagentBottleC2SPayload> CODEC =
            class_9139.method_56434(class_9135.field_48550, VerifyReagentBottleC2SPayload::handOrdinal, VerifyReagentBottleC2SPayload::new);

    /**
     * Every instance reports the same static ID constant.
     */
    @Override
    public class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
