// Stand-in for the game's positioned sound (class_1102): a sound event with volume, pitch and position.
package net.minecraft;

/**
 * Unlike the game's class, volume, pitch and position have no getters here.
 */
public abstract class class_1102 implements class_1113 {
    protected final class_3414 field_38800;
    protected final class_3419 field_5447;
    protected final class_5819 field_38799;
    protected float field_5442 = 1.0F;
    protected float field_5441 = 1.0F;
    protected double field_5439;
    protected double field_5450;
    protected double field_5449;
    protected boolean field_5446;
    protected int field_5451;

    protected class_1102(class_3414 sound, class_3419 category, class_5819 random) {
        this.field_38800 = sound;
        this.field_5447 = category;
        this.field_38799 = random;
    }

    @Override
    public class_2960 method_4775() {
        return field_38800.method_14833();
    }
}
