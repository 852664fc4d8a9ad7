/*
 * Asks the server to set a goggle height value for the item in a given inventory slot.
 */
package com.selvora.immersivescience.common.network;

import com.selvora.immersivescience.core.Mod;

import io.netty.buffer.ByteBuf;

import net.minecraft.class_8710;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

/**
 * Client → server: change the goggle height for the item in one of the
 * player's inventory slots.
 */
public record SetGoggleHeightC2SPayload(int slot, int height) implements class_8710 {
    public static final class_8710.class_9154<SetGoggleHeightC2SPayload> ID =
            new class_8710.class_9154<>(Mod.id("set_goggle_height"));

    /**
     * Writes the slot, then the height, both as varints. The codec accepts any int, so range
     * checks on the slot index or the height must happen where the payload is handled.
     */
    public static final class_9139<ByteBuf, SetGoggleHeightC2SPayload> CODEC =
            class_9139.method_56435(
                    class_9135.field_48550, SetGoggleHeightC2SPayload::slot,
                    class_9135.field_48550, SetGoggleHeightC2SPayload::height,
                    SetGoggleHeightC2SPayload::new);

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
