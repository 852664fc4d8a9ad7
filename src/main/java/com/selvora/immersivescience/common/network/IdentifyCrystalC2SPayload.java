/*
 * A payload record carrying one UUID under the ID identify_crystal.
 */
package com.selvora.immersivescience.common.network;

import com.selvora.immersivescience.core.Mod;

import io.netty.buffer.ByteBuf;

import java.util.UUID;

import net.minecraft.class_4844;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

public record IdentifyCrystalC2SPayload(UUID uuid) implements class_8710 {
    public static final class_8710.class_9154<IdentifyCrystalC2SPayload> ID =
            new class_8710.class_9154(Mod.id("identify_crystal"));
    /**
     * Single-field codec: the UUID is written alone and decoded straight into the constructor.
     */
    public static final class_9139<ByteBuf, IdentifyCrystalC2SPayload> CODEC = class_9139.method_56434(
            class_4844.field_48453,
            IdentifyCrystalC2SPayload::uuid,
            IdentifyCrystalC2SPayload::new);

    /**
     * Returns the shared static ID for every instance.
     */
    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
