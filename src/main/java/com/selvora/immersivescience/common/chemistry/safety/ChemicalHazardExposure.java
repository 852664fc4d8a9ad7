/*
 * Decides whether handling or breathing a solution harms a player, and applies the resulting
 * effects. level rates a solution by the highest severity among its acid or base contents, its
 * resolved molecules and its pH. exposeContact rolls a chance from that rating and the handled
 * volume, while exposeVapor rolls on a level the caller supplies. A successful contact roll first
 * tries an effect from the most significant hazardous molecule and falls back to the fixed
 * per-level effects in apply. Only server-side players are affected, and protective gear skips the
 * roll entirely.
 */
package com.selvora.immersivescience.common.chemistry.safety;

import com.selvora.immersivescience.common.cca.GloveEquipmentComponent;
import com.selvora.immersivescience.common.cca.MoleculeStorageComponent;
import com.selvora.immersivescience.common.chemistry.properties.ChemicalDescriptorCalculator;
import com.selvora.immersivescience.common.chemistry.properties.HazardLevel;
import com.selvora.immersivescience.common.component.SolutionComponent;
import com.selvora.immersivescience.common.molecule.Molecule;
import com.selvora.immersivescience.common.pharma.MedicationEffectProfile;
import com.selvora.immersivescience.common.pharma.effect.MedicationEffect;
import com.selvora.immersivescience.common.util.ModUtil;
import com.selvora.immersivescience.core.ModItems;

import java.util.List;
import java.util.UUID;

import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1304;
import net.minecraft.class_1657;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_3532;

public final class ChemicalHazardExposure {
	private ChemicalHazardExposure() {}

	/**
	 * The result is the maximum over all contributors, so adding content can raise the rating but
	 * never lower it; molecules missing from storage are skipped rather than rated.
	 */
	public static HazardLevel level(SolutionComponent solution, MoleculeStorageComponent storage) {
		HazardLevel level = HazardLevel.NONE;
		for (SolutionComponent.Contents content : solution.getContents()) {
			if (content.has(SolutionComponent.Substance.ACID)
					|| content.has(SolutionComponent.Substance.BASE)) {
				level = max(level, HazardLevel.HIGH);
			} else if (content instanceof SolutionComponent.MoleculeContents molecule) {
				Molecule resolved = storage.get(molecule.uuid());
				if (resolved != null) {
					level = max(level, ChemicalDescriptorCalculator.calculate(resolved).hazardLevel());
				}
			}
		}
		// pH is stored times ten: at or below 2.0, or at or above 12.0, counts as HIGH, and 4.5 or
		// below or 9.5 or above counts as MODERATE, so 30 (pH 3.0) gives MODERATE.
		int ph = solution.getAcidBaseState().phTimesTen();
		if (ph <= 20 || ph >= 120) {
			level = max(level, HazardLevel.HIGH);
		} else if (ph <= 45 || ph >= 95) {
			level = max(level, HazardLevel.MODERATE);
		}
		return level;
	}

	public static void exposeContact(class_1657 player, SolutionComponent solution) {
		exposeContact(player, solution, solution.getVolume());
	}

	public static void exposeContact(class_1657 player, SolutionComponent solution, int handledVolumeMb) {
		// Non-server players and protected players get neither a roll nor a message.
		if (!(player instanceof class_3222 serverPlayer) || protectedFromContact(player)) return;
		MoleculeStorageComponent storage = MoleculeStorageComponent.get(player);
		HazardLevel level = level(solution, storage);
		// A NONE rating gives a zero chance, and occurs rejects zero, so a harmless solution never
		// sends the spill message.
		if (!occurs(player.method_59922().method_43057(), contactChance(level, handledVolumeMb))) return;
		serverPlayer.method_7353(class_2561.method_43471("message.immersive-science.chemical_spill"), true);
		// The generic tier effects apply only when no hazardous molecule produced an effect.
		if (!applyMolecularContactEffect(serverPlayer, solution, storage)) {
			apply(serverPlayer, level, false);
		}
	}

	/**
	 * Unlike contact, the level comes from the caller and no molecule-specific effect is tried; a
	 * face mask also protects here.
	 */
	public static void exposeVapor(class_1657 player, HazardLevel level) {
		if (!(player instanceof class_3222) || protectedFromVapor(player)) return;
		if (!occurs(player.method_59922().method_43057(), vaporChance(level))) return;
		apply(player, level, true);
	}

	/**
	 * Volume scales the tier chance from 45% up to 100%, which is reached at 100 mB: HIGH at 50 mB
	 * gives 0.32 × (0.45 + 0.55 × 0.5) = 0.232.
	 */
	static float contactChance(HazardLevel level, int handledVolumeMb) {
		if (handledVolumeMb <= 0) return 0.0F;
		float tierChance = switch (level) {
			case NONE -> 0.0F;
			case LOW -> 0.08F;
			case MODERATE -> 0.18F;
			case HIGH -> 0.32F;
			case EXTREME -> 0.5F;
		};
		float volumeScale = 0.45F + 0.55F * class_3532.method_15363(handledVolumeMb / 100.0F, 0.0F, 1.0F);
		return tierChance * volumeScale;
	}

