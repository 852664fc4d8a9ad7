/*
 * Defines a stateless marker with one shared instance. Both codecs carry no data and yield
 * INSTANCE. On every call, method_57409 passes the consumer the same prebuilt text, made from the
 * key tooltip.immersive-science.torn with two formatting values.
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

public final class TornComponent implements class_9299 {
    private static final class_2561 TEXT = class_2561.method_43471("tooltip.immersive-science.torn")
            .method_27695(new class_124[]{class_124.field_1080, class_124.field_1056});
    public static final TornComponent INSTANCE = new TornComponent();
    public static final Codec<TornComponent> CODEC = MapCodec.unit(INSTANCE).codec();
    public static final class_9139<ByteBuf, TornComponent> PACKET_CODEC = class_9139.method_56431(INSTANCE);

    /**
     * The constructor is private, so INSTANCE is the only object and the unit codecs can always
     * return it.
     */
    private TornComponent() {
    }

    @Override
    public void method_57409(class_1792.class_9635 context, Consumer<class_2561> textConsumer, class_1836 type) {
        textConsumer.accept(TEXT);
    }
}
