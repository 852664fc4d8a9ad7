/*
 * Chooses the burette stopcock behaviour and the colour of drops leaving a burette; the
 * four-argument dripColor feeds retentions recorded on the column into the three-argument one.
 */
package com.selvora.immersivescience.common.chemistry.separation;

import com.selvora.immersivescience.common.component.ColumnStateComponent;
import com.selvora.immersivescience.common.component.SolutionComponent;

import java.util.Comparator;
import java.util.OptionalInt;
import java.util.function.ToIntFunction;

import org.jetbrains.annotations.Nullable;

/**
 * Pure visual and mechanical policy for analytical burettes.
 */
public final class BuretteFlowPolicy {
	private BuretteFlowPolicy() {}

	/** Endpoint stopcock state: closed only when the stopcock is automatic. */
	public static boolean closesAtEndpoint(boolean automaticStopcock) {
		return automaticStopcock;
	}

	/** Packed columns drip the least-retained fraction, which elutes first. */
	public static int dripColor(
			@Nullable SolutionComponent solution,
			boolean packedColumn,
			ToIntFunction<SolutionComponent.Contents> retention) {
		// With no solution, the drip is opaque white.
		if (solution == null) return 0xffffffff;
		if (!packedColumn) return solution.getColor();
		var next = solution.getContents().stream().min(Comparator.comparingInt(retention)).orElse(null);
		// Empty contents fall back to the solution colour; otherwise the lowest-retention entry's
		// RGB is kept and forced fully opaque.
		return next == null ? solution.getColor() : 0xff000000 | (next.color() & 0x00ffffff);
	}

	public static int dripColor(
			@Nullable SolutionComponent solution,
			boolean packedColumn,
			@Nullable ColumnStateComponent column,
			ToIntFunction<SolutionComponent.Contents> legacyRetention) {
		// A retention recorded on the column wins; the legacy function covers a missing column or
		// an unrecorded entry.
		return dripColor(solution, packedColumn, contents -> {
			if (column != null) {
				OptionalInt retained = column.retentionFor(ColumnStateComponent.keyOf(contents));
				if (retained.isPresent()) return retained.getAsInt();
			}
			return legacyRetention.applyAsInt(contents);
		});
	}
}
