/*
 * Signals the client to show the recovery toast; the packet carries no data, only its type id.
 */
package com.selvora.immersivescience.common.network;

import com.selvora.immersivescience.core.Mod;

import io.netty.buffer.ByteBuf;

import net.minecraft.class_8710;
import net.minecraft.class_9139;

/** Server → client: show the recovery toast. No fields. */
public final class RecoveryToastS2CPayload implements class_8710 {
    public static final class_8710.class_9154<RecoveryToastS2CPayload> ID = new class_8710.class_9154<>(Mod.id("recovery_toast"));
    /**
     * Sole instance, since the constructor is private. It must stay above CODEC, which captures it
     * during static initialisation and would otherwise hold null.
     */
    public static final RecoveryToastS2CPayload INSTANCE = new RecoveryToastS2CPayload();

    /**
     * The unit codec writes no bytes and returns INSTANCE on every decode.
     */
    public static final class_9139<ByteBuf, RecoveryToastS2CPayload> CODEC =
            class_9139.method_56431(INSTANCE);

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }

    private RecoveryToastS2CPayload() {}
}
