/*
 * Defines the closed set of chemical species kinds and two serialisers, one for data and one for
 * packets, that each read and write any kind as a single value. Both nest four Either levels into
 * five branches: covalent, ionic, legacy-exotic, elemental and free ion. Each decoded branch is
 * upcast to ChemicalSpecies, and each value to encode is sent back into its branch by
 * toCodecEither. The branch order in codec(), packetCodec() and toCodecEither must stay identical,
 * or a species written in one branch is read back as another kind. Each kind supplies its own net
 * charge.
 */
package com.selvora.immersivescience.common.chemistry.species;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import net.minecraft.class_9135;
import net.minecraft.class_9139;

/**
 * A compact sealed species family. Serialisation uses a nested left/right `Either` layout
 * with one branch per species kind.
 */
public sealed interface ChemicalSpecies permits CovalentSpecies, IonicSpecies, LegacyExoticSpecies,
        ElementalSpecies, IonSpecies {

    /**
     * Same shape and ranges as ElementalSpecies.CODEC: elemental_slot must lie in 1 to 118, and
     * molecularity in 1 to 8, defaulting to 1 when absent. So an input holding only elemental_slot
     * 8 decodes as slot 8, molecularity 1.
     */
    Codec<ElementalSpecies> ELEMENTAL_CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.intRange(1, 118).fieldOf("elemental_slot").forGetter(ElementalSpecies::slotId),
            Codec.intRange(1, 8).optionalFieldOf("molecularity", 1).forGetter(ElementalSpecies::molecularity)
    ).apply(i, ElementalSpecies::new));

    /**
     * Wraps an ion under the key free_ion; the IonSpecies constructor still refuses an ion whose
     * charge is zero.
     */
    Codec<IonSpecies> FREE_ION_CODEC = RecordCodecBuilder.create(i -> i.group(
            Ion.CODEC.fieldOf("free_ion").forGetter(IonSpecies::ion)
    ).apply(i, IonSpecies::new));

    /**
     * Writes slot and molecularity and rebuilds through the ElementalSpecies constructor, so
     * out-of-range values read from a packet throw there.
     */
    class_9139<ByteBuf, ElementalSpecies> ELEMENTAL_PACKET_CODEC = class_9139.method_56435(
            class_9135.field_48550, ElementalSpecies::slotId,
            class_9135.field_48550, ElementalSpecies::molecularity,
            ElementalSpecies::new);

    class_9139<ByteBuf, IonSpecies> FREE_ION_PACKET_CODEC = Ion.PACKET_CODEC.method_56432(IonSpecies::new, IonSpecies::ion);

    /**
     * Codec.lazyInitialized defers building the union until first use, so the subtype codecs that
     * codec() reads are taken once their own static fields are set, not during this interface's
     * initialisation.
     */
    Codec<ChemicalSpecies> CODEC = Codec.lazyInitialized(ChemicalSpecies::codec);
    /**
     * The lambda ignores its argument and builds the union through packetCodec(), matching the
     * deferred data codec above.
     */
    class_9139<ByteBuf, ChemicalSpecies> PACKET_CODEC = class_9139.method_58024(ignored -> packetCodec());

    /** @return net ionic charge carried by this species */
    int getNetCharge();

    /** @return whether this species is an ionic compound or a free ion */
    default boolean isIonic() {
        // Only ionic compounds and free ions count; covalent and legacy-exotic species give false
        // whatever net charge their graph reports.
        return this instanceof IonicSpecies || this instanceof IonSpecies;
    }

    /** @return whether this is a legacy-exotic species */
    default boolean isLegacyExotic() {
        return this instanceof LegacyExoticSpecies;
    }

    private static Codec<ChemicalSpecies> codec() {
        // Codec.either tries its left codec first, so decoding attempts covalent, then ionic, then
        // legacy-exotic, then elemental, then free ion. Input that an earlier codec accepts never
        // reaches a later one, and the xmap below upcasts whichever branch matched.
        return Codec.either(
                CovalentSpecies.CODEC,
                Codec.either(
                        IonicSpecies.CODEC,
                        Codec.either(
                                LegacyExoticSpecies.CODEC,
                                Codec.either(ELEMENTAL_CODEC, FREE_ION_CODEC)
                        )
                )
        ).xmap(
                outer -> outer.map(
                    species -> (ChemicalSpecies) species,
                    inner -> inner.map(
                        species -> (ChemicalSpecies) species,
                        tail -> tail.map(
                            species -> (ChemicalSpecies) species,
                            last -> last.map(
                                species -> (ChemicalSpecies) species,
                                species -> (ChemicalSpecies) species
                            )
                        )
                    )
                ),
                ChemicalSpecies::toCodecEither
        );
    }

    private static class_9139<ByteBuf, ChemicalSpecies> packetCodec() {
        // Mirrors codec() branch for branch using each kind's packet codec; this nesting and the
        // one in toCodecEither must agree for a written species to be read back as the same kind.
        return class_9135.method_57995(
                CovalentSpecies.PACKET_CODEC,
                class_9135.method_57995(
                        IonicSpecies.PACKET_CODEC,
                        class_9135.method_57995(
                                LegacyExoticSpecies.PACKET_CODEC,
                                class_9135.method_57995(ELEMENTAL_PACKET_CODEC, FREE_ION_PACKET_CODEC)
                        )
                )
        ).method_56432(
                outer -> outer.map(
                    species -> (ChemicalSpecies) species,
                    inner -> inner.map(
                        species -> (ChemicalSpecies) species,
                        tail -> tail.map(
                            species -> (ChemicalSpecies) species,
                            last -> last.map(
                                species -> (ChemicalSpecies) species,
                                species -> (ChemicalSpecies) species
                            )
                        )
                    )
                ),
                ChemicalSpecies::toCodecEither
        );
    }

    private static com.mojang.datafixers.util.Either<CovalentSpecies, com.mojang.datafixers.util.Either<IonicSpecies,
            com.mojang.datafixers.util.Either<LegacyExoticSpecies,
            com.mojang.datafixers.util.Either<ElementalSpecies, IonSpecies>>>> toCodecEither(
            ChemicalSpecies species) {
        // The switch over the sealed interface needs no default because it covers all five
        // permitted kinds, and adding a kind breaks compilation until a case is added here.
        // Covalent sits on the outermost left, and each later kind lies one right deeper, so a
        // free ion is right four times. A null species throws NullPointerException.
        return switch (species) {
            case CovalentSpecies covalent -> com.mojang.datafixers.util.Either.left(covalent);
            case IonicSpecies ionic -> com.mojang.datafixers.util.Either.right(com.mojang.datafixers.util.Either.left(ionic));
            case LegacyExoticSpecies legacy -> com.mojang.datafixers.util.Either.right(
                    com.mojang.datafixers.util.Either.right(com.mojang.datafixers.util.Either.left(legacy)));
            case ElementalSpecies elemental -> com.mojang.datafixers.util.Either.right(
                    com.mojang.datafixers.util.Either.right(com.mojang.datafixers.util.Either.right(
                            com.mojang.datafixers.util.Either.left(elemental))));
            case IonSpecies ion -> com.mojang.datafixers.util.Either.right(
                    com.mojang.datafixers.util.Either.right(com.mojang.datafixers.util.Either.right(
                            com.mojang.datafixers.util.Either.right(ion))));
        };
    }
}
