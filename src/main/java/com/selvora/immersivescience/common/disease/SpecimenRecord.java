/*
 * Describes one collected specimen as an immutable record with a Codec for storage: its UUID,
 * source string, world time, the UUIDs of the diseases it carries and whether it is cultured.
 * Missing "diseases" and "cultured" keys decode to an empty list and false.
 */
package com.selvora.immersivescience.common.disease;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.UUID;

import net.minecraft.class_4844;

public record SpecimenRecord(UUID id, String source, long worldTime, List<UUID> diseaseUuids, boolean cultured) {
    public static final Codec<SpecimenRecord> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            class_4844.field_25122.fieldOf("id").forGetter(SpecimenRecord::id),
            Codec.STRING.fieldOf("source").forGetter(SpecimenRecord::source),
            Codec.LONG.fieldOf("world_time").forGetter(SpecimenRecord::worldTime),
            class_4844.field_25122.listOf().optionalFieldOf("diseases", List.of()).forGetter(SpecimenRecord::diseaseUuids),
            Codec.BOOL.optionalFieldOf("cultured", false).forGetter(SpecimenRecord::cultured)
    ).apply(instance, SpecimenRecord::new));

    /**
     * List.copyOf makes the list unmodifiable and throws NullPointerException on a null list or a
     * null element, so records built in code and records decoded from data are held the same way.
     */
    public SpecimenRecord {
        diseaseUuids = List.copyOf(diseaseUuids);
    }
}
