// Stand-in for the game's living entity renderer (class_922); draws nothing.
package net.minecraft;

public abstract class class_922<T extends class_1309, M> {
}
