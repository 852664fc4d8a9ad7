// Stand-in for the game's NBT float element (class_2494).
package net.minecraft;

public final class class_2494 extends class_2514 {
    private final float value;

    private class_2494(float value) {
        this.value = value;
    }

    /**
     * Zero gets a new element each time here, whereas the game returns one shared zero instance.
     */
    public static class_2494 method_23244(float value) {
        return new class_2494(value);
    }

    @Override
    public Number method_10702() {
        return value;
    }

    @Override
    protected String suffix() {
        return "f";
    }

    @Override
    public byte method_10711() {
        return field_33255;
    }
}
