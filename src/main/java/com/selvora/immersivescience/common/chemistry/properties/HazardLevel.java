/*
 * Turns three property bands into a hazard level. The level is serialized by its lowercase name
 * through CODEC and PACKET_CODEC, both built from the constant array.
 */
package com.selvora.immersivescience.common.chemistry.properties;

import com.welnoza.zine.common.util.network.PacketCodecUtil;
import com.mojang.serialization.Codec;

import io.netty.buffer.ByteBuf;

import net.minecraft.class_3542;
import net.minecraft.class_9139;

public enum HazardLevel implements class_3542 {
    NONE("none"),
    LOW("low"),
    MODERATE("moderate"),
    HIGH("high"),
    EXTREME("extreme");

    public static final Codec<HazardLevel> CODEC = class_3542.method_28140(HazardLevel::values);
    public static final class_9139<ByteBuf, HazardLevel> PACKET_CODEC =
            PacketCodecUtil.enumPacketCodec(values());
    private final String name;

    HazardLevel(String name) {
        this.name = name;
    }

    /**
     * The score adds 1 for any acid-base band other than NEUTRAL, 0 to 3 for charge and 0 to 2 for
     * stability. It therefore ranges from 0 to 6, and only 6 reaches EXTREME. Example: a
     * non-neutral acid-base band, MODERATE charge and STABLE give 1 + 2 + 0 = 3, which is
     * MODERATE.
     */
    public static HazardLevel of(AcidBaseBand acidBase, ChargeBand charge, StabilityBand stability) {
        int score = (acidBase == AcidBaseBand.NEUTRAL ? 0 : 1) + switch (charge) {
            case NEUTRAL -> 0;
            case LOW -> 1;
            case MODERATE -> 2;
            case HIGH -> 3;
        } + switch (stability) {
            case STABLE -> 0;
            case MODERATE -> 1;
            case UNSTABLE -> 2;
        };
        return switch (score) {
            case 0 -> NONE;
            case 1 -> LOW;
            case 2, 3 -> MODERATE;
            case 4, 5 -> HIGH;
            default -> EXTREME;
        };
    }

    @Override
    public String method_15434() {
        return name;
    }
}
