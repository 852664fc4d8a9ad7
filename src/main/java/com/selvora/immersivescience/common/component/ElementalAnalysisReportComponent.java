/*
 * Records which element an elemental analysis reported, as an atomic number limited to 1..118.
 * CODEC rejects out-of-range values while reading "atomic_number". PACKET_CODEC sends a plain int,
 * and every instance still passes the constructor check, so no out-of-range value can exist.
 */
package com.selvora.immersivescience.common.component;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record ElementalAnalysisReportComponent(int atomicNumber) {

    /**
     * intRange fails decoding for values outside 1..118 before the constructor runs.
     */
    public static final Codec<ElementalAnalysisReportComponent> CODEC = RecordCodecBuilder.create(instance ->
            instance.group(
                    Codec.intRange(1, 118).fieldOf("atomic_number")
                            .forGetter(ElementalAnalysisReportComponent::atomicNumber)
            ).apply(instance, ElementalAnalysisReportComponent::new));

    /**
     * The network form is the bare int. Its range is enforced by the constructor when decoding
     * builds the record.
     */
    public static final class_9139<ByteBuf, ElementalAnalysisReportComponent> PACKET_CODEC =
            class_9139.method_56434(
                    class_9135.field_48550,
                    ElementalAnalysisReportComponent::atomicNumber,
                    ElementalAnalysisReportComponent::new);

    /**
     * Throws IllegalArgumentException on 0 or 119, for example, so any path that builds the record
     * fails fast.
     */
    public ElementalAnalysisReportComponent {
        if (atomicNumber < 1 || atomicNumber > 118) {
            throw new IllegalArgumentException(
                    "Atomic number must be in [1, 118]: " + atomicNumber);
        }
    }
}
