// Stand-in for the game's world renderer (class_761): the outline of the targeted block is computed from its
// shape; nothing is drawn.
package net.minecraft;

public class class_761 {
    private final class_310 field_4088;

    public class_761(class_310 client) {
        this.field_4088 = client;
    }

    private void method_22712(class_4587 matrices, class_4588 vertexConsumer, class_1297 entity, double cameraX,
            double cameraY, double cameraZ, class_2338 pos, class_2680 state) {
        class_265 shape = state.method_26172(field_4088.field_1687, pos, class_3726.method_16195(entity));
        drawShapeOutline(matrices, vertexConsumer, shape, pos.method_10263() - cameraX, pos.method_10264() - cameraY,
                pos.method_10260() - cameraZ);
    }

    private static void drawShapeOutline(class_4587 matrices, class_4588 vertexConsumer, class_265 shape,
            double offsetX, double offsetY, double offsetZ) {
    }

    // The outline of the block the crosshair is on, as the game draws it after the world.
    public void drawTargetOutline(class_4587 matrices, class_4597 vertexConsumers, double cameraX, double cameraY,
            double cameraZ) {
        if (field_4088.field_1765 instanceof class_3965 hit && field_4088.field_1687 != null && field_4088.field_1724 != null) {
            class_2338 pos = hit.method_17777();
            method_22712(matrices, vertexConsumers.getBuffer(class_1921.method_23581()), field_4088.field_1724,
                    cameraX, cameraY, cameraZ, pos, field_4088.field_1687.method_8320(pos));
        }
    }
}
