// Stand-in for the game's world view (class_4538).
package net.minecraft;

public interface class_4538 extends class_1920 {
    class_2791 method_8392(int chunkX, int chunkZ);

    default class_2791 method_22350(class_2338 pos) {
        return this.method_8392(pos.method_10263() >> 4, pos.method_10260() >> 4);
    }

    boolean method_8608();

    int method_8615();

    int method_31607();

    class_6880<class_1959> method_23753(class_2338 pos);
}
