package com.selvora.immersivescience.common.chemistry.batch;

import com.welnoza.zine.common.util.network.PacketCodecUtil;
import com.mojang.serialization.Codec;

import io.netty.buffer.ByteBuf;

import net.minecraft.class_3542;
import net.minecraft.class_9139;

/**
 * Whether a batch is locked in a crystal lattice, flowing as a (possibly aqueous) liquid, or
 * dispersed as a vapour.
 */
public enum PhysicalState implements class_3542 {
	SOLID("solid"),
	LIQUID("liquid"),
	AQUEOUS("aqueous"),
	GAS("gas");

	public static final Codec<PhysicalState> CODEC = class_3542.method_28140(PhysicalState::values);
	/**
	 * Both codecs take the full values() array, so a new constant is covered by each.
	 */
	public static final class_9139<ByteBuf, PhysicalState> PACKET_CODEC = PacketCodecUtil.enumPacketCodec(values());

	/**
	 * Lower-case identifier reported by method_15434, distinct from the constant name.
	 */
	private final String name;

	PhysicalState(String name) {
		this.name = name;
	}

	@Override
	public String method_15434() {
		return name;
	}
}
