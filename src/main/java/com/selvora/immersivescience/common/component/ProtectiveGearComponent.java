/*
 * Gives a worn item a resistance fraction against one disease transmission route. The save codec
 * limits resistance to 0..1, while the network codec and the constructor do not check it. The
 * tooltip builds a per-route translation key and passes the resistance as a whole percentage.
 */
package com.selvora.immersivescience.common.component;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.selvora.immersivescience.common.disease.Disease;

import io.netty.buffer.ByteBuf;

import java.util.function.Consumer;

import net.minecraft.class_124;
import net.minecraft.class_1792;
import net.minecraft.class_1836;
import net.minecraft.class_2561;
import net.minecraft.class_9135;
import net.minecraft.class_9139;
import net.minecraft.class_9299;

/** A worn item's resistance against one transmission route, as a fraction in [0, 1]. */
public record ProtectiveGearComponent(Disease.Transmission transmission, float resistance) implements class_9299 {

    /**
     * A stored resistance below 0 or above 1 fails decoding rather than being clamped.
     */
    public static final Codec<ProtectiveGearComponent> CODEC = RecordCodecBuilder.create(i -> i.group(
            Disease.Transmission.CODEC.fieldOf("transmission").forGetter(ProtectiveGearComponent::transmission),
            Codec.floatRange(0F, 1F).fieldOf("resistance").forGetter(ProtectiveGearComponent::resistance)
    ).apply(i, ProtectiveGearComponent::new));

    /**
     * Sends the route with Transmission's own packet codec, followed by the float resistance.
     */
    public static final class_9139<ByteBuf, ProtectiveGearComponent> PACKET_CODEC = class_9139.method_56435(
            Disease.Transmission.PACKET_CODEC, ProtectiveGearComponent::transmission,
            class_9135.field_48552, ProtectiveGearComponent::resistance,
            ProtectiveGearComponent::new);

    @Override
    public void method_57409(class_1792.class_9635 ctx, Consumer<class_2561> consumer, class_1836 flag) {
        // The key ends with the route's string id, and the percentage is rounded, so 0.375 becomes
        // 38.
        consumer.accept(class_2561.method_43469("tooltip.immersive-science.protective_gear." + transmission.method_15434(), Math.round(resistance * 100)).method_27692(class_124.field_1078));
    }
}
