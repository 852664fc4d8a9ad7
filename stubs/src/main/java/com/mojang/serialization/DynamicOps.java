// Stand-in for DataFixerUpper's DynamicOps: how codecs build and read one serialized form (com.mojang.serialization.DynamicOps).
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;

import java.util.stream.Stream;

public interface DynamicOps<T> {
    T empty();

    T createNumeric(Number i);

    default T createByte(byte value) {
        return createNumeric(value);
    }

    default T createShort(short value) {
        return createNumeric(value);
    }

    default T createInt(int value) {
        return createNumeric(value);
    }

    default T createLong(long value) {
        return createNumeric(value);
    }

    default T createFloat(float value) {
        return createNumeric(value);
    }

    default T createDouble(double value) {
        return createNumeric(value);
    }

    default T createBoolean(boolean value) {
        return createByte((byte) (value ? 1 : 0));
    }

    T createString(String value);

    T createList(Stream<T> input);

    T createMap(Stream<Pair<T, T>> map);

    DataResult<Number> getNumberValue(T input);

    default DataResult<Boolean> getBooleanValue(T input) {
        return getNumberValue(input).map(number -> number.byteValue() != 0);
    }

    DataResult<String> getStringValue(T input);

    DataResult<Stream<T>> getStream(T input);

    DataResult<Stream<Pair<T, T>>> getMapValues(T input);

    // The same value built with outOps: a map, list, number or string (else outOps' empty value).
    default <U> U convertTo(DynamicOps<U> outOps, T input) {
        // DataFixerUpper's DynamicOps leaves convertTo to each ops; this stub supplies a default
        // that tries map, list, number, then string, and gives outOps.empty() when none of them
        // reads.
        if (getMapValues(input).result().orElse(null) instanceof Stream<Pair<T, T>> entries) {
            return outOps.createMap(entries.map(entry -> Pair.of(convertTo(outOps, entry.getFirst()), convertTo(outOps, entry.getSecond()))));
        }
        if (getStream(input).result().orElse(null) instanceof Stream<T> elements) {
            return outOps.createList(elements.map(element -> convertTo(outOps, element)));
        }
        if (getNumberValue(input).result().orElse(null) instanceof Number number) {
            return switch (number) {
                case Byte value -> outOps.createByte(value);
                case Short value -> outOps.createShort(value);
                case Integer value -> outOps.createInt(value);
                case Long value -> outOps.createLong(value);
                case Float value -> outOps.createFloat(value);
                default -> outOps.createNumeric(number);
            };
        }
        return getStringValue(input).result().map(outOps::createString).orElseGet(outOps::empty);
    }
}
