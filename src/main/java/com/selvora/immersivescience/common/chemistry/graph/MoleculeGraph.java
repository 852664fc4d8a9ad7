/*
 * Holds a molecule as an immutable set of atoms on a hexagonal grid plus a position index, and
 * reads each bond from whichever endpoint stores it. The raw codecs only build the graph. CODEC
 * reports ValenceValidator errors as a DataResult, while PACKET_CODEC calls requireValid on
 * decode, so an invalid graph throws. Equality and hashing use the atom set alone.
 */
package com.selvora.immersivescience.common.chemistry.graph;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.selvora.immersivescience.common.util.ModUtil;

import io.netty.buffer.ByteBuf;

import it.unimi.dsi.fastutil.objects.Object2ObjectOpenHashMap;

import java.util.Map;
import java.util.Objects;
import java.util.Set;

import net.minecraft.class_9139;

public final class MoleculeGraph {
	public static final Codec<MoleculeGraph> RAW_CODEC = ModUtil.sortedSetOf(Atom.CODEC).xmap(
			MoleculeGraph::new,
			MoleculeGraph::getAtoms
	);

	public static final Codec<MoleculeGraph> CODEC = RAW_CODEC.validate(ValenceValidator::validate);

	public static final class_9139<ByteBuf, MoleculeGraph> RAW_PACKET_CODEC = Atom.PACKET_CODEC.method_56433(ModUtil.<ByteBuf, Atom>toSortedSet())
			.method_56432(MoleculeGraph::new, MoleculeGraph::getAtoms);

	/**
	 * Encoding passes the graph through unchanged; only decoding validates.
	 */
	public static final class_9139<ByteBuf, MoleculeGraph> PACKET_CODEC = RAW_PACKET_CODEC.method_56432(
			ValenceValidator::requireValid,
			graph -> graph
	);

	private final Set<Atom> atoms;
	private final Map<Pos, Atom> byPos;

	/**
	 * Atoms that differ in any field stay distinct set entries even at one position. byPos then
	 * keeps whichever comes last in iteration, and ValenceValidator rejects such duplicates.
	 */
	public MoleculeGraph(Set<Atom> atoms) {
		this.atoms = Set.copyOf(atoms);
		this.byPos = new Object2ObjectOpenHashMap<>();
		for (Atom atom : this.atoms) {
			this.byPos.put(atom.pos(), atom);
		}
	}

	public DataResult<MoleculeGraph> validationResult() {
		return ValenceValidator.validate(this);
	}

	public Set<Atom> getAtoms() {
		return this.atoms;
	}

	public Atom atomAt(Pos pos) {
		return this.byPos.get(pos);
	}

	public int getNetCharge() {
		int charge = 0;
		for (Atom atom : this.atoms) {
			charge += atom.formalCharge();
		}

		return charge;
	}

	public int totalBondOrder(Atom atom) {
		int total = 0;
		for (Offset offset : Offset.VALUES) {
			total += this.bondOrderInDirection(atom, offset);
		}

		return total;
	}

	/**
	 * Returns the stored byte when it is positive, otherwise the opposite-direction byte of the
	 * neighbour, e.g. RIGHT of an atom at (0, 0) returns the LEFT byte of the atom at (1, 0).
	 */
	public int bondOrderInDirection(Atom atom, Offset offset) {
		byte direct = atom.bonds().get(offset);
		if (direct > 0) {
			return direct;
		}

		// Fall back to the bond stored on the neighbour's side.
		Atom neighbor = this.byPos.get(atom.pos().offset(offset));
		return neighbor == null ? 0 : neighbor.bonds().get(offset.getOpposite());
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof MoleculeGraph graph && Objects.equals(this.atoms, graph.atoms);
	}

	@Override
	public int hashCode() {
		return this.atoms.hashCode();
	}
}
