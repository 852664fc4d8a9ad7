// Stand-in for the game's held item renderer (class_759): the stacks shown in each hand, updated each tick, and the
// hands drawn in first person (the main hand right): each stack, or the arm where the main hand is empty.
package net.minecraft;

public class class_759 {
    private final class_310 field_4050;
    private class_1799 field_4047 = class_1799.field_8037;
    private class_1799 field_4048 = class_1799.field_8037;

    public class_759(class_310 client) {
        this.field_4050 = client;
    }

    public void method_3220() {
        class_746 player = field_4050.field_1724;
        if (player == null) return;
        field_4047 = player.method_6047();
        field_4048 = player.method_6079();
    }

    public void method_22976(float tickDelta, class_4587 matrices, class_4597.class_4598 vertexConsumers, class_746 player, int light) {
        String name = player.method_7334().getName();
        if (field_4047.method_7960()) {
            if (field_4050.method_1561().method_3953(player) instanceof class_1007 renderer) {
                class_4597.Drawn.note(renderer, "on " + name + "'s right arm", () -> renderer.method_4220(matrices, vertexConsumers, light, player));
            }
        } else {
            class_4597.Drawn.note(this, "on " + name + "'s main hand", () -> method_3233(player, field_4047, class_811.field_4322, false, matrices, vertexConsumers, light));
        }
        if (!field_4048.method_7960()) {
            class_4597.Drawn.note(this, "on " + name + "'s off hand", () -> method_3233(player, field_4048, class_811.field_4321, true, matrices, vertexConsumers, light));
        }
    }

    public void method_3233(class_1309 entity, class_1799 stack, class_811 renderMode, boolean leftHanded,
            class_4587 matrices, class_4597 vertexConsumers, int light) {
        if (stack.method_7960()) return;
        field_4050.method_1480().method_23179(stack, renderMode, leftHanded, matrices, vertexConsumers, light,
                class_4608.field_21444, field_4050.method_1480().method_4019(stack, entity.method_37908(), entity, entity.method_5628()));
    }
}
