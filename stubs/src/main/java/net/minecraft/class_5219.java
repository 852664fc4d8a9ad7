// Stand-in for the game's save properties (class_5219): the world save's game rules and generator options.
package net.minecraft;

public interface class_5219 {
    class_1928 method_146();

    class_5285 method_28057();
}
