// Stand-in for the game's potion contents component (class_1844): the potion a stack holds and its colour.
package net.minecraft;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import java.util.Optional;

public record class_1844(Optional<class_6880<class_1842>> comp_2378, Optional<Integer> comp_2379) {
    public static final class_1844 field_49274 = new class_1844(Optional.empty(), Optional.empty());
    private static final int WATER_COLOR = -13083194;
    public static final Codec<class_1844> field_49275 = RecordCodecBuilder.create(instance -> instance.group(
            class_7923.field_41179.method_39673().<class_6880<class_1842>>xmap(class_7923.field_41179::method_47983, class_6880::comp_349)
                    .optionalFieldOf("potion").forGetter(class_1844::comp_2378),
            Codec.INT.optionalFieldOf("custom_color").forGetter(class_1844::comp_2379)
    ).apply(instance, class_1844::new));
    public static final class_9139<ByteBuf, class_1844> field_49276 = class_9135.method_56368(field_49275);

    public class_1844(class_6880<class_1842> potion) {
        this(Optional.of(potion), Optional.empty());
    }

    // The game mixes the colours of the potion's effects; the potions here carry none.
    public int method_8064() {
        return comp_2379.orElse(WATER_COLOR);
    }
}
