// Stand-in for the game's loot context parameter (class_169): the name of one value a loot roll may be given.
package net.minecraft;

public class class_169<T> {
    private final class_2960 id;

    public class_169(class_2960 id) {
        this.id = id;
    }

    public class_2960 method_746() {
        return id;
    }

    @Override
    public String toString() {
        return "<parameter " + id + ">";
    }
}
