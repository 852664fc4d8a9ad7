/*
 * Item component holding a single mask height, 4 by default, whose method_57409 adds one fixed,
 * styled text from the mask-height tooltip key and does not show the number.
 */
package com.selvora.immersivescience.common.component;

import com.mojang.serialization.Codec;

import io.netty.buffer.ByteBuf;

import java.util.function.Consumer;

import net.minecraft.class_124;
import net.minecraft.class_1792;
import net.minecraft.class_1836;
import net.minecraft.class_2561;
import net.minecraft.class_9135;
import net.minecraft.class_9139;
import net.minecraft.class_9299;

public record MaskHeightComponent(int height) implements class_9299 {
	public static final int MIN = -4;
	public static final int MAX = 20;

	public static final MaskHeightComponent DEFAULT = new MaskHeightComponent(4);
	/**
	 * Only this saved codec enforces the -4 to 20 range and rejects values outside it; the record
	 * constructor and PACKET_CODEC take any int.
	 */
	public static final Codec<MaskHeightComponent> CODEC = Codec.intRange(MIN, MAX)
			.xmap(MaskHeightComponent::new, MaskHeightComponent::height);
	public static final class_9139<ByteBuf, MaskHeightComponent> PACKET_CODEC = class_9135.field_48550
			.method_56432(MaskHeightComponent::new, MaskHeightComponent::height);

	private static final class_2561 TEXT = class_2561.method_43471("tooltip.immersive-science.mask_height")
			.method_27692(class_124.field_1080);

	@Override
	public void method_57409(class_1792.class_9635 context, Consumer<class_2561> textConsumer, class_1836 type) {
		textConsumer.accept(TEXT);
	}
}
