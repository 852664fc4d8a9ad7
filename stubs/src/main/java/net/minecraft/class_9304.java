// Stand-in for the game's enchantments component (class_9304): enchantment ids with their levels.
package net.minecraft;

import com.mojang.serialization.Codec;

import java.util.Map;

public record class_9304(Map<class_2960, Integer> levels) {
    public static final class_9304 field_49385 = new class_9304(Map.of());
    public static final Codec<class_9304> field_49386 = Codec.unboundedMap(class_2960.field_25139, Codec.intRange(1, 255)).xmap(class_9304::new, class_9304::levels);

    public boolean method_57543() {
        return levels.isEmpty();
    }
}
