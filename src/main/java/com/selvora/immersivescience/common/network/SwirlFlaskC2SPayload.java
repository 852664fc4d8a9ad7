/*
 * Carries one int, handOrdinal, under the swirl_flask ID; the record places no bounds on it, so
 * any int the codec reads becomes the field unchanged.
 */
package com.selvora.immersivescience.common.network;

import com.selvora.immersivescience.core.Mod;

import io.netty.buffer.ByteBuf;

import net.minecraft.class_8710;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record SwirlFlaskC2SPayload(int handOrdinal) implements class_8710 {
    public static final class_9154<SwirlFlaskC2SPayload> ID =
            new class_9154(Mod.id("swirl_flask"));
    /**
     * A single int pair, so the encoded payload is just that one value.
     */
    public static final class_9139<ByteBuf, SwirlFlaskC2SPayload> CODEC =
            class_9139.method_56434(class_9135.field_48550, SwirlFlaskC2SPayload::handOrdinal, SwirlFlaskC2SPayload::new);

    @Override
    public class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
