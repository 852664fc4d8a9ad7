// Stand-in for the game's axis-aligned box (class_238).
package net.minecraft;

import java.util.Arrays;
import java.util.Optional;

public class class_238 {
    public final double field_1323;
    public final double field_1322;
    public final double field_1321;
    public final double field_1320;
    public final double field_1325;
    public final double field_1324;

    public class_238(double x1, double y1, double z1, double x2, double y2, double z2) {
        this.field_1323 = Math.min(x1, x2);
        this.field_1322 = Math.min(y1, y2);
        this.field_1321 = Math.min(z1, z2);
        this.field_1320 = Math.max(x1, x2);
        this.field_1325 = Math.max(y1, y2);
        this.field_1324 = Math.max(z1, z2);
    }

    public class_238(class_2338 pos) {
        this(pos.method_10263(), pos.method_10264(), pos.method_10260(), pos.method_10263() + 1, pos.method_10264() + 1, pos.method_10260() + 1);
    }

    public class_238(class_243 from, class_243 to) {
        this(from.field_1352, from.field_1351, from.field_1350, to.field_1352, to.field_1351, to.field_1350);
    }

    public double method_1001(class_2350.class_2351 axis) {
        return axis.method_10172(this.field_1323, this.field_1322, this.field_1321);
    }

    public double method_990(class_2350.class_2351 axis) {
        return axis.method_10172(this.field_1320, this.field_1325, this.field_1324);
    }
    public class_238 method_1009(double x, double y, double z) {
        return new class_238(this.field_1323 - x, this.field_1322 - y, this.field_1321 - z, this.field_1320 + x, this.field_1325 + y, this.field_1324 + z);
    }

    public class_238 method_1014(double value) {
        return this.method_1009(value, value, value);
    }

    public class_238 method_1012(double x, double y, double z) {
        double minX = this.field_1323, minY = this.field_1322, minZ = this.field_1321;
        double maxX = this.field_1320, maxY = this.field_1325, maxZ = this.field_1324;
        if (x < 0) minX += x; else maxX += x;
        if (y < 0) minY += y; else maxY += y;
        if (z < 0) minZ += z; else maxZ += z;
        return new class_238(minX, minY, minZ, maxX, maxY, maxZ);
    }

    public class_238 method_989(double x, double y, double z) {
        return new class_238(this.field_1323 + x, this.field_1322 + y, this.field_1321 + z, this.field_1320 + x, this.field_1325 + y, this.field_1324 + z);
    }

    public class_238 method_996(class_2338 pos) {
        return this.method_989(pos.method_10263(), pos.method_10264(), pos.method_10260());
    }

    public boolean method_994(class_238 box) {
        return this.method_1003(box.field_1323, box.field_1322, box.field_1321, box.field_1320, box.field_1325, box.field_1324);
    }

    public boolean method_1003(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
        return this.field_1323 < maxX && this.field_1320 > minX && this.field_1322 < maxY && this.field_1325 > minY
                && this.field_1321 < maxZ && this.field_1324 > minZ;
    }

    public boolean method_1008(double x, double y, double z) {
        return x >= this.field_1323 && x < this.field_1320 && y >= this.field_1322 && y < this.field_1325
                && z >= this.field_1321 && z < this.field_1324;
    }

    public boolean method_1006(class_243 vec) {
        return this.method_1008(vec.field_1352, vec.field_1351, vec.field_1350);
    }
    /** The point where the segment from {@code from} to {@code to} first enters the box. */
    public Optional<class_243> method_992(class_243 from, class_243 to) {
        double dx = to.field_1352 - from.field_1352;
        double dy = to.field_1351 - from.field_1351;
        double dz = to.field_1350 - from.field_1350;
        double enter = 0.0;
        double exit = 1.0;
        double[][] slabs = {
                {from.field_1352, dx, this.field_1323, this.field_1320},
                {from.field_1351, dy, this.field_1322, this.field_1325},
                {from.field_1350, dz, this.field_1321, this.field_1324}};
        for (double[] slab : slabs) {
            if (Math.abs(slab[1]) < 1.0E-7) {
                if (slab[0] < slab[2] || slab[0] > slab[3]) return Optional.empty();
                continue;
            }
            double t1 = (slab[2] - slab[0]) / slab[1];
            double t2 = (slab[3] - slab[0]) / slab[1];
            enter = Math.max(enter, Math.min(t1, t2));
            exit = Math.min(exit, Math.max(t1, t2));
            if (enter > exit) return Optional.empty();
        }
        return enter <= 0.0 && this.method_1006(from) ? Optional.empty()
                : Optional.of(new class_243(from.field_1352 + dx * enter, from.field_1351 + dy * enter, from.field_1350 + dz * enter));
    }

    /**
     * Bounds are compared with ==, so 0.0 equals -0.0 and a NaN bound never matches, whereas the
     * game's box compares each bound with Double.compare.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof class_238 box && box.field_1323 == this.field_1323 && box.field_1322 == this.field_1322
                && box.field_1321 == this.field_1321 && box.field_1320 == this.field_1320 && box.field_1325 == this.field_1325
                && box.field_1324 == this.field_1324;
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(new double[]{this.field_1323, this.field_1322, this.field_1321, this.field_1320, this.field_1325, this.field_1324});
    }

    @Override
    public String toString() {
        return "AABB[" + this.field_1323 + ", " + this.field_1322 + ", " + this.field_1321 + "] -> [" + this.field_1320 + ", " + this.field_1325 + ", " + this.field_1324 + "]";
    }
}
