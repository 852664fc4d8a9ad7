// Stand-in for the game's living entity renderer (class_922): its biped model posed from the entity and drawn with the
// renderer's texture, then its feature renderers; each notes what it drew (class_4597.Drawn).
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public abstract class class_922<T extends class_1309, M extends class_572<T>> implements class_3883<T, M> {
    protected M field_4737;
    protected final List<class_3887<T, M>> field_4738 = new ArrayList<>();

    protected class_922(class_5617.class_5618 context, M model, float shadowRadius) {
        this.field_4737 = model;
    }

    public final boolean method_4046(class_3887<T, M> feature) {
        return field_4738.add(feature);
    }

    @Override
    public M method_4038() {
        return field_4737;
    }

    public abstract class_2960 method_3931(T entity);

    // The entity drawn at the matrices' origin (its feet), turned to its body's yaw, standing still.
    public void method_4054(T entity, float yaw, float tickDelta, class_4587 matrices, class_4597 vertexConsumers, int light) {
        matrices.method_22903();
        float headYaw = class_3532.method_15393(entity.method_36454() - entity.field_6283);
        float headPitch = entity.method_36455();
        float animationProgress = entity.field_6012 + tickDelta;
        matrices.method_22907(class_7833.field_40716.rotationDegrees(180.0F - entity.field_6283));
        matrices.method_22905(-1.0F, -1.0F, 1.0F);
        matrices.method_46416(0.0F, -1.501F, 0.0F);
        field_4737.method_17087(entity, 0.0F, 0.0F, animationProgress, headYaw, headPitch);
        String label = "on " + entity.method_5477().getString();
        class_4597.Drawn.note(this, label, () -> field_4737.method_2828(matrices,
                vertexConsumers.getBuffer(field_4737.method_23500(method_3931(entity))), light, class_4608.field_21444, -1));
        for (class_3887<T, M> feature : field_4738) {
            class_4597.Drawn.note(feature, label, () -> feature.method_4199(matrices, vertexConsumers, light, entity, 0.0F, 0.0F,
                    tickDelta, animationProgress, headYaw, headPitch));
        }
        matrices.method_22909();
    }
}
