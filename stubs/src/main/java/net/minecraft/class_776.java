// Stand-in for the game's block render manager (class_776): block models (the missing model, as none are
// loaded) and block drawing, which draws nothing.
package net.minecraft;

public class class_776 {
    private final class_778 field_4168 = new class_778();

    public class_1087 method_3349(class_2680 state) {
        return class_310.method_1551().method_1554().method_4744();
    }

    public class_778 method_3350() {
        return field_4168;
    }

    public void method_3353(class_2680 state, class_4587 matrices, class_4597 vertexConsumers, int light, int overlay) {
    }
}
