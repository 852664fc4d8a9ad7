/*
 * Carries a medication's key, display name and molecule name for the notebook. It has a
 * named-field Codec and a packet codec, and both rebuild the record through its constructor.
 */
package com.selvora.immersivescience.common.notebook;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.selvora.immersivescience.common.pharma.MedicationKey;

import io.netty.buffer.ByteBuf;

import net.minecraft.class_9135;
import net.minecraft.class_9139;

/// Medication metadata shown in the Chemistry Notebook.
public record NotebookMedicationEntry(MedicationKey key, String name, String moleculeName) {
    /**
     * All three keys are required. The key names differ from the component names only in case
     * style, so renaming a key changes what the codec reads and writes.
     */
    public static final Codec<NotebookMedicationEntry> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            MedicationKey.CODEC.fieldOf("key").forGetter(NotebookMedicationEntry::key),
            Codec.STRING.fieldOf("name").forGetter(NotebookMedicationEntry::name),
            Codec.STRING.fieldOf("molecule_name").forGetter(NotebookMedicationEntry::moleculeName)
    ).apply(instance, NotebookMedicationEntry::new));

    /**
     * The key uses MedicationKey's own packet codec, followed by the two strings. No checks apply,
     * so empty names pass through.
     */
    public static final class_9139<ByteBuf, NotebookMedicationEntry> PACKET_CODEC = class_9139.method_56436(
            MedicationKey.PACKET_CODEC, NotebookMedicationEntry::key,
            class_9135.field_48554, NotebookMedicationEntry::name,
            class_9135.field_48554, NotebookMedicationEntry::moleculeName,
            NotebookMedicationEntry::new);
}
