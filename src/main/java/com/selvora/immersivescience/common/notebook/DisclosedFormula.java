/*
 * Holds one provisional formula as two strings, one per notation, and returns the right one for a
 * display mode. The compact constructor rejects null or blank text, and PACKET_CODEC rebuilds
 * instances through DisclosedFormula::new, so decoded values get the same checks.
 */
package com.selvora.immersivescience.common.notebook;

import com.selvora.immersivescience.common.chemistry.presentation.ChemistryDisplayMode;

import io.netty.buffer.ByteBuf;

import java.util.Objects;

import net.minecraft.class_9135;
import net.minecraft.class_9139;

/// A provisional formula in immersive and realistic notation, disclosed with a diffraction report.
public record DisclosedFormula(String immersive, String realistic) {
    /**
     * Placeholder with "?" in both notations, which passes the non-blank check.
     */
    public static final DisclosedFormula UNKNOWN = new DisclosedFormula("?", "?");

    public static final class_9139<ByteBuf, DisclosedFormula> PACKET_CODEC =
            class_9139.method_56435(class_9135.field_48554, DisclosedFormula::immersive,
                    class_9135.field_48554, DisclosedFormula::realistic, DisclosedFormula::new);

    public DisclosedFormula {
        immersive = Objects.requireNonNull(immersive, "immersive formula");
        realistic = Objects.requireNonNull(realistic, "realistic formula");
        if (immersive.isBlank() || realistic.isBlank()) {
            throw new IllegalArgumentException("Disclosed formulas cannot be blank");
        }
    }

    public String forMode(ChemistryDisplayMode mode) {
        // Only REALISTIC selects the realistic string; every other mode falls back to immersive,
        // and so does a null mode, since == does not throw.
        return mode == ChemistryDisplayMode.REALISTIC ? realistic : immersive;
    }
}
