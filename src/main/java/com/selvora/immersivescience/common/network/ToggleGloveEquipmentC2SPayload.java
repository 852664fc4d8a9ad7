/*
 * Data-less message under the toggle_glove_equipment ID; the codec is built from one prepared
 * instance and returns it when decoding.
 */
package com.selvora.immersivescience.common.network;

import com.selvora.immersivescience.core.Mod;

import io.netty.buffer.ByteBuf;

import net.minecraft.class_8710;
import net.minecraft.class_9139;

/**
 * With no components, every instance equals every other, so the shared one is indistinguishable
 * from a new one.
 */
public record ToggleGloveEquipmentC2SPayload() implements class_8710 {
    public static final class_9154<ToggleGloveEquipmentC2SPayload> ID =
            new class_9154(Mod.id("toggle_glove_equipment"));
    public static final class_9139<ByteBuf, ToggleGloveEquipmentC2SPayload> CODEC =
            class_9139.method_56431(new ToggleGloveEquipmentC2SPayload());

    @Override
    public class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
