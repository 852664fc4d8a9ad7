// Stand-in for the game's block entity render dispatcher (class_824): hands a block entity to the renderer made
// for its type (made on first use); nothing is drawn.
package net.minecraft;

import java.util.Map;

public class class_824 {
    private final class_310 client;
    private Map<class_2591<?>, class_827<?>> field_4346;

    public class_824(class_310 client) {
        this.client = client;
    }

    @SuppressWarnings("unchecked")
    public <E extends class_2586> boolean method_23077(E blockEntity, class_4587 matrices, class_4597 vertexConsumers,
            int light, int overlay) {
        if (field_4346 == null) {
            field_4346 = class_5616.method_32145(new class_5614.class_5615(client.method_31974(), client.field_1772));
        }
        class_827<E> renderer = (class_827<E>) field_4346.get(blockEntity.method_11017());
        if (renderer == null) return true;
        renderer.method_3569(blockEntity, 0.0F, matrices, vertexConsumers, light, overlay);
        return false;
    }
}
