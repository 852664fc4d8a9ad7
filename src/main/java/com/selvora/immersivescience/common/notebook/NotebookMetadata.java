/*
 * Bundles what is needed to render a notebook: page info, the full catalog list, the owner's UUID
 * and name, a read-only flag and an optional pinned guide. All of it is encoded together by one
 * packet codec.
 */
package com.selvora.immersivescience.common.notebook;

import io.netty.buffer.ByteBuf;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.class_4844;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

/// The payload needed to render a Chemistry Notebook.
public record NotebookMetadata(NotebookPageInfo pageInfo, List<NotebookCatalogEntry> catalog, UUID ownerUuid,
                               String ownerName, boolean readOnly,
                               Optional<NotebookPinnedGuide> activeGuide) {
    /**
     * Catalog entries are encoded as a collection through method_56433(class_9135.method_56363()),
     * and the guide uses the same Optional wrapper as elsewhere. Each decoded catalog entry passes
     * through its own canonical constructor checks.
     */
    public static final class_9139<ByteBuf, NotebookMetadata> PACKET_CODEC =
            class_9139.method_58025(NotebookPageInfo.PACKET_CODEC, NotebookMetadata::pageInfo,
                    NotebookCatalogEntry.PACKET_CODEC.method_56433(class_9135.method_56363()), NotebookMetadata::catalog,
                    class_4844.field_48453, NotebookMetadata::ownerUuid,
                    class_9135.field_48554, NotebookMetadata::ownerName,
                    class_9135.field_48547, NotebookMetadata::readOnly,
                    NotebookPinnedGuide.PACKET_CODEC.method_56433(class_9135::method_56382), NotebookMetadata::activeGuide,
                    NotebookMetadata::new);
}
