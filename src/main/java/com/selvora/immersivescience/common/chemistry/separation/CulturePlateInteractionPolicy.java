package com.selvora.immersivescience.common.chemistry.separation;

/** Small physical rules for culture plate interactions. */
public final class CulturePlateInteractionPolicy {
	private CulturePlateInteractionPolicy() {}

	/**
	 * Only an empty main hand may withdraw the paper.
	 */
	public static boolean shouldWithdrawPaper(
			boolean mainHand, boolean heldStackEmpty, boolean hasPaper) {
		return mainHand && heldStackEmpty && hasPaper;
	}

	/** Mobile phase can be added only once per sheet, before development has started. */
	public static boolean canAddMobilePhase(
			boolean hasPaper, boolean chromatographyComplete, int progress) {
		// Progress at or below 0 means development has not begun. A completed sheet refuses even
		// at zero progress.
		return hasPaper && !chromatographyComplete && progress <= 0;
	}
}
