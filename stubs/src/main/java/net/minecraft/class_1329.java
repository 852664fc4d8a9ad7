// Stand-in for the game's clamped entity attribute (class_1329): values kept within a minimum and maximum.
package net.minecraft;

public class class_1329 extends class_1320 {
    private final double minValue;
    private final double maxValue;

    public class_1329(String translationKey, double fallback, double min, double max) {
        super(translationKey, fallback);
        this.minValue = min;
        this.maxValue = max;
        if (min > max) {
            throw new IllegalArgumentException("Minimum value cannot be bigger than maximum value!");
        } else if (fallback < min) {
            throw new IllegalArgumentException("Default value cannot be lower than minimum value!");
        } else if (fallback > max) {
            throw new IllegalArgumentException("Default value cannot be bigger than maximum value!");
        }
    }

    public double method_35062() {
        return minValue;
    }

    public double method_35063() {
        return maxValue;
    }

    @Override
    public double method_6165(double value) {
        return Double.isNaN(value) ? minValue : class_3532.method_15350(value, minValue, maxValue);
    }
}
