/*
 * Turns retention bands into vertical slices of a column, each with a packed start position and a
 * spread-out final position that the renderer interpolates between. layout filters and clamps the
 * bands, sorts them by retention, sizes each slice by volume and separates neighbours with gaps
 * that grow with their retention difference.
 */
package com.selvora.immersivescience.common.chemistry.separation;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Pure rendering transform for the chromatography column. It maps retention bands
 * to stable visual slices.
 */
public final class ColumnVisualLayout {
	public static final int MIN_RETENTION = 500;
	public static final int MAX_RETENTION = 9500;
	public static final float MIN_RESIN_GAP = 0.025F;
	public static final float MAX_EXTRA_RESIN_GAP = 0.16F;

	public record Band(int sourceIndex, int volumeMb, int retention) {
		private Band clamped() {
			return new Band(sourceIndex, volumeMb,
					Math.max(MIN_RETENTION, Math.min(MAX_RETENTION, retention)));
		}
	}

	public record PlacedBand(
			int sourceIndex,
			int retention,
			float startBottom,
			float startTop,
			float finalBottom,
			float finalTop) {
		public float height() {
			return finalTop - finalBottom;
		}

		public float bottomAt(float progress) {
			// Out-of-range progress is clamped, and the height stays constant, so slices move
			// without stretching.
			progress = Math.max(0.0F, Math.min(1.0F, progress));
			return startBottom + (finalBottom - startBottom) * progress;
		}

		public float topAt(float progress) {
			return bottomAt(progress) + height();
		}
	}

	public record Layout(float coloredFraction, List<PlacedBand> bands) {}

	private ColumnVisualLayout() {}

	public static Layout layout(List<Band> input, int capacityMb) {
		if (input == null || input.isEmpty() || capacityMb <= 0) return new Layout(0.0F, List.of());
		var ordered = new ArrayList<Band>();
		for (var entry : input) {
			// Null bands and bands with non-positive volume are dropped, and retention is clamped
			// to 500..9500.
			if (entry != null && entry.volumeMb() > 0) ordered.add(entry.clamped());
		}
		if (ordered.isEmpty()) return new Layout(0.0F, List.of());
		// Source index breaks retention ties, so equal bands keep a stable order.
		ordered.sort(Comparator.comparingInt(Band::retention)
				.thenComparingInt(Band::sourceIndex));
		int totalVolume = ordered.stream().mapToInt(Band::volumeMb).sum();
		float rawColoredFraction = Math.min(1.0F, (float) totalVolume / capacityMb);
		int gapCount = Math.max(0, ordered.size() - 1);
		// Space is reserved for a minimum gap at each boundary, so three bands can colour at most
		// 0.95 of the column.
		float coloredFraction = Math.min(rawColoredFraction,
				Math.max(0.0F, 1.0F - gapCount * MIN_RESIN_GAP));
		var heights = new float[ordered.size()];
		for (int i = 0; i < ordered.size(); i++) {
			heights[i] = coloredFraction * ordered.get(i).volumeMb() / totalVolume;
		}

		var desiredGaps = new float[gapCount];
		float desiredGapTotal = 0.0F;
		for (int i = 0; i < gapCount; i++) {
			int difference = Math.max(0, ordered.get(i + 1).retention() - ordered.get(i).retention());
			float normalizedDifference = difference / (float) (MAX_RETENTION - MIN_RETENTION);
			// A retention difference of 4500 normalizes to 0.5, giving a desired gap of 0.025 +
			// 0.16 × 0.5 = 0.105.
			desiredGaps[i] = MIN_RESIN_GAP + MAX_EXTRA_RESIN_GAP * normalizedDifference;
			desiredGapTotal += desiredGaps[i];
		}
		// Gaps shrink proportionally to fit the uncoloured space but never grow past their desired
		// size.
		float gapScale = desiredGapTotal <= 0.0F
				? 0.0F
				: Math.min(1.0F, Math.max(0.0F, 1.0F - coloredFraction) / desiredGapTotal);

		var result = new ArrayList<PlacedBand>(ordered.size());
		float startCursor = 0.0F;
		// Start positions stack the slices with no gaps; final positions add a scaled gap after
		// every slice except the last.
		float finalCursor = 0.0F;
		for (int i = 0; i < ordered.size(); i++) {
			var band = ordered.get(i);
			float height = heights[i];
			float startBottom = startCursor;
			float startTop = startBottom + height;
			float finalBottom = finalCursor;
			float finalTop = finalBottom + height;
			result.add(new PlacedBand(band.sourceIndex(), band.retention(),
					startBottom, startTop, finalBottom, finalTop));
			startCursor = startTop;
			finalCursor = finalTop;
			if (i < gapCount) finalCursor += desiredGaps[i] * gapScale;
		}
		return new Layout(coloredFraction, List.copyOf(result));
	}
}
