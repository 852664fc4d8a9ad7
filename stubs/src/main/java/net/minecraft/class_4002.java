// Stand-in for the game's sprite provider (class_4002): the sprites of a particle kind.
package net.minecraft;

public interface class_4002 {
    class_1058 method_18139(int age, int maxAge);

    class_1058 method_18138(class_5819 random);
}
