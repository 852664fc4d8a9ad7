/*
 * Carries a client request to change the name stored for one disease, keyed by its UUID.
 */
package com.selvora.immersivescience.common.network;

import com.selvora.immersivescience.core.Mod;

import io.netty.buffer.ByteBuf;

import java.util.UUID;

import net.minecraft.class_4844;
import net.minecraft.class_8710;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

/** Client → server: rename a disease by UUID. */
public record RenameDiseaseC2SPayload(UUID uuid, String name) implements class_8710 {
    public static final class_8710.class_9154<RenameDiseaseC2SPayload> ID = new class_8710.class_9154<>(Mod.id("rename_disease"));

    /**
     * Writes the UUID first, then the new name as a length-prefixed string. Unlike
     * NameDiseaseC2SPayload, it carries no microscope position.
     */
    public static final class_9139<ByteBuf, RenameDiseaseC2SPayload> CODEC =
            class_9139.method_56435(
                    class_4844.field_48453, RenameDiseaseC2SPayload::uuid,
                    class_9135.field_48554, RenameDiseaseC2SPayload::name,
                    RenameDiseaseC2SPayload::new);

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
