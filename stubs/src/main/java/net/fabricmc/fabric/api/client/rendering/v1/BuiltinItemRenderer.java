// Stand-in for Fabric API's builtin item renderer (net.fabricmc.fabric.api.client.rendering.v1.BuiltinItemRenderer).
package net.fabricmc.fabric.api.client.rendering.v1;

import net.minecraft.class_1799;
import net.minecraft.class_4587;
import net.minecraft.class_4597;

@FunctionalInterface
public interface BuiltinItemRenderer {
    void render(class_1799 stack, class_4587 matrices, class_4597 vertexConsumers, int light, int overlay);
}
