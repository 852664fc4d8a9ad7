/*
 * Checks the dissolving percentage, which combines finished items and the partial cycle over the
 * whole stack: 0 for all-zero input, and held at 100 on overrun.
 */
package com.selvora.immersivescience.common.chemistry.batch;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class DissolvingProgressTest {
	@Test
	void percentCountsFinishedItemsAndThePartialCycleOverTheWholeStack() {
		assertEquals(50, DissolvingProgress.percent(2, 3, 5, 10));
		assertEquals(100, DissolvingProgress.percent(4, 0, 0, 10));
	}

	@Test
	void percentStaysInRangeForEmptyOrOverrunCounts() {
		assertEquals(0, DissolvingProgress.percent(0, 0, 0, 0));
		assertEquals(100, DissolvingProgress.percent(1, 0, 50, 10));
	}
}
