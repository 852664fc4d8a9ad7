// Stand-in for the game's item scatterer (class_1264): drops stacks into the world as item entities.
package net.minecraft;

public class class_1264 {
    private class_1264() {
    }

    public static void method_17349(class_1937 world, class_2338 pos, class_2371<class_1799> stacks) {
        for (class_1799 stack : stacks) {
            method_5449(world, pos.method_10263(), pos.method_10264(), pos.method_10260(), stack);
        }
    }

    /** Splits the stack into item entities of 10 to 30 items each, spread over the block cell at x, y, z. */
    public static void method_5449(class_1937 world, double x, double y, double z, class_1799 stack) {
        class_5819 random = world.field_9229;
        double width = 0.25;
        double spread = 1.0 - width;
        double half = width / 2.0;
        double baseX = Math.floor(x) + random.method_43058() * spread + half;
        double baseY = Math.floor(y) + random.method_43058() * spread;
        double baseZ = Math.floor(z) + random.method_43058() * spread + half;
        while (!stack.method_7960()) {
            class_1542 item = new class_1542(world, baseX, baseY, baseZ, stack.method_7971(random.method_43048(21) + 10));
            item.method_18800(random.method_43385(0.0, 0.11485000171139836), random.method_43385(0.2, 0.11485000171139836),
                    random.method_43385(0.0, 0.11485000171139836));
            world.method_8649(item);
        }
    }
}
