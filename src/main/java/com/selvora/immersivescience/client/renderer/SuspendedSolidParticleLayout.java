package com.selvora.immersivescience.client.renderer;

import net.minecraft.class_3532;

/**
 * Purely visual placement for dissolving solids suspended in a vessel's liquid.
 */
final class SuspendedSolidParticleLayout {
    static final float LIQUID_COLUMN_HEIGHT = 7.0F / 16.0F;
    static final float SUPPORTED_VESSEL_FLOOR_TOP = 0.0F;

    private static final float CENTER = 0.5F;
    static final float RADIUS = 0.105F;

    // Low-discrepancy horizontal placement avoids client-side RNG and remains in the inscribed disk.
    private static final float GOLDEN_ANGLE_RADIANS = 2.3999631F;

    private SuspendedSolidParticleLayout() {
    }

    /**
     * 7 particles plus 3 per source, capped at 28. Negative counts count as 0, so 0 gives 7, 5
     * gives 22, and 7 or more give 28.
     */
    static int particleCount(int sourceCount) {
        return Math.min(28, 7 + Math.max(0, sourceCount) * 3);
    }

    static float particleScale(int sourceCount, float dissolutionScale) {
        // Only 0 to 8 sources grow the particle, from 0.055 to 0.087. Dissolution in [0, 1] then
        // shrinks it, so 3 sources at 0.5 give 0.0335.
        int clampedCount = class_3532.method_15340(sourceCount, 0, 8);
        return (0.055F + clampedCount * 0.004F)
                * class_3532.method_15363(dissolutionScale, 0.0F, 1.0F);
    }

    static Placement placement(int index, float liquidLevel, float spinRadians) {
        // Subtracting spinRadians rotates the whole pattern together. The golden-angle step keeps
        // neighbouring indices apart.
        float angle = index * GOLDEN_ANGLE_RADIANS - spinRadians;
        // Particles stay below the current liquid surface.
        float clampedLevel = class_3532.method_15363(liquidLevel, 0.0F, 1.0F);
        float liquidTop = clampedLevel * LIQUID_COLUMN_HEIGHT;
        // A separate phase makes each particle bob vertically as it spins.
        float normalizedHeight = (class_3532.method_15374(spinRadians * 0.5F + index * 10.0F) + 1.0F)
                * 0.5F;

        // x and z always lie within RADIUS of the centre, and y runs from 0 up to liquidTop.
        return new Placement(
                CENTER + class_3532.method_15374(angle) * RADIUS,
                normalizedHeight * liquidTop,
                CENTER + class_3532.method_15362(angle) * RADIUS,
                angle
        );
    }

    record Placement(float x, float y, float z, float angle) {
    }
}
