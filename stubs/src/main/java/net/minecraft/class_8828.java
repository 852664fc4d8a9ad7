// Stand-in for the game's plain text content (class_8828) with its literal form (class_2585).
package net.minecraft;

public interface class_8828 extends class_7417 {
    String string();

    @Override
    default String plainString() {
        return string();
    }

    record class_2585(String string) implements class_8828 {
        @Override
        public String toString() {
            return "literal{" + string + "}";
        }
    }
}
