/*
 * Records a collected specimen: its id, source, world time, culture state and an optional disease.
 * It can be saved through the Mojang Codec or sent through the packet codec. The name, common name
 * and artificial status are read through the disease, with fixed fallbacks when no disease is
 * present.
 */
package com.selvora.immersivescience.common.notebook;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.class_4844;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record NotebookSpecimenEntry(
		UUID id,
		String source,
		long worldTime,
		boolean cultured,
		Optional<NotebookDiseaseEntry> disease) {
	public String name() {
		// Without a disease, the name is the fixed text "No organism detected".
		return disease.map(NotebookDiseaseEntry::name).orElse("No organism detected");
	}

	public Optional<String> commonName() {
		return disease.flatMap(NotebookDiseaseEntry::commonName);
	}

	public boolean artificial() {
		// An absent disease counts as not artificial.
		return disease.map(NotebookDiseaseEntry::artificial).orElse(false);
	}

	/**
	 * The saved keys are id, source, world_time, cultured and an optional disease; optionalFieldOf
	 * lets the disease key be absent, and it then decodes to Optional.empty().
	 */
	public static final Codec<NotebookSpecimenEntry> CODEC = RecordCodecBuilder.create(instance -> instance.group(
			class_4844.field_25122.fieldOf("id").forGetter(NotebookSpecimenEntry::id),
			Codec.STRING.fieldOf("source").forGetter(NotebookSpecimenEntry::source),
			Codec.LONG.fieldOf("world_time").forGetter(NotebookSpecimenEntry::worldTime),
			Codec.BOOL.fieldOf("cultured").forGetter(NotebookSpecimenEntry::cultured),
			NotebookDiseaseEntry.CODEC.optionalFieldOf("disease").forGetter(NotebookSpecimenEntry::disease))
			.apply(instance, NotebookSpecimenEntry::new));
	public static final class_9139<ByteBuf, NotebookSpecimenEntry> PACKET_CODEC = class_9139.method_56906(
			class_4844.field_48453, NotebookSpecimenEntry::id,
			class_9135.field_48554, NotebookSpecimenEntry::source,
			class_9135.field_48551, NotebookSpecimenEntry::worldTime,
			class_9135.field_48547, NotebookSpecimenEntry::cultured,
			NotebookDiseaseEntry.PACKET_CODEC.method_56433(class_9135::method_56382), NotebookSpecimenEntry::disease,
			NotebookSpecimenEntry::new);
}
