/*
 * Summarises reaction-analysis progress for one unknown and validates it on construction. The
 * counts must be non-negative, and complete profiles may never exceed discovered partners. Hints
 * may appear only when the focal profile is complete.
 */
package com.selvora.immersivescience.common.notebook;

import io.netty.buffer.ByteBuf;

import java.util.List;

import net.minecraft.class_9135;
import net.minecraft.class_9139;

/**
 * Reaction-analysis state for one unknown in the notebook.
 *
 * <p>Hints are only allowed once the focal profile is complete; pending partner analyses are a count only.</p>
 */
public record NotebookReactionInsights(
		boolean profileComplete,
		int discoveredPartnerCount,
		int completePartnerProfileCount,
		List<NotebookReactionHint> hints) {
	/**
	 * Starting state with nothing discovered; it passes every constructor check.
	 */
	public static final NotebookReactionInsights EMPTY = new NotebookReactionInsights(false, 0, 0, List.of());

	public static final class_9139<ByteBuf, NotebookReactionInsights> PACKET_CODEC = class_9139.method_56905(
			class_9135.field_48547, NotebookReactionInsights::profileComplete,
			class_9135.field_48550, NotebookReactionInsights::discoveredPartnerCount,
			class_9135.field_48550, NotebookReactionInsights::completePartnerProfileCount,
			NotebookReactionHint.PACKET_CODEC.method_56433(class_9135.method_56363()), NotebookReactionInsights::hints,
			NotebookReactionInsights::new);

	public NotebookReactionInsights {
		// For example, discovered 2 with complete 3 is rejected, while discovered 3 with complete
		// 1 passes and gives a pendingPartnerAnalysisCount of 2.
		if (discoveredPartnerCount < 0 || completePartnerProfileCount < 0
				|| completePartnerProfileCount > discoveredPartnerCount) {
			throw new IllegalArgumentException("Reaction-insight counts are inconsistent");
		}
		// Hints are normalised before the check below, so a null list counts as empty and an
		// incomplete profile with null hints is accepted.
		hints = hints == null ? List.of() : List.copyOf(hints);
		if (!profileComplete && !hints.isEmpty()) {
			throw new IllegalArgumentException("An incomplete focal profile cannot disclose reaction hints");
		}
	}

	public int pendingPartnerAnalysisCount() {
		return discoveredPartnerCount - completePartnerProfileCount;
	}
}
