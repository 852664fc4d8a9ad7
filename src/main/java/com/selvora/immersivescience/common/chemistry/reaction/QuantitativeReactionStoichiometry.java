/*
 * Computes how many whole times a two-input equation can run from the target and reagent amounts
 * and their coefficients. It also reports the amounts consumed and left over, and which input
 * limits the run. A catalyst reagent only gates the reaction and is never consumed.
 */
package com.selvora.immersivescience.common.chemistry.reaction;

import com.selvora.immersivescience.common.chemistry.properties.SolutionConcentration;

/** Derives finite reactive extent from quantitative quantities and stoichiometric coefficients. */
public final class QuantitativeReactionStoichiometry {
	public enum LimitingReactant { TARGET, REAGENT, CO_LIMITING, TARGET_WITH_CATALYST }

	public record Assessment(
			int wholeEquationExtents,
			long extentMicromoles,
			int targetConsumedEquivalents,
			int reagentConsumedEquivalents,
			int targetExcessEquivalents,
			int reagentExcessEquivalents,
			LimitingReactant limitingReactant) {
		public boolean eligible() {
			return wholeEquationExtents > 0;
		}
	}

	public static Assessment assess(
			int targetEquivalents,
			int targetCoefficient,
			int reagentEquivalents,
			int reagentCoefficient,
			BalancedReactionPlan.InputRole reagentRole) {
		// Negative amounts count as zero, and coefficients below one are treated as one, so the
		// divisions below are always defined.
		int targetAmount = Math.max(0, targetEquivalents);
		int reagentAmount = Math.max(0, reagentEquivalents);
		int targetCoeff = Math.max(1, targetCoefficient);
		int reagentCoeff = Math.max(1, reagentCoefficient);

		if (reagentRole == BalancedReactionPlan.InputRole.CATALYST) {
			// Any positive catalyst amount lets the whole target react, e.g. 7 target units with
			// coefficient 2 run 3 times and leave 1. The catalyst is all reported as excess.
			int extent = reagentAmount <= 0 ? 0 : targetAmount / targetCoeff;
			int targetConsumed = extent * targetCoeff;
			return new Assessment(
					extent,
					SolutionConcentration.soluteMicromoles(extent),
					targetConsumed,
					0,
					targetAmount - targetConsumed,
					reagentAmount,
					LimitingReactant.TARGET_WITH_CATALYST);
		}

		int targetExtent = targetAmount / targetCoeff;
		int reagentExtent = reagentAmount / reagentCoeff;
		// Example: target 7 at coefficient 2 gives 3 runs, and reagent 5 at coefficient 1 gives 5,
		// so the extent is 3. That consumes 6 and 3, leaves 1 and 2, and makes the target
		// limiting.
		int extent = Math.min(targetExtent, reagentExtent);
		int targetConsumed = extent * targetCoeff;
		int reagentConsumed = extent * reagentCoeff;
		// Equal per-input extents, including both zero, are reported as co-limiting.
		LimitingReactant limiting = targetExtent < reagentExtent
				? LimitingReactant.TARGET
				: reagentExtent < targetExtent
				? LimitingReactant.REAGENT
				: LimitingReactant.CO_LIMITING;
		return new Assessment(
				extent,
				SolutionConcentration.soluteMicromoles(extent),
				targetConsumed,
				reagentConsumed,
				targetAmount - targetConsumed,
				reagentAmount - reagentConsumed,
				limiting);
	}

	private QuantitativeReactionStoichiometry() {}
}
