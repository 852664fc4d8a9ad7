/*
 * Rates how stable a molecule is from its bonds and exposes that rating as one of three named
 * constants, with a codec and a packet codec built from the full set of values. of() reads the
 * molecule's bond graph: an ionic molecule or one with no graph rates STABLE. Otherwise a triple
 * bond anywhere rates UNSTABLE, a double bond rates MODERATE, and anything else rates STABLE.
 */
package com.selvora.immersivescience.common.chemistry.properties;

import com.welnoza.zine.common.util.network.PacketCodecUtil;
import com.mojang.serialization.Codec;
import com.selvora.immersivescience.common.chemistry.graph.Atom;
import com.selvora.immersivescience.common.chemistry.graph.BondOrder;
import com.selvora.immersivescience.common.chemistry.graph.MoleculeGraph;
import com.selvora.immersivescience.common.chemistry.graph.Offset;
import com.selvora.immersivescience.common.molecule.Molecule;

import io.netty.buffer.ByteBuf;

import net.minecraft.class_3542;
import net.minecraft.class_9139;

public enum StabilityBand implements class_3542 {
    UNSTABLE("unstable"),
    MODERATE("moderate"),
    STABLE("stable");

    public static final Codec<StabilityBand> CODEC = class_3542.method_28140(StabilityBand::values);
    public static final class_9139<ByteBuf, StabilityBand> PACKET_CODEC = PacketCodecUtil.enumPacketCodec(values());

    private final String name;

    StabilityBand(String name) {
        this.name = name;
    }

    /**
     * A triple bond returns at once, so it outranks any double bond already seen; a molecule with
     * one double and one triple bond rates UNSTABLE whatever order the atoms come in.
     */
    public static StabilityBand of(Molecule molecule) {
        if (molecule.isIonic()) return STABLE;
        MoleculeGraph graph = molecule.getGraph().orElse(null);
        if (graph == null) return STABLE;

        boolean hasDouble = false;
        for (Atom atom : graph.getAtoms()) {
            for (var offset : Offset.VALUES) {
                int order = graph.bondOrderInDirection(atom, offset);
                if (order == BondOrder.TRIPLE.value()) return UNSTABLE;
                if (order == BondOrder.DOUBLE.value()) hasDouble = true;
            }
        }
        return hasDouble ? MODERATE : STABLE;
    }

    @Override
    public String method_15434() {
        return name;
    }
}
