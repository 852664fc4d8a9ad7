/*
 * Wraps a covalent molecule graph as a species stored under the key graph in data, and takes its
 * net charge straight from that graph.
 */
package com.selvora.immersivescience.common.chemistry.species;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.selvora.immersivescience.common.chemistry.graph.MoleculeGraph;

import io.netty.buffer.ByteBuf;

import net.minecraft.class_9139;

/**
 * Wrapper species carrying a covalent molecule graph.
 */
public record CovalentSpecies(MoleculeGraph graph) implements ChemicalSpecies {
    public static final Codec<CovalentSpecies> CODEC = RecordCodecBuilder.create(i -> i.group(
            MoleculeGraph.CODEC.fieldOf("graph").forGetter(CovalentSpecies::graph)
    ).apply(i, CovalentSpecies::new));

    public static final class_9139<ByteBuf, CovalentSpecies> PACKET_CODEC = MoleculeGraph.PACKET_CODEC.method_56432(CovalentSpecies::new, CovalentSpecies::graph);

    @Override
    public int getNetCharge() {
        // Delegates to the graph, so the result is whatever net charge the graph reports,
        // positive, negative or zero.
        return graph.getNetCharge();
    }
}
