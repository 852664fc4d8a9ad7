// Stand-in for the game's armour feature renderer (class_970): each worn piece with an armour renderer registered
// through Fabric API (ArmorRenderer) is drawn by it, as Fabric API's mixin does; the game's own armour models are not
// here.
package net.minecraft;

import java.util.List;
import net.fabricmc.fabric.api.client.rendering.v1.ArmorRenderer;

public class class_970<T extends class_1309, M extends class_572<T>> extends class_3887<T, M> {
    public class_970(class_3883<T, M> context) {
        super(context);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void method_4199(class_4587 matrices, class_4597 vertexConsumers, int light, T entity, float limbAngle,
            float limbDistance, float tickDelta, float animationProgress, float headYaw, float headPitch) {
        for (class_1304 slot : List.of(class_1304.field_6174, class_1304.field_6172, class_1304.field_6166, class_1304.field_6169)) {
            class_1799 stack = entity.method_6118(slot);
            ArmorRenderer renderer = stack.method_7960() ? null : ArmorRenderer.get(stack.method_7909());
            if (renderer != null) {
                class_4597.Drawn.note(renderer, "on " + entity.method_5477().getString() + " (" + slot.method_5923() + ")", () -> renderer.render(
                        matrices, vertexConsumers, stack, entity, slot, light, (class_572<class_1309>) (class_572<?>) method_17165()));
            }
        }
    }
}
