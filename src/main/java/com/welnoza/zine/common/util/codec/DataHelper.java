/*
 * Builds an ordered list of per-field entries once, then runs that list for four operations:
 * reading and writing NBT, and reading and writing a buffer. Builder collects the entries. Field,
 * NullableField and MapField hold a key and its codecs until their apply adds one entry and
 * returns a new builder, and build freezes the list. Each entry reaches the owner only through its
 * getter, setter or live map, and the static decode and encode share one logger for failures.
 * Buffer data carries no keys, so it reads back correctly only through a helper with the same
 * entries in the same order as the writer.
 */
package com.welnoza.zine.common.util.codec;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;

import net.minecraft.class_2487;
import net.minecraft.class_2509;
import net.minecraft.class_2520;
import net.minecraft.class_7225;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Named fields of an owner, read from and written to NBT and to a sync buffer in declaration
 * order. Every value goes through the owner's getter and setter. A field whose key is absent or
 * fails to decode reads back as its default; a nullable field writes no key for null.
 *
 * <p>The buffer side writes every field, with its packet codec or else its codec's NBT, so a reader
 * consumes exactly what the writer wrote. Each {@code apply} infers the owner type from the getter
 * and setter, so {@code builder()} needs no type witness.
 */
public final class DataHelper<T> {

    /**
     * Decode and encode failures are logged here rather than thrown, so one bad field does not
     * stop the others.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(DataHelper.class);

    /**
     * Frozen by build. Its order is the NBT write order and the whole buffer layout. The wildcard
     * lets entries made for a broader owner type stay in the list after apply narrows the type.
     */
    private final List<Entry<? super T>> entries;

    private DataHelper(List<Entry<? super T>> entries) {
        this.entries = entries;
    }

    /**
     * Starts empty. Each apply may narrow the owner type, so the type chosen here only has to be a
     * supertype of the final owner.
     */
    public static <T> Builder<T> builder() {
        return new Builder<>(List.of());
    }

    /**
     * The ops are built once from registries and shared by every entry in this call. Each entry
     * calls its setter even when its key is missing, so every field ends up with a stored value or
     * its default.
     */
    public void read(class_2487 nbt, class_7225.class_7874 registries, T owner) {
        DynamicOps<class_2520> ops = registries.method_57093(class_2509.field_11560);
        for (Entry<? super T> entry : entries) {
            entry.read(nbt, ops, owner);
        }
    }

    /**
     * Keys are added to nbt, never removed: a null nullable value, or a failed encode, leaves
     * whatever that key already held.
     */
    public void write(class_2487 nbt, class_7225.class_7874 registries, T owner) {
        DynamicOps<class_2520> ops = registries.method_57093(class_2509.field_11560);
        for (Entry<? super T> entry : entries) {
            entry.write(nbt, ops, owner);
        }
    }

    /**
     * No key lookup happens here, so a field read out of place would decode another field's bytes.
     */
    public void read(class_9129 buf, T owner) {
        for (Entry<? super T> entry : entries) {
            entry.read(buf, owner);
        }
    }

    public void write(class_9129 buf, T owner) {
        for (Entry<? super T> entry : entries) {
            entry.write(buf, owner);
        }
    }

    /**
     * Holds one field's four operations. The owner type is a parameter so that entries for
     * different owner supertypes can share one list.
     */
    private interface Entry<T> {
        void read(class_2487 nbt, DynamicOps<class_2520> ops, T owner);

        void write(class_2487 nbt, DynamicOps<class_2520> ops, T owner);

        void read(class_9129 buf, T owner);

        void write(class_9129 buf, T owner);
    }

    /**
     * One value under one key: a missing value reads as the default, and the buffer holds a
     * presence flag first when the value may be null.
     */
    private record ValueEntry<T, V>(String name, Codec<V> codec, class_9139<? super class_9129, V> packetCodec,
                                    boolean nullable, Function<T, V> defaultValue,
                                    Function<T, V> getter, BiConsumer<T, V> setter) implements Entry<T> {
        @Override
        public void read(class_2487 nbt, DynamicOps<class_2520> ops, T owner) {
            // An absent key and a failed decode both give null, and both fall through to the
            // default: with default 0 and no key in nbt, the setter receives 0.
            class_2520 element = nbt.method_10580(name);
            V value = element == null ? null : decode(codec, ops, element, name);
            setter.accept(owner, value != null ? value : defaultValue.apply(owner));
        }

        @Override
        public void write(class_2487 nbt, DynamicOps<class_2520> ops, T owner) {
            // A null value writes no key, so the next NBT read hands the setter the default
            // instead.
            V value = getter.apply(owner);
            if (value != null) {
                encode(codec, ops, value, name, nbt);
            }
        }

        @Override
        public void read(class_9129 buf, T owner) {
            // The flag is read only for nullable fields, because the writer writes it only for
            // them. A false flag gives the setter null, not the default.
            setter.accept(owner, !nullable || buf.readBoolean() ? packetCodec.decode(buf) : null);
        }

        @Override
        public void write(class_9129 buf, T owner) {
            V value = getter.apply(owner);
            // The presence flag goes first and the value second, which is the order the reader
            // expects.
            if (nullable) {
                buf.writeBoolean(value != null);
            }
            if (value != null) {
                packetCodec.encode(buf, value);
            }
        }
    }

