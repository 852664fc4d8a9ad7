// Stand-in for the game's defaulted list (class_2371): a fixed-size list whose empty entries hold a default.
package net.minecraft;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class class_2371<E> extends AbstractList<E> {
    private final List<E> delegate;
    @Nullable
    private final E defaultValue;

    private class_2371(List<E> delegate, @Nullable E defaultValue) {
        this.delegate = delegate;
        this.defaultValue = defaultValue;
    }

    // An empty list that grows.
    public static <E> class_2371<E> method_10211() {
        return new class_2371<>(new ArrayList<>(), null);
    }

    @SuppressWarnings("unchecked")
    public static <E> class_2371<E> method_10213(int size, E defaultValue) {
        Object[] values = new Object[size];
        Arrays.fill(values, defaultValue);
        return new class_2371<>(Arrays.asList((E[]) values), defaultValue);
    }

    @Override
    public E get(int index) {
        return delegate.get(index);
    }

    @Override
    public E set(int index, E element) {
        return delegate.set(index, element);
    }

    @Override
    public void add(int index, E element) {
        delegate.add(index, element);
    }

    @Override
    public E remove(int index) {
        return delegate.remove(index);
    }

    @Override
    public int size() {
        return delegate.size();
    }

    // A fixed-size list goes back to its default in every entry.
    @Override
    public void clear() {
        if (defaultValue == null) {
            delegate.clear();
        } else {
            delegate.replaceAll(element -> defaultValue);
        }
    }
}
