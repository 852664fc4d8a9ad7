// Stand-in for the game's baked model (class_1087): its particle sprite and display transforms; no quads.
package net.minecraft;

public interface class_1087 {
    class_1058 method_4711();

    class_809 method_4709();
}
