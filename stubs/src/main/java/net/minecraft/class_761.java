// Stand-in for the game's world renderer (class_761): the outline of the targeted block, each edge of each box of its
// shape given to the lines layer as two vertices.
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
        class_4587.class_4665 entry = matrices.method_23760();
        // Each box here gets all twelve of its edges, so where boxes of one shape touch, their
        // edges are drawn too, while the game draws the edges of the shape as a whole.
        for (class_238 box : shape.method_1090()) {
            double[] x = {box.field_1323, box.field_1320}, y = {box.field_1322, box.field_1325}, z = {box.field_1321, box.field_1324};
            // The four edges along each axis.
            for (int a = 0; a < 2; a++) {
                for (int b = 0; b < 2; b++) {
                    line(entry, vertexConsumer, x[0], y[a], z[b], x[1], y[a], z[b], offsetX, offsetY, offsetZ);
                    line(entry, vertexConsumer, x[a], y[0], z[b], x[a], y[1], z[b], offsetX, offsetY, offsetZ);
                    line(entry, vertexConsumer, x[a], y[b], z[0], x[a], y[b], z[1], offsetX, offsetY, offsetZ);
                }
            }
        }
    }

    private static void line(class_4587.class_4665 entry, class_4588 vertexConsumer, double x1, double y1, double z1, double x2,
            double y2, double z2, double offsetX, double offsetY, double offsetZ) {
        // The normal here is the edge's own span, not scaled to length one as in the game's
        // outline.
        float nx = (float) (x2 - x1), ny = (float) (y2 - y1), nz = (float) (z2 - z1);
        vertexConsumer.method_56824(entry, (float) (x1 + offsetX), (float) (y1 + offsetY), (float) (z1 + offsetZ)).method_39415(0x66000000)
                .method_60831(entry, nx, ny, nz);
        vertexConsumer.method_56824(entry, (float) (x2 + offsetX), (float) (y2 + offsetY), (float) (z2 + offsetZ)).method_39415(0x66000000)
                .method_60831(entry, nx, ny, nz);
    }

    // The outline of the block the crosshair is on, as the game draws it after the world.
    public void drawTargetOutline(class_4587 matrices, class_4597 vertexConsumers, double cameraX, double cameraY,
            double cameraZ) {
        if (field_4088.field_1765 instanceof class_3965 hit && hit.method_17783() == class_239.class_240.field_1332
                && field_4088.field_1687 != null && field_4088.field_1724 != null && !field_4088.field_1687.method_8320(hit.method_17777()).method_26215()) {
            class_2338 pos = hit.method_17777();
            method_22712(matrices, vertexConsumers.getBuffer(class_1921.method_23594()), field_4088.field_1724,
                    cameraX, cameraY, cameraZ, pos, field_4088.field_1687.method_8320(pos));
        }
    }
}
