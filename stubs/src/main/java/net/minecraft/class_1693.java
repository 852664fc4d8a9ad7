// Stand-in for the game's minecart with storage (class_1693); the game's minecart classes between it and class_1297 are left out.
package net.minecraft;

public abstract class class_1693 extends class_1297 implements class_1263, class_3908 {
    protected class_1693(class_1299<?> type, class_1937 world) {
        super(type, world);
    }
}
