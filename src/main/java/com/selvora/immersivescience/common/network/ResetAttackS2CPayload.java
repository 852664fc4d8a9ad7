package com.selvora.immersivescience.common.network;

import com.selvora.immersivescience.core.Mod;

import io.netty.buffer.ByteBuf;

import net.minecraft.class_8710;
import net.minecraft.class_9139;

/**
 * Server → client payload: tells the client to reset its attack state.
 *
 * No fields: the packet's arrival is the whole message, and {@link #INSTANCE}
 * is the singleton used by the CODEC.
 */
public final class ResetAttackS2CPayload implements class_8710 {
    public static final ResetAttackS2CPayload INSTANCE = new ResetAttackS2CPayload();
    public static final class_8710.class_9154<ResetAttackS2CPayload> ID = new class_8710.class_9154<>(Mod.id("reset_attack"));

    /**
     * INSTANCE sits above ID and CODEC. CODEC must stay below it, since a field initialised
     * earlier would see null.
     */
    public static final class_9139<ByteBuf, ResetAttackS2CPayload> CODEC =
            class_9139.method_56431(INSTANCE);

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }

    /**
     * The private constructor keeps INSTANCE the only object, so decoding always returns it.
     */
    private ResetAttackS2CPayload() {}
}
