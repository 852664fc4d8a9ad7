// Stand-in for the game's registry entry (class_6880): a value, and when it is registered, its key and tags.
package net.minecraft;

import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

public interface class_6880<T> {
    T comp_349();

    boolean method_40220(class_6862<T> tag);

    Optional<class_5321<T>> method_40230();

    Stream<class_6862<T>> method_40228();

    default boolean method_40225(class_5321<T> key) {
        return method_40230().filter(k -> k == key).isPresent();
    }

    default boolean method_40226(class_2960 id) {
        return method_40230().filter(k -> k.method_29177().equals(id)).isPresent();
    }

    default String method_55840() {
        return method_40230().map(k -> k.method_29177().toString()).orElse("[unregistered]");
    }

    static <T> class_6880<T> method_40223(T value) {
        return new class_6881<>(value);
    }

    // An entry of an unregistered value.
    record class_6881<T>(T comp_349) implements class_6880<T> {
        @Override
        public boolean method_40220(class_6862<T> tag) {
            return false;
        }

        @Override
        public Optional<class_5321<T>> method_40230() {
            return Optional.empty();
        }

        @Override
        public Stream<class_6862<T>> method_40228() {
            return Stream.empty();
        }
    }

    // A registered entry; its registry keeps it and sets its tags.
    final class class_6883<T> implements class_6880<T> {
        private final class_5321<T> key;
        private final T value;
        /**
         * Tags start empty, so an entry whose tags were never set is in no tag; the game's
         * registered entry throws until its tags are bound.
         */
        Set<class_6862<T>> tags = Set.of();

        class_6883(class_5321<T> key, T value) {
            this.key = key;
            this.value = value;
        }

        public class_5321<T> method_40237() {
            return key;
        }

        @Override
        public T comp_349() {
            return value;
        }

        @Override
        public boolean method_40220(class_6862<T> tag) {
            return tags.contains(tag);
        }

        @Override
        public Optional<class_5321<T>> method_40230() {
            return Optional.of(key);
        }

        @Override
        public Stream<class_6862<T>> method_40228() {
            return tags.stream();
        }

        @Override
        public String toString() {
            return "Reference{" + key + "=" + value + "}";
        }
    }
}
