/*
 * Holds the result of one experiment: when it ran, an optional protocol UUID, a success flag and a
 * free-text observation, all serialized by a single codec.
 */
package com.selvora.immersivescience.common.research;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.class_4844;

public record ExperimentRecord(long worldTime, Optional<UUID> protocolId, boolean successful, String observation) {
    /**
     * The protocol uses optionalFieldOf, so an empty Optional omits the "protocol" key and a
     * missing key decodes as empty; the other three keys are required.
     */
    public static final Codec<ExperimentRecord> CODEC = RecordCodecBuilder.create(i -> i.group(
        Codec.LONG.fieldOf("time").forGetter(ExperimentRecord::worldTime),
        class_4844.field_25122.optionalFieldOf("protocol").forGetter(ExperimentRecord::protocolId),
        Codec.BOOL.fieldOf("successful").forGetter(ExperimentRecord::successful),
        Codec.STRING.fieldOf("observation").forGetter(ExperimentRecord::observation)
    ).apply(i, ExperimentRecord::new));
}
