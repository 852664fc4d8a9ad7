// Stand-in for the game's defaulted registry (class_2348): an unknown id or raw id answers the default entry.
package net.minecraft;

import org.jetbrains.annotations.Nullable;

/**
 * An unknown value's raw id stays -1 here; the game answers with the default entry's raw id.
 */
public class class_2348<T> extends class_2370<T> {
    private final class_2960 defaultId;

    public class_2348(String defaultId, class_5321<? extends class_2378<T>> key) {
        super(key);
        this.defaultId = class_2960.method_12829(defaultId);
    }

    public class_2960 method_10137() {
        return defaultId;
    }

    @Override
    public T method_10223(@Nullable class_2960 id) {
        T value = super.method_10223(id);
        return value != null ? value : super.method_10223(defaultId);
    }

    @Override
    public T method_10200(int rawId) {
        T value = super.method_10200(rawId);
        return value != null ? value : super.method_10223(defaultId);
    }

    @Override
    public class_2960 method_10221(T value) {
        class_2960 id = super.method_10221(value);
        return id != null ? id : defaultId;
    }
}
