/*
 * Tells the client to open the label editor for the reagent bottle at a block position, prefilled
 * with its current label text and cap color.
 */
package com.selvora.immersivescience.common.network;

import com.selvora.immersivescience.common.component.ReagentBottleCapColor;
import com.selvora.immersivescience.core.Mod;

import io.netty.buffer.ByteBuf;

import net.minecraft.class_2338;
import net.minecraft.class_8710;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

/** Server → client payload: opens the reagent bottle label editor prefilled with the current label and cap color. */
public record ReagentBottleLabelScreenS2CPayload(class_2338 pos, String currentLabel,
                                                 ReagentBottleCapColor currentCapColor) implements class_8710 {
    public static final class_8710.class_9154<ReagentBottleLabelScreenS2CPayload> ID =
            new class_8710.class_9154<>(Mod.id("reagent_bottle_label_screen"));

    /**
     * Encodes the position, then the label as a length-prefixed string, then the cap color through
     * its own codec; decode reverses this into the canonical constructor.
     * RenameReagentBottleC2SPayload uses the same three codecs in the same order, so a screen
     * opened with these values can send them back unchanged.
     */
    public static final class_9139<ByteBuf, ReagentBottleLabelScreenS2CPayload> CODEC =
            class_9139.method_56436(
                    class_2338.field_48404, ReagentBottleLabelScreenS2CPayload::pos,
                    class_9135.field_48554, ReagentBottleLabelScreenS2CPayload::currentLabel,
                    ReagentBottleCapColor.PACKET_CODEC, ReagentBottleLabelScreenS2CPayload::currentCapColor,
                    ReagentBottleLabelScreenS2CPayload::new);

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
