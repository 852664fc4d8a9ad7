/*
 * Buckets a heavy-atom count into four ordered size bands, each with a lowercase name returned by
 * method_15434, and CODEC and PACKET_CODEC are built over values().
 */
package com.selvora.immersivescience.common.chemistry.properties;

import com.welnoza.zine.common.util.network.PacketCodecUtil;
import com.mojang.serialization.Codec;

import io.netty.buffer.ByteBuf;

import net.minecraft.class_3542;
import net.minecraft.class_9139;

/**
 * Coarse atom-count bands used for solubility estimates.
 */
public enum SizeBand implements class_3542 {
    TRACE("trace"),
    SMALL("small"),
    MEDIUM("medium"),
    LARGE("large");

    public static final Codec<SizeBand> CODEC = class_3542.method_28140(SizeBand::values);
    public static final class_9139<ByteBuf, SizeBand> PACKET_CODEC = PacketCodecUtil.enumPacketCodec(values());
    private final String name;

    SizeBand(String name) {
        this.name = name;
    }

    /**
     * The boundaries are 0 or less for TRACE, 1 to 9 for SMALL, 10 to 29 for MEDIUM and 30 upward
     * for LARGE. For example, 12 heavy atoms is MEDIUM, and SolubilityBand.of consumes the result.
     */
    public static SizeBand of(int heavyAtoms) {
        if (heavyAtoms <= 0) return TRACE;
        if (heavyAtoms < 10) return SMALL;
        if (heavyAtoms < 30) return MEDIUM;
        return LARGE;
    }

    @Override
    public String method_15434() {
        return name;
    }
}
