/*
 * Models an ionic compound as lists of cation and anion entries, each an ion with a count, and
 * sums charge times count over both lists to get the net charge. The constructor only copies the
 * lists. The sign and balance rules live in validate, which the data codec runs after decoding and
 * which requireValid exposes to other callers.
 */
package com.selvora.immersivescience.common.chemistry.species;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import java.util.List;

import net.minecraft.class_9135;
import net.minecraft.class_9139;

/** An ionic compound made of cations and anions with their stoichiometric counts. */
public record IonicSpecies(List<IonEntry> cations, List<IonEntry> anions) implements ChemicalSpecies {
    public static final Codec<IonicSpecies> CODEC = RecordCodecBuilder.<IonicSpecies>create(i -> i.group(
            IonEntry.CODEC.listOf().fieldOf("cations").forGetter(IonicSpecies::cations),
            IonEntry.CODEC.listOf().fieldOf("anions").forGetter(IonicSpecies::anions)
    ).apply(i, IonicSpecies::new)).validate(IonicSpecies::validate);
    public static final class_9139<ByteBuf, IonicSpecies> PACKET_CODEC = class_9139.method_56435(
            IonEntry.PACKET_CODEC.method_56433(class_9135.method_56363()), IonicSpecies::cations,
            IonEntry.PACKET_CODEC.method_56433(class_9135.method_56363()), IonicSpecies::anions,
            IonicSpecies::new);

    public IonicSpecies {
        // List.copyOf gives unmodifiable copies, so later changes to the caller's lists do not
        // reach this record, and a null element throws NullPointerException.
        cations = List.copyOf(cations);
        anions = List.copyOf(anions);
    }

    public static IonicSpecies requireValid(IonicSpecies species) {
        // Returns the same species when every rule holds; otherwise getOrThrow throws with the
        // first failing message.
        return validate(species).getOrThrow();
    }

    private static DataResult<IonicSpecies> validate(IonicSpecies species) {
        // Checks run in order: both lists non-empty, each cation with positive count and charge,
        // each anion with positive count and negative charge, then a zero sum.
        if (species.cations.isEmpty() || species.anions.isEmpty()) {
            return DataResult.error(() -> "Ionic compound requires at least one cation and one anion");
        }
        for (IonEntry entry : species.cations) {
            if (entry.stoichiometry <= 0 || entry.ion.charge() <= 0) {
                return DataResult.error(() -> "Invalid cation entry: charge=" + entry.ion.charge() + ", count=" + entry.stoichiometry);
            }
        }
        for (IonEntry entry : species.anions) {
            if (entry.stoichiometry <= 0 || entry.ion.charge() >= 0) {
                return DataResult.error(() -> "Invalid anion entry: charge=" + entry.ion.charge() + ", count=" + entry.stoichiometry);
            }
        }
        // Example: one cation of charge 2 and two anions of charge -1 give 2*1 + (-1)*2 = 0 and
        // pass. With only one anion the sum is 1, and the error reports net charge 1.
        return species.getNetCharge() == 0
                ? DataResult.success(species)
                : DataResult.error(() -> "Ionic compound is not charge-balanced: net charge " + species.getNetCharge());
    }

    @Override
    public int getNetCharge() {
        int total = 0;
        for (IonEntry entry : cations) total += entry.ion().charge() * entry.stoichiometry();
        for (IonEntry entry : anions) total += entry.ion().charge() * entry.stoichiometry();
        return total;
    }

    public record IonEntry(Ion ion, int stoichiometry) {
        /**
         * The count accepts any int here; zero or negative counts are caught only by validate.
         */
        public static final Codec<IonEntry> CODEC = RecordCodecBuilder.create(i -> i.group(
                Ion.CODEC.fieldOf("ion").forGetter(IonEntry::ion),
                Codec.INT.fieldOf("count").forGetter(IonEntry::stoichiometry)
        ).apply(i, IonEntry::new));
        public static final class_9139<ByteBuf, IonEntry> PACKET_CODEC = class_9139.method_56435(
                Ion.PACKET_CODEC, IonEntry::ion,
                class_9135.field_49675, IonEntry::stoichiometry,
                IonEntry::new);
    }
}
