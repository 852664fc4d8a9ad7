// Stand-in for the game's buffer allocator (class_9799): nothing is allocated or drawn.
package net.minecraft;

public class class_9799 implements AutoCloseable {
    public class_9799(int size) {
    }

    @Override
    public void close() {
    }
}
