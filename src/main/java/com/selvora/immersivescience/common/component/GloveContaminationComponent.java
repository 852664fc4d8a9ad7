/*
 * Ties an item stack to one disease by UUID and shows a fixed contamination tooltip line. Both
 * codecs map the component directly to and from the bare UUID, with no wrapping field, so the
 * stored form is just the UUID itself.
 */
package com.selvora.immersivescience.common.component;

import com.mojang.serialization.Codec;

import io.netty.buffer.ByteBuf;

import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.class_124;
import net.minecraft.class_1792;
import net.minecraft.class_1836;
import net.minecraft.class_2561;
import net.minecraft.class_4844;
import net.minecraft.class_9139;
import net.minecraft.class_9299;

public record GloveContaminationComponent(UUID diseaseUuid) implements class_9299 {
    /**
     * Saved and sent as the bare UUID, so the component has no named field of its own.
     */
    public static final Codec<GloveContaminationComponent> CODEC = class_4844.field_25122.xmap(GloveContaminationComponent::new, GloveContaminationComponent::diseaseUuid);
    public static final class_9139<ByteBuf, GloveContaminationComponent> PACKET_CODEC = class_4844.field_48453.method_56432(GloveContaminationComponent::new, GloveContaminationComponent::diseaseUuid);
    private static final class_2561 TEXT = class_2561.method_43471("tooltip.immersive-science.glove_contamination")
            .method_27692(class_124.field_1061);

    /**
     * The tooltip never shows the UUID. Every contaminated stack shows the same line.
     */
    @Override
    public void method_57409(class_1792.class_9635 context, Consumer<class_2561> textConsumer, class_1836 type) {
        textConsumer.accept(TEXT);
    }
}
