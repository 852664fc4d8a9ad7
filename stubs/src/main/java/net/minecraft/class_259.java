// Stand-in for the game's voxel shape factory (class_259).
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public final class class_259 {
    private static final class_265 EMPTY = new class_265(List.of());
    private static final class_265 FULL_CUBE = new class_265(List.of(new class_238(0, 0, 0, 1, 1, 1)));

    private class_259() {
    }

    public static class_265 method_1073() {
        return EMPTY;
    }

    public static class_265 method_1077() {
        return FULL_CUBE;
    }

    public static class_265 method_1081(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
        if (minX > maxX || minY > maxY || minZ > maxZ) {
            throw new IllegalArgumentException("The min values need to be smaller or equals to the max values");
        }
        return method_1078(new class_238(minX, minY, minZ, maxX, maxY, maxZ));
    }

    public static class_265 method_1078(class_238 box) {
        boolean flat = box.field_1320 - box.field_1323 < 1.0E-7 || box.field_1325 - box.field_1322 < 1.0E-7
                || box.field_1324 - box.field_1321 < 1.0E-7;
        return flat ? EMPTY : new class_265(List.of(box));
    }

    /**
     * Union here only joins the two box lists and skips boxes equal to one already present;
     * overlaps stay as separate boxes. The game's union combines both shapes into one simplified
     * shape.
     */
    public static class_265 method_1084(class_265 first, class_265 second) {
        if (first.method_1110()) return second;
        if (second.method_1110()) return first;
        List<class_238> boxes = new ArrayList<>(first.method_1090());
        for (class_238 box : second.method_1090()) {
            if (!boxes.contains(box)) boxes.add(box);
        }
        return new class_265(boxes);
    }

    public static class_265 method_17786(class_265 first, class_265... others) {
        class_265 result = first;
        for (class_265 shape : others) result = method_1084(result, shape);
        return result;
    }
}
