/*
 * Carries a client request to rename one molecule, keyed by its UUID.
 */
package com.selvora.immersivescience.common.network;

import com.selvora.immersivescience.core.Mod;

import io.netty.buffer.ByteBuf;

import java.util.UUID;

import net.minecraft.class_4844;
import net.minecraft.class_8710;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

/** Client → server: rename a molecule by UUID. */
public record RenameMoleculeC2SPayload(UUID uuid, String name) implements class_8710 {
    public static final class_8710.class_9154<RenameMoleculeC2SPayload> ID = new class_8710.class_9154<>(Mod.id("rename_molecule"));

    /**
     * Writes the UUID first, then the name string. The layout matches RenameDiseaseC2SPayload byte
     * for byte, so only ID tells the two apart.
     */
    public static final class_9139<ByteBuf, RenameMoleculeC2SPayload> CODEC =
            class_9139.method_56435(
                    class_4844.field_48453, RenameMoleculeC2SPayload::uuid,
                    class_9135.field_48554, RenameMoleculeC2SPayload::name,
                    RenameMoleculeC2SPayload::new);

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
