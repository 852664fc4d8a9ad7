// Stand-in for the game's basic packet codecs (class_9135): numbers, strings, collections and codec-backed values.
package net.minecraft;

import com.mojang.datafixers.util.Either;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DynamicOps;
import io.netty.buffer.ByteBuf;
import io.netty.handler.codec.DecoderException;
import io.netty.handler.codec.EncoderException;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.IntFunction;
import java.util.function.ToIntFunction;

public interface class_9135 {
    class_9139<ByteBuf, Boolean> field_48547 = class_9139.method_56437(ByteBuf::writeBoolean, ByteBuf::readBoolean);
    class_9139<ByteBuf, Byte> field_48548 = class_9139.method_56437((buf, value) -> buf.writeByte(value), ByteBuf::readByte);
    class_9139<ByteBuf, Integer> field_49675 = class_9139.method_56437(ByteBuf::writeInt, ByteBuf::readInt);
    class_9139<ByteBuf, Float> field_48552 = class_9139.method_56437(ByteBuf::writeFloat, ByteBuf::readFloat);
    class_9139<ByteBuf, Double> field_48553 = class_9139.method_56437(ByteBuf::writeDouble, ByteBuf::readDouble);
    // Seven bits a byte, low bits first; the top bit says another byte follows.
    class_9139<ByteBuf, Integer> field_48550 = class_9139.method_56437(
            (buf, value) -> {
                int rest = value;
                while ((rest & ~0x7F) != 0) {
                    buf.writeByte(rest & 0x7F | 0x80);
                    rest >>>= 7;
                }
                buf.writeByte(rest);
            },
            buf -> (int) readVarNumber(buf, 5));
    class_9139<ByteBuf, Long> field_48551 = class_9139.method_56437(
            (buf, value) -> {
                long rest = value;
                while ((rest & ~0x7FL) != 0) {
                    buf.writeByte((int) (rest & 0x7F) | 0x80);
                    rest >>>= 7;
                }
                buf.writeByte((int) rest);
            },
            buf -> readVarNumber(buf, 10));
    // The UTF-8 byte count as a var int, then the bytes.
    class_9139<ByteBuf, String> field_48554 = class_9139.method_56437(
            (buf, value) -> {
                byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
                field_48550.encode(buf, bytes.length);
                buf.writeBytes(bytes);
            },
            buf -> {
                int length = field_48550.decode(buf);
                // This checks the length only against the readable bytes, while the game's string
                // codec also caps strings at 32767 characters, both when encoding and when
                // decoding.
                if (length < 0 || length > buf.readableBytes()) {
                    throw new DecoderException("Bad string length " + length + ", " + buf.readableBytes() + " bytes readable");
                }
                String value = buf.toString(buf.readerIndex(), length, StandardCharsets.UTF_8);
                buf.skipBytes(length);
                return value;
            });

    private static long readVarNumber(ByteBuf buf, int maxBytes) {
        long value = 0;
        for (int i = 0; i < maxBytes; i++) {
            byte b = buf.readByte();
            value |= (long) (b & 0x7F) << (7 * i);
            if ((b & 0x80) == 0) {
                return value;
            }
        }
        throw new DecoderException("Var number is longer than " + maxBytes + " bytes");
    }

    // An index as a var int.
    static <T> class_9139<ByteBuf, T> method_56375(IntFunction<T> indexToValue, ToIntFunction<T> valueToIndex) {
        return class_9139.method_56437((buf, value) -> field_48550.encode(buf, valueToIndex.applyAsInt(value)),
                buf -> indexToValue.apply(field_48550.decode(buf)));
    }

    // The size as a var int, then each element.
    static <B extends ByteBuf, V, C extends Collection<V>> class_9139<B, C> method_56376(IntFunction<C> factory, class_9139<? super B, V> elementCodec) {
        return class_9139.method_56437(
                (buf, collection) -> {
                    field_48550.encode(buf, collection.size());
                    collection.forEach(element -> elementCodec.encode(buf, element));
                },
                buf -> {
                    int size = field_48550.decode(buf);
                    C collection = factory.apply(Math.min(size, 65536));
                    for (int i = 0; i < size; i++) {
                        collection.add(elementCodec.decode(buf));
                    }
                    return collection;
                });
    }

