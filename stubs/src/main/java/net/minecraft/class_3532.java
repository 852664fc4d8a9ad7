// Stand-in for the game's math helpers (class_3532).
package net.minecraft;

import java.util.UUID;

public final class class_3532 {
    private class_3532() {
    }

    public static int method_15340(int value, int min, int max) {
        return Math.min(Math.max(value, min), max);
    }

    public static float method_15363(float value, float min, float max) {
        return value < min ? min : Math.min(value, max);
    }

    public static double method_15350(double value, double min, double max) {
        return value < min ? min : Math.min(value, max);
    }

    public static float method_15355(float value) {
        return (float) Math.sqrt(value);
    }

    /**
     * Computes sine exactly with Math.sin, where the game's helper reads a precomputed table, so
     * results can differ slightly; cosine below does the same.
     */
    public static float method_15374(float radians) {
        return (float) Math.sin(radians);
    }

    public static float method_15362(float radians) {
        return (float) Math.cos(radians);
    }

    public static int method_15375(float value) {
        return (int) Math.floor(value);
    }

    public static int method_15357(double value) {
        return (int) Math.floor(value);
    }

    public static int method_15386(float value) {
        return (int) Math.ceil(value);
    }

    public static int method_15384(double value) {
        return (int) Math.ceil(value);
    }

    public static int method_38788(int dividend, int divisor) {
        return -Math.floorDiv(-dividend, divisor);
    }

    public static float method_27285(float value) {
        return value * value;
    }

    public static float method_22450(float value) {
        return value - (float) Math.floor(value);
    }

    public static float method_16439(float delta, float start, float end) {
        return start + delta * (end - start);
    }

    public static int method_48781(float delta, int start, int end) {
        return start + (int) Math.floor(delta * (end - start));
    }

    // The same angle within [-180, 180).
    public static float method_15393(float degrees) {
        float wrapped = degrees % 360.0F;
        if (wrapped >= 180.0F) {
            wrapped -= 360.0F;
        }
        if (wrapped < -180.0F) {
            wrapped += 360.0F;
        }
        return wrapped;
    }

    public static float method_17821(float delta, float start, float end) {
        return start + delta * method_15393(end - start);
    }

    public static double method_33722(double value, double oldStart, double oldEnd, double newStart, double newEnd) {
        return newStart + (value - oldStart) / (oldEnd - oldStart) * (newEnd - newStart);
    }

    public static float method_37959(float value, float oldStart, float oldEnd, float newStart, float newEnd) {
        return method_16439(method_15363((value - oldStart) / (oldEnd - oldStart), 0.0F, 1.0F), newStart, newEnd);
    }

    public static UUID method_15378(class_5819 random) {
        long most = random.method_43055() & 0xFFFFFFFFFFFF0FFFL | 0x4000L;
        long least = random.method_43055() & 0x3FFFFFFFFFFFFFFFL | 0x8000000000000000L;
        return new UUID(most, least);
    }

    public static UUID method_15394() {
        return method_15378(class_5819.method_43047());
    }
}
