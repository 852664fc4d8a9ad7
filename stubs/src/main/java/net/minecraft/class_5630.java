// Stand-in for the game's stack reference (class_5630): a slot read and written through.
package net.minecraft;

public interface class_5630 {
    class_1799 method_32327();

    boolean method_32332(class_1799 stack);

}
