/*
 * Pairs a UUID with an integer health value, which the codec saves under the keys uuid and health.
 */
package com.selvora.immersivescience.common.disease;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import it.unimi.dsi.fastutil.objects.Object2IntMap;

import java.util.UUID;

import net.minecraft.class_4844;

public record DiseaseState(UUID uuid, int health) {
	public static final Codec<DiseaseState> CODEC = RecordCodecBuilder.create(instance -> instance.group(
			class_4844.field_25122.fieldOf("uuid").forGetter(DiseaseState::uuid),
			Codec.INT.fieldOf("health").forGetter(DiseaseState::health)
	).apply(instance, DiseaseState::new));

	/**
	 * Builds a state straight from an Object2IntMap entry, using its key as the UUID and its int
	 * value as health.
	 */
	public DiseaseState(Object2IntMap.Entry<UUID> entry) {
		this(entry.getKey(), entry.getIntValue());
	}
}
