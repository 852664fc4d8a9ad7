// Stand-in for the game's component map (class_9323): data components by type.
package net.minecraft;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

public interface class_9323 extends Iterable<class_9336<?>> {
    class_9323 field_49584 = method_57827().method_57838();

    static class_9324 method_57827() {
        return new class_9324();
    }

    @Nullable
    <T> T method_57829(class_9331<? extends T> type);

    Set<class_9331<?>> method_57831();

    default <T> T method_58695(class_9331<? extends T> type, T fallback) {
        T value = method_57829(type);
        return value != null ? value : fallback;
    }

    default boolean method_57832(class_9331<?> type) {
        return method_57829(type) != null;
    }

    default int method_57837() {
        return method_57831().size();
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    default Iterator<class_9336<?>> iterator() {
        return method_57831().stream().<class_9336<?>>map(type -> new class_9336(type, method_57829(type))).iterator();
    }

    class class_9324 {
        private final Map<class_9331<?>, Object> components = new LinkedHashMap<>();

        // A null value leaves the type out.
        public <T> class_9324 method_57840(class_9331<T> type, @Nullable T value) {
            if (value == null) {
                components.remove(type);
            } else {
                components.put(type, value);
            }
            return this;
        }

        public class_9324 method_57839(class_9323 map) {
            for (class_9336<?> component : map) {
                components.put(component.comp_2443(), component.comp_2444());
            }
            return this;
        }

        public class_9323 method_57838() {
            Map<class_9331<?>, Object> copy = Collections.unmodifiableMap(new LinkedHashMap<>(components));
            return new class_9323() {
                @Nullable
                @Override
                @SuppressWarnings("unchecked")
                public <T> T method_57829(class_9331<? extends T> type) {
                    return (T) copy.get(type);
                }

                @Override
                public Set<class_9331<?>> method_57831() {
                    return copy.keySet();
                }

                @Override
                public boolean equals(Object o) {
                    // Equal to any component map with the same types and values, unlike the game's
                    // built map, which is a record and so equals only another built map.
                    return o instanceof class_9323 other && copy.equals(toMap(other));
                }

                @Override
                public int hashCode() {
                    return copy.hashCode();
                }

                @Override
                public String toString() {
                    return copy.toString();
                }
            };
        }

        static Map<class_9331<?>, Object> toMap(class_9323 map) {
            Map<class_9331<?>, Object> result = new IdentityHashMap<>();
            map.forEach(component -> result.put(component.comp_2443(), component.comp_2444()));
            return result;
        }
    }
}
