/*
 * Marks an item stack with a data-free singleton whose only effect is one fixed tooltip line. Both
 * codecs carry no payload and always yield INSTANCE, so any two stacks carrying this component
 * hold the same value.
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

public final class DirtyGearComponent implements class_9299 {
    private static final class_2561 TEXT = class_2561.method_43471("tooltip.immersive-science.dirty_gear")
            .method_27695(class_124.field_1080, class_124.field_1056);

    /**
     * Shared singleton that both codecs return.
     */
    public static final DirtyGearComponent INSTANCE = new DirtyGearComponent();
    public static final Codec<DirtyGearComponent> CODEC = MapCodec.unit(INSTANCE).codec();
    public static final class_9139<ByteBuf, DirtyGearComponent> PACKET_CODEC = class_9139.method_56431(INSTANCE);

    /**
     * Private, so INSTANCE is the only instance.
     */
    private DirtyGearComponent() {}

    @Override
    public void method_57409(class_1792.class_9635 context, Consumer<class_2561> textConsumer, class_1836 type) {
        textConsumer.accept(TEXT);
    }
}
