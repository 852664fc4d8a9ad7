// Stand-in for the game's registerable (class_7891): where data generation registers an entry under a key.
package net.minecraft;

public interface class_7891<T> {
    class_6880.class_6883<T> method_46838(class_5321<T> key, T value);
}
