/*
 * A payload record carrying a block position and an int named direction under the ID
 * adjust_hotplate_temperature; no range is enforced on either value here.
 */
package com.selvora.immersivescience.common.network;

import com.selvora.immersivescience.core.Mod;

import io.netty.buffer.ByteBuf;

import net.minecraft.class_2338;
import net.minecraft.class_8710;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record AdjustHotplateTemperatureC2SPayload(class_2338 pos, int direction) implements class_8710 {
    public static final class_8710.class_9154<AdjustHotplateTemperatureC2SPayload> ID =
            new class_8710.class_9154(Mod.id("adjust_hotplate_temperature"));
    /**
     * Encodes position then int, and decodes them in the same order into the canonical
     * constructor; both sides must share this order.
     */
    public static final class_9139<ByteBuf, AdjustHotplateTemperatureC2SPayload> CODEC = class_9139.method_56435(
            class_2338.field_48404,
            AdjustHotplateTemperatureC2SPayload::pos,
            class_9135.field_48550,
            AdjustHotplateTemperatureC2SPayload::direction,
            AdjustHotplateTemperatureC2SPayload::new);

    /**
     * Every instance reports the one static ID.
     */
    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
