/*
 * Represents one atom of a molecule graph as its periodic slot, grid position, the bonds it stores
 * and its formal charge. A data codec and a packet codec carry the same four fields. Atoms order
 * by position, then slot, then bonds.
 */
package com.selvora.immersivescience.common.chemistry.graph;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record Atom(int slotId, Pos pos, Bonds bonds, byte formalCharge) implements Comparable<Atom> {
	/**
	 * A missing "slot" decodes as 6, a missing "bonds" as no bonds and a missing "charge" as 0;
	 * "pos" is required.
	 */
	public static final Codec<Atom> CODEC = RecordCodecBuilder.create(i -> i.group(
			Codec.INT.optionalFieldOf("slot", 6).forGetter(Atom::slotId),
			Pos.CODEC.fieldOf("pos").forGetter(Atom::pos),
			Bonds.CODEC.optionalFieldOf("bonds", Bonds.NONE).forGetter(Atom::bonds),
			Codec.BYTE.optionalFieldOf("charge", (byte) 0).forGetter(Atom::formalCharge)
	).apply(i, Atom::new));

	public static final class_9139<ByteBuf, Atom> PACKET_CODEC = class_9139.method_56905(
			class_9135.field_49675, Atom::slotId,
			Pos.PACKET_CODEC, Atom::pos,
			Bonds.PACKET_CODEC, Atom::bonds,
			class_9135.field_48548, Atom::formalCharge,
			Atom::new
	);

	public byte x() {
		return this.pos.x();
	}

	public byte y() {
		return this.pos.y();
	}

	/**
	 * Formal charge is not compared, so two atoms that differ only in charge compare as 0.
	 */
	@Override
	public int compareTo(Atom other) {
		int posOrder = this.pos.compareTo(other.pos);
		if (posOrder != 0) {
			return posOrder;
		}

		int slotOrder = Integer.compare(this.slotId, other.slotId);
		return slotOrder == 0 ? this.bonds.compareTo(other.bonds) : slotOrder;
	}
}
