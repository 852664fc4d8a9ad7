// Stand-in for the game's ingredient (class_1856): the items a recipe slot accepts.
package net.minecraft;

import java.util.List;
import java.util.function.Predicate;

import org.jetbrains.annotations.Nullable;

public final class class_1856 implements Predicate<class_1799> {
    public static final class_1856 field_9017 = new class_1856(List.of());

    private final List<class_1792> items;

    private class_1856(List<class_1792> items) {
        this.items = items;
    }

    @Override
    public boolean test(@Nullable class_1799 stack) {
        return stack != null && items.contains(stack.method_7909());
    }
}
