// Stand-in for the game's particle effect (class_2394): a particle type with its parameters; nothing is drawn here.
package net.minecraft;

public interface class_2394 {
    class_2396<?> method_10295();
}
