/*
 * Signals the client to show the overdose toast; the packet carries no data, only its type id.
 */
package com.selvora.immersivescience.common.network;

import com.selvora.immersivescience.core.Mod;

import io.netty.buffer.ByteBuf;

import net.minecraft.class_8710;
import net.minecraft.class_9139;

/** Server → client: show the overdose toast. No fields. */
public final class OverdoseToastS2CPayload implements class_8710 {
    public static final class_8710.class_9154<OverdoseToastS2CPayload> ID = new class_8710.class_9154<>(Mod.id("overdose_toast"));
    /**
     * Sole instance, since the constructor is private. It must be declared before CODEC, which
     * captures it during static initialisation and would otherwise hold null.
     */
    public static final OverdoseToastS2CPayload INSTANCE = new OverdoseToastS2CPayload();

    /**
     * The unit codec writes nothing and hands back INSTANCE on every decode.
     */
    public static final class_9139<ByteBuf, OverdoseToastS2CPayload> CODEC =
            class_9139.method_56431(INSTANCE);

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }

    private OverdoseToastS2CPayload() {}
}
