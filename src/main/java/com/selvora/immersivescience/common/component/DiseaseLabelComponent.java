/*
 * Keeps a list of disease labels, one entry per disease UUID, each with an optional styled name
 * and a state per molecule attribute. updateNames and updateAttributes rebuild the list from a
 * caller-given UUID list, looking each disease up in a DiseaseStorageComponent. Both skip UUIDs
 * the storage lacks and carry over data from any existing entry with the same UUID. The tooltip
 * joins the named entries after a heading chosen by how many entries have names.
 */
package com.selvora.immersivescience.common.component;

import com.welnoza.zine.common.util.network.PacketCodecUtil;
import com.google.common.collect.ImmutableList;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.selvora.immersivescience.common.cca.DiseaseStorageComponent;
import com.selvora.immersivescience.common.disease.Disease;
import com.selvora.immersivescience.common.molecule.Molecule;

import io.netty.buffer.ByteBuf;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.class_124;
import net.minecraft.class_1792;
import net.minecraft.class_1836;
import net.minecraft.class_2561;
import net.minecraft.class_3542;
import net.minecraft.class_4844;
import net.minecraft.class_5250;
import net.minecraft.class_8824;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;
import net.minecraft.class_9299;

import org.jetbrains.annotations.Nullable;

public record DiseaseLabelComponent(List<Entry> entries) implements class_9299 {
    public static final DiseaseLabelComponent EMPTY = new DiseaseLabelComponent(List.of());

    public static final Codec<DiseaseLabelComponent> CODEC = Entry.CODEC.listOf()
            .xmap(DiseaseLabelComponent::new, DiseaseLabelComponent::entries);
    /**
     * Sends the entries as a list, each encoded by Entry.PACKET_CODEC.
     */
    public static final class_9139<class_9129, DiseaseLabelComponent> PACKET_CODEC = Entry.PACKET_CODEC.method_56433(class_9135.method_56363())
            .method_56432(DiseaseLabelComponent::new, DiseaseLabelComponent::entries);

    private static final class_2561 SEPARATOR = class_2561.method_43470(", ").method_27692(class_124.field_1080);

    @Override
    public void method_57409(class_1792.class_9635 context, Consumer<class_2561> textConsumer, class_1836 type) {
        // Entries without a name are dropped before counting, so the heading depends on named
        // entries only. A label with one unnamed entry therefore shows the empty heading.
        List<class_2561> texts = entries.stream()
                .map(entry -> entry.name.orElse(null))
                .filter(Objects::nonNull)
                .toList();
        String key = switch (texts.size()) {
            case 0 -> "tooltip.immersive-science.disease_labels.empty";
            case 1 -> "tooltip.immersive-science.disease_labels.single";
            default -> "tooltip.immersive-science.disease_labels.multiple";
        };
        class_5250 text = class_2561.method_43473()
                .method_10852(class_2561.method_43471(key).method_27692(class_124.field_1080));

        // Puts SEPARATOR between names but not after the last one, giving for example "A, B, C".
        for (int i = 0; i < texts.size(); i++) {
            text.method_10852(texts.get(i));

            if (i < texts.size() - 1) {
                text.method_10852(SEPARATOR);
            }
        }

        textConsumer.accept(text);
    }

    /**
     * Scans the entries in order and returns the first one whose UUID matches, or null when none
     * matches.
     */
    public @Nullable Entry getEntry(UUID uuid) {
        for (Entry entry : entries) {
            if (entry.uuid.equals(uuid))
                return entry;
        }

        return null;
    }

    /**
     * The result follows the order of uuids, so entries whose UUID is not listed are dropped. A
     * repeated UUID yields repeated entries. Each name is rebuilt from the disease's name, styled
     * with its appearance color. Existing attributes are kept, and a new entry gets an empty map.
     */
    public DiseaseLabelComponent updateNames(List<UUID> uuids, DiseaseStorageComponent storage) {
        ImmutableList.Builder<Entry> entries = ImmutableList.builder();

        for (UUID uuid : uuids) {
            Disease disease = storage.get(uuid);

            if (disease == null) {
                continue;
            }

            Entry entry = getEntry(uuid);
            entries.add(new Entry(class_2561.method_43470(disease.getName()).method_54663(disease.getAppearance(uuid).color()), uuid,
                    entry == null ? Map.of() : entry.attributes));
        }

        return new DiseaseLabelComponent(entries.build());
    }

