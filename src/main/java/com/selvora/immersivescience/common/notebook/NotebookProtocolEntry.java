/*
 * Describes a saved reaction protocol: an id, text for reaction, ratio, conditions and result,
 * plain and realistic equation summaries, and a bit-flag int. The shorter constructors fill in the
 * equation summaries. The packet codec sends the id first, then the six text fields grouped in a
 * private record, then the flags.
 */
package com.selvora.immersivescience.common.notebook;

import com.selvora.immersivescience.common.chemistry.presentation.ChemistryDisplayMode;

import io.netty.buffer.ByteBuf;

import java.util.UUID;

import net.minecraft.class_4844;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record NotebookProtocolEntry(
		UUID id,
		String reaction,
		String ratio,
		String conditions,
		String result,
		String equationSummary,
		String realisticEquationSummary,
		int flags) {
	/**
	 * These are bit flags tested by bookmarked() and active(), and they can be combined; for
	 * example, flags 3 means both bookmarked and active.
	 */
	public static final int BOOKMARKED = 1;
	public static final int ACTIVE = 1 << 1;

	public NotebookProtocolEntry(
			UUID id,
			String reaction,
			String ratio,
			String conditions,
			String result,
			String equationSummary,
			int flags) {
		// When one summary is given, the realistic summary copies it, so both display modes show
		// the same equation.
		this(id, reaction, ratio, conditions, result, equationSummary, equationSummary, flags);
	}

	public NotebookProtocolEntry(
			UUID id,
			String reaction,
			String ratio,
			String conditions,
			String result,
			int flags) {
		// When no summaries are given, both are empty strings rather than null.
		this(id, reaction, ratio, conditions, result, "", "", flags);
	}

	/** Selects the equation for the display mode. */
	public String equationSummary(ChemistryDisplayMode displayMode) {
		return displayMode == ChemistryDisplayMode.REALISTIC ? realisticEquationSummary : equationSummary;
	}

	public boolean bookmarked() {
		return (flags & BOOKMARKED) != 0;
	}

	public boolean active() {
		return (flags & ACTIVE) != 0;
	}

	/**
	 * Grouping the six strings lets the top-level codec use three parts, and decoding unpacks them
	 * back into the canonical constructor.
	 */
	private record TextFields(
			String reaction,
			String ratio,
			String conditions,
			String result,
			String equationSummary,
			String realisticEquationSummary) {
		private static final class_9139<ByteBuf, TextFields> PACKET_CODEC = class_9139.method_58025(
				class_9135.field_48554, TextFields::reaction,
				class_9135.field_48554, TextFields::ratio,
				class_9135.field_48554, TextFields::conditions,
				class_9135.field_48554, TextFields::result,
				class_9135.field_48554, TextFields::equationSummary,
				class_9135.field_48554, TextFields::realisticEquationSummary,
				TextFields::new);
	}

	public static final class_9139<ByteBuf, NotebookProtocolEntry> PACKET_CODEC = class_9139.method_56436(
			class_4844.field_48453, NotebookProtocolEntry::id,
			TextFields.PACKET_CODEC, entry -> new TextFields(
					entry.reaction,
					entry.ratio,
					entry.conditions,
					entry.result,
					entry.equationSummary,
					entry.realisticEquationSummary),
			class_9135.field_48550, NotebookProtocolEntry::flags,
			(id, text, flags) -> new NotebookProtocolEntry(
					id,
					text.reaction,
					text.ratio,
					text.conditions,
					text.result,
					text.equationSummary,
					text.realisticEquationSummary,
					flags));
}
