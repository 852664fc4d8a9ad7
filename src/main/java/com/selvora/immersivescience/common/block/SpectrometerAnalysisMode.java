/*
 * Names the two spectrometer analysis modes, serialized by id through CODEC.
 */
package com.selvora.immersivescience.common.block;

import com.mojang.serialization.Codec;

import net.minecraft.class_3542;

public enum SpectrometerAnalysisMode implements class_3542 {
    MOLECULAR("molecular"),
    ELEMENTAL("elemental");

    public static final Codec<SpectrometerAnalysisMode> CODEC =
            class_3542.method_28140(SpectrometerAnalysisMode::values);

    private final String id;

    SpectrometerAnalysisMode(String id) {
        this.id = id;
    }

    @Override
    public String method_15434() {
        return id;
    }

    public SpectrometerAnalysisMode next() {
        // With two modes, next alternates, so two calls return the starting mode.
        return this == MOLECULAR ? ELEMENTAL : MOLECULAR;
    }
}
