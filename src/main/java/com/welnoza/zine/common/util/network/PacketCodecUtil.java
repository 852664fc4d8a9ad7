/*
 * Builds packet codecs that carry enum constants as their ordinal index.
 */
package com.welnoza.zine.common.util.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.class_9135;
import net.minecraft.class_9139;

public final class PacketCodecUtil {

    public static <T extends Enum<T>> class_9139<ByteBuf, T> enumPacketCodec(T[] values) {
        // Decoding reads values[id], so both sides need the same constant order, and an
        // out-of-range id throws ArrayIndexOutOfBoundsException.
        return class_9135.method_56375(id -> values[id], Enum::ordinal);
    }

    private PacketCodecUtil() {}

}
