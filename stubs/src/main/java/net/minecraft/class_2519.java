// Stand-in for the game's NBT string element (class_2519).
package net.minecraft;

public final class class_2519 implements class_2520 {
    private final String value;

    private class_2519(String value) {
        this.value = value;
    }

    public static class_2519 method_23256(String value) {
        return new class_2519(value);
    }

    // Quotes a string for SNBT, with double quotes unless it holds one.
    public static String method_10706(String value) {
        // Any double quote picks single quotes here; the game picks by the first quote mark, so
        // a'b"c gets double quotes there but single quotes here.
        char quote = value.indexOf('"') >= 0 ? '\'' : '"';
        StringBuilder builder = new StringBuilder().append(quote);
        for (char c : value.toCharArray()) {
            if (c == '\\' || c == quote) {
                builder.append('\\');
            }
            builder.append(c);
        }
        return builder.append(quote).toString();
    }

    @Override
    public byte method_10711() {
        return field_33258;
    }

    @Override
    public class_2520 method_10707() {
        return this;
    }

    @Override
    public String method_10714() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_2519 other && value.equals(other.value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    @Override
    public String toString() {
        return method_10706(value);
    }
}
