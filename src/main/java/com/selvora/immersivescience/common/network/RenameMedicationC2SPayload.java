/*
 * Carries a client request to rename a medication, identified by a MedicationKey rather than a
 * UUID.
 */
package com.selvora.immersivescience.common.network;

import com.selvora.immersivescience.common.pharma.MedicationKey;
import com.selvora.immersivescience.core.Mod;

import io.netty.buffer.ByteBuf;

import net.minecraft.class_8710;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

/** Client → server: rename a medication by its key. */
public record RenameMedicationC2SPayload(MedicationKey key, String name) implements class_8710 {
    public static final class_8710.class_9154<RenameMedicationC2SPayload> ID = new class_8710.class_9154<>(Mod.id("rename_medication"));

    /**
     * Writes the key with MedicationKey's own codec, then the name as a length-prefixed string.
     * Any change to that key codec changes this packet's format too, so client and server must
     * agree on it.
     */
    public static final class_9139<ByteBuf, RenameMedicationC2SPayload> CODEC =
            class_9139.method_56435(
                    MedicationKey.PACKET_CODEC, RenameMedicationC2SPayload::key,
                    class_9135.field_48554, RenameMedicationC2SPayload::name,
                    RenameMedicationC2SPayload::new);

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
