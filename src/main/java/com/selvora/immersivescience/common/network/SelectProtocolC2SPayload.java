/*
 * Tells the server which protocol the client chose, by UUID, along with a page number, a section
 * and a query string.
 */
package com.selvora.immersivescience.common.network;

import com.selvora.immersivescience.core.Mod;

import io.netty.buffer.ByteBuf;

import java.util.UUID;

import net.minecraft.class_4844;
import net.minecraft.class_8710;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

/** Client → server: select a protocol by id. */
public record SelectProtocolC2SPayload(UUID protocolId, int page, String section, String query) implements class_8710 {
    public static final class_8710.class_9154<SelectProtocolC2SPayload> ID = new class_8710.class_9154<>(Mod.id("select_protocol"));

    /**
     * Four-field tuple: protocol UUID, page as a varint, section, then query. Section and query
     * are both strings, so swapping their order in the codec would still compile but silently
     * exchange their values.
     */
    public static final class_9139<ByteBuf, SelectProtocolC2SPayload> CODEC =
            class_9139.method_56905(
                    class_4844.field_48453, SelectProtocolC2SPayload::protocolId,
                    class_9135.field_48550, SelectProtocolC2SPayload::page,
                    class_9135.field_48554, SelectProtocolC2SPayload::section,
                    class_9135.field_48554, SelectProtocolC2SPayload::query,
                    SelectProtocolC2SPayload::new);

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
