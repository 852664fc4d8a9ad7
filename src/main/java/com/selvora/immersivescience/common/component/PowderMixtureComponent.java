/*
 * Holds a dry powder blend of distinct species, each entry with a mass, a purity and a packed RGB
 * color. Both codecs send decoded lists through of, which folds entries with the same UUID
 * together via Accumulator and sorts them. The compact constructor then copies the list and
 * rejects fewer than two entries. So two raw entries for one species collapse to one and decoding
 * fails. The tooltip shows the species count and the total mass in grams.
 */
package com.selvora.immersivescience.common.component;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.class_124;
import net.minecraft.class_1792;
import net.minecraft.class_1836;
import net.minecraft.class_2561;
import net.minecraft.class_4844;
import net.minecraft.class_5699;
import net.minecraft.class_9135;
import net.minecraft.class_9139;
import net.minecraft.class_9299;

/**
 * Dry powder blend of at least two species stored on an item stack.
 *
 * <p>Decoding goes through {@link #of(List)}, which merges entries sharing a
 * {@link CrystalComponent#uuid()} into one entry with summed mass and
 * mass-weighted purity and color, then sorts the entries by UUID.</p>
 *
 * <p>Per-species mass is integer milligrams and per-species purity is integer basis
 * points.</p>
 */
public record PowderMixtureComponent(List<Entry> entries) implements class_9299 {
    /**
     * Encoding writes the stored entries, and decoding normalizes them, so a decoded value always
     * comes back merged and in sorted order.
     */
    public static final Codec<PowderMixtureComponent> CODEC = Entry.CODEC.listOf()
        .xmap(PowderMixtureComponent::of, PowderMixtureComponent::entries);
    public static final class_9139<ByteBuf, PowderMixtureComponent> PACKET_CODEC = Entry.PACKET_CODEC
        .method_56433(class_9135.method_56363())
        .method_56432(PowderMixtureComponent::of, PowderMixtureComponent::entries);

    public PowderMixtureComponent {
        // The immutable copy means later changes to the caller's list cannot alter the component.
        entries = List.copyOf(entries);
        // This runs on the merged list when reached through of, so duplicates count as one
        // species.
        if (entries.size() < 2) throw new IllegalArgumentException("A powder mixture needs at least two species");
    }

    public static PowderMixtureComponent of(List<Entry> rawEntries) {
        final var grouped = new LinkedHashMap<UUID, Accumulator>();
        for (final var entry : rawEntries) {
            grouped.computeIfAbsent(entry.uuid, ignored -> new Accumulator()).add(entry);
        }

        final var normalized = new ArrayList<Entry>();
        grouped.forEach((uuid, accumulator) -> normalized.add(accumulator.finish(uuid)));
        // Sorting compares the UUIDs' string forms, so the order is lexicographic on the text and
        // not UUID.compareTo order.
        normalized.sort(Comparator.comparing(entry -> entry.uuid.toString()));
        return new PowderMixtureComponent(normalized);
    }

    public int totalMassMilligrams() {
        return this.entries.stream().mapToInt(Entry::massMilligrams).sum();
    }

    @Override
    public void method_57409(class_1792.class_9635 context, Consumer<class_2561> consumer, class_1836 type) {
        consumer.accept(class_2561.method_43470(this.entries.size() + "-component powder mixture").method_27692(class_124.field_1065));
        // Milligrams are divided by 1000 for display, so 1500 mg prints "Total mass: 1.500g".
        // Locale.ROOT keeps the decimal point independent of the player's locale.
        consumer.accept(class_2561.method_43470(String.format(Locale.ROOT, "Total mass: %.3fg", this.totalMassMilligrams() / 1000.0))
            .method_27692(class_124.field_1080));
    }

    /**
     * The save codec limits purity to 0..10000 basis points, whereas the network codec and the
     * record itself put no range on it.
     */
    public record Entry(UUID uuid, int massMilligrams, int purityBasisPoints, int color) {
        public static final Codec<Entry> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            class_4844.field_25122.fieldOf("uuid").forGetter(Entry::uuid),
            class_5699.field_33442.fieldOf("mass_milligrams").forGetter(Entry::massMilligrams),
            Codec.intRange(0, 10_000).fieldOf("purity_basis_points").forGetter(Entry::purityBasisPoints),
            class_5699.field_51365.fieldOf("color").forGetter(Entry::color)
        ).apply(instance, Entry::new));
        public static final class_9139<ByteBuf, Entry> PACKET_CODEC = class_9139.method_56905(
            class_4844.field_48453, Entry::uuid,
            class_9135.field_48550, Entry::massMilligrams,
            class_9135.field_48550, Entry::purityBasisPoints,
            class_9135.field_49675, Entry::color,
            Entry::new
        );

        /**
         * Copies the crystal's identity, mass, purity and color unchanged into one entry.
         */
        public static Entry of(CrystalComponent crystal) {
            return new Entry(crystal.uuid(), crystal.massMilligrams(), crystal.purityBasisPoints(), crystal.color());
        }
    }

    /**
     * Sums are kept in long, so products such as mass times a purity of up to 10000, or mass times
     * a channel of up to 255, do not overflow int.
     */
    private static final class Accumulator {
        private long mass;
        private long weightedPurity;
        private long red;
        private long green;
        private long blue;

        void add(Entry entry) {
            this.mass += entry.massMilligrams;
            // Purity is weighted by mass. For example, 100 mg at 9000 and 300 mg at 5000 sum to
            // 2400000 over 400 mg, which finish turns into 6000.
            this.weightedPurity += (long) entry.purityBasisPoints * entry.massMilligrams;
            // Each channel is masked to 8 bits and weighted by mass. Any alpha byte in the input
            // color is dropped, and the rebuilt color has zero alpha.
            this.red += ((entry.color >> 16) & 0xFF) * (long) entry.massMilligrams;
            this.green += ((entry.color >> 8) & 0xFF) * (long) entry.massMilligrams;
            this.blue += (entry.color & 0xFF) * (long) entry.massMilligrams;
        }

        Entry finish(UUID uuid) {
            // A merged mass above Integer.MAX_VALUE is saturated to it.
            final int safeMass = (int) Math.min(Integer.MAX_VALUE, this.mass);
            // The divisor is at least 1, so zero total mass gives purity 0 and black instead of
            // dividing by zero.
            final int divisor = Math.max(1, safeMass);
            return new Entry(
                uuid,
                safeMass,
                (int) (this.weightedPurity / divisor),
                ((int) (this.red / divisor) << 16)
                    | ((int) (this.green / divisor) << 8)
                    | (int) (this.blue / divisor)
            );
        }
    }
}
