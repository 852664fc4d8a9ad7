// Stand-in for DataFixerUpper's MapCodec: a codec of some named fields of a map (com.mojang.serialization.MapCodec).
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

public abstract class MapCodec<A> {
    // Fields are looked up by name in input; decoding ignores the fields it doesn't know.
    public abstract <T> DataResult<A> decode(DynamicOps<T> ops, Map<String, T> input);

    // Puts this codec's fields into prefix and answers it.
    public abstract <T> DataResult<Map<String, T>> encode(A input, DynamicOps<T> ops, Map<String, T> prefix);

    public static <A> MapCodec<A> unit(A value) {
        return unit(() -> value);
    }

    // Writes no field; decoding answers a value from the supplier.
    public static <A> MapCodec<A> unit(Supplier<A> value) {
        return new MapCodec<>() {
            @Override
            public <T> DataResult<A> decode(DynamicOps<T> ops, Map<String, T> input) {
                return DataResult.success(value.get());
            }

            @Override
            public <T> DataResult<Map<String, T>> encode(A input, DynamicOps<T> ops, Map<String, T> prefix) {
                return DataResult.success(prefix);
            }
        };
    }

    public <S> MapCodec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        MapCodec<A> self = this;
        return new MapCodec<>() {
            @Override
            public <T> DataResult<S> decode(DynamicOps<T> ops, Map<String, T> input) {
                return self.decode(ops, input).map(to);
            }

            @Override
            public <T> DataResult<Map<String, T>> encode(S input, DynamicOps<T> ops, Map<String, T> prefix) {
                return self.encode(from.apply(input), ops, prefix);
            }
        };
    }

    public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
        return RecordCodecBuilder.of(getter, this);
    }

    public Codec<A> codec() {
        MapCodec<A> self = this;
        return new Codec<>() {
            @Override
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input) {
                return self.encode(input, ops, new LinkedHashMap<>()).map(fields -> {
                    List<Pair<T, T>> entries = new ArrayList<>();
                    fields.forEach((key, value) -> entries.add(Pair.of(ops.createString(key), value)));
                    return ops.createMap(entries.stream());
                });
            }

            @Override
            public <T> DataResult<A> parse(DynamicOps<T> ops, T input) {
                return ops.getMapValues(input).flatMap(stream -> {
                    Map<String, T> fields = new LinkedHashMap<>();
                    for (Pair<T, T> entry : (Iterable<Pair<T, T>>) stream::iterator) {
                        // Keys become strings before decoding, so a key the ops cannot read as a
                        // string fails the whole parse; DataFixerUpper's MapCodec reads a map of
                        // the ops' own keys, where such a key just matches no field.
                        DataResult<String> key = ops.getStringValue(entry.getFirst());
                        if (key instanceof DataResult.Error<String> error) {
                            return DataResult.error(error.messageSupplier());
                        }
                        fields.put(key.getOrThrow(), entry.getSecond());
                    }
                    return self.decode(ops, fields);
                });
            }
        };
    }
}
