/*
 * Describes one charged atom by element slot and charge. It is accepted only when the charge is
 * non-zero and ElementChemistry allows that charge for the element, and it forms the left branch
 * of the Ion union.
 */
package com.selvora.immersivescience.common.chemistry.species;

import com.mojang.datafixers.util.Either;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.selvora.immersivescience.common.chemistry.element.ElementChemistry;

import io.netty.buffer.ByteBuf;

import net.minecraft.class_9135;
import net.minecraft.class_9139;

/** A single charged atom, identified by element slot and net charge. */
public record MonatomicIon(int slotId, int charge) implements Ion {
    public static final Codec<MonatomicIon> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.INT.fieldOf("slot").forGetter(MonatomicIon::slotId),
            Codec.INT.fieldOf("charge").forGetter(MonatomicIon::charge)
    ).apply(i, MonatomicIon::new));
    public static final class_9139<ByteBuf, MonatomicIon> PACKET_CODEC = class_9139.method_56435(
            class_9135.field_49675, MonatomicIon::slotId,
            class_9135.field_49675, MonatomicIon::charge,
            MonatomicIon::new);

    public MonatomicIon {
        // The slot bounds and the zero test run before the lookup, and || short-circuits, so
        // ElementChemistry.of is only called for slots 1 to 118 with a non-zero charge. Both
        // codecs read plain ints and rely on this check.
        if (slotId < 1 || slotId > 118
                || charge == 0
                || !ElementChemistry.of(slotId).allowsMonatomicCharge(charge)) {
            throw new IllegalArgumentException("Unsupported monatomic ion: slot=" + slotId + ", charge=" + charge);
        }
    }

    @Override
    public Either<MonatomicIon, PolyatomicIon> toEither() {
        return Either.left(this);
    }
}