    /**
     * A live map of the owner: reading clears it and fills it with what was stored.
     */
    private record MapEntry<T, K, V>(String name, Codec<Map<K, V>> codec, class_9139<? super class_9129, ? extends Map<K, V>> packetCodec,
                                     Function<T, Map<K, V>> liveMap) implements Entry<T> {
        @Override
        public void read(class_2487 nbt, DynamicOps<class_2520> ops, T owner) {
            // Absent or undecodable data clears the map rather than keeping old entries: a live
            // {b=2} with no key becomes {}, and a stored {a=1} turns it into {a=1}.
            class_2520 element = nbt.method_10580(name);
            Map<K, V> stored = element == null ? null : decode(codec, ops, element, name);
            fill(owner, stored);
        }

        @Override
        public void write(class_2487 nbt, DynamicOps<class_2520> ops, T owner) {
            // Encodes the map as it is, even when empty, so an empty map still writes a key and
            // reads back empty.
            encode(codec, ops, liveMap.apply(owner), name, nbt);
        }

        @Override
        public void read(class_9129 buf, T owner) {
            fill(owner, packetCodec.decode(buf));
        }

        @Override
        @SuppressWarnings("unchecked")
        public void write(class_9129 buf, T owner) {
            // The packet codec's map type is only the collection it builds on decoding.
            ((class_9139<? super class_9129, Map<K, V>>) packetCodec).encode(buf, liveMap.apply(owner));
        }

        private void fill(T owner, Map<K, V> stored) {
            // The owner's map object is kept and changed in place, so anything already holding it
            // sees the new contents. For this, liveMap must return a mutable map.
            Map<K, V> live = liveMap.apply(owner);
            live.clear();
            if (stored != null) {
                live.putAll(stored);
            }
        }
    }

    /**
     * On failure only the error is logged and null is returned; the callers turn null into the
     * default or an empty map.
     */
    private static <V> V decode(Codec<V> codec, DynamicOps<class_2520> ops, class_2520 element, String name) {
        DataResult<V> result = codec.parse(ops, element);
        result.error().ifPresent(error -> LOGGER.error("Failed to read '{}': {}", name, error.message()));
        return result.result().orElse(null);
    }

    /**
     * The key is put only when encoding succeeds. On failure, that key in nbt is left as it was.
     */
    private static <V> void encode(Codec<V> codec, DynamicOps<class_2520> ops, V value, String name, class_2487 nbt) {
        DataResult<class_2520> result = codec.encodeStart(ops, value);
        result.error().ifPresent(error -> LOGGER.error("Failed to write '{}': {}", name, error.message()));
        result.result().ifPresent(element -> nbt.method_10566(name, element));
    }

    /**
     * Entries are stored as a list of key/value compounds, so keys need not be strings.
     */
    private static <K, V> Codec<Map<K, V>> entryListCodec(Codec<K> keyCodec, Codec<V> valueCodec) {
        // Each map entry becomes a compound with a key field and a value field. Map::entry rejects
        // a null key or value.
        Codec<Map.Entry<K, V>> entryCodec = RecordCodecBuilder.create(instance -> instance.group(
                keyCodec.fieldOf("key").forGetter(Map.Entry::getKey),
                valueCodec.fieldOf("value").forGetter(Map.Entry::getValue)
        ).apply(instance, Map::entry));
        // Decoding keeps list order in a LinkedHashMap, and a repeated key keeps its last value:
        // [{key:a,value:1},{key:a,value:2}] gives {a=2}. Encoding lists entries in the map's own
        // iteration order.
        return entryCodec.listOf().xmap(list -> {
            Map<K, V> map = new LinkedHashMap<>();
            list.forEach(entry -> map.put(entry.getKey(), entry.getValue()));
            return map;
        }, map -> List.copyOf(map.entrySet()));
    }

    /**
     * Every step returns a new builder over a copied list, so one builder can be extended more
     * than once without the branches seeing each other's fields.
     */
    public static final class Builder<T> {
        private final List<Entry<? super T>> entries;

        private Builder(List<Entry<? super T>> entries) {
            this.entries = entries;
        }

        /**
         * S narrows the owner type. The new entry may be for S or any supertype, and all earlier
         * entries already accept S.
         */
        private <S extends T> Builder<S> with(Entry<? super S> entry) {
            List<Entry<? super S>> next = new ArrayList<>(entries);
            next.add(entry);
            return new Builder<>(next);
        }

        public <V> Field<T, V> field(Codec<V> codec, String name) {
            return field(codec, class_9135.method_56896(codec), name);
        }

        public <V> Field<T, V> field(Codec<V> codec, class_9139<? super class_9129, V> packetCodec, String name) {
            return new Field<>(this, name, codec, packetCodec);
        }