	static float vaporChance(HazardLevel level) {
		return switch (level) {
			case NONE -> 0.0F;
			case LOW -> 0.10F;
			case MODERATE -> 0.25F;
			case HIGH -> 0.45F;
			case EXTREME -> 0.70F;
		};
	}

	/**
	 * The roll must fall in [0, chance); a chance of zero or less never succeeds.
	 */
	static boolean occurs(float roll, float chance) {
		return chance > 0.0F && roll >= 0.0F && roll < chance;
	}

	/**
	 * Picks one molecule with isMoreSignificantThan, so content order does not matter, then
	 * applies only the first rolled effect, with amplifier 1 for EXTREME and 0 otherwise; returns
	 * false when nothing hazardous resolves or the roll yields no effects.
	 */
	private static boolean applyMolecularContactEffect(class_3222 player,
			SolutionComponent solution, MoleculeStorageComponent storage) {
		MolecularHazard selected = null;
		for (SolutionComponent.Contents content : solution.getContents()) {
			if (!(content instanceof SolutionComponent.MoleculeContents molecule)) continue;
			Molecule resolved = storage.get(molecule.uuid());
			if (resolved == null) continue;
			HazardLevel level = ChemicalDescriptorCalculator.calculate(resolved).hazardLevel();
			if (level == HazardLevel.NONE) continue;
			MolecularHazard candidate = new MolecularHazard(
					molecule.uuid(), resolved, level, molecule.volume());
			if (selected == null || candidate.isMoreSignificantThan(selected)) {
				selected = candidate;
			}
		}
		if (selected == null) return false;
		List<MedicationEffect> effects = MedicationEffectProfile.roll(
				selected.uuid(), selected.molecule(), potencyFor(selected.level()));
		if (effects.isEmpty()) return false;
		effects.getFirst().apply(player,
				selected.level() == HazardLevel.EXTREME ? 1 : 0,
				durationFor(selected.level()));
		return true;
	}

	private static int potencyFor(HazardLevel level) {
		return switch (level) {
			case NONE -> 1;
			case LOW -> 2;
			case MODERATE -> 3;
			case HIGH -> 5;
			case EXTREME -> 7;
		};
	}

	private static int durationFor(HazardLevel level) {
		return switch (level) {
			case NONE -> 0;
			case LOW -> 60;
			case MODERATE -> 100;
			case HIGH -> 140;
			case EXTREME -> 180;
		};
	}

	private record MolecularHazard(
			UUID uuid,
			Molecule molecule,
			HazardLevel level,
			int volumeMb) {
		/**
		 * Ranks by hazard ordinal, then by larger volume, then by smaller UUID, so ties always
		 * resolve the same way.
		 */
		private boolean isMoreSignificantThan(MolecularHazard other) {
			int severity = Integer.compare(level.ordinal(), other.level.ordinal());
			if (severity != 0) return severity > 0;
			int volume = Integer.compare(volumeMb, other.volumeMb);
			if (volume != 0) return volume > 0;
			return uuid.compareTo(other.uuid) < 0;
		}
	}

	/**
	 * LOW and MODERATE give one effect whose type depends on vapor versus contact; HIGH gives both
	 * regardless; EXTREME uses its own pair, with the longest duration and amplifier 1.
	 */
	private static void apply(class_1657 player, HazardLevel level, boolean vapor) {
		switch (level) {
			case NONE -> {}
			case LOW -> player.method_6092(new class_1293(
					vapor ? class_1294.field_5916 : class_1294.field_5911, 40, 0));
			case MODERATE -> player.method_6092(new class_1293(
					vapor ? class_1294.field_5916 : class_1294.field_5911, 80, 0));
			case HIGH -> {
				player.method_6092(new class_1293(class_1294.field_5916, 120, 0));
				player.method_6092(new class_1293(class_1294.field_5911, 120, 0));
			}
			case EXTREME -> {
				player.method_6092(new class_1293(class_1294.field_5899, 100, 0));
				player.method_6092(new class_1293(class_1294.field_5911, 160, 1));
			}
		}
	}

	/**
	 * Gloves guard only against contact; vapor needs the suit or a face mask in the head slot.
	 */
	private static boolean protectedFromContact(class_1657 player) {
		return ModUtil.isWearingSealedHazmatSuit(player)
				|| GloveEquipmentComponent.get(player).isWearing();
	}

	private static boolean protectedFromVapor(class_1657 player) {
		return ModUtil.isWearingSealedHazmatSuit(player)
				|| player.method_6118(class_1304.field_6169).method_31574(ModItems.FACE_MASK);
	}

	/**
	 * Severity follows enum declaration order; on a tie the left argument is returned.
	 */
	private static HazardLevel max(HazardLevel left, HazardLevel right) {
		return left.ordinal() >= right.ordinal() ? left : right;
	}
}
