/*
 * Turns a disease into a changed copy: each mutator keeps most fields, nudges one stat or edits
 * the effect list, appends a random suffix to the name and randomizes the appearance. MUTATORS
 * maps class_1842 registry holders to mutators and falls back to DEFAULT for unknown keys, but
 * only after init has run. Copies are built with the five-argument constructor, so they carry no
 * treatment and are not artificial. Calling getAppearance on the source may also fill the source's
 * cached appearance.
 */
package com.selvora.immersivescience.common.disease;

import com.google.common.collect.ImmutableList;
import com.selvora.immersivescience.common.disease.effect.DiseaseEffect;
import com.selvora.immersivescience.core.ModRegistries;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import it.unimi.dsi.fastutil.objects.Reference2ObjectMap;
import it.unimi.dsi.fastutil.objects.Reference2ObjectOpenHashMap;

import java.util.List;
import java.util.UUID;

import net.minecraft.class_156;
import net.minecraft.class_1842;
import net.minecraft.class_1847;
import net.minecraft.class_5819;
import net.minecraft.class_6880;

@FunctionalInterface
public interface DiseaseMutator {
	Reference2ObjectMap<class_6880<class_1842>, DiseaseMutator> MUTATORS = new Reference2ObjectOpenHashMap<>();
	/**
	 * Leaves stats and effects untouched. ADD_EFFECT and REMOVE_EFFECT fall back to it when their
	 * change cannot be made.
	 */
	DiseaseMutator DEFAULT = (disease, uuid, random, maxStat) ->
			new Disease(
					disease.getEffects(),
					disease.getStats(),
					disease.getTransmission(),
					modifyName(disease, random),
					disease.getAppearance(uuid).randomize(random)
			);
	/**
	 * Each INCREASE and DECREASE pair differs only in which stat it passes through increase or
	 * decrease. The effect list is passed on from the source, not copied.
	 */
	DiseaseMutator INCREASE_STRENGTH = (disease, uuid, random, maxStat) ->
			new Disease(
					disease.getEffects(),
					disease.getStats().withStrength(increase(disease.getStats().strength(), random, maxStat)),
					disease.getTransmission(),
					modifyName(disease, random),
					disease.getAppearance(uuid).randomize(random)
			);
	DiseaseMutator DECREASE_STRENGTH = (disease, uuid, random, maxStat) ->
			new Disease(
					disease.getEffects(),
					disease.getStats().withStrength(decrease(disease.getStats().strength(), random, maxStat)),
					disease.getTransmission(),
					modifyName(disease, random),
					disease.getAppearance(uuid).randomize(random)
			);
	DiseaseMutator INCREASE_TRANSMISSIBILITY = (disease, uuid, random, maxStat) ->
			new Disease(
					disease.getEffects(),
					disease.getStats().withTransmissibility(increase(disease.getStats().transmissibility(), random, maxStat)),
					disease.getTransmission(),
					modifyName(disease, random),
					disease.getAppearance(uuid).randomize(random)
			);
	DiseaseMutator DECREASE_TRANSMISSIBILITY = (disease, uuid, random, maxStat) ->
			new Disease(
					disease.getEffects(),
					disease.getStats().withTransmissibility(decrease(disease.getStats().transmissibility(), random, maxStat)),
					disease.getTransmission(),
					modifyName(disease, random),
					disease.getAppearance(uuid).randomize(random)
			);
	DiseaseMutator INCREASE_STABILITY = (disease, uuid, random, maxStat) ->
			new Disease(
					disease.getEffects(),
					disease.getStats().withStability(increase(disease.getStats().stability(), random, maxStat)),
					disease.getTransmission(),
					modifyName(disease, random),
					disease.getAppearance(uuid).randomize(random)
			);
	DiseaseMutator DECREASE_STABILITY = (disease, uuid, random, maxStat) ->
			new Disease(
					disease.getEffects(),
					disease.getStats().withStability(decrease(disease.getStats().stability(), random, maxStat)),
					disease.getTransmission(),
					modifyName(disease, random),
					disease.getAppearance(uuid).randomize(random)
			);
	DiseaseMutator INCREASE_LATENCY = (disease, uuid, random, maxStat) ->
			new Disease(
					disease.getEffects(),
					disease.getStats().withLatency(increase(disease.getStats().latency(), random, maxStat)),
					disease.getTransmission(),
					modifyName(disease, random),
					disease.getAppearance(uuid).randomize(random)
			);
	DiseaseMutator DECREASE_LATENCY = (disease, uuid, random, maxStat) ->
			new Disease(
					disease.getEffects(),
					disease.getStats().withLatency(decrease(disease.getStats().latency(), random, maxStat)),
					disease.getTransmission(),
					modifyName(disease, random),
					disease.getAppearance(uuid).randomize(random)
			);
	DiseaseMutator ADD_EFFECT = (disease, uuid, random, maxStat) -> {
		// Draws a random entry from the DISEASE_EFFECT registry; an empty registry yields null.
		DiseaseEffect effect = ModRegistries.DISEASE_EFFECT.method_10240(random).map(class_6880.class_6883::comp_349).orElse(null);
		// Falls back to DEFAULT when nothing was drawn, when the effect is already present, or
		// when five or more effects exist, so a list at five never grows here.
		if (effect == null || disease.getEffects().contains(effect) || disease.getEffects().size() >= 5) {
			return DEFAULT.mutate(disease, uuid, random, maxStat);
		}

		List<DiseaseEffect> effects = ImmutableList.<DiseaseEffect>builder().addAll(disease.getEffects()).add(effect).build();
		return new Disease(
				effects,
				disease.getStats(),
				disease.getTransmission(),
				modifyName(disease, random),
				disease.getAppearance(uuid).randomize(random)
		);
	};
	DiseaseMutator REMOVE_EFFECT = (disease, uuid, random, maxStat) -> {
		// A disease with a single effect keeps it, so this path never empties the list.
		if (disease.getEffects().size() <= 1) {
			return DEFAULT.mutate(disease, uuid, random, maxStat);
		}

		List<DiseaseEffect> effects = new ObjectArrayList<>(disease.getEffects());
		effects.remove(random.method_43048(effects.size()));
		return new Disease(
				List.copyOf(effects),
				disease.getStats(),
				disease.getTransmission(),
				modifyName(disease, random),
				disease.getAppearance(uuid).randomize(random)
		);
	};
	/**
	 * Implementations return a new Disease and leave the input's stats and effect list unchanged.
	 */
	Disease mutate(Disease disease, UUID uuid, class_5819 random, float maxStat);

