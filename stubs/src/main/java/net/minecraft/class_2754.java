// Stand-in for the game's enum block state property (class_2754).
package net.minecraft;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;

public class class_2754<T extends Enum<T> & class_3542> extends class_2769<T> {
    private final List<T> values;

    protected class_2754(String name, Class<T> type, Collection<T> values) {
        super(name, type);
        if (values.isEmpty()) throw new IllegalArgumentException("Trying to make empty EnumProperty '" + name + "'");
        // Values whose names clash are accepted here and parsing returns the first match. The
        // game's enum property throws on values sharing a name.
        this.values = List.copyOf(values);
    }

    public static <T extends Enum<T> & class_3542> class_2754<T> method_11850(String name, Class<T> type) {
        return method_11849(name, type, value -> true);
    }

    public static <T extends Enum<T> & class_3542> class_2754<T> method_11849(String name, Class<T> type, Predicate<T> filter) {
        List<T> values = new ArrayList<>();
        for (T value : type.getEnumConstants()) {
            if (filter.test(value)) values.add(value);
        }
        return new class_2754<>(name, type, values);
    }

    @Override
    public Collection<T> method_11898() {
        return this.values;
    }

    @Override
    public String method_11901(T value) {
        return value.method_15434();
    }

    @Override
    public Optional<T> method_11900(String name) {
        for (T value : this.values) {
            if (value.method_15434().equals(name)) return Optional.of(value);
        }
        return Optional.empty();
    }
}
