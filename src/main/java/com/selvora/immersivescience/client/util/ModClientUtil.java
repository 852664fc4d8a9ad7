/*
 * Reports true only for a client-side player whose skin model equals the one model constant it
 * compares against; every other entity gives false.
 */
package com.selvora.immersivescience.client.util;

import net.minecraft.class_1309;
import net.minecraft.class_742;
import net.minecraft.class_8685;

public final class ModClientUtil {
    public static boolean isSlimArms(class_1309 entity) {
        return entity instanceof class_742 player && player.method_52814().comp_1629() == class_8685.class_7920.field_41122;
    }

    private ModClientUtil() {}
}
