/*
 * Holds the result of an acid/base titration endpoint and converts it to and from a notebook text
 * line. The compact constructor normalizes every value: counts and capacities are clamped
 * non-negative, pH is clamped to 0–140, and densities to 0–10000 basis points. When the standard
 * is not verified, the lot and density fields are cleared. toNotebookObservation writes a v2
 * pipe-separated key=value string. fromNotebookObservation reads v1 or v2 strings back through the
 * same constructor, so the read values are normalized again. The text helpers render pH in tenths
 * and densities in basis points for display.
 */
package com.selvora.immersivescience.common.chemistry.vessel;

import java.util.Locale;
import java.util.Optional;
import java.util.UUID;

/** Notebook observation produced by an acid/base titration endpoint. */
public record TitrationAnalysisReport(
        TitrationChemistry.Side analyteSide,
        int deliveredVolumeMb,
        int endpointPhTimesTen,
        long estimatedAnalyteCapacityUnits,
        long overshootCapacityUnits,
        boolean verifiedStandard,
        Optional<UUID> standardLotId,
        int startingAnalyteVolumeMb,
        int standardEquivalentDensityBasisPoints,
        int analyteEquivalentDensityBasisPoints,
        Optional<UUID> analyteUuid) {
    /**
     * Only read when parsing. Output is always written with the v2 prefix.
     */
    private static final String PREFIX_V1 =
            "immersive-science:titration:v1|";
    private static final String PREFIX_V2 =
            "immersive-science:titration:v2|";

    /**
     * Quantitative fields default to empty or zero, so hasQuantitativeDensity is false for reports
     * built this way.
     */
    public TitrationAnalysisReport(
            TitrationChemistry.Side analyteSide,
            int deliveredVolumeMb,
            int endpointPhTimesTen,
            long estimatedAnalyteCapacityUnits,
            long overshootCapacityUnits,
            boolean verifiedStandard) {
        this(
                analyteSide,
                deliveredVolumeMb,
                endpointPhTimesTen,
                estimatedAnalyteCapacityUnits,
                overshootCapacityUnits,
                verifiedStandard,
                Optional.empty(),
                0,
                0,
                0,
                Optional.empty());
    }

    public TitrationAnalysisReport(
            TitrationChemistry.Side analyteSide,
            int deliveredVolumeMb,
            int endpointPhTimesTen,
            long estimatedAnalyteCapacityUnits,
            long overshootCapacityUnits,
            boolean verifiedStandard,
            Optional<UUID> standardLotId,
            int startingAnalyteVolumeMb,
            int standardEquivalentDensityBasisPoints,
            int analyteEquivalentDensityBasisPoints) {
        this(
                analyteSide,
                deliveredVolumeMb,
                endpointPhTimesTen,
                estimatedAnalyteCapacityUnits,
                overshootCapacityUnits,
                verifiedStandard,
                standardLotId,
                startingAnalyteVolumeMb,
                standardEquivalentDensityBasisPoints,
                analyteEquivalentDensityBasisPoints,
                Optional.empty());
    }

    public TitrationAnalysisReport {
        // A NEUTRAL or missing side fails here. The parser checks for this first, so it returns
        // empty rather than throwing.
        if (analyteSide == null
                || analyteSide == TitrationChemistry.Side.NEUTRAL) {
            throw new IllegalArgumentException(
                    "A titration report requires an acidic or basic analyte");
        }
        deliveredVolumeMb = Math.max(0, deliveredVolumeMb);
        // pH is stored in tenths. For example, 152 clamps to 140 (14.0) and -3 clamps to 0.
        endpointPhTimesTen = Math.max(0, Math.min(140, endpointPhTimesTen));
        estimatedAnalyteCapacityUnits = Math.max(
                0L, estimatedAnalyteCapacityUnits);
        overshootCapacityUnits = Math.max(0L, overshootCapacityUnits);
        // A null Optional is turned into empty, so later code can call map on it safely.
        standardLotId = standardLotId == null
                ? Optional.empty() : standardLotId;
        analyteUuid = analyteUuid == null
                ? Optional.empty() : analyteUuid;
        startingAnalyteVolumeMb = Math.max(0, startingAnalyteVolumeMb);
        standardEquivalentDensityBasisPoints = clampBasisPoints(
                standardEquivalentDensityBasisPoints);
        analyteEquivalentDensityBasisPoints = clampBasisPoints(
                analyteEquivalentDensityBasisPoints);
        // Quantitative fields are only kept for a verified standard.
        if (!verifiedStandard) {
            standardLotId = Optional.empty();
            standardEquivalentDensityBasisPoints = 0;
            analyteEquivalentDensityBasisPoints = 0;
        }
    }

    /**
     * Empty Optionals are written as an empty value. The parser reads a blank value back as empty,
     * so a lot that is absent survives a round trip.
     */
    public String toNotebookObservation() {
        return PREFIX_V2
                + "side=" + analyteSide.name()
                + "|delivered=" + deliveredVolumeMb
                + "|ph=" + endpointPhTimesTen
                + "|capacity=" + estimatedAnalyteCapacityUnits
                + "|overshoot=" + overshootCapacityUnits
                + "|standard=" + verifiedStandard
                + "|lot=" + standardLotId.map(UUID::toString).orElse("")
                + "|analyte_volume=" + startingAnalyteVolumeMb
                + "|standard_density=" + standardEquivalentDensityBasisPoints
                + "|analyte_density=" + analyteEquivalentDensityBasisPoints
                + "|analyte=" + analyteUuid.map(UUID::toString).orElse("");
    }

    /**
     * Any side other than ACIDIC is shown as basic.
     */
    public String summary() {
        return "Acid/base titration endpoint — "
                + (analyteSide == TitrationChemistry.Side.ACIDIC
                ? "acidic" : "basic") + " analyte";
    }

    /**
     * For example, 73 becomes "7.3" and 5 becomes "0.5".
     */
    public String endpointPhText() {
        return endpointPhTimesTen / 10 + "."
                + Math.abs(endpointPhTimesTen % 10);
    }

    public String standardSummary() {
        // The quantitative wording needs all five conditions in hasQuantitativeDensity. A verified
        // standard alone falls through to the relative wording below.
        if (hasQuantitativeDensity()) {
            return "Verified reaction-equivalent standard; calculated analyte density "
                    + formatBasisPoints(analyteEquivalentDensityBasisPoints)
                    + " (traceable to lot " + standardLotId
                    .map(TitrationAnalysisReport::shortLot)
                    .orElse("unknown") + ").";
        }
        return verifiedStandard
                ? "Certified titrant detected, but the original analyte-volume history was incomplete; result remains relative."
                : "Relative capacity only; repeat with a verified reagent standard for a quantitative equivalent-density result.";
    }

    /**
     * Each condition is required. A zero starting volume or either density at 0 means the result
     * is only relative.
     */
    public boolean hasQuantitativeDensity() {
        return verifiedStandard && standardLotId.isPresent()
                && startingAnalyteVolumeMb > 0
                && standardEquivalentDensityBasisPoints > 0
                && analyteEquivalentDensityBasisPoints > 0;
    }

    public String analyteEquivalentDensityText() {
        return formatBasisPoints(analyteEquivalentDensityBasisPoints);
    }

    public static Optional<TitrationAnalysisReport> fromNotebookObservation(
            String observation) {
        // A null or unrecognised string gives an empty result rather than an exception.
        if (observation == null) return Optional.empty();
        String body;
        if (observation.startsWith(PREFIX_V2)) {
            body = observation.substring(PREFIX_V2.length());
        } else if (observation.startsWith(PREFIX_V1)) {
            body = observation.substring(PREFIX_V1.length());
        } else {
            return Optional.empty();
        }
        // NumberFormatException, a bad enum name or UUID, and the constructor's own check all
        // extend IllegalArgumentException, so any malformed field makes the whole report empty.
        try {
            TitrationChemistry.Side side = null;
            int delivered = 0;
            // A missing ph field defaults to 70, which is 7.0.
            int ph = 70;
            long capacity = 0L;
            long overshoot = 0L;
            boolean standard = false;
            Optional<UUID> lot = Optional.empty();
            int analyteVolume = 0;
            int standardDensity = 0;
            int analyteDensity = 0;
            Optional<UUID> analyte = Optional.empty();
            // The pipe is escaped because split takes a regular expression. If a key appears
            // twice, the later value wins.
            for (String field : body.split("\\|")) {
                int equals = field.indexOf('=');
                // Skips fields with no '=' and fields whose key is empty.
                if (equals <= 0) continue;
                String key = field.substring(0, equals);
                String value = field.substring(equals + 1);
                switch (key) {
                    case "side" -> side = TitrationChemistry.Side.valueOf(value);
                    case "delivered" -> delivered = Integer.parseInt(value);
                    case "ph" -> ph = Integer.parseInt(value);
                    case "capacity" -> capacity = Long.parseLong(value);
                    case "overshoot" -> overshoot = Long.parseLong(value);
                    case "standard" -> standard = Boolean.parseBoolean(value);
                    case "lot" -> lot = value.isBlank()
                            ? Optional.empty()
                            : Optional.of(UUID.fromString(value));
                    case "analyte_volume" ->
                            analyteVolume = Integer.parseInt(value);
                    case "standard_density" -> standardDensity =
                            Integer.parseInt(value);
                    case "analyte_density" -> analyteDensity =
                            Integer.parseInt(value);
                    case "analyte" -> analyte = value.isBlank()
                            ? Optional.empty()
                            : Optional.of(UUID.fromString(value));
                    default -> {
                        // Unknown fields are ignored.
                    }
                }
            }
            if (side == null || side == TitrationChemistry.Side.NEUTRAL) {
                return Optional.empty();
            }
            // Going through the canonical constructor clamps the parsed values and clears the
            // density fields again when standard is false. v1 strings lacking the newer keys keep
            // their zero or empty defaults.
            return Optional.of(new TitrationAnalysisReport(
                    side,
                    delivered,
                    ph,
                    capacity,
                    overshoot,
                    standard,
                    lot,
                    analyteVolume,
                    standardDensity,
                    analyteDensity,
                    analyte));
        } catch (IllegalArgumentException exception) {
            return Optional.empty();
        }
    }

    private static int clampBasisPoints(int value) {
        // The range is 0 to 10000 basis points, which is 0% to 100%.
        return Math.max(0, Math.min(10_000, value));
    }

    private static String formatBasisPoints(int value) {
        int clamped = clampBasisPoints(value);
        // For example, 1234 becomes "12.34%" and 5 becomes "0.05%". Locale.ROOT keeps the digits
        // independent of the system locale.
        return (clamped / 100) + "."
                + String.format(Locale.ROOT, "%02d", clamped % 100) + "%";
    }

    private static String shortLot(UUID lot) {
        // Takes the first 8 characters of the canonical UUID string, which is its first
        // hyphen-separated group.
        return lot.toString().substring(0, 8);
    }
}
