/*
 * Asks the server for one notebook page, given by page number, section and query string, for the
 * notebook of the player with the given owner UUID, plus a read-only flag.
 */
package com.selvora.immersivescience.common.network;

import com.selvora.immersivescience.core.Mod;

import io.netty.buffer.ByteBuf;

import java.util.UUID;

import net.minecraft.class_4844;
import net.minecraft.class_8710;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

/** Client → server: request a notebook page for a section/query pair. */
public record RequestNotebookPageC2SPayload(int page, String section, String query, UUID ownerUuid, boolean readOnly) implements class_8710 {
    public static final class_8710.class_9154<RequestNotebookPageC2SPayload> ID = new class_8710.class_9154<>(Mod.id("request_notebook_page"));

    /**
     * Five fields in order: page as a variable-length int, section, query, owner UUID, and the
     * read-only boolean. As a varint, a page from 0 to 127 takes one byte, but any negative value
     * takes five.
     */
    public static final class_9139<ByteBuf, RequestNotebookPageC2SPayload> CODEC =
            class_9139.method_56906(
                    class_9135.field_48550, RequestNotebookPageC2SPayload::page,
                    class_9135.field_48554, RequestNotebookPageC2SPayload::section,
                    class_9135.field_48554, RequestNotebookPageC2SPayload::query,
                    class_4844.field_48453, RequestNotebookPageC2SPayload::ownerUuid,
                    class_9135.field_48547, RequestNotebookPageC2SPayload::readOnly,
                    RequestNotebookPageC2SPayload::new);

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
