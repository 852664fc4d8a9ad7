/*
 * Asks the server to pin a source guide, given by string id, to a molecule, with a page number, a
 * section and a query string.
 */
package com.selvora.immersivescience.common.network;

import com.selvora.immersivescience.core.Mod;

import io.netty.buffer.ByteBuf;

import java.util.UUID;

import net.minecraft.class_4844;
import net.minecraft.class_8710;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

/** Client → server: pin a source guide to a molecule's page. */
public record PinSourceGuideC2SPayload(UUID moleculeUuid, String sourceId, int page, String section, String query) implements class_8710 {
    public static final class_8710.class_9154<PinSourceGuideC2SPayload> ID = new class_8710.class_9154<>(Mod.id("pin_source_guide"));

    /**
     * Five-field tuple in order: molecule UUID, source id, page as a variable-length int, section,
     * then query, with each string length-prefixed. Decoding passes the values to the canonical
     * constructor in this order. Three of the fields are strings, so swapping their getters here
     * would still compile but mix up their values.
     */
    public static final class_9139<ByteBuf, PinSourceGuideC2SPayload> CODEC =
            class_9139.method_56906(
                    class_4844.field_48453, PinSourceGuideC2SPayload::moleculeUuid,
                    class_9135.field_48554, PinSourceGuideC2SPayload::sourceId,
                    class_9135.field_48550, PinSourceGuideC2SPayload::page,
                    class_9135.field_48554, PinSourceGuideC2SPayload::section,
                    class_9135.field_48554, PinSourceGuideC2SPayload::query,
                    PinSourceGuideC2SPayload::new);

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
