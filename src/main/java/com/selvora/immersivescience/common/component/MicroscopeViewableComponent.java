/*
 * A stateless marker component with one shared instance, whose method_57409 passes one prebuilt,
 * styled text from the microscope-viewable tooltip key to the consumer.
 */
package com.selvora.immersivescience.common.component;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;

import io.netty.buffer.ByteBuf;

import java.util.function.Consumer;

import net.minecraft.class_124;
import net.minecraft.class_1792;
import net.minecraft.class_1836;
import net.minecraft.class_2561;
import net.minecraft.class_9139;
import net.minecraft.class_9299;

public final class MicroscopeViewableComponent implements class_9299 {
	private static final class_2561 TEXT = class_2561.method_43471("tooltip.immersive-science.microscope_viewable")
			.method_27692(class_124.field_1078);

	public static final MicroscopeViewableComponent INSTANCE = new MicroscopeViewableComponent();
	/**
	 * MapCodec.unit reads any map as INSTANCE and writes an empty map, so the component carries no
	 * saved fields.
	 */
	public static final Codec<MicroscopeViewableComponent> CODEC = MapCodec.unit(INSTANCE).codec();
	public static final class_9139<ByteBuf, MicroscopeViewableComponent> PACKET_CODEC = class_9139.method_56431(INSTANCE);

	/**
	 * Private, so INSTANCE is the only object of this class.
	 */
	private MicroscopeViewableComponent() {}

	@Override
	public void method_57409(class_1792.class_9635 context, Consumer<class_2561> textConsumer, class_1836 type) {
		textConsumer.accept(TEXT);
	}
}
