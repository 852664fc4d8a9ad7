// Stand-in for the game's loot table (class_52). Read from data in a subset of the game's format: pools with
// "rolls" (a number or {"min","max"}) and "entries" of type minecraft:item ("name", "weight", a minecraft:set_count
// function) or minecraft:empty.
package net.minecraft;

import com.mojang.datafixers.util.Either;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.Optional;
import java.util.Random;
import java.util.function.Consumer;

public class class_52 {
    private record Range(int min, int max) {
        static final Codec<Range> CODEC = Codec.either(Codec.INT, RecordCodecBuilder.<Range>create(instance -> instance.group(
                Codec.INT.fieldOf("min").forGetter(Range::min),
                Codec.INT.fieldOf("max").forGetter(Range::max)
        ).apply(instance, Range::new))).xmap(either -> either.map(n -> new Range(n, n), range -> range),
                range -> range.min == range.max ? Either.left(range.min) : Either.right(range));

        int roll(Random random) {
            return min + random.nextInt(Math.max(max - min + 1, 1));
        }
    }

    private record Function(String function, Range count) {
        static final Codec<Function> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                Codec.STRING.fieldOf("function").forGetter(Function::function),
                Range.CODEC.fieldOf("count").forGetter(Function::count)
        ).apply(instance, Function::new));
    }

    private record Entry(String type, Optional<class_1792> name, int weight, List<Function> functions) {
        static final Codec<Entry> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                Codec.STRING.fieldOf("type").forGetter(Entry::type),
                class_7923.field_41178.method_39673().optionalFieldOf("name").forGetter(Entry::name),
                Codec.intRange(1, Integer.MAX_VALUE).optionalFieldOf("weight", 1).forGetter(Entry::weight),
                Function.CODEC.listOf().optionalFieldOf("functions", List.of()).forGetter(Entry::functions)
        ).apply(instance, Entry::new));

        void generate(Random random, Consumer<class_1799> consumer) {
            if (!type.equals("minecraft:item") || name.isEmpty()) {
                return;
            }
            int count = 1;
            for (Function function : functions) {
                if (function.function.equals("minecraft:set_count")) {
                    count = function.count.roll(random);
                }
            }
            if (count > 0) {
                consumer.accept(new class_1799(name.get(), count));
            }
        }
    }

    private record Pool(Range rolls, List<Entry> entries) {
        static final Codec<Pool> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                Range.CODEC.fieldOf("rolls").forGetter(Pool::rolls),
                Entry.CODEC.listOf().fieldOf("entries").forGetter(Pool::entries)
        ).apply(instance, Pool::new));

        void generate(Random random, Consumer<class_1799> consumer) {
            int total = entries.stream().mapToInt(Entry::weight).sum();
            for (int roll = rolls.roll(random); roll > 0 && total > 0; roll--) {
                int pick = random.nextInt(total);
                for (Entry entry : entries) {
                    pick -= entry.weight;
                    if (pick < 0) {
                        entry.generate(random, consumer);
                        break;
                    }
                }
            }
        }
    }

    public static final class_52 field_948 = new class_52(List.of());
    public static final Codec<class_52> field_50021 = Pool.CODEC.listOf().optionalFieldOf("pools", List.of())
            .xmap(class_52::new, table -> table.pools).codec();

    private final List<Pool> pools;

    private class_52(List<Pool> pools) {
        this.pools = pools;
    }

    // A seed of 0 rolls unseeded.
    public void method_51880(class_8567 parameters, long seed, Consumer<class_1799> consumer) {
        // The parameters are ignored, so nothing that reads them in the game, such as conditions
        // or luck, applies here. Stacks also reach the consumer as rolled, where the game first
        // splits any stack above its item's maximum count.
        Random random = seed == 0L ? new Random() : new Random(seed);
        for (Pool pool : pools) {
            pool.generate(random, consumer);
        }
    }
}
