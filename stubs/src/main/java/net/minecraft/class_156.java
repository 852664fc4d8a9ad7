// Stand-in for the game's utilities (class_156): random picks, shuffles, translation keys and the clock.
package net.minecraft;

import com.mojang.serialization.DataResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class class_156 {
    private class_156() {
    }

    // "type.namespace.path" with the path's slashes turned to dots.
    public static String method_646(String type, class_2960 id) {
        return type + "." + id.method_12836() + "." + id.method_12832().replace('/', '.');
    }

    public static long method_658() {
        return System.nanoTime() / 1_000_000L;
    }

    public static <T> T method_27173(T[] array, class_5819 random) {
        return array[random.method_43048(array.length)];
    }

    public static <T> T method_32309(List<T> list, class_5819 random) {
        return list.get(random.method_43048(list.size()));
    }

    // A new mutable list of the elements in random order.
    public static <T> List<T> method_43253(T[] array, class_5819 random) {
        List<T> list = new ArrayList<>(Arrays.asList(array));
        method_43028(list, random);
        return list;
    }

    public static <T> void method_43028(List<T> list, class_5819 random) {
        for (int i = list.size() - 1; i > 0; i--) {
            int j = random.method_43048(i + 1);
            list.set(i, list.set(j, list.get(i)));
        }
    }

    public static <T> DataResult<List<T>> method_33141(List<T> list, int length) {
        return list.size() == length
                ? DataResult.success(list)
                : DataResult.error(() -> "Input is not a list of " + length + " elements");
    }
}
