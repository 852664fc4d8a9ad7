/*
 * Lists the two chemistry display modes, each with a translation key, and next toggles between
 * them so that repeated calls alternate.
 */
package com.selvora.immersivescience.common.chemistry.presentation;

public enum ChemistryDisplayMode {
    IMMERSIVE_SCIENCE("chemistry.immersive-science.display_mode.immersive_science"),
    REALISTIC("chemistry.immersive-science.display_mode.realistic");

    private final String translationKey;

    ChemistryDisplayMode(String translationKey) {
        this.translationKey = translationKey;
    }

    public String translationKey() {
        return this.translationKey;
    }

    public ChemistryDisplayMode next() {
        // With only two modes, any value other than IMMERSIVE_SCIENCE, which can only be
        // REALISTIC, wraps back to IMMERSIVE_SCIENCE.
        return this == IMMERSIVE_SCIENCE ? REALISTIC : IMMERSIVE_SCIENCE;
    }
}
