/*
 * Carries a client request to give a name to one disease, identified by UUID, together with the
 * position of the microscope it was named from.
 */
package com.selvora.immersivescience.common.network;

import com.selvora.immersivescience.core.Mod;

import io.netty.buffer.ByteBuf;

import java.util.UUID;

import net.minecraft.class_2338;
import net.minecraft.class_4844;
import net.minecraft.class_8710;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

/** Client → server: name one disease by UUID, from the microscope at {@code microscopePos}. */
public record NameDiseaseC2SPayload(class_2338 microscopePos, UUID uuid, String name) implements class_8710 {
    public static final class_8710.class_9154<NameDiseaseC2SPayload> ID = new class_8710.class_9154<>(Mod.id("name_disease"));

    /**
     * The wire order is block position, UUID, then the name as a length-prefixed string. The
     * server reads the fields back in exactly this order, so reordering the pairs changes the
     * format on both sides.
     */
    public static final class_9139<ByteBuf, NameDiseaseC2SPayload> CODEC =
            class_9139.method_56436(
                    class_2338.field_48404, NameDiseaseC2SPayload::microscopePos,
                    class_4844.field_48453, NameDiseaseC2SPayload::uuid,
                    class_9135.field_48554, NameDiseaseC2SPayload::name,
                    NameDiseaseC2SPayload::new);

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
