// Stand-in for the game's entity render dispatcher (class_898): the renderers of the living entities it has models for
// (players, wide and slim, and the biped mobs: zombie and skeleton), made on first use with the feature renderers that
// Fabric API's callback registers; draws an entity where it stands from the camera.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;
import net.fabricmc.fabric.api.client.rendering.v1.LivingEntityFeatureRendererRegistrationCallback;
import org.jetbrains.annotations.Nullable;

public class class_898 {
    private Map<class_1299<?>, class_922<?, ?>> field_4696;
    private Map<class_8685.class_7920, class_1007> field_4687;

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void method_23167() {
        class_5617.class_5618 context = new class_5617.class_5618();
        field_4696 = new HashMap<>();
        field_4687 = new HashMap<>();
        field_4687.put(class_8685.class_7920.field_41123, new class_1007(context, false));
        field_4687.put(class_8685.class_7920.field_41122, new class_1007(context, true));
        field_4696.put(class_1299.field_6051, biped(context, "textures/entity/zombie/zombie.png"));
        field_4696.put(class_1299.field_6137, biped(context, "textures/entity/skeleton/skeleton.png"));
        Map<class_922<?, ?>, class_1299<?>> types = new HashMap<>();
        field_4687.values().forEach(renderer -> types.put(renderer, class_1299.field_6097));
        field_4696.forEach((type, renderer) -> types.put(renderer, type));
        types.forEach((renderer, type) -> LivingEntityFeatureRendererRegistrationCallback.EVENT.invoker().registerRenderers(
                (class_1299<? extends class_1309>) type, renderer, new LivingEntityFeatureRendererRegistrationCallback.RegistrationHelper() {
                    @Override
                    public <T extends class_1309> void register(class_3887<T, ?> featureRenderer) {
                        ((class_922) renderer).method_4046(featureRenderer);
                    }
                }, context));
    }

    private static <T extends class_1308> class_927<T, class_572<T>> biped(class_5617.class_5618 context, String texture) {
        return new class_927<>(context, new class_572<>(class_5607.method_32110(class_572.method_32011(class_5605.field_27715, 0.0F), 64, 64)
                .method_32109()), 0.5F, class_2960.method_60656(texture));
    }

    @SuppressWarnings("unchecked")
    @Nullable
    public <T extends class_1297> class_922<? super T, ?> method_3953(T entity) {
        if (field_4696 == null) method_23167();
        if (entity instanceof class_742 player) {
            return (class_922<? super T, ?>) field_4687.get(player.method_52814().comp_1629());
        }
        // Any other entity type gives null, so method_3954 draws nothing for it, while the game
        // has a renderer for every type.
        return (class_922<? super T, ?>) field_4696.get(entity.method_5864());
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public <E extends class_1297> void method_3954(E entity, double x, double y, double z, float yaw, float tickDelta,
            class_4587 matrices, class_4597 vertexConsumers, int light) {
        class_922 renderer = method_3953(entity);
        if (renderer == null) return;
        matrices.method_22903();
        // No position offset, fire, shadow or hitbox is drawn here, unlike the game's dispatcher,
        // which adds those around the renderer's own drawing.
        matrices.method_22904(x, y, z);
        renderer.method_4054((class_1309) entity, yaw, tickDelta, matrices, vertexConsumers, light);
        matrices.method_22909();
    }
}
