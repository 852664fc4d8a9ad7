/*
 * Records the owner of a lab notebook by UUID and by name, saves both as required fields, sends
 * them in that order and shows the stored name in the item's tooltip.
 */
package com.selvora.immersivescience.common.component;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.class_1792;
import net.minecraft.class_1836;
import net.minecraft.class_2561;
import net.minecraft.class_4844;
import net.minecraft.class_9135;
import net.minecraft.class_9139;
import net.minecraft.class_9299;

public record NotebookOwnerComponent(UUID ownerUuid, String ownerName) implements class_9299 {
	public static final Codec<NotebookOwnerComponent> CODEC = RecordCodecBuilder.create(i -> i.group(
			class_4844.field_25122.fieldOf("owner_uuid").forGetter(NotebookOwnerComponent::ownerUuid),
			Codec.STRING.fieldOf("owner_name").forGetter(NotebookOwnerComponent::ownerName)
	).apply(i, NotebookOwnerComponent::new));
	public static final class_9139<ByteBuf, NotebookOwnerComponent> PACKET_CODEC = class_9139.method_56435(
			class_4844.field_48453, NotebookOwnerComponent::ownerUuid,
			class_9135.field_48554, NotebookOwnerComponent::ownerName,
			NotebookOwnerComponent::new
	);

	@Override
	public void method_57409(class_1792.class_9635 context, Consumer<class_2561> textConsumer, class_1836 type) {
		// The name shown is the one stored in the component and is not looked up from the UUID, so
		// it stays as it was when the component was built.
		textConsumer.accept(class_2561.method_43469("tooltip.immersive-science.lab_notebook.owner", this.ownerName));
	}
}
