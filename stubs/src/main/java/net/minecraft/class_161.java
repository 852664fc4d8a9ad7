// Stand-in for the game's advancement (class_161): its parent, rewards, the names of its criteria and the title its
// display announces; it is complete when every criterion is. Criteria are read by name only.
package net.minecraft;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

public record class_161(Optional<class_2960> comp_1913, class_170 comp_1914, Set<String> comp_1915, Optional<Display> display) {
    // The display's title, and whether completing the advancement is announced in chat.
    public record Display(class_2561 title, boolean announceToChat) {
        /**
         * The game's display also requires an icon and a description; this stub reads neither.
         */
        static final Codec<Display> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                class_8824.field_46597.fieldOf("title").forGetter(Display::title),
                Codec.BOOL.optionalFieldOf("announce_to_chat", true).forGetter(Display::announceToChat)
        ).apply(instance, Display::new));
    }

    private static final Codec<Set<String>> CRITERIA_CODEC = new Codec<>() {
        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Set<String> names) {
            return DataResult.success(ops.createMap(names.stream().map(name -> Pair.of(
                    ops.createString(name), ops.createMap(Stream.empty())))));
        }

        @Override
        public <T> DataResult<Set<String>> parse(DynamicOps<T> ops, T input) {
            // Each criterion's body is skipped here, not checked for a trigger as in the game.
            return ops.getMapValues(input).flatMap(entries -> {
                Set<String> names = new LinkedHashSet<>();
                for (Pair<T, T> entry : (Iterable<Pair<T, T>>) entries::iterator) {
                    DataResult<String> name = ops.getStringValue(entry.getFirst());
                    if (name.isError()) {
                        return DataResult.error(() -> "Criterion name is not a string");
                    }
                    names.add(name.getOrThrow());
                }
                return names.isEmpty() ? DataResult.error(() -> "Advancement has no criteria") : DataResult.success(Collections.unmodifiableSet(names));
            });
        }
    };

    /**
     * The game's optional requirements field is not read; here every criterion is required.
     */
    public static final Codec<class_161> field_47179 = RecordCodecBuilder.create(instance -> instance.group(
            class_2960.field_25139.optionalFieldOf("parent").forGetter(class_161::comp_1913),
            class_170.field_47181.optionalFieldOf("rewards", class_170.field_1167).forGetter(class_161::comp_1914),
            CRITERIA_CODEC.fieldOf("criteria").forGetter(class_161::comp_1915),
            Display.CODEC.optionalFieldOf("display").forGetter(class_161::display)
    ).apply(instance, class_161::new));
}
