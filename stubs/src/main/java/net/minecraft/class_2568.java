// Stand-in for the game's text hover event (class_2568): an action and what it shows.
package net.minecraft;

import java.util.Objects;

public class class_2568 {
    private final class_5247<?> action;
    private final Object contents;

    public <T> class_2568(class_5247<T> action, T contents) {
        this.action = action;
        this.contents = contents;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_2568 other && action == other.action && Objects.equals(contents, other.contents);
    }

    @Override
    public int hashCode() {
        return 31 * action.hashCode() + Objects.hashCode(contents);
    }

    public static final class class_5247<T> {
        /**
         * Only the show_text action is defined; the game also has show_item and show_entity.
         */
        public static final class_5247<class_2561> field_24342 = new class_5247<>("show_text");

        private final String name;

        private class_5247(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
