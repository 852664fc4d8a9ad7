/*
 * Carries one int slot under the toggle_lab_coat_buttoned ID; the codec reads and writes just that
 * int, and this record applies no range check.
 */
package com.selvora.immersivescience.common.network;

import com.selvora.immersivescience.core.Mod;

import io.netty.buffer.ByteBuf;

import net.minecraft.class_8710;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record ToggleLabCoatButtonedC2SPayload(int slot) implements class_8710 {
    public static final class_9154<ToggleLabCoatButtonedC2SPayload> ID =
            new class_9154(Mod.id("toggle_lab_coat_buttoned"));
    public static final class_9139<ByteBuf, ToggleLabCoatButtonedC2SPayload> CODEC =
            class_9139.method_56434(class_9135.field_48550, ToggleLabCoatButtonedC2SPayload::slot, ToggleLabCoatButtonedC2SPayload::new);

    /**
     * Returns the fixed ID shared by every instance.
     */
    @Override
    public class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
