// Stand-in for the game's simple registry (class_2370): holds entries in registration order under raw ids.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

import org.jetbrains.annotations.Nullable;

public class class_2370<T> implements class_2378<T> {
    private final class_5321<? extends class_2378<T>> key;
    private final List<class_6880.class_6883<T>> rawIdToEntry = new ArrayList<>();
    private final Map<class_6880.class_6883<T>, Integer> entryToRawId = new IdentityHashMap<>();
    private final Map<class_2960, class_6880.class_6883<T>> idToEntry = new LinkedHashMap<>();
    private final Map<T, class_6880.class_6883<T>> valueToEntry = new IdentityHashMap<>();
    private final Map<class_6862<T>, List<class_6880<T>>> tags = new HashMap<>();

    // The game's constructor also takes a lifecycle; nothing here reads one.
    public class_2370(class_5321<? extends class_2378<T>> key) {
        this.key = key;
    }

    // Adds an entry. A second id for a value already present is accepted, as the game does outside
    // development; the value then answers to its latest id.
    public class_6880.class_6883<T> method_10272(class_5321<T> key, T value) {
        // The game's registry refuses additions once frozen; this stub has no frozen state and
        // accepts entries at any time.
        if (idToEntry.containsKey(key.method_29177())) {
            throw new IllegalStateException("Adding duplicate key '" + key + "' to registry");
        }
        class_6880.class_6883<T> entry = new class_6880.class_6883<>(key, value);
        entryToRawId.put(entry, rawIdToEntry.size());
        rawIdToEntry.add(entry);
        idToEntry.put(key.method_29177(), entry);
        valueToEntry.put(value, entry);
        return entry;
    }

    @Override
    public class_5321<? extends class_2378<T>> method_30517() {
        return key;
    }

    @Nullable
    @Override
    public class_2960 method_10221(T value) {
        class_6880.class_6883<T> entry = valueToEntry.get(value);
        return entry == null ? null : entry.method_40237().method_29177();
    }

    @Override
    public Optional<class_5321<T>> method_29113(T value) {
        return Optional.ofNullable(valueToEntry.get(value)).map(class_6880.class_6883::method_40237);
    }

    @Override
    public int method_10206(@Nullable T value) {
        class_6880.class_6883<T> entry = valueToEntry.get(value);
        return entry == null ? -1 : entryToRawId.get(entry);
    }

    @Nullable
    @Override
    public T method_10200(int rawId) {
        return rawId >= 0 && rawId < rawIdToEntry.size() ? rawIdToEntry.get(rawId).comp_349() : null;
    }

    @Nullable
    @Override
    public T method_29107(@Nullable class_5321<T> key) {
        return key == null ? null : method_10223(key.method_29177());
    }

    @Nullable
    @Override
    public T method_10223(@Nullable class_2960 id) {
        class_6880.class_6883<T> entry = idToEntry.get(id);
        return entry == null ? null : entry.comp_349();
    }

    @Override
    public Set<class_2960> method_10235() {
        return Collections.unmodifiableSet(idToEntry.keySet());
    }

    @Override
    public boolean method_10250(class_2960 id) {
        return idToEntry.containsKey(id);
    }

    @Override
    public int method_10204() {
        return idToEntry.size();
    }

    @Override
    public Optional<class_6880.class_6883<T>> method_40264(class_5321<T> key) {
        return Optional.ofNullable(idToEntry.get(key.method_29177()));
    }

    @Override
    public Optional<class_6880.class_6883<T>> method_55841(class_2960 id) {
        return Optional.ofNullable(idToEntry.get(id));
    }

    @Override
    public class_6880<T> method_47983(T value) {
        class_6880.class_6883<T> entry = valueToEntry.get(value);
        return entry != null ? entry : class_6880.method_40223(value);
    }

    @Override
    public Stream<class_6880.class_6883<T>> method_40270() {
        return idToEntry.values().stream();
    }

    @Override
    public Optional<class_6880.class_6883<T>> method_10240(class_5819 random) {
        return rawIdToEntry.isEmpty() ? Optional.empty()
                : Optional.of(rawIdToEntry.get(random.method_43048(rawIdToEntry.size())));
    }

    @Override
    public Iterable<class_6880<T>> method_40286(class_6862<T> tag) {
        return tags.getOrDefault(tag, List.of());
    }

    @Override
    public void method_40257(Map<class_6862<T>, List<class_6880<T>>> tags) {
        this.tags.clear();
        this.tags.putAll(tags);
        Map<class_6880.class_6883<T>, Set<class_6862<T>>> byEntry = new IdentityHashMap<>();
        tags.forEach((tag, entries) -> entries.forEach(entry -> {
            // A tag entry that is not a reference is skipped here; the game throws on such a
            // direct entry.
            if (entry instanceof class_6880.class_6883<T> reference) {
                byEntry.computeIfAbsent(reference, e -> new HashSet<>()).add(tag);
            }
        }));
        for (class_6880.class_6883<T> entry : rawIdToEntry) {
            entry.tags = Set.copyOf(byEntry.getOrDefault(entry, Set.of()));
        }
    }

    @Override
    public Iterator<T> iterator() {
        return method_10220().iterator();
    }

    @Override
    public String toString() {
        // The game's text also shows the registry's lifecycle; this one shows only the key.
        return "Registry[" + key + "]";
    }
}
