// Stand-in for the game's random source (class_5819).
package net.minecraft;

import java.util.Random;

public interface class_5819 {
    static class_5819 method_43047() {
        return method_43049(new Random().nextLong());
    }

    // A source whose numbers follow from the seed.
    static class_5819 method_43049(long seed) {
        Random random = new Random(seed);
        return new class_5819() {
            @Override
            public int method_43048(int bound) {
                return random.nextInt(bound);
            }

            @Override
            public long method_43055() {
                return random.nextLong();
            }

            @Override
            public float method_43057() {
                return random.nextFloat();
            }

            @Override
            public double method_43058() {
                return random.nextDouble();
            }

            @Override
            public double method_43059() {
                return random.nextGaussian();
            }
        };
    }

    int method_43048(int bound);

    long method_43055();

    float method_43057();

    double method_43058();

    double method_43059();

    // Around mode, at most deviation away, most often near mode.
    default double method_43385(double mode, double deviation) {
        return mode + deviation * (method_43058() - method_43058());
    }

    // Between min and max, both included.
    default int method_39332(int min, int max) {
        return min + method_43048(max - min + 1);
    }
}
