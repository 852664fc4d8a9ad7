/*
 * Describes a reusable reaction protocol: the reaction identifier, two reactant UUIDs and a
 * product UUID, the mixing parts and smallest batch, temperature and pH windows, stirring, run
 * length, and the best yield and purity reached so far. A single codec maps all sixteen components
 * to snake_case keys, and every key is required on decode. Sixteen is the largest group that
 * RecordCodecBuilder.group accepts, so another component would need a nested record.
 */
package com.selvora.immersivescience.common.research;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.UUID;

import net.minecraft.class_2960;
import net.minecraft.class_4844;

/**
 * The pH bounds use the package's times-ten scale, so 65 means pH 6.5. Yield and purity are in
 * basis points, where 10000 means 100%.
 */
public record ProtocolRecord(UUID id,
                             class_2960 reactionId,
                             UUID firstReactant,
                             UUID secondReactant,
                             UUID product,
                             int firstParts,
                             int secondParts,
                             int smallestBatch,
                             int minimumTemperatureCelsius,
                             int maximumTemperatureCelsius,
                             int minimumPhTimesTen,
                             int maximumPhTimesTen,
                             boolean stirring,
                             int processTicks,
                             int bestYieldBasisPoints,
                             int bestPurityBasisPoints) {
    /**
     * Key names are shorter than the component names, for example "minimum_temperature" for
     * minimumTemperatureCelsius and "best_yield" for bestYieldBasisPoints. Renaming a component
     * leaves saved data readable, but renaming a key does not.
     */
    public static final Codec<ProtocolRecord> CODEC = RecordCodecBuilder.create(i -> i.group(
        class_4844.field_25122.fieldOf("id").forGetter(ProtocolRecord::id),
        class_2960.field_25139.fieldOf("reaction").forGetter(ProtocolRecord::reactionId),
        class_4844.field_25122.fieldOf("first").forGetter(ProtocolRecord::firstReactant),
        class_4844.field_25122.fieldOf("second").forGetter(ProtocolRecord::secondReactant),
        class_4844.field_25122.fieldOf("product").forGetter(ProtocolRecord::product),
        Codec.INT.fieldOf("first_parts").forGetter(ProtocolRecord::firstParts),
        Codec.INT.fieldOf("second_parts").forGetter(ProtocolRecord::secondParts),
        Codec.INT.fieldOf("smallest_batch").forGetter(ProtocolRecord::smallestBatch),
        Codec.INT.fieldOf("minimum_temperature").forGetter(ProtocolRecord::minimumTemperatureCelsius),
        Codec.INT.fieldOf("maximum_temperature").forGetter(ProtocolRecord::maximumTemperatureCelsius),
        Codec.INT.fieldOf("minimum_ph").forGetter(ProtocolRecord::minimumPhTimesTen),
        Codec.INT.fieldOf("maximum_ph").forGetter(ProtocolRecord::maximumPhTimesTen),
        Codec.BOOL.fieldOf("stirring").forGetter(ProtocolRecord::stirring),
        Codec.INT.fieldOf("process_ticks").forGetter(ProtocolRecord::processTicks),
        Codec.INT.fieldOf("best_yield").forGetter(ProtocolRecord::bestYieldBasisPoints),
        Codec.INT.fieldOf("best_purity").forGetter(ProtocolRecord::bestPurityBasisPoints)
    ).apply(i, ProtocolRecord::new));
}
