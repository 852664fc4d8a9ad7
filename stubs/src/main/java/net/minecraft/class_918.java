// Stand-in for the game's item renderer (class_918): item models (the missing model, as none are loaded);
// drawing an item draws nothing.
package net.minecraft;

import org.jetbrains.annotations.Nullable;

public class class_918 {
    public static class_4588 method_27952(class_4597 provider, class_1921 layer, boolean glint) {
        return provider.getBuffer(layer);
    }

    public class_1087 method_4019(class_1799 stack, @Nullable class_1937 world, @Nullable class_1309 entity, int seed) {
        return class_310.method_1551().method_1554().method_4744();
    }

    public void method_23179(class_1799 stack, class_811 mode, boolean leftHanded, class_4587 matrices,
            class_4597 vertexConsumers, int light, int overlay, class_1087 model) {
    }
}
