package com.selvora.immersivescience.client.renderer;

import net.minecraft.class_1058;
import net.minecraft.class_1059;
import net.minecraft.class_2960;
import net.minecraft.class_310;

/** Shared block-atlas lookups for laboratory-material sprites. */
final class LaboratoryMaterialSprites {
    static class_1058 block(String texture) {
        // Resolves "immersive-science:block/<texture>" from the block atlas on every call.
        return class_310.method_1551().method_1554().method_24153(class_1059.field_5275)
                .method_4608(class_2960.method_60655("immersive-science", "block/" + texture));
    }

    private LaboratoryMaterialSprites() {}
}
