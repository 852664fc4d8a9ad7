// Stand-in for the game's NBT end element (class_2491): the empty value of NbtOps.
package net.minecraft;

public final class class_2491 implements class_2520 {
    public static final class_2491 field_21033 = new class_2491();

    private class_2491() {
    }

    @Override
    public byte method_10711() {
        return field_33250;
    }

    @Override
    public class_2520 method_10707() {
        return this;
    }

    @Override
    public String method_10714() {
        return "END";
    }

    @Override
    public String toString() {
        return method_10714();
    }
}
