// Stand-in for the game's recipe screen handler base (class_1729).
package net.minecraft;

public abstract class class_1729<I extends class_9695, R extends class_1860<I>> extends class_1703 {
    public class_1729(class_3917<?> type, int syncId) {
        super(type, syncId);
    }
}
