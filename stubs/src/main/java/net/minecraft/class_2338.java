// Stand-in for the game's block position (class_2338), with its mutable form (class_2339).
package net.minecraft;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class class_2338 implements Comparable<class_2338> {
    /**
     * Encodes a position as a list of three ints; the game's codec encodes an int stream, which
     * NBT stores as an int array rather than a list.
     */
    public static final Codec<class_2338> field_25064 = Codec.INT.listOf().comapFlatMap(
            list -> list.size() == 3
                    ? DataResult.success(new class_2338(list.get(0), list.get(1), list.get(2)))
                    : DataResult.error(() -> "Block position needs 3 coordinates, got " + list.size()),
            pos -> List.of(pos.x, pos.y, pos.z));
    public static final class_9139<ByteBuf, class_2338> field_48404 =
            class_9135.field_48551.method_56432(class_2338::method_10092, class_2338::method_10063);
    public static final class_2338 field_10980 = new class_2338(0, 0, 0);

    private static final int SIZE_XZ = 26;
    private static final int SIZE_Y = 12;
    private static final long MASK_XZ = (1L << SIZE_XZ) - 1L;
    private static final long MASK_Y = (1L << SIZE_Y) - 1L;
    private static final int SHIFT_Z = SIZE_Y;
    private static final int SHIFT_X = SIZE_Y + SIZE_XZ;

    protected int x;
    protected int y;
    protected int z;

    public class_2338(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public int method_10263() {
        return this.x;
    }

    public int method_10264() {
        return this.y;
    }

    public int method_10260() {
        return this.z;
    }

    public static long method_10064(int x, int y, int z) {
        return ((long) x & MASK_XZ) << SHIFT_X | ((long) y & MASK_Y) | ((long) z & MASK_XZ) << SHIFT_Z;
    }

    public static int method_10061(long packed) {
        return (int) (packed << 64 - SHIFT_X - SIZE_XZ >> 64 - SIZE_XZ);
    }

    public static int method_10071(long packed) {
        return (int) (packed << 64 - SIZE_Y >> 64 - SIZE_Y);
    }

    public static int method_10083(long packed) {
        return (int) (packed << 64 - SHIFT_Z - SIZE_XZ >> 64 - SIZE_XZ);
    }

    public static class_2338 method_10092(long packed) {
        return new class_2338(method_10061(packed), method_10071(packed), method_10083(packed));
    }

    public long method_10063() {
        return method_10064(this.x, this.y, this.z);
    }

    public static class_2338 method_49637(double x, double y, double z) {
        return new class_2338((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    public static class_2338 method_49638(class_243 pos) {
        return method_49637(pos.field_1352, pos.field_1351, pos.field_1350);
    }

    public class_2338 method_10069(int x, int y, int z) {
        return x == 0 && y == 0 && z == 0 ? this : new class_2338(this.x + x, this.y + y, this.z + z);
    }

    public class_2338 method_10084() {
        return this.method_10093(class_2350.field_11036);
    }
    public class_2338 method_10074() {
        return this.method_10093(class_2350.field_11033);
    }
    public class_2338 method_10093(class_2350 direction) {
        return this.method_10079(direction, 1);
    }

    public class_2338 method_10079(class_2350 direction, int distance) {
        return distance == 0 ? this : new class_2338(this.x + direction.method_10148() * distance,
                this.y + direction.method_10164() * distance, this.z + direction.method_10165() * distance);
    }

    public class_2338 method_10062() {
        return this;
    }

    public class_2339 method_25503() {
        return new class_2339(this.x, this.y, this.z);
    }

    public int method_19455(class_2338 pos) {
        return Math.abs(pos.x - this.x) + Math.abs(pos.y - this.y) + Math.abs(pos.z - this.z);
    }

    /** Every position of the inclusive cuboid, x fastest, then y, then z. */
    public static Iterable<class_2338> method_10094(int startX, int startY, int startZ, int endX, int endY, int endZ) {
        // Builds every position up front as a new immutable object; the game's version walks the
        // cuboid lazily and returns one mutable position that it changes on each step, so callers
        // there must copy it.
        List<class_2338> positions = new ArrayList<>();
        for (int z = startZ; z <= endZ; z++) {
            for (int y = startY; y <= endY; y++) {
                for (int x = startX; x <= endX; x++) {
                    positions.add(new class_2338(x, y, z));
                }
            }
        }
        return positions;
    }

    /** Every position within the given ranges of the centre, nearest (by Manhattan distance) first. */
    public static Iterable<class_2338> method_25996(class_2338 center, int rangeX, int rangeY, int rangeZ) {
        // The stable sort keeps the order of method_10094 among equal distances, which need not
        // match the game's order within each distance shell; the game also yields one reused
        // mutable position instead of separate objects.
        List<class_2338> positions = new ArrayList<>();
        for (class_2338 pos : method_10094(center.x - rangeX, center.y - rangeY, center.z - rangeZ,
                center.x + rangeX, center.y + rangeY, center.z + rangeZ)) {
            positions.add(pos);
        }
        positions.sort(Comparator.comparingInt(center::method_19455));
        return positions;
    }

    @Override
    public int compareTo(class_2338 other) {
        if (this.y != other.y) return Integer.compare(this.y, other.y);
        if (this.z != other.z) return Integer.compare(this.z, other.z);
        return Integer.compare(this.x, other.x);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_2338 pos && pos.x == this.x && pos.y == this.y && pos.z == this.z;
    }

    @Override
    public int hashCode() {
        return (this.y + this.z * 31) * 31 + this.x;
    }

    @Override
    public String toString() {
        return "BlockPos{x=" + this.x + ", y=" + this.y + ", z=" + this.z + "}";
    }

    public static class class_2339 extends class_2338 {
        public class_2339() {
            this(0, 0, 0);
        }

        public class_2339(int x, int y, int z) {
            super(x, y, z);
        }

        public class_2339 method_10103(int x, int y, int z) {
            this.x = x;
            this.y = y;
            this.z = z;
            return this;
        }
        public class_2339 method_25504(class_2338 pos, int x, int y, int z) {
            return this.method_10103(pos.x + x, pos.y + y, pos.z + z);
        }
        @Override
        public class_2338 method_10062() {
            return new class_2338(this.x, this.y, this.z);
        }

        @Override
        public class_2338 method_10069(int x, int y, int z) {
            return super.method_10069(x, y, z).method_10062();
        }

        @Override
        public class_2338 method_10079(class_2350 direction, int distance) {
            return super.method_10079(direction, distance).method_10062();
        }
    }
}
