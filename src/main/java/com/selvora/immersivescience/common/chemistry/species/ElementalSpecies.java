/*
 * Represents an element by slot and molecularity, for example slot 8 with molecularity 2, always
 * with zero net charge. The data codec's bounds and default mirror the constructor check, and
 * values from the packet codec are checked by the constructor.
 */
package com.selvora.immersivescience.common.chemistry.species;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import net.minecraft.class_9135;
import net.minecraft.class_9139;

/** An elemental entry identified by element slot and molecularity. */
public record ElementalSpecies(int slotId, int molecularity) implements ChemicalSpecies {
    public static final Codec<ElementalSpecies> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.intRange(1, 118).fieldOf("elemental_slot").forGetter(ElementalSpecies::slotId),
            Codec.intRange(1, 8).optionalFieldOf("molecularity", 1).forGetter(ElementalSpecies::molecularity)
    ).apply(i, ElementalSpecies::new));
    public static final class_9139<ByteBuf, ElementalSpecies> PACKET_CODEC = class_9139.method_56435(
            class_9135.field_48550, ElementalSpecies::slotId,
            class_9135.field_48550, ElementalSpecies::molecularity,
            ElementalSpecies::new);

    public ElementalSpecies {
        // Slot must be 1 to 118 and molecularity 1 to 8; slot 0 or molecularity 9 throws.
        if (slotId < 1 || slotId > 118 || molecularity < 1 || molecularity > 8) {
            throw new IllegalArgumentException("Invalid elemental species");
        }
    }

    @Override public int getNetCharge() { return 0; }
}
