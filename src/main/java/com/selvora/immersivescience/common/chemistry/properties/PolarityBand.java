/*
 * Sorts a molecule into three polarity bands, each with a lowercase name returned by method_15434,
 * and builds CODEC and PACKET_CODEC over values(). The ionic flag is checked first, and a molecule
 * with no graph counts as nonpolar. Otherwise the code walks each atom and each Offset direction
 * to find bonded neighbours, and keeps the largest Pauling electronegativity difference between
 * them.
 */
package com.selvora.immersivescience.common.chemistry.properties;

import com.welnoza.zine.common.util.network.PacketCodecUtil;
import com.mojang.serialization.Codec;
import com.selvora.immersivescience.common.chemistry.element.PeriodicSlot;
import com.selvora.immersivescience.common.chemistry.graph.MoleculeGraph;
import com.selvora.immersivescience.common.chemistry.graph.Offset;
import com.selvora.immersivescience.common.molecule.Molecule;

import io.netty.buffer.ByteBuf;

import net.minecraft.class_3542;
import net.minecraft.class_9139;

public enum PolarityBand implements class_3542 {
    NONPOLAR("nonpolar"),
    POLAR("polar"),
    IONIC("ionic");

    public static final Codec<PolarityBand> CODEC = class_3542.method_28140(PolarityBand::values);
    public static final class_9139<ByteBuf, PolarityBand> PACKET_CODEC = PacketCodecUtil.enumPacketCodec(values());
    private final String name;

    PolarityBand(String name) {
        this.name = name;
    }

    public static PolarityBand of(Molecule molecule) {
        if (molecule.isIonic()) {
            return IONIC;
        }
        MoleculeGraph graph = molecule.getGraph().orElse(null);
        if (graph == null) {
            return NONPOLAR;
        }

        // Starting at 0.0 means a graph with no bonds, or with no bonded pair where both atoms
        // have a value, ends up NONPOLAR.
        double largestDifference = 0.0;
        for (var first : graph.getAtoms()) {
            for (var offset : Offset.VALUES) {
                var second = graph.atomAt(first.pos().offset(offset));
                // Each bonded pair is visited once, from the atom with the smaller position
                if (second == null || graph.bondOrderInDirection(first, offset) <= 0 || first.pos().compareTo(second.pos()) >= 0) {
                    continue;
                }
                var firstValue = PeriodicSlot.byAtomicNumber(first.slotId()).electronegativityPauling();
                var secondValue = PeriodicSlot.byAtomicNumber(second.slotId()).electronegativityPauling();
                // An element without a Pauling value is skipped rather than treated as zero, so it
                // cannot inflate the difference.
                if (firstValue.isPresent() && secondValue.isPresent()) {
                    largestDifference = Math.max(largestDifference, Math.abs(firstValue.getAsDouble() - secondValue.getAsDouble()));
                }
            }
        }

        // The threshold is inclusive: values 2.2 and 3.0 differ by about 0.8 and give POLAR, while
        // 2.2 and 2.5 differ by about 0.3 and give NONPOLAR.
        return largestDifference >= 0.4 ? POLAR : NONPOLAR;
    }

    @Override
    public String method_15434() {
        return name;
    }
}
