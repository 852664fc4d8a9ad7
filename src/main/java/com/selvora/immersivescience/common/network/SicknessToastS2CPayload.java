/*
 * Field-less message under the sickness_toast ID; its codec is built from the single INSTANCE, so
 * decoding yields that same object.
 */
package com.selvora.immersivescience.common.network;

import com.selvora.immersivescience.core.Mod;

import io.netty.buffer.ByteBuf;

import net.minecraft.class_8710;
import net.minecraft.class_9139;

public final class SicknessToastS2CPayload implements class_8710 {
    public static final class_9154<SicknessToastS2CPayload> ID =
            new class_9154(Mod.id("sickness_toast"));
    public static final SicknessToastS2CPayload INSTANCE =
            new SicknessToastS2CPayload();
    public static final class_9139<ByteBuf, SicknessToastS2CPayload> CODEC =
            class_9139.method_56431(INSTANCE);

    /**
     * Private, so INSTANCE stays the only instance this class creates.
     */
    private SicknessToastS2CPayload() {
    }

    @Override
    public class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
