// Stand-in for the game's NBT compound (class_2487): named elements.
package net.minecraft;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.jetbrains.annotations.Nullable;

public class class_2487 implements class_2520 {
    // Any map of the ops, converted to NBT and back.
    public static final Codec<class_2487> field_25128 = new Codec<>() {
        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, class_2487 input) {
            return DataResult.success(class_2509.field_11560.convertTo(ops, input));
        }

        @Override
        public <T> DataResult<class_2487> parse(DynamicOps<T> ops, T input) {
            return ops.convertTo(class_2509.field_11560, input) instanceof class_2487 compound
                    ? DataResult.success(compound)
                    : DataResult.error(() -> "Not a compound tag: " + input);
        }
    };
    private static final Pattern SIMPLE_KEY = Pattern.compile("[A-Za-z0-9._+-]+");
    private final Map<String, class_2520> entries = new HashMap<>();

    public Set<String> method_10541() {
        return entries.keySet();
    }

    public int method_10546() {
        return entries.size();
    }

    public boolean method_33133() {
        return entries.isEmpty();
    }

    @Nullable
    public class_2520 method_10566(String key, class_2520 element) {
        return entries.put(key, element);
    }

    @Nullable
    public class_2520 method_10580(String key) {
        return entries.get(key);
    }

    public boolean method_10545(String key) {
        return entries.containsKey(key);
    }

    // The type id of the element under key, or 0 when absent.
    public byte method_10540(String key) {
        class_2520 element = entries.get(key);
        return element == null ? field_33250 : element.method_10711();
    }

    // Type 99 matches any number.
    public boolean method_10573(String key, int type) {
        byte found = method_10540(key);
        return found == type || type == field_33263 && entries.get(key) instanceof class_2514;
    }

    public void method_10551(String key) {
        entries.remove(key);
    }

    public void method_10569(String key, int value) {
        method_10566(key, class_2497.method_23247(value));
    }

    public void method_10567(String key, byte value) {
        method_10566(key, class_2481.method_23233(value));
    }

    public void method_10582(String key, String value) {
        method_10566(key, class_2519.method_23256(value));
    }

    private class_2514 number(String key) {
        return entries.get(key) instanceof class_2514 number ? number : class_2497.method_23247(0);
    }

    public int method_10550(String key) {
        return number(key).method_10701();
    }

    public byte method_10571(String key) {
        return number(key).method_10698();
    }

    public class_2487 method_10562(String key) {
        return entries.get(key) instanceof class_2487 compound ? compound : new class_2487();
    }

    // The list under key when its elements have the given type (or it is empty), else a new empty list.
    public class_2499 method_10554(String key, int type) {
        if (entries.get(key) instanceof class_2499 list && (list.isEmpty() || list.method_10601() == type)) {
            return list;
        }
        return new class_2499();
    }

    @Override
    public byte method_10711() {
        return field_33260;
    }

    @Override
    public class_2520 method_10707() {
        return method_10553();
    }

    public class_2487 method_10553() {
        class_2487 copy = new class_2487();
        entries.forEach((key, value) -> copy.entries.put(key, value.method_10707()));
        return copy;
    }

    @Override
    public String method_10714() {
        return entries.keySet().stream().sorted()
                .map(key -> (SIMPLE_KEY.matcher(key).matches() ? key : class_2519.method_10706(key)) + ":" + entries.get(key))
                .collect(Collectors.joining(",", "{", "}"));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_2487 other && entries.equals(other.entries);
    }

    @Override
    public int hashCode() {
        return entries.hashCode();
    }

    @Override
    public String toString() {
        return method_10714();
    }
}
