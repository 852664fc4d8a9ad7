/*
 * Records what is known about one molecule's pH, keyed by its UUID, with a precision flag and the
 * pH kept as an integer scaled by ten, so pH 7.4 is stored as 74.
 */
package com.selvora.immersivescience.common.research;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.UUID;

import net.minecraft.class_4844;

public record PhKnowledgeRecord(UUID moleculeUuid, boolean precise, int phTimesTen) {
    public static final Codec<PhKnowledgeRecord> CODEC = RecordCodecBuilder.create(i -> i.group(
        class_4844.field_25122.fieldOf("uuid").forGetter(PhKnowledgeRecord::moleculeUuid),
        Codec.BOOL.fieldOf("precise").forGetter(PhKnowledgeRecord::precise),
        Codec.INT.fieldOf("ph_times_ten").forGetter(PhKnowledgeRecord::phTimesTen)
    ).apply(i, PhKnowledgeRecord::new));
}
