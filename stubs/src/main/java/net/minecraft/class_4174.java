// Stand-in for the game's food component (class_4174): what eating the item gives.
package net.minecraft;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

public record class_4174(int comp_2491, float comp_2492, boolean comp_2493) {
    public static final Codec<class_4174> field_49627 = RecordCodecBuilder.create(instance -> instance.group(
            Codec.intRange(0, Integer.MAX_VALUE).fieldOf("nutrition").forGetter(class_4174::comp_2491),
            Codec.FLOAT.fieldOf("saturation").forGetter(class_4174::comp_2492),
            Codec.BOOL.optionalFieldOf("can_always_eat", false).forGetter(class_4174::comp_2493)
    ).apply(instance, class_4174::new));
}
