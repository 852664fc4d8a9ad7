/*
 * Describes a numbered unknown sample with its source, solvent summary and observations. Missing
 * values are filled with defaults, so label() always reads "Unknown N" with N at least 1.
 */
package com.selvora.immersivescience.common.notebook;

import io.netty.buffer.ByteBuf;

import java.util.List;

import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record NotebookUnknownEntry(
		int number,
		String sourceName,
		String solventSummary,
		List<String> observations) {
	public static final class_9139<ByteBuf, NotebookUnknownEntry> PACKET_CODEC = class_9139.method_56905(
			class_9135.field_48550, NotebookUnknownEntry::number,
			class_9135.field_48554, NotebookUnknownEntry::sourceName,
			class_9135.field_48554, NotebookUnknownEntry::solventSummary,
			class_9135.field_48554.method_56433(class_9135.method_56363()), NotebookUnknownEntry::observations,
			NotebookUnknownEntry::new);

	public NotebookUnknownEntry {
		// Zero or negative numbers become 1, so -4 gives the label "Unknown 1".
		number = Math.max(1, number);
		sourceName = sourceName == null ? "Unknown source" : sourceName;
		solventSummary = solventSummary == null ? "suitable solvent" : solventSummary;
		// Null observations become an empty list; the copy is unmodifiable and rejects null
		// elements.
		observations = List.copyOf(observations == null ? List.of() : observations);
	}

	public String label() {
		return "Unknown " + number;
	}
}
