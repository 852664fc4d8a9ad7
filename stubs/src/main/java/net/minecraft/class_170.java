// Stand-in for the game's advancement rewards (class_170): what completing an advancement gives.
package net.minecraft;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;

public record class_170(int comp_2025, List<class_2960> comp_2027) {
    public static final class_170 field_1167 = new class_170(0, List.of());
    /**
     * The game also reads loot and a function; these are not.
     */
    public static final Codec<class_170> field_47181 = RecordCodecBuilder.create(instance -> instance.group(
            Codec.INT.optionalFieldOf("experience", 0).forGetter(class_170::comp_2025),
            class_2960.field_25139.listOf().optionalFieldOf("recipes", List.of()).forGetter(class_170::comp_2027)
    ).apply(instance, class_170::new));
}
