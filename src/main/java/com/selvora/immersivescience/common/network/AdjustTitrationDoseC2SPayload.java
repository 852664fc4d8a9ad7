/*
 * A payload record carrying a block position and an int named direction under the ID
 * adjust_titration_dose; nothing here limits the int.
 */
package com.selvora.immersivescience.common.network;

import com.selvora.immersivescience.core.Mod;

import io.netty.buffer.ByteBuf;

import net.minecraft.class_2338;
import net.minecraft.class_8710;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record AdjustTitrationDoseC2SPayload(class_2338 pos, int direction) implements class_8710 {
    public static final class_8710.class_9154<AdjustTitrationDoseC2SPayload> ID =
            new class_8710.class_9154(Mod.id("adjust_titration_dose"));
    /**
     * Writes position then int and reads them back in that order into the canonical constructor,
     * which fixes the wire layout.
     */
    public static final class_9139<ByteBuf, AdjustTitrationDoseC2SPayload> CODEC = class_9139.method_56435(
            class_2338.field_48404,
            AdjustTitrationDoseC2SPayload::pos,
            class_9135.field_48550,
            AdjustTitrationDoseC2SPayload::direction,
            AdjustTitrationDoseC2SPayload::new);

    /**
     * Returns the shared static ID for every instance.
     */
    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
