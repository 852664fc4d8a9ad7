/*
 * Holds an immutable set of display names for one substance and builds the labels shown to
 * players. The compact constructor normalizes its input. Optional names are stripped and dropped
 * when blank or too long, and ordinals below 1 are dropped. An unidentified substance must have
 * "?" as its formula and systematic name and no common name. The label methods combine the given
 * or common name with primaryLabel in different layouts; legacyDetailedLabel alone exposes the
 * formula and ordinal.
 */
package com.selvora.immersivescience.common.chemistry.presentation;

import java.util.Objects;
import java.util.Optional;
import java.util.OptionalInt;

/**
 * Presentation-only names.
 */
public record SubstanceNames(
        ChemistryDisplayMode mode,
        SubstanceNames.Family family,
        boolean identified,
        String molecularFormula,
        String primaryLabel,
        String systematicName,
        Optional<String> commonName,
        Optional<String> givenName,
        OptionalInt discoveryOrdinal
) {
    /**
     * Limits are checked after stripping; a longer name is discarded, not truncated.
     */
    public static final int MAX_GIVEN_NAME_LENGTH = 50;
    public static final int MAX_COMMON_NAME_LENGTH = 32;

    public enum Family {
        ORGANIC,
        INORGANIC,
        IONIC,
        ELEMENTAL,
        FREE_ION,
        LEGACY
    }

    public SubstanceNames {
        Objects.requireNonNull(mode, "mode");
        Objects.requireNonNull(family, "family");
        Objects.requireNonNull(molecularFormula, "molecularFormula");
        Objects.requireNonNull(primaryLabel, "primaryLabel");
        Objects.requireNonNull(systematicName, "systematicName");
        // A null Optional is accepted and stored as empty.
        commonName = clean(commonName, MAX_COMMON_NAME_LENGTH);
        givenName = clean(givenName, MAX_GIVEN_NAME_LENGTH);
        // A null, empty, zero or negative ordinal is stored as empty, so a present ordinal is
        // always ≥1.
        discoveryOrdinal = discoveryOrdinal == null || discoveryOrdinal.isEmpty()
                || discoveryOrdinal.getAsInt() < 1
                ? OptionalInt.empty()
                : discoveryOrdinal;
        // Only formula, systematic name and common name are checked, so an unidentified substance
        // may still carry a given name.
        if (!identified && (!"?".equals(molecularFormula)
                || !"?".equals(systematicName)
                || commonName.isPresent())) {
            throw new IllegalArgumentException(
                    "Unidentified substance names must not reveal chemical identity");
        }
    }

    /** Given name if present, otherwise the common name. */
    public Optional<String> preferredName() {
        return givenName.isPresent() ? givenName : commonName;
    }

    /** Preferred name followed by the primary label, or the primary label alone. */
    public String catalogLabel() {
        // For example, a given name "Sample A" with label "L1" gives "Sample A | L1".
        return preferredName()
                .map(name -> name + " | " + primaryLabel)
                .orElse(primaryLabel);
    }

    /** Given name before the primary label, or the common name after it. */
    public String compactLabel() {
        if (givenName.isPresent()) {
            return givenName.get() + " | " + primaryLabel;
        }
        // The given name goes before the label, but the common name goes after it with an em dash,
        // e.g. "L1 — water".
        return commonName.map(name -> primaryLabel + " \u2014 " + name).orElse(primaryLabel);
    }

    /** Chemistry name with formula and discovery ordinal. */
    public String legacyDetailedLabel() {
        // Unidentified substances return only primaryLabel, so the "?" formula never appears here.
        if (!identified) {
            return primaryLabel;
        }
        // For example, common name "water", formula "H2O" and ordinal 3 give "water (H2O) - 3";
        // without a common name the systematic name is used.
        String chemistryName = commonName.orElse(systematicName);
        return chemistryName + " (" + molecularFormula + ")"
                + ordinalSuffix(discoveryOrdinal, " - ");
    }

    public static String ordinalSuffix(OptionalInt ordinal, String separator) {
        // Public and static so other callers can choose a separator; a null, empty or non-positive
        // ordinal gives "".
        return ordinal == null || ordinal.isEmpty() || ordinal.getAsInt() <= 0
                ? ""
                : separator + ordinal.getAsInt();
    }

    private static Optional<String> clean(Optional<String> value, int maximumLength) {
        if (value == null || value.isEmpty()) {
            return Optional.empty();
        }
        // For example, a 33-character common name after stripping exceeds the 32 limit and becomes
        // empty.
        String cleaned = value.get().strip();
        return cleaned.isEmpty() || cleaned.length() > maximumLength
                ? Optional.empty()
                : Optional.of(cleaned);
    }
}
