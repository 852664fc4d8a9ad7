/*
 * Asks the server to set a mask height value for the item in a given inventory slot.
 */
package com.selvora.immersivescience.common.network;

import com.selvora.immersivescience.core.Mod;

import io.netty.buffer.ByteBuf;

import net.minecraft.class_8710;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

/**
 * Client → server: change the mask height for the item in one of the
 * player's inventory slots.
 */
public record SetMaskHeightC2SPayload(int slot, int height) implements class_8710 {
    public static final class_8710.class_9154<SetMaskHeightC2SPayload> ID =
            new class_8710.class_9154<>(Mod.id("set_mask_height"));

    /**
     * Writes the slot, then the height, as varints. The layout matches SetGoggleHeightC2SPayload,
     * and only ID tells the two apart; the codec accepts any int for either field.
     */
    public static final class_9139<ByteBuf, SetMaskHeightC2SPayload> CODEC =
            class_9139.method_56435(
                    class_9135.field_48550, SetMaskHeightC2SPayload::slot,
                    class_9135.field_48550, SetMaskHeightC2SPayload::height,
                    SetMaskHeightC2SPayload::new);

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
