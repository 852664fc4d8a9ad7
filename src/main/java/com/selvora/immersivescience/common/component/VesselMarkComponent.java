/*
 * Wraps a small index whose default is 0; stored values must lie between 0 and 8, while the packet
 * codec maps a plain int to and from the record.
 */
package com.selvora.immersivescience.common.component;

import com.mojang.serialization.Codec;

import io.netty.buffer.ByteBuf;

import java.util.function.Consumer;

import net.minecraft.class_1792;
import net.minecraft.class_1836;
import net.minecraft.class_2561;
import net.minecraft.class_9135;
import net.minecraft.class_9139;
import net.minecraft.class_9299;

public record VesselMarkComponent(int index) implements class_9299 {
    public static final VesselMarkComponent DEFAULT = new VesselMarkComponent(0);
    /**
     * intRange fails both decoding and encoding for values outside 0 to 8; the record constructor
     * itself accepts any int.
     */
    public static final Codec<VesselMarkComponent> CODEC = Codec.intRange(0, 8)
            .xmap(VesselMarkComponent::new, VesselMarkComponent::index);
    public static final class_9139<ByteBuf, VesselMarkComponent> PACKET_CODEC = class_9135.field_48550
            .method_56432(VesselMarkComponent::new, VesselMarkComponent::index);

    @Override
    public void method_57409(class_1792.class_9635 context, Consumer<class_2561> textConsumer, class_1836 type) {
    }
}
