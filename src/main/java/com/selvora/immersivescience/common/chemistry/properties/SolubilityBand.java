/*
 * Defines four ordered solubility levels with lowercase names returned by method_15434, serialised
 * by CODEC and PACKET_CODEC over values(). The of method combines a PolarityBand with a SizeBand
 * into one level.
 */
package com.selvora.immersivescience.common.chemistry.properties;

import com.welnoza.zine.common.util.network.PacketCodecUtil;
import com.mojang.serialization.Codec;

import io.netty.buffer.ByteBuf;

import net.minecraft.class_3542;
import net.minecraft.class_9139;

public enum SolubilityBand implements class_3542 {
    INSOLUBLE("insoluble"),
    LOW("low"),
    MODERATE("moderate"),
    HIGH("high");

    public static final Codec<SolubilityBand> CODEC = class_3542.method_28140(SolubilityBand::values);
    public static final class_9139<ByteBuf, SolubilityBand> PACKET_CODEC = PacketCodecUtil.enumPacketCodec(values());
    private final String name;

    SolubilityBand(String name) {
        this.name = name;
    }

    /**
     * Coarse aqueous solubility estimated from polarity and size.
     */
    public static SolubilityBand of(PolarityBand polarity, SizeBand size) {
        // Polarity ranks first: ionic gives at least MODERATE at any size, polar loses one level
        // per size step past SMALL, and nonpolar never goes above LOW.
        if (polarity == PolarityBand.IONIC) {
            return size == SizeBand.LARGE ? MODERATE : HIGH;
        }
        if (polarity == PolarityBand.POLAR) {
            return switch (size) { case TRACE, SMALL -> HIGH; case MEDIUM -> MODERATE; case LARGE -> LOW; };
        }
        // Any polarity other than IONIC or POLAR lands here, so NONPOLAR with MEDIUM gives
        // INSOLUBLE.
        return switch (size) { case TRACE, SMALL -> LOW; case MEDIUM, LARGE -> INSOLUBLE; };
    }

    @Override
    public String method_15434() {
        return name;
    }
}
