/*
 * Keeps a molecule graph as a separate species kind together with a free-text reason, and takes
 * its net charge from the graph. It reads and writes the graph through MoleculeGraph.RAW_CODEC and
 * RAW_PACKET_CODEC, not the codecs that covalent species use.
 */
package com.selvora.immersivescience.common.chemistry.species;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.selvora.immersivescience.common.chemistry.graph.MoleculeGraph;

import io.netty.buffer.ByteBuf;

import net.minecraft.class_9135;
import net.minecraft.class_9139;

/** A molecule graph kept as a legacy-exotic species, together with the reason for that classification. */
public record LegacyExoticSpecies(MoleculeGraph graph, String reason) implements ChemicalSpecies {
    /**
     * In data the reason may be omitted and then reads as "legacy"; the packet form always carries
     * a reason.
     */
    public static final Codec<LegacyExoticSpecies> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            MoleculeGraph.RAW_CODEC.fieldOf("graph").forGetter(LegacyExoticSpecies::graph),
            Codec.STRING.optionalFieldOf("reason", "legacy").forGetter(LegacyExoticSpecies::reason)
    ).apply(instance, LegacyExoticSpecies::new));

    public static final class_9139<ByteBuf, LegacyExoticSpecies> PACKET_CODEC = class_9139.method_56435(
            MoleculeGraph.RAW_PACKET_CODEC, LegacyExoticSpecies::graph,
            class_9135.field_48554, LegacyExoticSpecies::reason,
            LegacyExoticSpecies::new);

    @Override
    public int getNetCharge() {
        return graph.getNetCharge();
    }
}
