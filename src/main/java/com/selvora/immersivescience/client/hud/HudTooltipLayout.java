/*
 * Computes the wrap width, the line budget and a scaled, clamped screen position for a contextual
 * tooltip panel, all static and stateless. TooltipHud calls wrapWidth first, then
 * detailLinesToKeep when wrapping yields more than MAX_RENDERED_LINES, then place with the widest
 * line and the final line count, and draws using the returned Placement.
 */
package com.selvora.immersivescience.client.hud;

/**
 * Pure geometry/text-budget policy for contextual HUD panels, scaling them down so they fit
 * between the screen margins and above the bottom HUD.
 */
final class HudTooltipLayout {
	static final int MARGIN = 8;
	static final int BOTTOM_HUD_CLEARANCE = 54;
	static final int MAX_TEXT_WIDTH = 220;
	static final int MIN_TEXT_WIDTH = 72;
	static final int TEXT_X = 5;
	static final int TEXT_Y = 4;
	static final int LINE_HEIGHT = 10;
	static final int PANEL_HORIZONTAL_PADDING = 10;
	static final int PANEL_VERTICAL_PADDING = 8;
	static final int MAX_RENDERED_LINES = 9;

	private HudTooltipLayout() {
	}

	static int detailLinesToKeep(int wrappedLines) {
		// Keeps one line fewer than the cap so that the appended hint line brings the total back
		// to MAX_RENDERED_LINES; e.g. 12 wrapped lines keep 8. Counts at or below the cap are kept
		// whole, and negative counts give 0.
		return wrappedLines > MAX_RENDERED_LINES ? MAX_RENDERED_LINES - 1 : Math.max(0, wrappedLines);
	}

	static int wrapWidth(int screenWidth) {
		// Example: a width of 480 gives 480-16-10=454, capped to 220; a width of 100 gives 74; a
		// width of 80 gives 54, raised to 72.
		int available = Math.max(MIN_TEXT_WIDTH, screenWidth - MARGIN * 2 - PANEL_HORIZONTAL_PADDING);
		return Math.min(MAX_TEXT_WIDTH, available);
	}

	static Placement place(int screenWidth, int screenHeight, int textWidth, int lineCount) {
		int naturalWidth = Math.max(1, textWidth + PANEL_HORIZONTAL_PADDING);
		int naturalHeight = Math.max(1, lineCount * LINE_HEIGHT + PANEL_VERTICAL_PADDING);
		// The bottom limit is floored at 9, one past MARGIN, so availableHeight stays positive on
		// tiny screens.
		int safeBottom = Math.max(9, screenHeight - BOTTOM_HUD_CLEARANCE);
		int availableWidth = Math.max(1, screenWidth - MARGIN * 2);
		int availableHeight = Math.max(1, safeBottom - MARGIN);
		// One scale fits both axes and never enlarges; e.g. a natural height of 98 with 60
		// available gives about 0.612.
		float scale = Math.min(1.0f, Math.min(availableWidth / (float) naturalWidth, availableHeight / (float) naturalHeight));
		// Stepping just below the exact ratio guards against float rounding making the ceil'd
		// rendered size one unit larger than the space.
		if (scale < 1.0f) scale = Math.nextDown(scale);
		int renderedWidth = Math.max(1, (int) Math.ceil(naturalWidth * scale));
		int renderedHeight = Math.max(1, (int) Math.ceil(naturalHeight * scale));
		int maxX = Math.max(MARGIN, screenWidth - MARGIN - renderedWidth);
		int maxY = Math.max(MARGIN, safeBottom - renderedHeight);
		// The panel is anchored 12 right of and below the screen centre, then pulled back so its
		// scaled footprint stays inside the margins. When the panel fills the space, the limits
		// fall back to MARGIN.
		int x = clamp(screenWidth / 2 + 12, MARGIN, maxX);
		int y = clamp(screenHeight / 2 + 12, MARGIN, maxY);
		return new Placement(x, y, naturalWidth, naturalHeight, renderedWidth, renderedHeight, safeBottom, scale);
	}

	private static int clamp(int value, int min, int max) {
		return Math.max(min, Math.min(max, value));
	}

	/**
	 * panelWidth and panelHeight are the unscaled sizes that are drawn under scale; renderedWidth
	 * and renderedHeight are the on-screen footprint.
	 */
	record Placement(int x, int y, int panelWidth, int panelHeight, int renderedWidth, int renderedHeight,
					int safeBottom, float scale) {
	}
}