    /**
     * Merges attributes: existing states are copied first, then every attribute of the molecule is
     * overwritten from the disease's treatment. An existing name is kept, and a UUID with no prior
     * entry gets an unnamed entry. Map.copyOf stores an immutable snapshot.
     */
    public DiseaseLabelComponent updateAttributes(List<UUID> uuids, DiseaseStorageComponent storage, Molecule molecule) {
        ImmutableList.Builder<Entry> entries = ImmutableList.builder();

        for (UUID uuid : uuids) {
            Disease disease = storage.get(uuid);

            if (disease == null) {
                continue;
            }

            Entry entry = getEntry(uuid);
            Map<Molecule.Attribute, State> attributes = new EnumMap<>(Molecule.Attribute.class);

            if (entry != null) {
                attributes.putAll(entry.attributes);
            }

            putAttributes(attributes, disease.getTreatment(uuid), molecule);

            if (entry == null) {
                entries.add(new Entry(uuid, Map.copyOf(attributes)));
                continue;
            }

            entries.add(new Entry(entry.name, uuid, Map.copyOf(attributes)));
        }

        return new DiseaseLabelComponent(entries.build());
    }

    /**
     * For each molecule attribute, a missing treatment key gives NONE, true gives INCLUDE and
     * false gives EXCLUDE. Attributes not on the molecule are left unchanged.
     */
    private static void putAttributes(Map<Molecule.Attribute, State> attributes, Disease.Treatment treatment, Molecule molecule) {
        for (Molecule.Attribute attribute : molecule.getAttributes()) {
            if (!treatment.attributes().containsKey(attribute)) {
                attributes.put(attribute, State.NONE);
                continue;
            }

            if (treatment.attributes().getBoolean(attribute)) {
                attributes.put(attribute, State.INCLUDE);
            } else {
                attributes.put(attribute, State.EXCLUDE);
            }
        }
    }

    public boolean isEmpty() {
        return entries.isEmpty();
    }

    /**
     * In CODEC, name and attributes are optional, and a missing attributes field decodes as an
     * empty map. uuid is required.
     */
    public record Entry(Optional<class_2561> name, UUID uuid, Map<Molecule.Attribute, State> attributes) {
        public static final Codec<Entry> CODEC = RecordCodecBuilder.create(entry -> entry.group(
                class_8824.field_46597.optionalFieldOf("name").forGetter(Entry::name),
                class_4844.field_25122.fieldOf("uuid").forGetter(Entry::uuid),
                Codec.unboundedMap(Molecule.Attribute.CODEC, State.CODEC)
                        .optionalFieldOf("attributes", Map.of())
                        .forGetter(Entry::attributes)
        ).apply(entry, Entry::new));
        /**
         * Decoded attribute maps are built as HashMap instances, unlike the immutable maps
         * produced by updateAttributes.
         */
        public static final class_9139<class_9129, Entry> PACKET_CODEC = class_9139.method_56436(
                class_8824.field_49666.method_56433(class_9135::method_56382), Entry::name,
                class_4844.field_48453, Entry::uuid,
                class_9135.method_56377(HashMap::new, Molecule.Attribute.PACKET_CODEC, State.PACKET_CODEC), Entry::attributes,
                Entry::new
        );

        /**
         * Convenience constructors wrap a name in Optional, or leave it empty for unnamed entries.
         */
        public Entry(class_2561 name, UUID uuid, Map<Molecule.Attribute, State> attributes) {
            this(Optional.of(name), uuid, attributes);
        }

        public Entry(UUID uuid, Map<Molecule.Attribute, State> attributes) {
            this(Optional.empty(), uuid, attributes);
        }
    }

    /**
     * Each state derives its translation key from its serialized name. For example, INCLUDE gives
     * "tooltip.immersive-science.disease_labels.include". Each also carries an RGB color as an
     * int.
     */
    public enum State implements class_3542 {
        INCLUDE("include", 0x55FF55),
        EXCLUDE("exclude", 0xFF5555),
        NONE("none", 0xFFFF55);

        public static final Codec<State> CODEC = class_3542.method_28140(State::values);
        public static final class_9139<ByteBuf, State> PACKET_CODEC = PacketCodecUtil.enumPacketCodec(values());

        private final String name;
        private final String translationKey;
        private final int color;

        State(String name, int color) {
            this.name = name;
            this.translationKey = "tooltip.immersive-science.disease_labels." + this.name;
            this.color = color;
        }

        @Override
        public String method_15434() {
            return name;
        }

        public String getTranslationKey() {
            return translationKey;
        }

        public int getColor() {
            return color;
        }
    }
}
