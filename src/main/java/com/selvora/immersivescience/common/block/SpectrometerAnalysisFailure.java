/*
 * Lists the reasons a spectrometer analysis can fail, each with a serialized id, a title, a cause
 * and a recommendation, plus NONE for no failure. notebookObservation writes a failure as one
 * sentence behind a fixed prefix, and fromNotebookObservation maps such a sentence back only on an
 * exact match, so their formats must stay in step. impureFor picks the impurity reason that fits a
 * PhysicalState.
 */
package com.selvora.immersivescience.common.block;

import com.mojang.serialization.Codec;
import com.selvora.immersivescience.common.chemistry.batch.PhysicalState;

import java.util.Optional;

import net.minecraft.class_3542;

/**
 * Explicit, inspectable reasons why a Spectrometer refused to produce an analysis.
 */
public enum SpectrometerAnalysisFailure implements class_3542 {
    /**
     * Carries no text and is the only value for which isFailure is false.
     */
    NONE("none", "", "", ""),
    IMPURE_CONTENTS("impure_contents",
            "Impure sample",
            "The sample contained multiple unseparated substances, so their overlapping spectra could not be interpreted reliably.",
            "Separate the mixture with paper or column chromatography, collect a single-component fraction in a clean cuvette, and analyze it again."),
    IMPURE_GAS_CONTENTS("impure_gas_contents",
            "Mixed gas sample",
            "The sample contained multiple unseparated gases, so their overlapping spectra could not be interpreted reliably.",
            "Treat the measured mixture in an inverted Eudiometer over water, use its volume contraction to remove a selective component, then analyze the residual gas."),
    INCOMPLETE_PROCESS("incomplete_process",
            "Incomplete sample",
            "The sample still contained undissolved or unreacted material, so its spectrum did not represent the finished substance.",
            "Complete the dissolving, mixing, reacting, or titrating process, transfer the finished solution to a clean cuvette, and analyze it again."),
    NO_ANALYZABLE_SPECIES("no_analyzable_species",
            "No atomic dataset",
            "The carrier contained no registered molecular or elemental species from which a trustworthy atomic dataset could be reconstructed.",
            "Prepare a fresh cuvette, powder-coated slide, or gas-filled Eudiometer from a chemically defined sample and analyze it again.");

    public static final Codec<SpectrometerAnalysisFailure> CODEC = class_3542.method_28140(SpectrometerAnalysisFailure::values);

    /**
     * Written at the start of every observation and checked first when parsing one.
     */
    private static final String OBSERVATION_PREFIX = "Spectrometer analysis failed — ";
    private final String id;
    private final String title;
    private final String cause;
    private final String recommendation;

    SpectrometerAnalysisFailure(String id, String title, String cause, String recommendation) {
        this.id = id;
        this.title = title;
        this.cause = cause;
        this.recommendation = recommendation;
    }

    @Override
    public String method_15434() {
        return id;
    }

    public String title() {
        return title;
    }

    public String cause() {
        return cause;
    }

    public String recommendation() {
        return recommendation;
    }

    public boolean isFailure() {
        return this != NONE;
    }

    public static SpectrometerAnalysisFailure impureFor(PhysicalState state) {
        // GAS gives IMPURE_GAS_CONTENTS; every other state, null included, gives IMPURE_CONTENTS.
        return state == PhysicalState.GAS ? IMPURE_GAS_CONTENTS : IMPURE_CONTENTS;
    }

    /**
     * Chemistry Notebook form.
     */
    public String notebookObservation() {
        if (!isFailure()) {
            return "";
        }

        // Each cause already ends with a period, so for IMPURE_CONTENTS the result reads prefix,
        // "Impure sample. ", the cause, then " Recommendation: " and the recommendation.
        return OBSERVATION_PREFIX + title + ". " + cause + " Recommendation: " + recommendation;
    }

    /**
     * Recovers only the exact observation sentence written by the Spectrometer.
     */
    public static Optional<SpectrometerAnalysisFailure> fromNotebookObservation(String observation) {
        // Null or unprefixed text returns empty before any sentence is rebuilt.
        if (observation == null || !observation.startsWith(OBSERVATION_PREFIX)) {
            return Optional.empty();
        }

        // Each failure's full sentence is rebuilt and compared, so any edited wording, extra text
        // or NONE yields empty.
        for (SpectrometerAnalysisFailure failure : values()) {
            if (failure.isFailure() && observation.equals(failure.notebookObservation())) {
                return Optional.of(failure);
            }
        }

        return Optional.empty();
    }
}
