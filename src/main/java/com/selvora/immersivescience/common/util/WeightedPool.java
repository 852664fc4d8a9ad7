/*
 * Draws values at random in proportion to integer weights. The Builder keeps only entries with
 * positive weight. The pool sums those weights once when it is built. getOrEmpty rolls an int
 * below that sum and walks the entries, subtracting each weight until the roll goes negative.
 */
package com.selvora.immersivescience.common.util;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.List;
import java.util.Optional;

import net.minecraft.class_5819;

public class WeightedPool<T> {

    private final List<Entry<T>> entries;
    private final int totalWeight;

    private WeightedPool(List<Entry<T>> entries) {
        this.entries = entries;

        int totalWeight = 0;
        for (Entry<T> entry : entries) {
            totalWeight += entry.weight;
        }

        this.totalWeight = totalWeight;
    }

    public static <T> Builder<T> builder() {
        return new Builder<>();
    }

    /**
     * Because the Builder drops zero and negative weights, a pool built through it is empty
     * exactly when it has no entries.
     */
    public boolean isEmpty() {
        return totalWeight <= 0;
    }

    public Optional<T> getOrEmpty(class_5819 random) {
        if (isEmpty()) {
            return Optional.empty();
        }

        // The roll is an int in [0, totalWeight). With weights A=3 and B=1, rolls 0 to 2 pick A
        // and roll 3 picks B.
        int value = random.method_43048(totalWeight);
        for (Entry<T> entry : entries) {
            value -= entry.weight;
            if (value < 0) {
                return Optional.of(entry.value);
            }
        }

        return Optional.empty();
    }

    /**
     * @throws java.util.NoSuchElementException if empty
     */
    public T get(class_5819 random) {
        return getOrEmpty(random).orElseThrow();
    }

    public static class Builder<T> {

        private final List<Entry<T>> entries = new ObjectArrayList<>();

        public Builder<T> add(T value, int weight) {
            // A weight of zero or below is dropped silently, so such a value can never be drawn.
            if (weight > 0) {
                entries.add(new Entry<>(value, weight));
            }
            return this;
        }

        public WeightedPool<T> build() {
            return new WeightedPool<>(entries);
        }

    }

    private record Entry<T>(T value, int weight) {}

}
