/*
 * Holds a notebook disease record: its UUID, name, optional common name, a rename flag, and a
 * nested Metrics record. Metrics holds four floats, a transmission string and an artificial flag.
 * Each record has two serializers: a Codec with named fields and a ByteBuf packet codec built from
 * accessor pairs. The outer metric getters simply forward to Metrics, and neither record validates
 * any value.
 */
package com.selvora.immersivescience.common.notebook;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.class_4844;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

/// A disease recorded in the notebook, with its metrics.
public record NotebookDiseaseEntry(UUID uuid, String name, Optional<String> commonName, boolean canRename,
                                   Metrics metrics) {
    /**
     * Keys are written in snake_case. common_name is optional and is left out when empty; every
     * other key is required, so a missing one fails decoding.
     */
    public static final Codec<NotebookDiseaseEntry> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            class_4844.field_25122.fieldOf("uuid").forGetter(NotebookDiseaseEntry::uuid),
            Codec.STRING.fieldOf("name").forGetter(NotebookDiseaseEntry::name),
            Codec.STRING.optionalFieldOf("common_name").forGetter(NotebookDiseaseEntry::commonName),
            Codec.BOOL.fieldOf("can_rename").forGetter(NotebookDiseaseEntry::canRename),
            Metrics.CODEC.fieldOf("metrics").forGetter(NotebookDiseaseEntry::metrics)
    ).apply(instance, NotebookDiseaseEntry::new));

    /**
     * The encoded layout has no key names, only accessor and codec pairs ending in the
     * constructor. The optional common name is wrapped with
     * method_56433(class_9135::method_56382). Adding or changing a component means updating both
     * CODEC and PACKET_CODEC.
     */
    public static final class_9139<ByteBuf, NotebookDiseaseEntry> PACKET_CODEC = class_9139.method_56906(
            class_4844.field_48453, NotebookDiseaseEntry::uuid,
            class_9135.field_48554, NotebookDiseaseEntry::name,
            class_9135.field_48554.method_56433(class_9135::method_56382), NotebookDiseaseEntry::commonName,
            class_9135.field_48547, NotebookDiseaseEntry::canRename,
            Metrics.PACKET_CODEC, NotebookDiseaseEntry::metrics,
            NotebookDiseaseEntry::new);

    /**
     * This getter and the five after it unwrap metrics so callers need not reach into the nested
     * record.
     */
    public float strength() {
        return metrics.strength();
    }

    public float transmissibility() {
        return metrics.transmissibility();
    }

    public float stability() {
        return metrics.stability();
    }

    public float latency() {
        return metrics.latency();
    }

    public String transmission() {
        return metrics.transmission();
    }

    public boolean artificial() {
        return metrics.artificial();
    }

    /**
     * No checks are applied: any float, including negative or NaN, and any transmission string are
     * stored as given.
     */
    public record Metrics(float strength, float transmissibility, float stability, float latency,
                          String transmission, boolean artificial) {
        /**
         * Every key is required, and the names match the component names.
         */
        public static final Codec<Metrics> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                Codec.FLOAT.fieldOf("strength").forGetter(Metrics::strength),
                Codec.FLOAT.fieldOf("transmissibility").forGetter(Metrics::transmissibility),
                Codec.FLOAT.fieldOf("stability").forGetter(Metrics::stability),
                Codec.FLOAT.fieldOf("latency").forGetter(Metrics::latency),
                Codec.STRING.fieldOf("transmission").forGetter(Metrics::transmission),
                Codec.BOOL.fieldOf("artificial").forGetter(Metrics::artificial)
        ).apply(instance, Metrics::new));

        /**
         * The four floats share the codec field_48552. The pair order follows the components of
         * Metrics::new.
         */
        public static final class_9139<ByteBuf, Metrics> PACKET_CODEC = class_9139.method_58025(
                class_9135.field_48552, Metrics::strength,
                class_9135.field_48552, Metrics::transmissibility,
                class_9135.field_48552, Metrics::stability,
                class_9135.field_48552, Metrics::latency,
                class_9135.field_48554, Metrics::transmission,
                class_9135.field_48547, Metrics::artificial,
                Metrics::new);
    }
}
