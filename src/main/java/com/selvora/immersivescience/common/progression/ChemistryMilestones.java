package com.selvora.immersivescience.common.progression;

import com.selvora.immersivescience.core.Mod;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;

import net.minecraft.class_2960;
import net.minecraft.class_2985;
import net.minecraft.class_2989;
import net.minecraft.class_3222;
import net.minecraft.class_8779;
import net.minecraft.class_8786;

/**
 * Central helper for firing the chemistry progression advancements.
 *
 * <p>Callers pass a {@link Milestone} to {@link #grant} when the corresponding work finishes; this
 * routes to the right advancement under {@code chemistry/} and handles a null player or a missing
 * advancement so callsites stay one line.</p>
 */
public final class ChemistryMilestones {

	/** The chemistry advancements that can be granted, addressed by their path under {@code chemistry/}. */
	public enum Milestone {
		/**
		 * Each path must match an advancement under chemistry/. If none does, grant returns false
		 * without error. The order here is also the order in which rewards are collected.
		 */
		EXTRACTION("complete_extraction"),
		CHROMATOGRAPHY("complete_chromatogram"),
		IDENTIFICATION("identify"),
		REAGENT("prepare_reagent"),
		TITRATION("complete_titration"),
		SYNTHESIS("complete_synthesis"),
		FULL_ANALYSIS("fully_analyze"),
		SEPARATION("separate"),
		GAS_HANDLING("handle_gas");

		private final String advancementPath;

		Milestone(String advancementPath) {
			this.advancementPath = advancementPath;
		}

		public String advancementPath() {
			return advancementPath;
		}
	}

	/** Advancement paths whose recipe rewards are reconciled: {@code root} followed by every milestone. */
	private static final List<String> RECIPE_RECONCILIATION_ADVANCEMENTS = recipeReconciliationAdvancements();

	/**
	 * Grants the {@code performed} criterion of {@code milestone} to {@code player}, then reconciles every
	 * chemistry recipe unlock justified by the player's completed chemistry advancements. A null
	 * {@code player} or {@code milestone} is a no-op.
	 *
	 * @return {@code true} if the criterion was granted by this call, {@code false} otherwise
	 */
	public static boolean grant(class_3222 player, Milestone milestone) {
		if (player == null || milestone == null) {
			return false;
		}
		class_8779 advancement = player.field_13995.method_3851()
				.method_12896(Mod.id("chemistry/" + milestone.advancementPath));
		// Short-circuits on a missing advancement, so false covers both a missing advancement and
		// a criterion this call did not newly grant.
		boolean newlyEarned = advancement != null
				&& player.method_14236().method_12878(advancement, "performed");
		// Runs even when nothing was newly granted, so every call also restores recipe unlocks
		// from advancements completed earlier.
		reconcileRecipeUnlocks(player);
		return newlyEarned;
	}

	/**
	 * Unlocks all recipes rewarded by the player's completed chemistry advancements. Duplicate rewards are
	 * collapsed before recipe ids are resolved, so an id linked from several advancements is added once.
	 *
	 * @return the result of unlocking the resolved recipes, or 0 for a null player
	 */
	public static int reconcileRecipeUnlocks(class_3222 player) {
		if (player == null) {
			return 0;
		}
		class_2989 advancementLoader = player.field_13995.method_3851();
		class_2985 advancementTracker = player.method_14236();
		 // Both lookups resolve the same chemistry/ path. A missing advancement counts as not
		 // completed and contributes no rewards.
		 List<class_2960> recipeIds = collectCompletedRecipeRewards(
				path -> {
					class_8779 advancement = advancementLoader.method_12896(Mod.id("chemistry/" + path));
					return advancement != null
							&& advancementTracker.method_12882(advancement).method_740();
				},
				path -> {
					class_8779 advancement = advancementLoader.method_12896(Mod.id("chemistry/" + path));
					return advancement == null ? List.of() : advancement.comp_1920().comp_1914().comp_2027();
				}
		);
		List<class_8786<?>> recipes = new ArrayList<>(recipeIds.size());
		for (class_2960 recipeId : recipeIds) {
			// Recipe ids with no loaded recipe are skipped without error.
			player.field_13995.method_3772().method_8130(recipeId).ifPresent(recipes::add);
		}
		// The full resolved set is passed on every call, including recipes the player may already
		// have.
		return player.method_7254(recipes);
	}

	/**
	 * Collects reward values, in order and without duplicates, from every reconciled advancement path that
	 * {@code completedAdvancement} reports as completed.
	 */
	static <T> List<T> collectCompletedRecipeRewards(Predicate<String> completedAdvancement,
													 Function<String, ? extends Collection<T>> rewardsForAdvancement) {
		// LinkedHashSet keeps first-seen order: root's rewards first, then milestones in enum
		// order. A repeated id keeps its earliest position.
		LinkedHashSet<T> rewards = new LinkedHashSet<>();
		for (String advancementPath : RECIPE_RECONCILIATION_ADVANCEMENTS) {
			if (!completedAdvancement.test(advancementPath)) {
				continue;
			}
			Collection<T> currentRewards = rewardsForAdvancement.apply(advancementPath);
			// A null reward collection is treated as empty.
			if (currentRewards != null) {
				rewards.addAll(currentRewards);
			}
		}
		// List.copyOf makes the result unmodifiable and throws if any collected reward is null.
		return List.copyOf(rewards);
	}

	static List<String> reconciledAdvancementPaths() {
		return RECIPE_RECONCILIATION_ADVANCEMENTS;
	}

	private static List<String> recipeReconciliationAdvancements() {
		List<String> paths = new ArrayList<>(Milestone.values().length + 1);
		// root goes first so its rewards lead the collected order and are checked even if no
		// milestone is complete.
		paths.add("root");
		for (Milestone milestone : Milestone.values()) {
			paths.add(milestone.advancementPath);
		}
		return List.copyOf(paths);
	}

	private ChemistryMilestones() {
	}
}
