// Stand-in for the game's hopper (class_2615): an inventory that moves items.
package net.minecraft;

public interface class_2615 extends class_1263 {
    double method_11266();

    double method_11264();

    double method_11265();
}
