/*
 * Same layout as the protocol bookmark payload but keyed on a reaction run UUID, sent under the
 * toggle_reaction_bookmark ID as reactionRunId, page, section, query in that order.
 */
package com.selvora.immersivescience.common.network;

import com.selvora.immersivescience.core.Mod;

import io.netty.buffer.ByteBuf;

import java.util.UUID;

import net.minecraft.class_4844;
import net.minecraft.class_8710;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record ToggleReactionBookmarkC2SPayload(
        UUID reactionRunId,
        int page,
        String section,
        String query
) implements class_8710 {
    public static final class_9154<ToggleReactionBookmarkC2SPayload> ID =
            new class_9154(Mod.id("toggle_reaction_bookmark"));
    /**
     * No bounds are placed on page or the strings here; a negative page or empty query decodes as
     * sent. Because section and query both use field_48554, only pair order keeps them apart.
     */
    public static final class_9139<ByteBuf, ToggleReactionBookmarkC2SPayload> CODEC =
            class_9139.method_56905(
                    class_4844.field_48453, ToggleReactionBookmarkC2SPayload::reactionRunId,
                    class_9135.field_48550, ToggleReactionBookmarkC2SPayload::page,
                    class_9135.field_48554, ToggleReactionBookmarkC2SPayload::section,
                    class_9135.field_48554, ToggleReactionBookmarkC2SPayload::query,
                    ToggleReactionBookmarkC2SPayload::new
            );

    @Override
    public class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
