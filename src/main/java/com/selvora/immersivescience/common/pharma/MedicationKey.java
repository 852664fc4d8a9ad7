/*
 * Identifies one medication by molecule UUID, dosage form and an optional target-disease UUID. It
 * carries a named-field codec for saved data and a positional packet codec for network sync, and
 * both cover the same three fields.
 */
package com.selvora.immersivescience.common.pharma;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.selvora.immersivescience.common.component.MedicationComponent;

import io.netty.buffer.ByteBuf;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.class_4844;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

/**
 * Identity of a single medication: which molecule, in what form, and optionally which disease it
 * targets.
 */
public record MedicationKey(
        UUID moleculeUuid,
        MedicationComponent.Form form,
        Optional<UUID> targetDisease
) {
    /**
     * Saved form uses named fields; target_disease is optional, so data without it decodes to an
     * empty Optional.
     */
    public static final Codec<MedicationKey> CODEC = RecordCodecBuilder.create(i -> i.group(
            class_4844.field_25122.fieldOf("molecule_uuid").forGetter(MedicationKey::moleculeUuid),
            MedicationComponent.Form.CODEC.fieldOf("form").forGetter(MedicationKey::form),
            class_4844.field_25122.optionalFieldOf("target_disease")
                    .forGetter(MedicationKey::targetDisease)
    ).apply(i, MedicationKey::new));

    /**
     * Network form is positional: molecule UUID, then form, then the target disease as an optional
     * UUID. Reader and writer must keep this exact order.
     */
    public static final class_9139<ByteBuf, MedicationKey> PACKET_CODEC = class_9139.method_56436(
            class_4844.field_48453, MedicationKey::moleculeUuid,
            MedicationComponent.Form.PACKET_CODEC, MedicationKey::form,
            class_4844.field_48453.method_56433(class_9135::method_56382), MedicationKey::targetDisease,
            MedicationKey::new
    );
}
