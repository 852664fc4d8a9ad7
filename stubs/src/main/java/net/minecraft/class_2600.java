// Stand-in for the game's network thread utilities (class_2600).
package net.minecraft;

public class class_2600 {
    /**
     * In the game, a packet that arrives on the network thread is handed to the server's thread and its handling
     * stops there, to run again on that thread. The host handles every packet on the server's thread already.
     */
    public static <T extends class_2547> void method_11073(class_2596<T> packet, T listener, class_3218 world) {
    }
}
