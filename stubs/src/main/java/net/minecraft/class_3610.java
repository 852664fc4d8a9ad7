// Stand-in for the game's fluid state (class_3610): the state of a fluid.
package net.minecraft;

public class class_3610 {
    class_3610(class_3611 fluid) {
    }
}