	/**
	 * Must run before lookups rely on the fallback, since get on an unmapped key returns null
	 * until defaultReturnValue is set. Several keys share a mutator, and keys not put here use
	 * DEFAULT.
	 */
	static void init() {
		MUTATORS.defaultReturnValue(DEFAULT);
		MUTATORS.put(class_1847.field_8978, INCREASE_STRENGTH);
		MUTATORS.put(class_1847.field_8965, INCREASE_STRENGTH);
		MUTATORS.put(class_1847.field_8993, INCREASE_STRENGTH);
		MUTATORS.put(class_1847.field_8975, DECREASE_STRENGTH);
		MUTATORS.put(class_1847.field_8970, DECREASE_STRENGTH);
		MUTATORS.put(class_1847.field_8979, INCREASE_TRANSMISSIBILITY);
		MUTATORS.put(class_1847.field_8971, INCREASE_TRANSMISSIBILITY);
		MUTATORS.put(class_1847.field_8998, INCREASE_TRANSMISSIBILITY);
		MUTATORS.put(class_1847.field_8996, DECREASE_TRANSMISSIBILITY);
		MUTATORS.put(class_1847.field_8989, DECREASE_TRANSMISSIBILITY);
		MUTATORS.put(class_1847.field_8976, DECREASE_TRANSMISSIBILITY);
		MUTATORS.put(class_1847.field_8986, INCREASE_STABILITY);
		MUTATORS.put(class_1847.field_9003, INCREASE_STABILITY);
		MUTATORS.put(class_1847.field_8992, INCREASE_STABILITY);
		MUTATORS.put(class_1847.field_8982, DECREASE_STABILITY);
		MUTATORS.put(class_1847.field_9002, DECREASE_STABILITY);
		MUTATORS.put(class_1847.field_8972, DECREASE_STABILITY);
		MUTATORS.put(class_1847.field_8997, INCREASE_LATENCY);
		MUTATORS.put(class_1847.field_9000, INCREASE_LATENCY);
		MUTATORS.put(class_1847.field_8968, DECREASE_LATENCY);
		MUTATORS.put(class_1847.field_8981, DECREASE_LATENCY);
		MUTATORS.put(class_1847.field_8963, ADD_EFFECT);
		MUTATORS.put(class_1847.field_8980, ADD_EFFECT);
		MUTATORS.put(class_1847.field_9004, REMOVE_EFFECT);
		MUTATORS.put(class_1847.field_8973, REMOVE_EFFECT);
	}

	/**
	 * Picks one of 4 separators and one of 11 suffixes, so Flu with - and β becomes Flu-β. Names
	 * grow longer with each mutation.
	 */
	static String modifyName(Disease disease, class_5819 random) {
		String[] separators = {" ", "-", ".", ""};
		String[] suffixes = {"2", "2.0", "b", "B", "x", "X", "?", "β", "γ", "φ", "Ω"};
		return disease.getName() + class_156.method_27173(separators, random) + class_156.method_27173(suffixes, random);
	}

	/**
	 * Adds 0.1 plus 0.15 times the sample, then caps the result at maxStat. For example, 0.5 with
	 * a sample of 0.4 gives 0.5 + 0.06 + 0.1 = 0.66.
	 */
	static float increase(float value, class_5819 random, float maxStat) {
		return Math.min(maxStat, value + random.method_43057() * 0.15F + 0.1F);
	}

	/**
	 * Mirrors increase, then bounds the result between 0 and maxStat. For example, 0.5 with a
	 * sample of 0.4 gives 0.34, and a starting value of 0.05 gives 0 rather than a negative.
	 */
	static float decrease(float value, class_5819 random, float maxStat) {
		return Math.max(0, Math.min(maxStat, value - random.method_43057() * 0.15F - 0.1F));
	}
}
