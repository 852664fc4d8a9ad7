// Stand-in for the game's NBT int element (class_2497).
package net.minecraft;

public final class class_2497 extends class_2514 {
    private final int value;

    private class_2497(int value) {
        this.value = value;
    }

    /**
     * Each call builds a new element, whereas the game hands out cached instances for values from
     * -128 to 1024.
     */
    public static class_2497 method_23247(int value) {
        return new class_2497(value);
    }

    @Override
    public Number method_10702() {
        return value;
    }

    @Override
    protected String suffix() {
        return "";
    }

    @Override
    public byte method_10711() {
        return field_33253;
    }
}
