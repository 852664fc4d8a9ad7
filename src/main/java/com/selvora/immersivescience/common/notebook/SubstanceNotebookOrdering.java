/*
 * Builds a comparator for notebook entries that puts identified entries first, ordered by when
 * they became known, and unidentified ones after, ordered by their position in resolvedOrder.
 * Later keys break ties, so two entries compare equal only if their UUID strings match.
 */
package com.selvora.immersivescience.common.notebook;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class SubstanceNotebookOrdering {

	private SubstanceNotebookOrdering() {
	}

	public static Comparator<NotebookMoleculeEntry> discoveryFirst(
			Map<UUID, Long> knownAt, List<UUID> resolvedOrder) {
		// Duplicate UUIDs keep their first index; UUIDs absent from resolvedOrder sort after all
		// listed ones via Integer.MAX_VALUE.
		Map<UUID, Integer> resolvedIndex = new HashMap<>();
		for (int index = 0; index < resolvedOrder.size(); index++) {
			resolvedIndex.putIfAbsent(resolvedOrder.get(index), index);
		}
		return Comparator.<NotebookMoleculeEntry>comparingInt(entry -> entry.identified() ? 0 : 1)
				.thenComparingLong(entry -> entry.identified()
						? positiveTimestamp(knownAt.get(entry.uuid()))
						: resolvedIndex.getOrDefault(entry.uuid(), Integer.MAX_VALUE))
				.thenComparingInt(entry -> resolvedIndex.getOrDefault(entry.uuid(), Integer.MAX_VALUE))
				.thenComparing(NotebookMoleculeEntry::name, String.CASE_INSENSITIVE_ORDER)
				.thenComparing(entry -> entry.uuid().toString());
	}

	/**
	 * Timestamps -5 and 5 both map to 5 and so tie.
	 */
	private static long positiveTimestamp(Long timestamp) {
		if (timestamp == null || timestamp == 0L) {
			return Long.MAX_VALUE;
		}
		// Missing, zero and Long.MIN_VALUE timestamps sort last; others by their magnitude.
		return timestamp == Long.MIN_VALUE ? Long.MAX_VALUE : Math.abs(timestamp);
	}
}
