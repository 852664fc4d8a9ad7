// Stand-in for the game's NBT double element (class_2489).
package net.minecraft;

public final class class_2489 extends class_2514 {
    private final double value;

    private class_2489(double value) {
        this.value = value;
    }

    /**
     * Zero gets a new element each time here, whereas the game returns one shared zero instance.
     */
    public static class_2489 method_23241(double value) {
        return new class_2489(value);
    }

    @Override
    public Number method_10702() {
        return value;
    }

    @Override
    protected String suffix() {
        return "d";
    }

    @Override
    public byte method_10711() {
        return field_33256;
    }
}
