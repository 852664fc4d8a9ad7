// Stand-in for the game's NBT list (class_2499).
package net.minecraft;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class class_2499 extends AbstractList<class_2520> implements class_2520 {
    private final List<class_2520> elements = new ArrayList<>();

    @Override
    public class_2520 get(int index) {
        return elements.get(index);
    }

    @Override
    public class_2520 set(int index, class_2520 element) {
        return elements.set(index, element);
    }

    /**
     * Elements of any type are accepted here and in set, whereas the game's list throws
     * UnsupportedOperationException when an element's type differs from the type it already holds.
     */
    @Override
    public void add(int index, class_2520 element) {
        elements.add(index, element);
    }

    @Override
    public class_2520 remove(int index) {
        return elements.remove(index);
    }

    @Override
    public int size() {
        return elements.size();
    }

    // The type of the elements, or the end type when empty.
    public int method_10601() {
        return elements.isEmpty() ? field_33250 : elements.getFirst().method_10711();
    }

    public class_2487 method_10602(int index) {
        return index >= 0 && index < size() && get(index) instanceof class_2487 compound ? compound : new class_2487();
    }

    @Override
    public byte method_10711() {
        return field_33259;
    }

    @Override
    public class_2520 method_10707() {
        return method_10612();
    }

    public class_2499 method_10612() {
        class_2499 copy = new class_2499();
        elements.forEach(element -> copy.add(element.method_10707()));
        return copy;
    }

    @Override
    public String method_10714() {
        return elements.stream().map(Object::toString).collect(Collectors.joining(",", "[", "]"));
    }

    @Override
    public String toString() {
        return method_10714();
    }
}
