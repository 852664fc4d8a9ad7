/*
 * Marks an item as a hazmat suit with a data-free singleton. Its codecs carry no payload and
 * always yield INSTANCE. The tooltip adds two fixed translatable lines in a set order, the
 * condition line first and the effect line second, each with its own style. Because the texts are
 * built once as constants, every stack shows identical lines.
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

public final class HazmatSuitComponent implements class_9299 {
    private static final class_2561 TEXT_CONDITION = class_2561.method_43471("tooltip.immersive-science.hazmat_suit_condition")
            .method_27692(class_124.field_1080);
    private static final class_2561 TEXT_EFFECT = class_2561.method_43471("tooltip.immersive-science.hazmat_suit_effect")
            .method_27692(class_124.field_1078);

    /**
     * The only instance, returned by both codecs.
     */
    public static final HazmatSuitComponent INSTANCE = new HazmatSuitComponent();
    public static final Codec<HazmatSuitComponent> CODEC = MapCodec.unit(INSTANCE).codec();
    public static final class_9139<ByteBuf, HazmatSuitComponent> PACKET_CODEC = class_9139.method_56431(INSTANCE);

    private HazmatSuitComponent() {}

    /**
     * Emits the condition line before the effect line, so they appear in that order.
     */
    @Override
    public void method_57409(class_1792.class_9635 context, Consumer<class_2561> textConsumer, class_1836 type) {
        textConsumer.accept(TEXT_CONDITION);
        textConsumer.accept(TEXT_EFFECT);
    }
}
