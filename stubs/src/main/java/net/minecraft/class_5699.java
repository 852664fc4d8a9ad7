// Stand-in for the game's extra codecs (class_5699).
package net.minecraft;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import java.util.List;

public final class class_5699 {
    public static final Codec<Integer> field_33442 = Codec.intRange(0, Integer.MAX_VALUE);
    // An ARGB colour as one int.
    public static final Codec<Integer> field_51365 = Codec.INT;

    private class_5699() {
    }

    public static <T> Codec<List<T>> method_36973(Codec<List<T>> codec) {
        return codec.validate(list -> list.isEmpty() ? DataResult.error(() -> "List must have contents") : DataResult.success(list));
    }
}
