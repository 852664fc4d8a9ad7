/*
 * Represents one recorded reaction run, linked to a protocol by protocolId. It carries the world
 * time, chemistry text, apparatus and phase details, a step list and flags. The packet codec
 * splits the fourteen components into three private records (identity, chemistry text and physical
 * text), writes them in that order, and reassembles the entry from all three on decode. The
 * compact constructor normalises steps, so every entry holds an unmodifiable list.
 */
package com.selvora.immersivescience.common.notebook;

import com.selvora.immersivescience.common.chemistry.presentation.ChemistryDisplayMode;

import io.netty.buffer.ByteBuf;

import java.util.List;
import java.util.UUID;

import net.minecraft.class_4844;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

/**
 * A recorded reaction run.
 *
 * <p>An entry keeps the id of the protocol used by the run together with its method and outcome.</p>
 */
public record NotebookReactionEntry(
		UUID id,
		UUID protocolId,
		long worldTime,
		String reaction,
		String equationSummary,
		String realisticEquationSummary,
		String amounts,
		String conditions,
		String apparatus,
		String medium,
		String phasePath,
		String result,
		List<String> steps,
		int flags) {
	/**
	 * This is the only flag bit defined here, and bookmarked() tests it; any other bits are
	 * carried but not read by this record.
	 */
	public static final int BOOKMARKED = 1;

	/**
	 * The flags travel with the ids and time, so on the wire they come before the text even though
	 * flags is the last record component.
	 */
	private record Identity(UUID id, UUID protocolId, long worldTime, int flags) {
		private static final class_9139<ByteBuf, Identity> PACKET_CODEC = class_9139.method_56905(
				class_4844.field_48453, Identity::id,
				class_4844.field_48453, Identity::protocolId,
				class_9135.field_48551, Identity::worldTime,
				class_9135.field_48550, Identity::flags,
				Identity::new);
	}

	private record ChemistryText(
			String reaction,
			String equationSummary,
			String realisticEquationSummary,
			String amounts,
			String conditions) {
		private static final class_9139<ByteBuf, ChemistryText> PACKET_CODEC = class_9139.method_56906(
				class_9135.field_48554, ChemistryText::reaction,
				class_9135.field_48554, ChemistryText::equationSummary,
				class_9135.field_48554, ChemistryText::realisticEquationSummary,
				class_9135.field_48554, ChemistryText::amounts,
				class_9135.field_48554, ChemistryText::conditions,
				ChemistryText::new);
	}

	private record PhysicalText(
			String apparatus,
			String medium,
			String phasePath,
			String result,
			List<String> steps) {
		private static final class_9139<ByteBuf, PhysicalText> PACKET_CODEC = class_9139.method_56906(
				class_9135.field_48554, PhysicalText::apparatus,
				class_9135.field_48554, PhysicalText::medium,
				class_9135.field_48554, PhysicalText::phasePath,
				class_9135.field_48554, PhysicalText::result,
				class_9135.field_48554.method_56433(class_9135.method_56363()), PhysicalText::steps,
				PhysicalText::new);
	}

	/**
	 * On encode, each getter lambda builds one part record; on decode, the final lambda maps the
	 * part fields back into the canonical component order.
	 */
	public static final class_9139<ByteBuf, NotebookReactionEntry> PACKET_CODEC = class_9139.method_56436(
			Identity.PACKET_CODEC, entry -> new Identity(entry.id, entry.protocolId, entry.worldTime, entry.flags),
			ChemistryText.PACKET_CODEC, entry -> new ChemistryText(
					entry.reaction,
					entry.equationSummary,
					entry.realisticEquationSummary,
					entry.amounts,
					entry.conditions),
			PhysicalText.PACKET_CODEC, entry -> new PhysicalText(
					entry.apparatus,
					entry.medium,
					entry.phasePath,
					entry.result,
					entry.steps),
			(identity, chemistry, physical) -> new NotebookReactionEntry(
					identity.id,
					identity.protocolId,
					identity.worldTime,
					chemistry.reaction,
					chemistry.equationSummary,
					chemistry.realisticEquationSummary,
					chemistry.amounts,
					chemistry.conditions,
					physical.apparatus,
					physical.medium,
					physical.phasePath,
					physical.result,
					physical.steps,
					identity.flags));

	public NotebookReactionEntry {
		// Null steps become an empty list; otherwise List.copyOf makes an unmodifiable copy and
		// rejects null elements.
		steps = steps == null ? List.of() : List.copyOf(steps);
	}

	/** Selects the equation for the display mode. */
	public String equationSummary(ChemistryDisplayMode displayMode) {
		// REALISTIC picks the realistic summary, and every other mode falls back to the plain one.
		return displayMode == ChemistryDisplayMode.REALISTIC ? realisticEquationSummary : equationSummary;
	}

	public boolean bookmarked() {
		return (flags & BOOKMARKED) != 0;
	}
}
