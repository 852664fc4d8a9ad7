// Stand-in for the game's block state property (class_2769).
package net.minecraft;

import java.util.Collection;
import java.util.Optional;

/**
 * Unlike the game's property, equals is not overridden here, so properties match only by identity.
 */
public abstract class class_2769<T extends Comparable<T>> {
    private final Class<T> type;
    private final String name;

    protected class_2769(String name, Class<T> type) {
        this.type = type;
        this.name = name;
    }

    public String method_11899() {
        return this.name;
    }

    public Class<T> method_11902() {
        return this.type;
    }

    public abstract Collection<T> method_11898();

    public abstract String method_11901(T value);

    public abstract Optional<T> method_11900(String name);

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{name=" + this.name + ", clazz=" + this.type + ", values=" + this.method_11898() + "}";
    }
}
