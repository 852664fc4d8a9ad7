/*
 * Sorts a molecule into acidic, neutral or basic, and carries a codec and a network codec built
 * over the three constants. of builds the molecule's full AcidBaseProfile and reads its band,
 * which compares acid and base scores.
 */
package com.selvora.immersivescience.common.chemistry.properties;

import com.welnoza.zine.common.util.network.PacketCodecUtil;
import com.mojang.serialization.Codec;
import com.selvora.immersivescience.common.molecule.Molecule;

import io.netty.buffer.ByteBuf;

import net.minecraft.class_3542;
import net.minecraft.class_9139;

public enum AcidBaseBand implements class_3542 {
    ACIDIC("acidic"),
    NEUTRAL("neutral"),
    BASIC("basic");

    public static final Codec<AcidBaseBand> CODEC = class_3542.method_28140(AcidBaseBand::values);
    public static final class_9139<ByteBuf, AcidBaseBand> PACKET_CODEC = PacketCodecUtil.enumPacketCodec(values());

    private final String name;

    AcidBaseBand(String name) {
        this.name = name;
    }

    /**
     * Equal scores give NEUTRAL, and that includes a molecule with no acid or base sites at all.
     */
    public static AcidBaseBand of(Molecule molecule) {
        return AcidBaseProfile.of(molecule).band();
    }

    @Override
    public String method_15434() {
        return this.name;
    }
}
