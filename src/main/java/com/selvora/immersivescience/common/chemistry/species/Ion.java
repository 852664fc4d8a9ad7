/*
 * Groups monatomic and polyatomic ions behind one charge accessor and one pair of codecs. The data
 * codec tries the monatomic form before the polyatomic one and unwraps either side to Ion.
 * Encoding asks the ion for its own branch through toEither.
 */
package com.selvora.immersivescience.common.chemistry.species;

import com.mojang.datafixers.util.Either;
import com.mojang.serialization.Codec;

import io.netty.buffer.ByteBuf;

import net.minecraft.class_9135;
import net.minecraft.class_9139;

/** An ion, either monatomic or polyatomic. */
public sealed interface Ion permits MonatomicIon, PolyatomicIon {
    Codec<Ion> CODEC = Codec.lazyInitialized(() -> Codec.either(MonatomicIon.CODEC, PolyatomicIon.CODEC)
            .xmap(Either::unwrap, Ion::toEither));
    class_9139<ByteBuf, Ion> PACKET_CODEC = class_9139.method_58024(ignored -> class_9135.method_57995(MonatomicIon.PACKET_CODEC, PolyatomicIon.PACKET_CODEC)
            .method_56432(Either::unwrap, Ion::toEither));

    int charge();

    Either<MonatomicIon, PolyatomicIon> toEither();
}
