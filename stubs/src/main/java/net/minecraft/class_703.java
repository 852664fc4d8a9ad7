// Stand-in for the game's particle (class_703): position, motion, colour and age; ticks move it; drawing gives its
// geometry to a vertex consumer.
package net.minecraft;

public abstract class class_703 {
    protected final class_638 field_3851;
    protected double field_3874;
    protected double field_3854;
    protected double field_3871;
    protected double field_3852;
    protected double field_3869;
    protected double field_3850;
    protected boolean field_3862 = true;
    protected int field_3866;
    protected int field_3847;
    protected float field_3861 = 1.0F;
    protected float field_3842 = 1.0F;
    protected float field_3859 = 1.0F;
    protected final class_5819 field_3840 = class_5819.method_43047();
    private boolean field_3843 = true;

    protected class_703(class_638 world, double x, double y, double z) {
        this.field_3851 = world;
        this.field_3874 = x;
        this.field_3854 = y;
        this.field_3871 = z;
        this.field_3847 = (int) (4.0F / (field_3840.method_43057() * 0.9F + 0.1F));
    }

    public void method_3084(float red, float green, float blue) {
        this.field_3861 = red;
        this.field_3842 = green;
        this.field_3859 = blue;
    }

    public void method_3070() {
        if (field_3866++ >= field_3847) {
            method_3085();
            return;
        }
        // Motion here is added unchanged each tick, while the game's particle also pulls it down
        // by gravity, slows it by a drag factor and stops it at blocks.
        field_3874 += field_3852;
        field_3854 += field_3869;
        field_3871 += field_3850;
    }

    public void method_3085() {
        this.field_3843 = false;
    }

    public boolean method_3086() {
        return field_3843;
    }

    public abstract class_3999 method_18122();

    public abstract void method_3074(class_4588 vertexConsumer, class_4184 camera, float tickDelta);
}
