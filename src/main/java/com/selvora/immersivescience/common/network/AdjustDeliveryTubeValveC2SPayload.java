/*
 * A payload record carrying a block position and an int named direction under the ID
 * adjust_delivery_tube_valve; it holds no logic beyond transport.
 */
package com.selvora.immersivescience.common.network;

import com.selvora.immersivescience.core.Mod;

import io.netty.buffer.ByteBuf;

import net.minecraft.class_2338;
import net.minecraft.class_8710;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record AdjustDeliveryTubeValveC2SPayload(class_2338 pos, int direction) implements class_8710 {
    public static final class_8710.class_9154<AdjustDeliveryTubeValveC2SPayload> ID =
            new class_8710.class_9154(Mod.id("adjust_delivery_tube_valve"));
    /**
     * Position is written before the int, and decoding reads them back in that order into the
     * canonical constructor; reordering the pairs changes the wire layout.
     */
    public static final class_9139<ByteBuf, AdjustDeliveryTubeValveC2SPayload> CODEC = class_9139.method_56435(
            class_2338.field_48404,
            AdjustDeliveryTubeValveC2SPayload::pos,
            class_9135.field_48550,
            AdjustDeliveryTubeValveC2SPayload::direction,
            AdjustDeliveryTubeValveC2SPayload::new);

    /**
     * Returns the shared static ID regardless of field values.
     */
    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
