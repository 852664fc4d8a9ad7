/*
 * Addresses a cell of the hexagonal grid with two signed bytes. offset steps to a neighbour using
 * Offset deltas, and ordering is by x then y, e.g. (0, 5) comes before (1, -3).
 */
package com.selvora.immersivescience.common.chemistry.graph;

import com.mojang.serialization.Codec;

import io.netty.buffer.ByteBuf;

import java.util.List;

import net.minecraft.class_156;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record Pos(byte x, byte y) implements Comparable<Pos> {
    public static final Pos ORIGIN = new Pos((byte) 0, (byte) 0);

    /**
     * Encoded as the two-element list [x, y].
     */
    public static final Codec<Pos> CODEC = Codec.BYTE.listOf()
            .comapFlatMap(
                coords -> class_156.method_33141(coords, 2)
                        .map(list -> new Pos(list.getFirst(), list.get(1))),
                pos -> List.of(pos.x(), pos.y())
            );

    /**
     * The packet form writes x and then y, matching the constructor order.
     */
    public static final class_9139<ByteBuf, Pos> PACKET_CODEC = class_9139.method_56435(
            class_9135.field_48548, Pos::x,
            class_9135.field_48548, Pos::y,
            Pos::new
    );

    /**
     * Byte arithmetic wraps, so x = 127 stepped RIGHT becomes -128.
     */
    public Pos offset(Offset offset) {
        return new Pos((byte) (this.x + offset.x), (byte) (this.y + offset.y));
    }

    @Override
    public int compareTo(Pos other) {
        int xOrder = Byte.compare(this.x, other.x);
        return xOrder == 0 ? Byte.compare(this.y, other.y) : xOrder;
    }
}
