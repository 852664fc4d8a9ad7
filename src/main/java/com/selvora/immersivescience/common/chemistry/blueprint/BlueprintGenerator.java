/*
 * Draws a random molecule blueprint in three steps: a weighted chain length, then at most one of
 * an unsaturation or a principal group, then up to three substituents. Each substituent is tried
 * on a copy of the accepted list and kept only if MoleculeBlueprint.of accepts the result. A
 * rejected substituent is dropped rather than redrawn, so the count drawn is only an upper bound.
 */
package com.selvora.immersivescience.common.chemistry.blueprint;

import com.selvora.immersivescience.common.chemistry.blueprint.MoleculeBlueprint.BondKind;
import com.selvora.immersivescience.common.chemistry.blueprint.MoleculeBlueprint.PrincipalGroup;
import com.selvora.immersivescience.common.chemistry.blueprint.MoleculeBlueprint.PrincipalGroupKind;
import com.selvora.immersivescience.common.chemistry.blueprint.MoleculeBlueprint.Substituent;
import com.selvora.immersivescience.common.chemistry.blueprint.MoleculeBlueprint.SubstituentKind;
import com.selvora.immersivescience.common.chemistry.blueprint.MoleculeBlueprint.Unsaturation;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Random;

/**
 * Draws a {@link MoleculeBlueprint} at random with weighted chain lengths, groups and
 * substituents. Every draw passes through {@link MoleculeBlueprint#of}'s own validation.
 */
public final class BlueprintGenerator {

	public static MoleculeBlueprint generate(Random random) {
		int chainLength = weightedChainLength(random);
		// Only chains of three or more carbons may be unsaturated.
		boolean allowFeatures = chainLength >= 3;

		// Unsaturation and a principal group never occur together. A quarter of chains of length
		// three or more get a multiple bond, and two in three of the remaining draws get a
		// principal group.
		boolean giveUnsaturation = allowFeatures && random.nextInt(4) == 0;
		boolean givePrincipal = !giveUnsaturation && random.nextInt(3) != 0;

		Optional<Unsaturation> unsaturation = Optional.empty();
		if (giveUnsaturation) {
			// A bond locant L joins carbons L and L + 1, so it ranges over 1 to chainLength − 1;
			// for a 5-carbon chain that is 1 to 4. One bond in five is triple.
			int locant = 1 + random.nextInt(chainLength - 1);
			BondKind kind = random.nextInt(5) == 0 ? BondKind.TRIPLE : BondKind.DOUBLE;
			unsaturation = Optional.of(new Unsaturation(locant, kind));
		}

		Optional<PrincipalGroup> principal = Optional.empty();
		if (givePrincipal) {
			principal = Optional.of(randomPrincipalGroup(random, chainLength));
		}

		List<Substituent> substituents = new ArrayList<>();
		int substituentCount = weightedSubstituentCount(random);
		for (int i = 0; i < substituentCount; i++) {
			// A draw that lands on an occupied locant is skipped, not retried, so this iteration
			// adds nothing.
			int locant = 1 + random.nextInt(chainLength);
			// Skip a locant an earlier substituent already claimed.
			boolean locantTaken = substituents.stream().anyMatch(s -> s.locant() == locant);
			if (locantTaken) continue;
			Substituent candidate = new Substituent(randomSubstituentKind(random), locant);
			List<Substituent> attempt = new ArrayList<>(substituents);
			attempt.add(candidate);
			// Testing on a copy leaves the accepted list unchanged when the candidate is rejected.
			if (fitsCapacity(chainLength, unsaturation, principal, attempt)) {
				substituents = attempt;
			}
		}

		return MoleculeBlueprint.of(chainLength, unsaturation, principal, substituents);
	}

	private static boolean fitsCapacity(int chainLength, Optional<Unsaturation> unsaturation,
			Optional<PrincipalGroup> principal, List<Substituent> substituents) {
		try {
			MoleculeBlueprint.of(chainLength, unsaturation, principal, substituents);
			return true;
		} catch (IllegalArgumentException rejected) {
			return false;
		}
	}

	private static int weightedChainLength(Random random) {
		// The weights are 5% for 1–2 carbons, 80% for 3–8 carbons and 15% for 9–12 carbons.
		int roll = random.nextInt(100);
		if (roll < 5) return 1 + random.nextInt(2); // 1–2 (methane, ethane)
		if (roll < 85) return 3 + random.nextInt(6); // 3–8 (the common range)
		return 9 + random.nextInt(4); // 9–12
	}

	private static int weightedSubstituentCount(Random random) {
		// The chances are 40%, 40%, 15% and 5% for zero to three substituents.
		int roll = random.nextInt(100);
		if (roll < 40) return 0;
		if (roll < 80) return 1;
		if (roll < 95) return 2;
		return 3;
	}

	private static SubstituentKind randomSubstituentKind(Random random) {
		// Weighted 5:3:2 toward methyl, ethyl and chloro.
		int roll = random.nextInt(10);
		if (roll < 5) return SubstituentKind.METHYL;
		if (roll < 8) return SubstituentKind.ETHYL;
		return SubstituentKind.CHLORO;
	}

	private static PrincipalGroup randomPrincipalGroup(Random random, int chainLength) {
		List<PrincipalGroupKind> eligible = new ArrayList<>();
		eligible.add(PrincipalGroupKind.ALCOHOL);
		eligible.add(PrincipalGroupKind.AMINE);
		eligible.add(PrincipalGroupKind.ALDEHYDE);
		eligible.add(PrincipalGroupKind.CARBOXYLIC_ACID);
		if (chainLength >= 3) eligible.add(PrincipalGroupKind.KETONE);
		// A ketone is eligible only on chains of three or more carbons, so shorter chains choose
		// uniformly among four kinds and longer chains among five.
		PrincipalGroupKind kind = eligible.get(random.nextInt(eligible.size()));
		// Ketone locants run from 2 to chainLength − 1, so a 5-carbon chain gives 2 to 4. The
		// max(1, …) keeps the bound positive, and a 3-carbon chain can only give 2.
		int locant = switch (kind) {
			// Terminal-only groups.
			case ALDEHYDE, CARBOXYLIC_ACID -> random.nextBoolean() ? 1 : chainLength;
			// Ketones can never be terminal by definition.
			case KETONE -> 2 + random.nextInt(Math.max(1, chainLength - 2));
			case ALCOHOL, AMINE -> 1 + random.nextInt(chainLength);
		};
		return new PrincipalGroup(kind, locant);
	}

	private BlueprintGenerator() {}
}
