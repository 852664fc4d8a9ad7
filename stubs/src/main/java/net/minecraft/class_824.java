// Stand-in for the game's block entity render dispatcher (class_824): hands a block entity to the renderer made
// for its type (made on first use), in the world's frame if the camera is within the renderer's distance.
package net.minecraft;

import java.util.Map;
import org.jetbrains.annotations.Nullable;

public class class_824 {
    // Full light from the sky and blocks: the stand-in world has no light levels.
    private static final int FULL_LIGHT = 0xF000F0;
    private final class_310 client;
    private Map<class_2591<?>, class_827<?>> field_4346;

    public class_824(class_310 client) {
        this.client = client;
    }

    @SuppressWarnings("unchecked")
    @Nullable
    public <E extends class_2586> class_827<E> method_3550(E blockEntity) {
        if (field_4346 == null) {
            field_4346 = class_5616.method_32145(new class_5614.class_5615(client.method_31974(), client.field_1772));
        }
        return (class_827<E>) field_4346.get(blockEntity.method_11017());
    }

    // Draws the block entity in the world, the matrices already moved to its position from the camera.
    public <E extends class_2586> void method_3555(E blockEntity, float tickDelta, class_4587 matrices, class_4597 vertexConsumers) {
        class_827<E> renderer = method_3550(blockEntity);
        if (renderer != null && blockEntity.method_10997() != null && renderer.method_33892(blockEntity, client.field_1773.method_19418().method_19326())) {
            renderer.method_3569(blockEntity, tickDelta, matrices, vertexConsumers, FULL_LIGHT, class_4608.field_21444);
        }
    }

    public <E extends class_2586> boolean method_23077(E blockEntity, class_4587 matrices, class_4597 vertexConsumers,
            int light, int overlay) {
        class_827<E> renderer = method_3550(blockEntity);
        if (renderer == null) return true;
        renderer.method_3569(blockEntity, 0.0F, matrices, vertexConsumers, light, overlay);
        return false;
    }
}
