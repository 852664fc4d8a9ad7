// Stand-in for the game's block entity renderer (class_827).
package net.minecraft;

public interface class_827<T extends class_2586> {
    void method_3569(T entity, float tickDelta, class_4587 matrices, class_4597 vertexConsumers, int light, int overlay);

    default boolean method_3563(T entity) {
        return false;
    }

    // How far from the camera the block entity is drawn, in blocks.
    default int method_33893() {
        return 64;
    }

    default boolean method_33892(T entity, class_243 cameraPos) {
        return class_243.method_24953(entity.method_11016()).method_1025(cameraPos) < (double) method_33893() * method_33893();
    }
}
