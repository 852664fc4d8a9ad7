// Stand-in for the game's moving sound (class_1101): a sound that is ticked until it says it is done.
package net.minecraft;

public abstract class class_1101 extends class_1102 {
    private boolean field_18935;

    protected class_1101(class_3414 sound, class_3419 category, class_5819 random) {
        super(sound, category, random);
    }

    public abstract void method_16896();

    public boolean method_4793() {
        return field_18935;
    }

    protected final void method_24876() {
        this.field_18935 = true;
    }
}
