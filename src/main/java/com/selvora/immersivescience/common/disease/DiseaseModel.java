/*
 * Lists the shapes a disease can be drawn with. Each is keyed by a lowercase name that the codec
 * uses and is mapped to a texture at textures/entity/disease/<name>.png under the mod's namespace.
 */
package com.selvora.immersivescience.common.disease;

import com.welnoza.zine.common.util.network.PacketCodecUtil;
import com.mojang.serialization.Codec;
import com.selvora.immersivescience.core.Mod;

import io.netty.buffer.ByteBuf;

import net.minecraft.class_2960;
import net.minecraft.class_3542;
import net.minecraft.class_9139;

public enum DiseaseModel implements class_3542 {
	SPHERICAL("spherical"),
	PILL("pill"),
	SPIKY("spiky"),
	PHAGE("phage"),
	ENDERMITE("endermite");

	public static final Codec<DiseaseModel> CODEC = class_3542.method_28140(DiseaseModel::values);
	public static final class_9139<ByteBuf, DiseaseModel> PACKET_CODEC = PacketCodecUtil.enumPacketCodec(values());
	/**
	 * ENDERMITE is left out, so Appearance.create and randomize never pick it; it appears only
	 * when decoded or set directly.
	 */
	public static final DiseaseModel[] NATURAL_MODELS = {SPHERICAL, PILL, SPIKY, PHAGE};
	private final String name;
	private final class_2960 texture;

	DiseaseModel(String name) {
		this.name = name;
		this.texture = Mod.id("textures/entity/disease/" + name + ".png");
	}

	public class_2960 getTexture() {
		return texture;
	}

	@Override
	public String method_15434() {
		return name;
	}
}
