// Stand-in for the game's feature renderer context (class_3883): the renderer a feature is drawn with.
package net.minecraft;

public interface class_3883<T extends class_1297, M> {
    M method_4038();
}
