/*
 * Pairs a molecule graph with an explicit non-zero charge to form a charged fragment. It is the
 * right branch of the Ion union, so the Ion data codec only tries it after the monatomic form
 * fails.
 */
package com.selvora.immersivescience.common.chemistry.species;

import com.mojang.datafixers.util.Either;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.selvora.immersivescience.common.chemistry.graph.MoleculeGraph;

import io.netty.buffer.ByteBuf;

import net.minecraft.class_9135;
import net.minecraft.class_9139;

/** A charged molecular fragment with a non-zero charge. */
public record PolyatomicIon(MoleculeGraph graph, int charge) implements Ion {
    public static final Codec<PolyatomicIon> CODEC = RecordCodecBuilder.create(i -> i.group(
            MoleculeGraph.CODEC.fieldOf("graph").forGetter(PolyatomicIon::graph),
            Codec.INT.fieldOf("charge").forGetter(PolyatomicIon::charge)
    ).apply(i, PolyatomicIon::new));
    public static final class_9139<ByteBuf, PolyatomicIon> PACKET_CODEC = class_9139.method_56435(
            MoleculeGraph.PACKET_CODEC, PolyatomicIon::graph,
            class_9135.field_49675, PolyatomicIon::charge,
            PolyatomicIon::new);

    public PolyatomicIon {
        // Only zero is rejected; the stored charge is the value passed in, not one computed from
        // the graph.
        if (charge == 0) throw new IllegalArgumentException("A polyatomic ion must have a non-zero charge");
    }

    /**
     * Returning the right side makes Ion's codecs encode this value with the polyatomic codecs.
     */
    @Override public Either<MonatomicIon, PolyatomicIon> toEither() { return Either.right(this); }
}
