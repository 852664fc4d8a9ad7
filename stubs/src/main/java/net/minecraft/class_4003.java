// Stand-in for the game's sprite particle (class_4003): a particle with a size and a sprite.
package net.minecraft;

public abstract class class_4003 extends class_703 {
    protected float field_17867;
    protected class_1058 field_17886;

    protected class_4003(class_638 world, double x, double y, double z) {
        super(world, x, y, z);
        this.field_17867 = 0.1F * (field_3840.method_43057() * 0.5F + 0.5F) * 2.0F;
    }

    protected void method_18141(class_1058 sprite) {
        this.field_17886 = sprite;
    }

    public void method_18140(class_4002 spriteProvider) {
        method_18141(spriteProvider.method_18138(field_3840));
    }
}
