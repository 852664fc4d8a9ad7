// Stand-in for the game's player renderer (class_1007): the player model with its layers shown, drawn with the
// player's skin, with the armour feature; and the arms drawn in first person.
package net.minecraft;

public class class_1007 extends class_922<class_742, class_591<class_742>> {
    private final class_591<class_742> model;

    public class_1007(class_5617.class_5618 context, boolean slim) {
        super(context, new class_591<>(class_5607.method_32110(class_591.method_32039(class_5605.field_27715, slim), 64, 64).method_32109(), slim), 0.5F);
        this.model = method_4038();
        method_4046(new class_970<>(this));
    }

    @Override
    public class_2960 method_3931(class_742 player) {
        return player.method_52814().comp_1626();
    }

    @Override
    public void method_4054(class_742 player, float yaw, float tickDelta, class_4587 matrices, class_4597 vertexConsumers, int light) {
        method_4218(player);
        super.method_4054(player, yaw, tickDelta, matrices, vertexConsumers, light);
    }

    // Every layer of the model is shown (this stand-in has no per-part skin options).
    private void method_4218(class_742 player) {
        model.field_3394.field_3665 = true;
        model.field_3483.field_3665 = true;
        model.field_3484.field_3665 = true;
        model.field_3486.field_3665 = true;
        model.field_3482.field_3665 = true;
        model.field_3479.field_3665 = true;
    }

    public void method_4220(class_4587 matrices, class_4597 vertexConsumers, int light, class_742 player) {
        renderArm(matrices, vertexConsumers, light, player, model.field_3401, model.field_3486);
    }

    public void method_4221(class_4587 matrices, class_4597 vertexConsumers, int light, class_742 player) {
        renderArm(matrices, vertexConsumers, light, player, model.field_27433, model.field_3484);
    }

    private void renderArm(class_4587 matrices, class_4597 vertexConsumers, int light, class_742 player, class_630 arm,
            class_630 sleeve) {
        method_4218(player);
        arm.field_3654 = 0.0F;
        sleeve.field_3654 = 0.0F;
        class_4588 vertices = vertexConsumers.getBuffer(class_1921.method_23576(player.method_52814().comp_1626()));
        arm.method_22698(matrices, vertices, light, class_4608.field_21444);
        sleeve.method_22698(matrices, vertices, light, class_4608.field_21444);
    }
}
