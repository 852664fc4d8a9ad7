/*
 * Registers a single entity attribute, MAX_FOOD_LEVEL. It builds a class_1329 from a translation
 * key and three numbers and hands it to the mod registry through create.
 */
package com.selvora.immersivescience.core;

import net.minecraft.class_1320;
import net.minecraft.class_1329;
import net.minecraft.class_6880;
import net.minecraft.class_7923;

public interface ModEntityAttributes {
    class_6880<class_1320> MAX_FOOD_LEVEL = create(
            "max_food_level",
            new class_1329("attribute.immersive-science.name.max_food_level", 20.0, 1.0, 20.0).method_26829(true)
    );

    /**
     * The body is empty. Calling it initializes the interface, so MAX_FOOD_LEVEL is created and
     * registered.
     */
    static void init() {}

    /**
     * Passes the attribute to Mod.REGISTRY.registerReference together with the registry constant
     * class_7923.field_41190, and returns the reference that MAX_FOOD_LEVEL holds.
     */
    private static class_6880<class_1320> create(String id, class_1320 attribute) {
        return Mod.REGISTRY.registerReference(class_7923.field_41190, id, attribute);
    }
}
