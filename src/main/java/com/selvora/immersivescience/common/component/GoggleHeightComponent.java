/*
 * Stores a goggle height as an int with a default of 4 and bounds of 0..20, and always shows one
 * fixed tooltip line. The range is enforced only by CODEC. PACKET_CODEC and the record constructor
 * accept any int. The tooltip text does not include the height value.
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

public record GoggleHeightComponent(int height) implements class_9299 {
    public static final int MIN = 0;
    public static final int MAX = 20;

    public static final GoggleHeightComponent DEFAULT = new GoggleHeightComponent(4);

    /**
     * Decoding fails for a stored height outside 0..20, such as 21.
     */
    public static final Codec<GoggleHeightComponent> CODEC = Codec.intRange(MIN, MAX)
            .xmap(GoggleHeightComponent::new, GoggleHeightComponent::height);
    /**
     * Sends the height as a plain int with no range check.
     */
    public static final class_9139<ByteBuf, GoggleHeightComponent> PACKET_CODEC = class_9135.field_48550
            .method_56432(GoggleHeightComponent::new, GoggleHeightComponent::height);
    private static final class_2561 TEXT = class_2561.method_43471("tooltip.immersive-science.goggle_height")
            .method_27692(class_124.field_1080);

    /**
     * Adds the same fixed line whatever the height.
     */
    @Override
    public void method_57409(class_1792.class_9635 context, Consumer<class_2561> textConsumer, class_1836 type) {
        textConsumer.accept(TEXT);
    }
}
