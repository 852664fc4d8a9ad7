// Stand-in for the game's NBT long element (class_2503).
package net.minecraft;

public final class class_2503 extends class_2514 {
    private final long value;

    private class_2503(long value) {
        this.value = value;
    }

    /**
     * Each call builds a new element, whereas the game hands out cached instances for values from
     * -128 to 1024.
     */
    public static class_2503 method_23251(long value) {
        return new class_2503(value);
    }

    @Override
    public Number method_10702() {
        return value;
    }

    @Override
    protected String suffix() {
        return "L";
    }

    @Override
    public byte method_10711() {
        return field_33254;
    }
}
