/*
 * Records one logged experiment: world time, a success flag, observation text and an optional
 * NotebookUnknownEntry. The compact constructor normalizes nulls, and PACKET_CODEC rebuilds
 * entries through it.
 */
package com.selvora.immersivescience.common.notebook;

import io.netty.buffer.ByteBuf;

import java.util.Optional;

import net.minecraft.class_9135;
import net.minecraft.class_9139;

/// One logged experiment with its outcome, observation and optional unknown entry.
public record NotebookExperimentEntry(long worldTime, boolean successful, String observation,
                                      Optional<NotebookUnknownEntry> unknown) {
    public static final class_9139<ByteBuf, NotebookExperimentEntry> PACKET_CODEC =
            class_9139.method_56905(class_9135.field_48551, NotebookExperimentEntry::worldTime,
                    class_9135.field_48547, NotebookExperimentEntry::successful,
                    class_9135.field_48554, NotebookExperimentEntry::observation,
                    NotebookUnknownEntry.PACKET_CODEC.method_56433(class_9135::method_56382), NotebookExperimentEntry::unknown,
                    NotebookExperimentEntry::new);

    /**
     * Short form for an experiment with no unknown entry attached.
     */
    public NotebookExperimentEntry(long worldTime, boolean successful, String observation) {
        this(worldTime, successful, observation, Optional.empty());
    }

    /**
     * Nulls are replaced, not rejected: a null observation becomes "" and a null unknown becomes
     * Optional.empty(), so the accessors never return null for these fields.
     */
    public NotebookExperimentEntry {
        observation = observation == null ? "" : observation;
        unknown = unknown == null ? Optional.empty() : unknown;
    }
}
