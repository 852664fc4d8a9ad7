/*
 * Lists the bottle cap colors, each with a string id and an opaque ARGB value. Saved data refers
 * to a color by its id. Network data refers to it by ordinal through byOrdinal, which throws a
 * DecoderException for an unknown ordinal. So reordering or inserting constants changes what
 * ordinals mean on the wire. Helpers derive the color without alpha, a translation key for the
 * label screen, and a capitalized fallback name from the id.
 */
package com.selvora.immersivescience.common.component;

import com.mojang.serialization.Codec;

import io.netty.buffer.ByteBuf;
import io.netty.handler.codec.DecoderException;

import java.util.Locale;

import net.minecraft.class_3542;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

/**
 * Visually inspectable reagent bottle cap color identities.
 * @implNote The ordinal is streamed over the network and must stay stable; names
 * and translation keys remain independent of these color values.
 */
public enum ReagentBottleCapColor implements class_3542 {
    /**
     * Every constant's alpha byte is 0xFF.
     */
    RED("red", 0xFFA85A5F),
    ORANGE("orange", 0xFFB87955),
    YELLOW("yellow", 0xFFC1A75C),
    GREEN("green", 0xFF71947A),
    BLUE("blue", 0xFF6D8FA2),
    PURPLE("purple", 0xFF88779A),
    BLACK("black", 0xFF343A3D),
    WHITE("white", 0xFFDDE2DF);

    public static final ReagentBottleCapColor DEFAULT = BLACK;
    public static final Codec<ReagentBottleCapColor> CODEC = class_3542.method_28140(ReagentBottleCapColor::values);
    /**
     * Encodes each color as its ordinal, so BLACK goes over the wire as 6.
     */
    public static final class_9139<ByteBuf, ReagentBottleCapColor> PACKET_CODEC = class_9135.method_56375(
            ReagentBottleCapColor::byOrdinal,
            Enum::ordinal
    );

    private final String id;
    private final int argb;

    ReagentBottleCapColor(String id, int argb) {
        this.id = id;
        this.argb = argb;
    }

    @Override
    public String method_15434() {
        return this.id;
    }

    public int argb() {
        return this.argb;
    }

    public int rgb() {
        // Masking the top byte turns a negative ARGB int into a positive RGB value.
        return this.argb & 0x00FFFFFF;
    }

    public String translationKey() {
        return "screen.immersive-science.reagent_bottle_label.color." + this.id;
    }

    public String displayNameFallback() {
        // Capitalizes the first letter of the id, so "red" becomes "Red". Each id here is
        // non-empty, which the substring calls need.
        return this.id.substring(0, 1).toUpperCase(Locale.ROOT) + this.id.substring(1);
    }

    public static ReagentBottleCapColor byOrdinal(int ordinal) {
        final var values = values();
        // Valid ordinals are 0..7, and anything else fails decoding.
        if (ordinal < 0 || ordinal >= values.length) throw new DecoderException("Unknown Reagent Bottle cap color ordinal " + ordinal);
        return values[ordinal];
    }
}
