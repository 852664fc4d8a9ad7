// Stand-in for the game's translatable text content (class_2588): a key, a fallback and arguments.
package net.minecraft;

import java.util.Arrays;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.Nullable;

public class class_2588 implements class_7417 {
    private static final Pattern ARG_FORMAT = Pattern.compile("%(?:(\\d+)\\$)?([A-Za-z%]|$)");

    private final String field_11876;
    @Nullable
    private final String field_43829;
    private final Object[] field_11877;

    public class_2588(String key, @Nullable String fallback, Object[] args) {
        this.field_11876 = key;
        this.field_43829 = fallback;
        this.field_11877 = args;
    }

    public String method_11022() {
        return this.field_11876;
    }

    @Nullable
    public String method_48323() {
        return this.field_43829;
    }

    public Object[] method_11023() {
        return this.field_11877;
    }

    /** The translation (or the fallback, or the key) with its %s and %n$s filled from the arguments. */
    @Override
    public String plainString() {
        String format = class_2477.method_10517().method_48307(this.field_11876, this.field_43829 != null ? this.field_43829 : this.field_11876);
        StringBuilder result = new StringBuilder();
        Matcher matcher = ARG_FORMAT.matcher(format);
        int next = 0;
        int end = 0;
        // Placeholders are handled leniently in this stub: an argument index out of range drops
        // the placeholder, and a format other than %s or %% stays as text. In the game, either
        // case leaves the whole translation shown unformatted.
        while (matcher.find()) {
            result.append(format, end, matcher.start());
            end = matcher.end();
            String type = matcher.group(2);
            if ("%".equals(type)) {
                result.append('%');
            } else if ("s".equals(type)) {
                int index = matcher.group(1) != null ? Integer.parseInt(matcher.group(1)) - 1 : next++;
                if (index >= 0 && index < this.field_11877.length) {
                    Object arg = this.field_11877[index];
                    result.append(arg instanceof class_2561 text ? text.getString() : String.valueOf(arg));
                }
            } else {
                result.append(matcher.group());
            }
        }
        result.append(format.substring(end));
        return result.toString();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_2588 other && this.field_11876.equals(other.field_11876)
                && Objects.equals(this.field_43829, other.field_43829) && Arrays.equals(this.field_11877, other.field_11877);
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.field_11876, this.field_43829, Arrays.hashCode(this.field_11877));
    }

    @Override
    public String toString() {
        return "translation{key='" + this.field_11876 + "', args=" + Arrays.toString(this.field_11877) + "}";
    }
}
