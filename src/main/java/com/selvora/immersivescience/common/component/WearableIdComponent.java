/*
 * Wraps a single UUID in a record so it can be stored and sent; both codecs map the UUID codecs of
 * class_4844 to and from the record through its constructor and id accessor.
 */
package com.selvora.immersivescience.common.component;

import com.mojang.serialization.Codec;

import io.netty.buffer.ByteBuf;

import java.util.UUID;

import net.minecraft.class_4844;
import net.minecraft.class_9139;

public record WearableIdComponent(UUID id) {
    public static final Codec<WearableIdComponent> CODEC = class_4844.field_25122
            .xmap(WearableIdComponent::new, WearableIdComponent::id);
    public static final class_9139<ByteBuf, WearableIdComponent> PACKET_CODEC = class_4844.field_48453
            .method_56432(WearableIdComponent::new, WearableIdComponent::id);
}
