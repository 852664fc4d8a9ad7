/*
 * A payload record carrying a block position and an int named direction under the ID
 * adjust_delivery_tube_route; the record only transports the two values.
 */
package com.selvora.immersivescience.common.network;

import com.selvora.immersivescience.core.Mod;

import io.netty.buffer.ByteBuf;

import net.minecraft.class_2338;
import net.minecraft.class_8710;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record AdjustDeliveryTubeRouteC2SPayload(class_2338 pos, int direction) implements class_8710 {
    public static final class_8710.class_9154<AdjustDeliveryTubeRouteC2SPayload> ID =
            new class_8710.class_9154(Mod.id("adjust_delivery_tube_route"));
    /**
     * Writes the position first and the int second. Decoding reads them in the same order into the
     * canonical constructor, so this pair order fixes the wire layout.
     */
    public static final class_9139<ByteBuf, AdjustDeliveryTubeRouteC2SPayload> CODEC = class_9139.method_56435(
            class_2338.field_48404,
            AdjustDeliveryTubeRouteC2SPayload::pos,
            class_9135.field_48550,
            AdjustDeliveryTubeRouteC2SPayload::direction,
            AdjustDeliveryTubeRouteC2SPayload::new);

    /**
     * Every instance reports the same static ID.
     */
    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
