/*
 * Wraps a single ion as a free species, stored under the key free_ion in data, whose net charge is
 * that ion's charge.
 */
package com.selvora.immersivescience.common.chemistry.species;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import net.minecraft.class_9139;

/** A free ion with a non-zero charge. */
public record IonSpecies(Ion ion) implements ChemicalSpecies {
    public static final Codec<IonSpecies> CODEC = RecordCodecBuilder.create(i -> i.group(
            Ion.CODEC.fieldOf("free_ion").forGetter(IonSpecies::ion)
    ).apply(i, IonSpecies::new));
    public static final class_9139<ByteBuf, IonSpecies> PACKET_CODEC = Ion.PACKET_CODEC.method_56432(IonSpecies::new, IonSpecies::ion);

    public IonSpecies {
        // Rejects charge zero; a null ion throws NullPointerException here instead, because
        // charge() is called on it.
        if (ion.charge() == 0) {
            throw new IllegalArgumentException("A free ion must have a non-zero charge");
        }
    }

    @Override public int getNetCharge() { return ion.charge(); }
}
