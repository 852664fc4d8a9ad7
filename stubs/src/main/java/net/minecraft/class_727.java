// Stand-in for the game's block dust particle (class_727): a bit of a block moving away from where it broke, with the
// block model's particle sprite; its factory (class_728) makes one for a block particle effect.
package net.minecraft;

public class class_727 extends class_4003 {
    public class_727(class_638 world, double x, double y, double z, double velocityX, double velocityY, double velocityZ,
            class_2680 state) {
        super(world, x, y, z);
        this.field_3852 = velocityX;
        this.field_3869 = velocityY;
        this.field_3850 = velocityZ;
        method_18141(class_310.method_1551().method_1541().method_3349(state).method_4711());
        this.field_17867 /= 2.0F;
        method_3084(0.6F, 0.6F, 0.6F);
    }

    @Override
    public class_3999 method_18122() {
        return class_3999.field_17827;
    }

    public static class class_728 implements class_707<class_2388> {
        @Override
        public class_703 method_3090(class_2388 parameters, class_638 world, double x, double y, double z, double velocityX,
                double velocityY, double velocityZ) {
            class_2680 state = parameters.method_10278();
            return state.method_26215() ? null : new class_727(world, x, y, z, velocityX, velocityY, velocityZ, state);
        }
    }
}
