package com.selvora.immersivescience.common.chemistry.batch;

/**
 * Overall progress of dissolving a batch of items.
 */
public final class DissolvingProgress {
	/**
	 * Converts a partial cycle into the user-visible percentage for the whole stack of solids.
	 */
	public static int percent(int completedItems, int remainingItems, int cycleProgress,
			int cycleRequired) {
		// The floor of 1 keeps empty counts from dividing by zero.
		int totalItems = Math.max(1, completedItems + remainingItems);
		float completed = Math.max(0, completedItems);
		float current = Math.max(0F, Math.min(1F, (float) cycleProgress
				/ Math.max(1, cycleRequired)));
		// Example: 2 done, 3 left, half a cycle gives (2 + 0.5) * 100 / 5 = 50.
		return Math.max(0, Math.min(100, Math.round(((completed + current) * 100F) / totalItems)));
	}

	private DissolvingProgress() {}
}
