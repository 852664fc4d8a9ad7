/*
 * A stateless tooltip marker with one shared instance. The saved form is a unit codec that stores
 * no fields, and the packet codec always yields INSTANCE, so every decoded copy is that same
 * object. Its tooltip always adds one fixed, styled line.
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

public final class ChemicalHazardPlaceholderComponent implements class_9299 {
    /**
     * Built once and handed to every tooltip call rather than rebuilt each time.
     */
    private static final class_2561 TEXT = class_2561.method_43471("tooltip.immersive-science.chemical_hazard_planned")
        .method_27695(class_124.field_1080, class_124.field_1056);
    public static final ChemicalHazardPlaceholderComponent INSTANCE = new ChemicalHazardPlaceholderComponent();
    public static final Codec<ChemicalHazardPlaceholderComponent> CODEC = MapCodec.unit(INSTANCE).codec();
    public static final class_9139<ByteBuf, ChemicalHazardPlaceholderComponent> PACKET_CODEC =
            class_9139.method_56431(INSTANCE);

    /**
     * The private constructor leaves INSTANCE as the only value, which both unit codecs return.
     */
    private ChemicalHazardPlaceholderComponent() {
    }

    @Override
    public void method_57409(class_1792.class_9635 context, Consumer<class_2561> textConsumer,
            class_1836 type) {
        textConsumer.accept(TEXT);
    }
}
