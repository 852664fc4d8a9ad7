// Stand-in for the game's voxel shape (class_265): here a union of boxes inside (or around) one block cell.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import org.jetbrains.annotations.Nullable;

public class class_265 {
    /**
     * The boxes are kept exactly as given, overlapping or not, unlike the game's shapes, which
     * hold the filled cells of a voxel grid.
     */
    private final List<class_238> boxes;

    class_265(List<class_238> boxes) {
        this.boxes = List.copyOf(boxes);
    }

    public boolean method_1110() {
        return this.boxes.isEmpty();
    }

    public List<class_238> method_1090() {
        return this.boxes;
    }
    public class_265 method_1096(double x, double y, double z) {
        List<class_238> moved = new ArrayList<>();
        for (class_238 box : this.boxes) moved.add(box.method_989(x, y, z));
        return new class_265(moved);
    }

    /**
     * This stub returns the same shape unchanged, while the game's simplify merges its cells into
     * as few boxes as it can.
     */
    public class_265 method_1097() {
        return this;
    }

    /** The nearest hit of the segment on this shape placed at {@code pos}, or null. */
    @Nullable
    public class_3965 method_1092(class_243 start, class_243 end, class_2338 pos) {
        double best = Double.MAX_VALUE;
        class_3965 result = null;
        for (class_238 local : this.boxes) {
            class_238 box = local.method_996(pos);
            if (box.method_1006(start)) {
                return new class_3965(start, class_2350.method_10142(end.field_1352 - start.field_1352,
                        end.field_1351 - start.field_1351, end.field_1350 - start.field_1350).method_10153(), pos, true);
            }
            class_243 point = box.method_992(start, end).orElse(null);
            if (point == null) continue;
            double distance = point.method_1025(start);
            if (distance < best) {
                best = distance;
                result = new class_3965(point, faceAt(box, point), pos, false);
            }
        }
        return result;
    }

    private static class_2350 faceAt(class_238 box, class_243 point) {
        double[] gaps = {
                Math.abs(point.field_1351 - box.field_1322), Math.abs(point.field_1351 - box.field_1325),
                Math.abs(point.field_1350 - box.field_1321), Math.abs(point.field_1350 - box.field_1324),
                Math.abs(point.field_1352 - box.field_1323), Math.abs(point.field_1352 - box.field_1320)};
        int nearest = 0;
        for (int i = 1; i < gaps.length; i++) {
            if (gaps[i] < gaps[nearest]) nearest = i;
        }
        return class_2350.method_10143(nearest);
    }

    /** Whether the boxes touching the given face of the unit cell cover the square from min to max (0 to 1 is the whole face). */
    boolean coversFace(class_2350 side, double min, double max) {
        class_2350.class_2351 axis = side.method_10166();
        boolean positive = side.method_10164() + side.method_10165() + side.method_10148() > 0;
        List<double[]> rects = new ArrayList<>();
        TreeSet<Double> us = new TreeSet<>(List.of(min, max));
        TreeSet<Double> vs = new TreeSet<>(List.of(min, max));
        for (class_238 box : this.boxes) {
            double level = positive ? box.method_990(axis) : box.method_1001(axis);
            if (Math.abs(level - (positive ? 1.0 : 0.0)) > 1.0E-7) continue;
            double[] rect = switch (axis) {
                case field_11048 -> new double[]{box.field_1322, box.field_1325, box.field_1321, box.field_1324};
                case field_11052 -> new double[]{box.field_1323, box.field_1320, box.field_1321, box.field_1324};
                case field_11051 -> new double[]{box.field_1323, box.field_1320, box.field_1322, box.field_1325};
            };
            rects.add(rect);
            us.add(Math.clamp(rect[0], min, max));
            us.add(Math.clamp(rect[1], min, max));
            vs.add(Math.clamp(rect[2], min, max));
            vs.add(Math.clamp(rect[3], min, max));
        }
        Double[] u = us.toArray(new Double[0]);
        Double[] v = vs.toArray(new Double[0]);
        for (int i = 0; i + 1 < u.length; i++) {
            for (int j = 0; j + 1 < v.length; j++) {
                double cu = (u[i] + u[i + 1]) / 2;
                double cv = (v[j] + v[j + 1]) / 2;
                boolean covered = false;
                for (double[] rect : rects) {
                    if (cu >= rect[0] && cu <= rect[1] && cv >= rect[2] && cv <= rect[3]) {
                        covered = true;
                        break;
                    }
                }
                if (!covered) return false;
            }
        }
        return true;
    }

    @Override
    public String toString() {
        return "VoxelShape" + this.boxes;
    }
}
