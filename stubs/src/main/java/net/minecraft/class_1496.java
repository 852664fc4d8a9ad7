// Stand-in for the game's horse base class (class_1496); the game's animal class between it and class_1296 is left out.
package net.minecraft;

public abstract class class_1496 extends class_1296 {
    protected class_1277 field_6962;

    protected class_1496(class_1299<? extends class_1496> type, class_1937 world) {
        super(type, world);
    }
}
