// Stand-in for the game's direction (class_2350), with its axis (class_2351) and direction type (class_2353).
package net.minecraft;

import java.util.Iterator;
import java.util.List;
import java.util.function.Predicate;

public enum class_2350 implements class_3542 {
    field_11033(1, -1, "down", class_2351.field_11052, 0, -1, 0),
    field_11036(0, -1, "up", class_2351.field_11052, 0, 1, 0),
    field_11043(3, 2, "north", class_2351.field_11051, 0, 0, -1),
    field_11035(2, 0, "south", class_2351.field_11051, 0, 0, 1),
    field_11039(5, 1, "west", class_2351.field_11048, -1, 0, 0),
    field_11034(4, 3, "east", class_2351.field_11048, 1, 0, 0);

    private static final class_2350[] BY_HORIZONTAL = {field_11035, field_11039, field_11043, field_11034};

    private final int oppositeId;
    private final int horizontal;
    private final String name;
    private final class_2351 axis;
    private final int offsetX;
    private final int offsetY;
    private final int offsetZ;

    class_2350(int oppositeId, int horizontal, String name, class_2351 axis, int x, int y, int z) {
        this.oppositeId = oppositeId;
        this.horizontal = horizontal;
        this.name = name;
        this.axis = axis;
        this.offsetX = x;
        this.offsetY = y;
        this.offsetZ = z;
    }

    public class_2350 method_10153() {
        return values()[this.oppositeId];
    }

    public class_2351 method_10166() {
        return this.axis;
    }

    public int method_10148() {
        return this.offsetX;
    }

    public int method_10164() {
        return this.offsetY;
    }

    public int method_10165() {
        return this.offsetZ;
    }

    public float method_10144() {
        return (float) ((this.horizontal & 3) * 90);
    }
    public String method_15434() {
        return this.name;
    }

    @Override
    public String toString() {
        return this.name;
    }

    public static class_2350 method_10143(int id) {
        return values()[Math.floorMod(id, 6)];
    }

    public static class_2350 method_10139(int horizontal) {
        return BY_HORIZONTAL[Math.floorMod(horizontal, 4)];
    }

    public static class_2350 method_10150(double rotation) {
        return method_10139((int) Math.floor(rotation / 90.0 + 0.5) & 3);
    }

    /** The direction nearest to the given vector. */
    public static class_2350 method_10142(double x, double y, double z) {
        class_2350 best = field_11043;
        // A zero vector gives DOWN here, because its dot product 0 beats the starting negative
        // infinity; the game starts its best score at the smallest positive float, so it answers
        // NORTH.
        double bestDot = Double.NEGATIVE_INFINITY;
        for (class_2350 direction : values()) {
            double dot = x * direction.offsetX + y * direction.offsetY + z * direction.offsetZ;
            if (dot > bestDot) {
                bestDot = dot;
                best = direction;
            }
        }
        return best;
    }
    public enum class_2351 implements class_3542, Predicate<class_2350> {
        field_11048("x"),
        field_11052("y"),
        field_11051("z");

        private final String name;

        class_2351(String name) {
            this.name = name;
        }
        public boolean method_10179() {
            return this != field_11052;
        }

        public class_2353 method_10180() {
            return this == field_11052 ? class_2353.field_11064 : class_2353.field_11062;
        }
        public double method_10172(double x, double y, double z) {
            return switch (this) {
                case field_11048 -> x;
                case field_11052 -> y;
                case field_11051 -> z;
            };
        }

        public String method_15434() {
            return this.name;
        }

        @Override
        public String toString() {
            return this.name;
        }

        @Override
        public boolean test(class_2350 direction) {
            return direction != null && direction.method_10166() == this;
        }
    }

    public enum class_2353 implements Iterable<class_2350>, Predicate<class_2350> {
        field_11062(new class_2350[]{field_11043, field_11034, field_11035, field_11039}),
        field_11064(new class_2350[]{field_11036, field_11033});

        private final class_2350[] facings;

        class_2353(class_2350[] facings) {
            this.facings = facings;
        }

        @Override
        public boolean test(class_2350 direction) {
            return direction != null && direction.method_10166().method_10180() == this;
        }

        @Override
        public Iterator<class_2350> iterator() {
            return List.of(this.facings).iterator();
        }
    }
}
