// Stand-in for the game's chest boat (class_7264); the game's boat classes between it and class_1297 are left out.
package net.minecraft;

public abstract class class_7264 extends class_1297 implements class_1263, class_3908 {
    protected class_7264(class_1299<? extends class_7264> type, class_1937 world) {
        super(type, world);
    }

    // The game only emits a container-close game event here, which nothing in the stand-in hears.
    @Override
    public void method_5432(class_1657 player) {
    }
}
