/*
 * Carries a sick flag and an int progress under the thermometer ID, with the boolean written
 * before the int.
 */
package com.selvora.immersivescience.common.network;

import com.selvora.immersivescience.core.Mod;

import io.netty.buffer.ByteBuf;

import net.minecraft.class_8710;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record ThermometerS2CPayload(boolean sick, int progress) implements class_8710 {
    public static final class_9154<ThermometerS2CPayload> ID =
            new class_9154(Mod.id("thermometer"));
    /**
     * No range is enforced on progress, so the receiver gets whatever value was set, negatives
     * included.
     */
    public static final class_9139<ByteBuf, ThermometerS2CPayload> CODEC =
            class_9139.method_56435(
                    class_9135.field_48547, ThermometerS2CPayload::sick,
                    class_9135.field_48550, ThermometerS2CPayload::progress,
                    ThermometerS2CPayload::new
            );

    @Override
    public class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
