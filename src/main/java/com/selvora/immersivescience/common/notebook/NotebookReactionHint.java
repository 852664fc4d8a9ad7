/*
 * Describes a hint about another sample's reaction: the partner's UUID, partner names for two
 * display modes, a reaction id, and text for evidence, conditions and procedure. The compact
 * constructor rejects a null UUID and any null or blank text, so every hint built here has all
 * fields filled. The packet codec writes an identity part and then a guidance part. reactionName
 * turns the reaction id into a readable title.
 */
package com.selvora.immersivescience.common.notebook;

import com.selvora.immersivescience.common.chemistry.presentation.ChemistryDisplayMode;

import io.netty.buffer.ByteBuf;

import java.util.Locale;
import java.util.Objects;
import java.util.UUID;

import net.minecraft.class_4844;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

/**
 * A UUID-backed indication of another laboratory sample's reaction.
 *
 * <p>The UUID identifies the partner; the reaction, evidence, conditions and procedure describe the hint.</p>
 */
public record NotebookReactionHint(
		UUID partnerUuid,
		String immersivePartner,
		String realisticPartner,
		String reactionId,
		String evidence,
		String conditions,
		String procedure) {
	private record Identity(
			UUID partnerUuid,
			String immersivePartner,
			String realisticPartner,
			String reactionId) {
		private static final class_9139<ByteBuf, Identity> PACKET_CODEC = class_9139.method_56905(
				class_4844.field_48453, Identity::partnerUuid,
				class_9135.field_48554, Identity::immersivePartner,
				class_9135.field_48554, Identity::realisticPartner,
				class_9135.field_48554, Identity::reactionId,
				Identity::new);
	}

	private record Guidance(String evidence, String conditions, String procedure) {
		private static final class_9139<ByteBuf, Guidance> PACKET_CODEC = class_9139.method_56436(
				class_9135.field_48554, Guidance::evidence,
				class_9135.field_48554, Guidance::conditions,
				class_9135.field_48554, Guidance::procedure,
				Guidance::new);
	}

	public static final class_9139<ByteBuf, NotebookReactionHint> PACKET_CODEC = class_9139.method_56435(
			Identity.PACKET_CODEC, hint -> new Identity(
					hint.partnerUuid,
					hint.immersivePartner,
					hint.realisticPartner,
					hint.reactionId),
			Guidance.PACKET_CODEC, hint -> new Guidance(
					hint.evidence,
					hint.conditions,
					hint.procedure),
			(identity, guidance) -> new NotebookReactionHint(
					identity.partnerUuid,
					identity.immersivePartner,
					identity.realisticPartner,
					identity.reactionId,
					guidance.evidence,
					guidance.conditions,
					guidance.procedure));

	public NotebookReactionHint {
		Objects.requireNonNull(partnerUuid, "partnerUuid");
		// requireText throws IllegalArgumentException naming the field, so a blank string received
		// from the network fails when the hint is rebuilt instead of producing an empty hint.
		immersivePartner = requireText(immersivePartner, "immersivePartner");
		realisticPartner = requireText(realisticPartner, "realisticPartner");
		reactionId = requireText(reactionId, "reactionId");
		evidence = requireText(evidence, "evidence");
		conditions = requireText(conditions, "conditions");
		procedure = requireText(procedure, "procedure");
	}

	/**
	 * REALISTIC shows realisticPartner, and any other mode shows immersivePartner.
	 */
	public String partner(ChemistryDisplayMode displayMode) {
		return displayMode == ChemistryDisplayMode.REALISTIC ? realisticPartner : immersivePartner;
	}

	public String reactionName() {
		// For example, "lab:acid_base-swap" drops everything up to the first colon, becomes "acid
		// base swap", and is then returned as "Acid base swap".
		var path = reactionId;
		int namespaceSeparator = path.indexOf(':');
		if (namespaceSeparator >= 0) {
			path = path.substring(namespaceSeparator + 1);
		}
		var spaced = path.replace('_', ' ').replace('-', ' ');
		// Ids such as "ns:" or "__" leave only blanks after this step, and these fall back to the
		// fixed title.
		if (spaced.isBlank()) {
			return "Reaction";
		}
		// Only the first character is upper-cased, using Locale.ROOT; the rest keeps its original
		// case.
		return spaced.substring(0, 1).toUpperCase(Locale.ROOT) + spaced.substring(1);
	}

	private static String requireText(String value, String field) {
		if (value == null || value.isBlank()) {
			throw new IllegalArgumentException(field + " is required");
		}
		return value;
	}
}
