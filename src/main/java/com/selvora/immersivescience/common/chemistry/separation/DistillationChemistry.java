package com.selvora.immersivescience.common.chemistry.separation;

import com.selvora.immersivescience.common.component.SolutionComponent;

import java.util.List;

/** Pure policy for the distillation apparatus. */
public final class DistillationChemistry {
	private DistillationChemistry() {}

	/** Flat volatility ranking; lower values boil off first. */
	public static int flatVolatility(SolutionComponent.Substance substance) {
		return switch (substance) {
			case ETHANOL -> 0;
			case WATER, DEIONIZED_WATER -> 10;
			// Everything else ranks last, behind ethanol and water.
			default -> Integer.MAX_VALUE;
		};
	}

	/** The selected substance's boiling point, not solution-average composition. */
	public static int minimumSourceTemperatureCelsius(SolutionComponent.Contents content) {
		if (content instanceof SolutionComponent.SubstanceContents substance) {
			if (substance.substance() == SolutionComponent.Substance.ETHANOL) return 78;
			if (substance.substance().isAqueousWater()) return 95;
		}
		// Any content that is not water, including molecule contents, uses ethanol's 78 °C.
		return 78;
	}

	/** A condensed component is one substance; aqueous water condenses as deionized water. */
	public static SolutionComponent.Contents condense(
			SolutionComponent.Contents selected, int amount) {
		// The amount must be from 1 to the fraction's volume. Anything else throws.
		if (amount <= 0 || amount > selected.volume()) {
			throw new IllegalArgumentException("Condensed amount must be within the selected fraction");
		}
		if (selected instanceof SolutionComponent.SubstanceContents substance
				&& substance.substance().isAqueousWater()) {
			return new SolutionComponent.SubstanceContents(
					SolutionComponent.Substance.DEIONIZED_WATER, amount);
		}
		return selected.withVolume(amount);
	}

	/** Derive the drip tint from a unit of the condensate. */
	public static int dripColor(SolutionComponent.Contents selected) {
		// Condenses a single unit, so an empty selected fraction throws here.
		return new SolutionComponent(List.of(condense(selected, 1))).getColor();
	}

	/** Plan one transfer step, limited by supply, receiver headroom and rate; nothing is spilled. */
	public static Step planStep(int availableMb, int receiverHeadroomMb, int rateMb) {
		// Negative inputs count as zero. The moved and collected amounts are equal and spilled is
		// always 0. Example: 50 available, 20 headroom and rate 30 give 20.
		int collected = Math.min(
				Math.min(Math.max(0, availableMb), Math.max(0, receiverHeadroomMb)), Math.max(0, rateMb));
		return new Step(collected, collected, 0);
	}

	public record Step(int movedMb, int collectedMb, int spilledMb) {}
}
