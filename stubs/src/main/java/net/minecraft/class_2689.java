// Stand-in for the game's state manager (class_2689): every combination of an owner's property values, one state each.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.BiFunction;

public class class_2689<O, S extends class_4970.class_4971> {
    private final O owner;
    private final Map<String, class_2769<?>> properties;
    private final List<S> states;

    private class_2689(O owner, BiFunction<O, Map<class_2769<?>, Comparable<?>>, S> factory, Map<String, class_2769<?>> properties) {
        this.owner = owner;
        this.properties = Map.copyOf(properties);
        List<Map<class_2769<?>, Comparable<?>>> combinations = new ArrayList<>();
        combinations.add(new LinkedHashMap<>());
        for (class_2769<?> property : properties.values()) {
            List<Map<class_2769<?>, Comparable<?>>> next = new ArrayList<>();
            for (Map<class_2769<?>, Comparable<?>> partial : combinations) {
                for (Comparable<?> value : property.method_11898()) {
                    Map<class_2769<?>, Comparable<?>> entries = new LinkedHashMap<>(partial);
                    entries.put(property, value);
                    next.add(entries);
                }
            }
            combinations = next;
        }
        Map<Map<class_2769<?>, Comparable<?>>, S> byEntries = new LinkedHashMap<>();
        for (Map<class_2769<?>, Comparable<?>> entries : combinations) {
            byEntries.put(entries, factory.apply(owner, Collections.unmodifiableMap(entries)));
        }
        for (S state : byEntries.values()) {
            state.method_11571(byEntries);
        }
        this.states = List.copyOf(byEntries.values());
    }

    public S method_11664() {
        return this.states.getFirst();
    }
    public static class class_2690<O, S extends class_4970.class_4971> {
        private final O owner;
        private final Map<String, class_2769<?>> properties = new TreeMap<>();

        public class_2690(O owner) {
            this.owner = owner;
        }

        public class_2690<O, S> method_11667(class_2769<?>... properties) {
            for (class_2769<?> property : properties) {
                // The only check here refuses duplicate names. The game's builder also rejects
                // badly formed property names and properties with fewer than two values.
                if (this.properties.containsKey(property.method_11899())) {
                    throw new IllegalArgumentException(this.owner + " has duplicate property: " + property.method_11899());
                }
                this.properties.put(property.method_11899(), property);
            }
            return this;
        }

        public class_2689<O, S> method_11668(BiFunction<O, Map<class_2769<?>, Comparable<?>>, S> factory) {
            return new class_2689<>(this.owner, factory, this.properties);
        }
    }
}
