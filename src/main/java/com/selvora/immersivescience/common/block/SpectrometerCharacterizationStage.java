/*
 * Maps a progress count against a maximum onto four working stages plus INACTIVE, and gives the
 * fraction done within the current stage.
 */
package com.selvora.immersivescience.common.block;

/**
 * User-facing nuclear and electronic reconstruction phases. Each stage covers one quarter of the
 * same normalized progress.
 */
public enum SpectrometerCharacterizationStage {
    INACTIVE("Inactive"),
    NUCLEAR_ANALYSIS("Nuclear analysis"),
    ELECTRON_SHELL_ANALYSIS("Electron-shell analysis"),
    SPECTRAL_INTERPRETATION("Spectral interpretation"),
    BOHR_RECONSTRUCTION("Reconstructing Bohr atom");

    private final String displayName;

    SpectrometerCharacterizationStage(String displayName) {
        this.displayName = displayName;
    }

    public String displayName() {
        return displayName;
    }

    public static SpectrometerCharacterizationStage at(int progress, int maximum, boolean active) {
        if (!active || maximum <= 0) {
            return INACTIVE;
        }

        // Clamping to maximum - 1 keeps progress equal to maximum in the last quarter: with
        // maximum 100, progress 50 gives 200 / 100 = 2, SPECTRAL_INTERPRETATION, and progress 100
        // becomes 99, giving 3.
        int bounded = Math.max(0, Math.min(maximum - 1, progress));
        int quarter = Math.min(3, bounded * 4 / maximum);

        return switch (quarter) {
            case 0 -> NUCLEAR_ANALYSIS;
            case 1 -> ELECTRON_SHELL_ANALYSIS;
            case 2 -> SPECTRAL_INTERPRETATION;
            default -> BOHR_RECONSTRUCTION;
        };
    }

    /**
     * Normalized position within the current stage, clamped to the range zero to one.
     */
    public static float stageProgress(int progress, float tickDelta, int maximum, boolean active) {
        if (!active || maximum <= 0) {
            return 0.0F;
        }

        float quarterLength = maximum / 4.0F;
        int bounded = Math.max(0, Math.min(maximum - 1, progress));
        int quarter = Math.min(3, bounded * 4 / maximum);
        // Uses the unclamped progress plus tickDelta: maximum 100, progress 30, tickDelta 0.5
        // gives quarter 1 and (30.5 - 25) / 25 = 0.22; the final clamp caps progress past maximum
        // at 1.
        float withinQuarter = Math.max(0, progress) + Math.max(0.0F, tickDelta) - quarter * quarterLength;
        return Math.max(0.0F, Math.min(1.0F, withinQuarter / quarterLength));
    }
}
