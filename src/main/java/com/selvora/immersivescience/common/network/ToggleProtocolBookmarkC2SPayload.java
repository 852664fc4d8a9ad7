/*
 * Carries a protocol UUID, a page number and two strings, section and query, under the
 * toggle_protocol_bookmark ID. The codec writes them in that order, using field_48453 for the
 * UUID, the int codec for page and field_48554 for both strings.
 */
package com.selvora.immersivescience.common.network;

import com.selvora.immersivescience.core.Mod;

import io.netty.buffer.ByteBuf;

import java.util.UUID;

import net.minecraft.class_4844;
import net.minecraft.class_8710;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record ToggleProtocolBookmarkC2SPayload(
        UUID protocolId,
        int page,
        String section,
        String query
) implements class_8710 {
    public static final class_9154<ToggleProtocolBookmarkC2SPayload> ID =
            new class_9154(Mod.id("toggle_protocol_bookmark"));
    /**
     * section and query share a codec, so swapping their pairs would still compile yet swap the
     * values on decode.
     */
    public static final class_9139<ByteBuf, ToggleProtocolBookmarkC2SPayload> CODEC =
            class_9139.method_56905(
                    class_4844.field_48453, ToggleProtocolBookmarkC2SPayload::protocolId,
                    class_9135.field_48550, ToggleProtocolBookmarkC2SPayload::page,
                    class_9135.field_48554, ToggleProtocolBookmarkC2SPayload::section,
                    class_9135.field_48554, ToggleProtocolBookmarkC2SPayload::query,
                    ToggleProtocolBookmarkC2SPayload::new
            );

    @Override
    public class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
