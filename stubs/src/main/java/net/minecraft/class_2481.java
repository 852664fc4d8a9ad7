// Stand-in for the game's NBT byte element (class_2481).
package net.minecraft;

public final class class_2481 extends class_2514 {
    private final byte value;

    private class_2481(byte value) {
        this.value = value;
    }

    /**
     * Each call builds a new element, whereas the game hands out one cached instance per byte
     * value.
     */
    public static class_2481 method_23233(byte value) {
        return new class_2481(value);
    }

    @Override
    public Number method_10702() {
        return value;
    }

    @Override
    protected String suffix() {
        return "b";
    }

    @Override
    public byte method_10711() {
        return field_33251;
    }
}