    static <B extends ByteBuf, V> class_9139.class_9140<B, V, List<V>> method_56363() {
        return codec -> method_56376(ArrayList::new, codec);
    }

    // The size as a var int, then each key followed by its value.
    static <B extends ByteBuf, K, V, M extends Map<K, V>> class_9139<B, M> method_56377(IntFunction<? extends M> factory,
                                                                                       class_9139<? super B, K> keyCodec,
                                                                                       class_9139<? super B, V> valueCodec) {
        return class_9139.method_56437(
                (buf, map) -> {
                    field_48550.encode(buf, map.size());
                    map.forEach((key, value) -> {
                        keyCodec.encode(buf, key);
                        valueCodec.encode(buf, value);
                    });
                },
                buf -> {
                    int size = field_48550.decode(buf);
                    M map = factory.apply(Math.min(size, 65536));
                    for (int i = 0; i < size; i++) {
                        K key = keyCodec.decode(buf);
                        map.put(key, valueCodec.decode(buf));
                    }
                    return map;
                });
    }

    // A presence flag, then the value.
    static <B extends ByteBuf, V> class_9139<B, Optional<V>> method_56382(class_9139<B, V> codec) {
        return class_9139.method_56437(
                (buf, value) -> {
                    buf.writeBoolean(value.isPresent());
                    value.ifPresent(present -> codec.encode(buf, present));
                },
                buf -> buf.readBoolean() ? Optional.of(codec.decode(buf)) : Optional.empty());
    }

    // A flag that is true for left, then the value.
    static <B extends ByteBuf, L, R> class_9139<B, Either<L, R>> method_57995(class_9139<? super B, L> left, class_9139<? super B, R> right) {
        return class_9139.method_56437(
                (buf, either) -> {
                    buf.writeBoolean(either.left().isPresent());
                    either.ifLeft(value -> left.encode(buf, value)).ifRight(value -> right.encode(buf, value));
                },
                buf -> buf.readBoolean() ? Either.left(left.decode(buf)) : Either.right(right.decode(buf)));
    }

    // A registry entry as its raw id in the buffer's registry of that key.
    static <T> class_9139<class_9129, T> method_56365(class_5321<? extends class_2378<T>> registry) {
        // This uses the plain raw-id lookups, where the game's codec uses the ones that throw on
        // an unregistered value or an unknown id.
        return class_9139.method_56437(
                (buf, value) -> field_48550.encode(buf, buf.method_56349().method_30530(registry).method_10206(value)),
                buf -> buf.method_56349().method_30530(registry).method_10200(field_48550.decode(buf)));
    }

    // The value encoded to NBT by the codec, then that NBT.
    static <T> class_9139<ByteBuf, T> method_56368(Codec<T> codec) {
        return nbtCodec(codec, buf -> class_2509.field_11560);
    }

    // As method_56368, with the buffer's registries available to the codec.
    static <T> class_9139<class_9129, T> method_56896(Codec<T> codec) {
        return nbtCodec(codec, buf -> buf.method_56349().method_57093(class_2509.field_11560));
    }

    private static <B extends ByteBuf, T> class_9139<B, T> nbtCodec(Codec<T> codec, Function<B, DynamicOps<class_2520>> ops) {
        // The game's codec reads this NBT under a size limit of 2 MiB, and no limit is passed
        // here.
        return class_9139.method_56437(
                (buf, value) -> class_2540.writeNbt(buf, codec.encodeStart(ops.apply(buf), value)
                        .getOrThrow(message -> new EncoderException("Failed to encode: " + message + " " + value))),
                buf -> {
                    class_2520 nbt = class_2540.readNbt(buf);
                    return codec.parse(ops.apply(buf), nbt).getOrThrow(message -> new DecoderException("Failed to decode: " + message + " " + nbt));
                });
    }
}
