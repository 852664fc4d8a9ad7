// Stand-in for the game's three-component double vector (class_243).
package net.minecraft;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import java.util.List;

public class class_243 {
    public static final Codec<class_243> field_38277 = Codec.DOUBLE.listOf().comapFlatMap(
            list -> list.size() == 3
                    ? DataResult.success(new class_243(list.get(0), list.get(1), list.get(2)))
                    : DataResult.error(() -> "Expected 3 coordinates, got " + list.size()),
            vec -> List.of(vec.field_1352, vec.field_1351, vec.field_1350));
    public static final class_243 field_1353 = new class_243(0.0, 0.0, 0.0);

    public final double field_1352;
    public final double field_1351;
    public final double field_1350;

    public class_243(double x, double y, double z) {
        this.field_1352 = x;
        this.field_1351 = y;
        this.field_1350 = z;
    }

    public static class_243 method_24953(class_2338 pos) {
        return new class_243(pos.method_10263() + 0.5, pos.method_10264() + 0.5, pos.method_10260() + 0.5);
    }

    public static class_243 method_24954(class_2338 pos) {
        return new class_243(pos.method_10263(), pos.method_10264(), pos.method_10260());
    }
    public double method_10216() {
        return this.field_1352;
    }

    public double method_10214() {
        return this.field_1351;
    }

    public double method_10215() {
        return this.field_1350;
    }

    public class_243 method_1019(class_243 vec) {
        return this.method_1031(vec.field_1352, vec.field_1351, vec.field_1350);
    }

    public class_243 method_1031(double x, double y, double z) {
        return new class_243(this.field_1352 + x, this.field_1351 + y, this.field_1350 + z);
    }

    public class_243 method_1020(class_243 vec) {
        return this.method_1023(vec.field_1352, vec.field_1351, vec.field_1350);
    }

    public class_243 method_1023(double x, double y, double z) {
        return this.method_1031(-x, -y, -z);
    }

    public class_243 method_1021(double factor) {
        return this.method_18805(factor, factor, factor);
    }

    public class_243 method_18805(double x, double y, double z) {
        return new class_243(this.field_1352 * x, this.field_1351 * y, this.field_1350 * z);
    }

    public class_243 method_1029() {
        double length = this.method_1033();
        return length < 1.0E-4 ? field_1353 : new class_243(this.field_1352 / length, this.field_1351 / length, this.field_1350 / length);
    }

    public double method_1026(class_243 vec) {
        return this.field_1352 * vec.field_1352 + this.field_1351 * vec.field_1351 + this.field_1350 * vec.field_1350;
    }
    public double method_1033() {
        return Math.sqrt(this.method_1027());
    }

    public double method_1027() {
        return this.field_1352 * this.field_1352 + this.field_1351 * this.field_1351 + this.field_1350 * this.field_1350;
    }
    public double method_1025(class_243 vec) {
        return this.method_1028(vec.field_1352, vec.field_1351, vec.field_1350);
    }

    public double method_1028(double x, double y, double z) {
        double dx = this.field_1352 - x;
        double dy = this.field_1351 - y;
        double dz = this.field_1350 - z;
        return dx * dx + dy * dy + dz * dz;
    }
    @Override
    public boolean equals(Object o) {
        return o instanceof class_243 vec && Double.compare(vec.field_1352, this.field_1352) == 0
                && Double.compare(vec.field_1351, this.field_1351) == 0 && Double.compare(vec.field_1350, this.field_1350) == 0;
    }

    @Override
    public int hashCode() {
        long bits = Double.doubleToLongBits(this.field_1352);
        int result = (int) (bits ^ bits >>> 32);
        bits = Double.doubleToLongBits(this.field_1351);
        result = 31 * result + (int) (bits ^ bits >>> 32);
        bits = Double.doubleToLongBits(this.field_1350);
        return 31 * result + (int) (bits ^ bits >>> 32);
    }

    @Override
    public String toString() {
        return "(" + this.field_1352 + ", " + this.field_1351 + ", " + this.field_1350 + ")";
    }
}
