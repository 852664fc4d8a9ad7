/*
 * Lists the spectrometer workflow phases, serialized by id through CODEC, and marks which of them
 * are running.
 */
package com.selvora.immersivescience.common.block;

import com.mojang.serialization.Codec;

import net.minecraft.class_3542;

public enum SpectrometerPhase implements class_3542 {
    IDLE("idle"),
    LOADED("loaded"),
    MOLECULAR_RUNNING("molecular_running"),
    MOLECULAR_READY("molecular_ready"),
    ELEMENTAL_SCAN_RUNNING("elemental_scan_running"),
    ELEMENTAL_SPECIES_SELECT("elemental_species_select"),
    ELEMENTAL_CHARACTERIZING("elemental_characterizing"),
    FAILURE("failure"),
    STOPPED("stopped"),
    SESSION_READY("session_ready");

    public static final Codec<SpectrometerPhase> CODEC = class_3542.method_28140(SpectrometerPhase::values);

    private final String id;

    SpectrometerPhase(String id) {
        this.id = id;
    }

    @Override
    public String method_15434() {
        return id;
    }

    public boolean isRunning() {
        // True only for the three running phases; selection, ready, failure and stopped phases are
        // not running.
        return this == MOLECULAR_RUNNING
                || this == ELEMENTAL_SCAN_RUNNING
                || this == ELEMENTAL_CHARACTERIZING;
    }

    public boolean carrierLocked() {
        // Delegates to isRunning, so the carrier is locked in exactly those three phases.
        return isRunning();
    }
}
