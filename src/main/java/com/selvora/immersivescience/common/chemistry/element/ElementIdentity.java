package com.selvora.immersivescience.common.chemistry.element;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

/**
 * A world's fictional face for an element slot: its name, display colour (ARGB), symbol and the
 * index of the pattern drawn on its orb.
 */
public record ElementIdentity(int slot, String fictionalName, int hue, String symbol, int patternIndex) {
    /** Identities saved before patterns existed read back with pattern 0. */
    public static final Codec<ElementIdentity> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.INT.fieldOf("slot").forGetter(ElementIdentity::slot),
            Codec.STRING.fieldOf("fictional_name").forGetter(ElementIdentity::fictionalName),
            Codec.INT.fieldOf("hue").forGetter(ElementIdentity::hue),
            Codec.STRING.fieldOf("symbol").forGetter(ElementIdentity::symbol),
            Codec.INT.optionalFieldOf("pattern_index", 0).forGetter(ElementIdentity::patternIndex)
    ).apply(i, ElementIdentity::new));
    /** Typed on class_9129 so the mapping payload's map codec infers class_9129. */
    public static final class_9139<class_9129, ElementIdentity> PACKET_CODEC = class_9139.method_56906(
            class_9135.field_49675, ElementIdentity::slot,
            class_9135.field_48554, ElementIdentity::fictionalName,
            class_9135.field_48550, ElementIdentity::hue,
            class_9135.field_48554, ElementIdentity::symbol,
            class_9135.field_49675, ElementIdentity::patternIndex,
            ElementIdentity::new);

    /** An identity with pattern 0. */
    public ElementIdentity(int slot, String fictionalName, int hue, String symbol) {
        this(slot, fictionalName, hue, symbol, 0);
    }
}