        /**
         * The plain types use their own packet codecs from class_9135 instead of the fallback
         * built from the codec.
         */
        public Field<T, Integer> intField(String name) {
            return field(Codec.INT, class_9135.field_48550, name);
        }

        public Field<T, Boolean> booleanField(String name) {
            return field(Codec.BOOL, class_9135.field_48547, name);
        }

        public Field<T, Float> floatField(String name) {
            return field(Codec.FLOAT, class_9135.field_48552, name);
        }

        public <V> NullableField<T, V> nullableField(Codec<V> codec, String name) {
            return nullableField(codec, class_9135.method_56896(codec), name);
        }

        public <V> NullableField<T, V> nullableField(Codec<V> codec, class_9139<? super class_9129, V> packetCodec, String name) {
            return new NullableField<>(this, name, codec, packetCodec);
        }

        public <K, V> MapField<T, K, V> mapField(Codec<Map<K, V>> codec, String name) {
            return mapField(codec, class_9135.method_56896(codec), name);
        }

        public <K, V> MapField<T, K, V> mapField(Codec<Map<K, V>> codec, class_9139<? super class_9129, ? extends Map<K, V>> packetCodec,
                                                 String name) {
            return new MapField<>(this, name, codec, packetCodec);
        }

        /**
         * Lets keys of any codec type be stored through entryListCodec. The buffer uses the
         * fallback packet codec built from that list codec.
         */
        public <K, V> MapField<T, K, V> mapFieldOf(Codec<K> keyCodec, Codec<V> valueCodec, String name) {
            return mapField(entryListCodec(keyCodec, valueCodec), name);
        }

        /**
         * Here the buffer writes keys and values with their own packet codecs instead, and
         * decoding builds a LinkedHashMap.
         */
        public <K, V> MapField<T, K, V> mapFieldOf(Codec<K> keyCodec, Codec<V> valueCodec, class_9139<? super class_9129, K> keyPacketCodec,
                                                   class_9139<? super class_9129, V> valuePacketCodec, String name) {
            return mapField(entryListCodec(keyCodec, valueCodec),
                    class_9135.method_56377(LinkedHashMap::new, keyPacketCodec, valuePacketCodec), name);
        }

        /**
         * The copy freezes the list, so the builder can keep growing without changing helpers
         * already built.
         */
        public DataHelper<T> build() {
            return new DataHelper<T>(List.copyOf(entries));
        }
    }

    /**
     * Holds a key and its codecs until apply turns them into a non-nullable entry.
     */
    public static final class Field<T, V> {
        private final Builder<T> builder;
        private final String name;
        private final Codec<V> codec;
        private final class_9139<? super class_9129, V> packetCodec;

        private Field(Builder<T> builder, String name, Codec<V> codec, class_9139<? super class_9129, V> packetCodec) {
            this.builder = builder;
            this.name = name;
            this.codec = codec;
            this.packetCodec = packetCodec;
        }

        /**
         * The one default object is handed to every owner that misses the key, so a mutable
         * default would be shared among them.
         */
        public <S extends T> Builder<S> apply(V defaultValue, Function<S, V> getter, BiConsumer<S, V> setter) {
            return builder.with(new ValueEntry<>(name, codec, packetCodec, false, owner -> defaultValue, getter, setter));
        }
    }

    public static final class NullableField<T, V> {
        private final Builder<T> builder;
        private final String name;
        private final Codec<V> codec;
        private final class_9139<? super class_9129, V> packetCodec;

        private NullableField(Builder<T> builder, String name, Codec<V> codec, class_9139<? super class_9129, V> packetCodec) {
            this.builder = builder;
            this.name = name;
            this.codec = codec;
            this.packetCodec = packetCodec;
        }

        /**
         * The default is null, so an absent or undecodable key reads back as null.
         */
        public <S extends T> Builder<S> apply(Function<S, V> getter, BiConsumer<S, V> setter) {
            return apply(owner -> null, getter, setter);
        }

        /**
         * The default is computed from the owner when the key is absent on an NBT read; the buffer
         * carries null as it is.
         */
        public <S extends T> Builder<S> apply(Function<S, V> defaultValue, Function<S, V> getter, BiConsumer<S, V> setter) {
            return builder.with(new ValueEntry<>(name, codec, packetCodec, true, defaultValue, getter, setter));
        }
    }

    public static final class MapField<T, K, V> {
        private final Builder<T> builder;
        private final String name;
        private final Codec<Map<K, V>> codec;
        private final class_9139<? super class_9129, ? extends Map<K, V>> packetCodec;

        private MapField(Builder<T> builder, String name, Codec<Map<K, V>> codec,
                         class_9139<? super class_9129, ? extends Map<K, V>> packetCodec) {
            this.builder = builder;
            this.name = name;
            this.codec = codec;
            this.packetCodec = packetCodec;
        }

        /**
         * liveMap is called on every read and write. On reads, the map it returns is cleared and
         * refilled in place.
         */
        public <S extends T> Builder<S> apply(Function<S, Map<K, V>> liveMap) {
            return builder.with(new MapEntry<>(name, codec, packetCodec, liveMap));
        }
    }

}
