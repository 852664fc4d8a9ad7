package com.selvora.immersivescience.client.renderer;

import net.minecraft.class_1087;
import net.minecraft.class_1920;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_5819;

/**
 * Deterministic, axis-cardinal directional shading for custom quads. Upward faces stay at full
 * brightness, while downward, north/south and east/west faces receive the usual lower values of
 * Minecraft's block shading.
 */
public final class FaceShading {
    private static final float UP = 1.0F;
    private static final float DOWN = 0.5F;
    private static final float NORTH_SOUTH = 0.8F;
    private static final float EAST_WEST = 0.6F;

    public static float factor(float normalX, float normalY, float normalZ) {
        float absX = Math.abs(normalX);
        float absY = Math.abs(normalY);
        float absZ = Math.abs(normalZ);
        // The dominant axis wins. Ties go to Y first, then X over Z, and an all-zero normal counts
        // as up.
        if (absY >= absX && absY >= absZ) {
            return normalY >= 0.0F ? UP : DOWN;
        }
        if (absX >= absZ) {
            return EAST_WEST;
        }
        return NORTH_SOUTH;
    }

    /**
     * A softened variant of {@link #factor}: top faces stay 100%, while every other face is
     * brightened 45% of the way toward full brightness.
     */
    public static float softFactor(float normalX, float normalY, float normalZ) {
        float exact = factor(normalX, normalY, normalZ);
        // Examples: DOWN 0.5 becomes 0.725, EAST_WEST 0.6 becomes 0.78, NORTH_SOUTH 0.8 becomes
        // 0.89, and UP stays 1.0.
        return exact + (1.0F - exact) * 0.45F;
    }

    public static int tint(int argb, float factor) {
        // Alpha is kept unscaled, and >>> avoids sign extension. Channels are truncated, so 255 at
        // 0.6 gives 153. A factor above 1 could push a channel past 255 into its neighbour.
        int alpha = argb >>> 24;
        int red = (int) (((argb >> 16) & 0xFF) * factor);
        int green = (int) (((argb >> 8) & 0xFF) * factor);
        int blue = (int) ((argb & 0xFF) * factor);
        return (alpha << 24) | (red << 16) | (green << 8) | blue;
    }

    /**
     * Renders one block model through Minecraft's block model renderer, without face culling.
     */
    public static void renderShaded(
            class_1920 level,
            class_2338 pos,
            class_4587 matrices,
            class_4588 consumer,
            class_2680 state,
            class_1087 model,
            int overlay
    ) {
        // Culling is off (false), and the fixed seed 42 keeps any random model variant identical
        // from frame to frame.
        class_310.method_1551().method_1541().method_3350().method_3374(
                level,
                model,
                state,
                pos,
                matrices,
                consumer,
                false,
                class_5819.method_43047(),
                42L,
                overlay
        );
    }

    private FaceShading() {}
}
