/*
 * Builds class_265 shapes for blocks. It rotates a shape given for field_11043 to each horizontal
 * direction, builds arrays of indexed shapes, and builds boxes centred in the block at 8 on one or
 * two axes. The rotation code works box by box on coordinates that run from 0 to 1, while the
 * column and cuboid builders take 0-to-16 values for class_2248.method_9541.
 */
package com.selvora.immersivescience.common.util;

import java.util.EnumMap;
import java.util.Map;
import java.util.function.IntFunction;
import java.util.stream.IntStream;

import net.minecraft.class_2248;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_259;
import net.minecraft.class_265;

public final class ShapeUtil {

    /**
     * rangeClosed includes size itself, so the array holds size + 1 shapes. For example, size 3
     * calls indexToShape for 0, 1, 2 and 3.
     */
    public static class_265[] createShapeArray(int size, IntFunction<class_265> indexToShape) {
        return IntStream.rangeClosed(0, size).mapToObj(indexToShape).toArray(class_265[]::new);
    }

    /**
     * The argument is the shape for field_11043. The map gains one rotated copy for each direction
     * in class_2350.class_2353.field_11062.
     */
    public static Map<class_2350, class_265> createHorizontalFacingShapeMap(class_265 north) {
        Map<class_2350, class_265> map = new EnumMap<>(class_2350.class);

        for (class_2350 direction : class_2350.class_2353.field_11062) {
            map.put(direction, rotateHorizontal(north, direction));
        }

        return map;
    }

    /**
     * Each box is transformed separately and unioned into result. The expressions 1 - v mirror
     * coordinates about 0.5, so the shape is assumed to lie within 0 to 1. Each mirrored pair is
     * swapped so lower bounds stay below upper bounds. For example, in the 180 case, field_1320
     * 0.0 and field_1323 0.25 become 0.75 and 1.0.
     */
    private static class_265 rotateHorizontal(class_265 shape, class_2350 to) {
        if (to == class_2350.field_11043) {
            return shape;
        }

        class_265 result = class_259.method_1073();

        for (class_238 box : shape.method_1090()) {
            class_238 moved = switch (to) {
                case field_11035 -> new class_238( // 180
                        1 - box.field_1320, box.field_1322, 1 - box.field_1324,
                        1 - box.field_1323, box.field_1325, 1 - box.field_1321
                );

                case field_11039 -> new class_238( // 90
                        box.field_1321, box.field_1322, 1 - box.field_1320,
                        box.field_1324, box.field_1325, 1 - box.field_1323
                );

                case field_11034 -> new class_238( // 270
                        1 - box.field_1324, box.field_1322, box.field_1323,
                        1 - box.field_1321, box.field_1325, box.field_1320
                );

                default -> box;
            };

            result = class_259.method_1084(
                    result,
                    class_259.method_1078(moved)
            );
        }

        return result;
    }

    /**
     * Centres the box at 8 on both horizontal axes. For example, size 4 spans 6 to 10 on each.
     */
    public static class_265 createColumnShape(double sizeXz, double minY, double maxY) {
        return createColumnShape(sizeXz, sizeXz, minY, maxY);
    }

    public static class_265 createColumnShape(double sizeX, double sizeZ, double minY, double maxY) {
        double halfX = sizeX / 2;
        double halfZ = sizeZ / 2;
        return class_2248.method_9541(
                8 - halfX,
                minY,
                8 - halfZ,
                8 + halfX,
                maxY,
                8 + halfZ
        );
    }

    public static class_265 createCuboidZShape(double sizeXy, double minZ, double maxZ) {
        return createCuboidZShape(sizeXy, sizeXy, minZ, maxZ);
    }

    /**
     * Centres the vertical extent at 8, so sizeY 6 gives 5 to 11, and then defers to the
     * five-argument form.
     */
    public static class_265 createCuboidZShape(double sizeX, double sizeY, double minZ, double maxZ) {
        double halfY = sizeY / 2;
        return createCuboidZShape(
                sizeX,
                8 - halfY,
                8 + halfY,
                minZ,
                maxZ
        );
    }

    /**
     * Only the first axis is centred at 8. The vertical and third-axis bounds are used exactly as
     * given.
     */
    public static class_265 createCuboidZShape(double sizeX, double minY, double maxY, double minZ, double maxZ) {
        double halfX = sizeX / 2;
        return class_2248.method_9541(
                8 - halfX,
                minY,
                minZ,
                8 + halfX,
                maxY,
                maxZ
        );
    }

    private ShapeUtil() {}

}
