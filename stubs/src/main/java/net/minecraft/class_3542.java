// Stand-in for the game's string-identifiable values (class_3542): enums known by a lower-case name.
package net.minecraft;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import java.util.Arrays;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collectors;

public interface class_3542 {
    String method_15434();

    // Encodes a constant by its name; decoding an unknown name is an error.
    static <E extends Enum<E> & class_3542> Codec<E> method_28140(Supplier<E[]> values) {
        Map<String, E> byName = Arrays.stream(values.get()).collect(Collectors.toMap(class_3542::method_15434, Function.identity()));
        return Codec.STRING.comapFlatMap(name -> {
            E value = byName.get(name);
            return value != null ? DataResult.success(value) : DataResult.error(() -> "Unknown element name: " + name);
        }, class_3542::method_15434);
    }
}
