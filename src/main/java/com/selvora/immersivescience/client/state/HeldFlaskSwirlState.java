package com.selvora.immersivescience.client.state;

/** Client-side swirl tick counter for the held flask. */
public final class HeldFlaskSwirlState {
    /**
     * Volatile, so a value written on one thread is seen by reads on another.
     */
    private static volatile int swirlTicks;

    private HeldFlaskSwirlState() {}

    public static void setSwirlTicks(int ticks) { swirlTicks = ticks; }

    public static int swirlTicks() { return swirlTicks; }
}
