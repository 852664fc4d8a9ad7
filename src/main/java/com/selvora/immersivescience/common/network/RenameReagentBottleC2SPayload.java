/*
 * Sends the edited label and cap color for the reagent bottle at a block position from the client
 * to the server.
 */
package com.selvora.immersivescience.common.network;

import com.selvora.immersivescience.common.component.ReagentBottleCapColor;
import com.selvora.immersivescience.core.Mod;

import io.netty.buffer.ByteBuf;

import net.minecraft.class_2338;
import net.minecraft.class_8710;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

/** Client → server: set the label and cap color of the reagent bottle at {@code pos}. */
public record RenameReagentBottleC2SPayload(class_2338 pos, String label,
                                            ReagentBottleCapColor capColor) implements class_8710 {
    public static final class_8710.class_9154<RenameReagentBottleC2SPayload> ID =
            new class_8710.class_9154<>(Mod.id("rename_reagent_bottle"));

    /**
     * Writes the position, the label as a length-prefixed string, and the cap color through its
     * own codec, then reads them back in that order into the constructor. The layout matches
     * ReagentBottleLabelScreenS2CPayload, so changing one without the other breaks the round trip.
     */
    public static final class_9139<ByteBuf, RenameReagentBottleC2SPayload> CODEC =
            class_9139.method_56436(
                    class_2338.field_48404, RenameReagentBottleC2SPayload::pos,
                    class_9135.field_48554, RenameReagentBottleC2SPayload::label,
                    ReagentBottleCapColor.PACKET_CODEC, RenameReagentBottleC2SPayload::capColor,
                    RenameReagentBottleC2SPayload::new);

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
