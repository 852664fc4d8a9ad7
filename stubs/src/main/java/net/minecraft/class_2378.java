// Stand-in for the game's registry (class_2378): values by id, key, raw id and entry, with tags; class_2370 holds them.
package net.minecraft;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

import org.jetbrains.annotations.Nullable;

public interface class_2378<T> extends Iterable<T> {
    class_5321<? extends class_2378<T>> method_30517();

    @Nullable
    class_2960 method_10221(T value);

    Optional<class_5321<T>> method_29113(T value);

    int method_10206(@Nullable T value);

    @Nullable
    T method_10200(int rawId);

    @Nullable
    T method_29107(@Nullable class_5321<T> key);

    @Nullable
    T method_10223(@Nullable class_2960 id);

    Set<class_2960> method_10235();

    boolean method_10250(class_2960 id);

    int method_10204();

    Optional<class_6880.class_6883<T>> method_40264(class_5321<T> key);

    Optional<class_6880.class_6883<T>> method_55841(class_2960 id);

    default class_6880.class_6883<T> method_40290(class_5321<T> key) {
        return method_40264(key).orElseThrow(() -> new IllegalStateException("Missing key in " + method_30517() + ": " + key));
    }

    class_6880<T> method_47983(T value);

    Stream<class_6880.class_6883<T>> method_40270();

    Optional<class_6880.class_6883<T>> method_10240(class_5819 random);

    Iterable<class_6880<T>> method_40286(class_6862<T> tag);

    // Binds tags to entries; each call replaces all tags of this registry.
    void method_40257(Map<class_6862<T>, List<class_6880<T>>> tags);

    default Optional<T> method_17966(@Nullable class_2960 id) {
        return Optional.ofNullable(method_10223(id));
    }

    default Stream<T> method_10220() {
        return method_40270().map(class_6880.class_6883::comp_349);
    }

    default Codec<T> method_39673() {
        return class_2960.field_25139.flatXmap(
                id -> method_10250(id) ? DataResult.success(method_10223(id))
                        : DataResult.error(() -> "Unknown registry key in " + method_30517() + ": " + id),
                value -> {
                    class_2960 id = method_10221(value);
                    return id != null ? DataResult.success(id)
                            : DataResult.error(() -> "Unknown registry element in " + method_30517() + ": " + value);
                });
    }

    /**
     * If method_12829 gives null for a malformed id, this fails with a NullPointerException
     * carrying the id, whereas the game's registration parses with a method that throws its own
     * invalid-identifier exception.
     */
    static <T> T method_10226(class_2378<? super T> registry, String id, T value) {
        return method_10230(registry, Objects.requireNonNull(class_2960.method_12829(id), id), value);
    }

    static <V, T extends V> T method_10230(class_2378<V> registry, class_2960 id, T value) {
        return method_39197(registry, class_5321.method_29179(registry.method_30517(), id), value);
    }

    static <V, T extends V> T method_39197(class_2378<V> registry, class_5321<V> key, T value) {
        ((class_2370<V>) registry).method_10272(key, value);
        return value;
    }

    static <T> class_6880.class_6883<T> method_47985(class_2378<T> registry, class_2960 id, T value) {
        return method_47984(registry, class_5321.method_29179(registry.method_30517(), id), value);
    }

    static <T> class_6880.class_6883<T> method_47984(class_2378<T> registry, class_5321<T> key, T value) {
        return ((class_2370<T>) registry).method_10272(key, value);
    }
}
