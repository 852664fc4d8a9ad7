/*
 * Holds an atom's bond orders for only the LEFT, DOWN_LEFT and DOWN_RIGHT directions, each from 0
 * (no bond) up to 3. Each bond on the hexagonal grid is therefore stored once, on one of its two
 * atoms. MoleculeGraph reads the other three directions from the neighbour's record.
 */
package com.selvora.immersivescience.common.chemistry.graph;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import io.netty.buffer.ByteBuf;

import java.util.List;
import java.util.function.Function;

import net.minecraft.class_156;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record Bonds(byte left, byte downLeft, byte downRight) implements Comparable<Bonds> {
	/**
	 * Decoding fails for any byte outside 0 to 3 inclusive.
	 */
	private static final Function<Byte, DataResult<Byte>> VALIDATION_FUNCTION = Codec.checkRange((byte) 0, (byte) 3);
	public static final Bonds NONE = new Bonds((byte) 0, (byte) 0, (byte) 0);

	/**
	 * Serialised as a list in the order left, downLeft, downRight, and read back by index in that
	 * same order.
	 */
	public static final Codec<Bonds> CODEC = Codec.BYTE.validate(VALIDATION_FUNCTION).listOf()
			.comapFlatMap(
					directions -> class_156.method_33141(directions, 3)
							.map(dirs -> new Bonds(dirs.getFirst(), dirs.get(1), dirs.get(2))),
					bonds -> List.of(bonds.left, bonds.downLeft, bonds.downRight)
			);

	public static final class_9139<ByteBuf, Bonds> PACKET_CODEC = class_9139.method_56436(
			class_9135.field_48548, Bonds::left,
			class_9135.field_48548, Bonds::downLeft,
			class_9135.field_48548, Bonds::downRight,
			Bonds::new
	);

	// Only three directions are stored per atom; the other three are held by the neighbours.
	public byte get(Offset offset) {
		// RIGHT, UP_RIGHT and UP_LEFT yield 0, which makes MoleculeGraph fall back to the
		// neighbour's stored byte.
		return switch (offset) {
			case LEFT -> this.left;
			case DOWN_LEFT -> this.downLeft;
			case DOWN_RIGHT -> this.downRight;
			default -> 0;
		};
	}

	/**
	 * Compares left, then downLeft, then downRight, and is the last tiebreak in Atom ordering.
	 */
	@Override
	public int compareTo(Bonds other) {
		int leftOrder = Byte.compare(this.left, other.left);
		if (leftOrder != 0) {
			return leftOrder;
		}

		int downLeftOrder = Byte.compare(this.downLeft, other.downLeft);
		return downLeftOrder == 0 ? Byte.compare(this.downRight, other.downRight) : downLeftOrder;
	}
}
