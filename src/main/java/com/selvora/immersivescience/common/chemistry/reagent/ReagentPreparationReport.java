/*
 * Holds the measured figures of a prepared reagent lot and converts them to and from one
 * pipe-delimited notebook line. The compact constructor clamps each numeric field and trims the
 * label, so parsed and freshly built reports keep the same ranges. toNotebookObservation writes
 * the line that fromNotebookObservation reads back under the shared prefix. upsertCurrentStock
 * uses that parser to find earlier entries for the same lot before appending the current one.
 */
package com.selvora.immersivescience.common.chemistry.reagent;

import com.selvora.immersivescience.common.research.ExperimentRecord;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.UUID;

/** Canonical field report for a newly prepared verified reagent lot. */
public record ReagentPreparationReport(UUID lotId, UUID analyteUuid, Optional<String> playerLabel,
        int totalVolumeMb, int nominalConcentrationMicromolar,
        int equivalentDensityBasisPoints, int solutePurityBasisPoints,
        boolean reactionEquivalentStandard) {
    /**
     * The parser accepts only lines that start with this exact prefix, version tag included.
     */
    private static final String PREFIX = "immersive-science:reagent:v1|";

    public ReagentPreparationReport {
        if (lotId == null || analyteUuid == null) {
            throw new IllegalArgumentException("A reagent report requires lot and analyte ids");
        }
        // A null Optional becomes empty, and a present label is stripped and cut to 64 characters.
        playerLabel = playerLabel == null
                ? Optional.empty()
                : playerLabel.map(ReagentPreparationReport::sanitizeLabel);
        totalVolumeMb = Math.max(0, totalVolumeMb);
        nominalConcentrationMicromolar = Math.max(0, nominalConcentrationMicromolar);
        // Basis points are held in 0..10000, that is 0% to 100%.
        equivalentDensityBasisPoints = clampBasisPoints(equivalentDensityBasisPoints);
        solutePurityBasisPoints = clampBasisPoints(solutePurityBasisPoints);
    }

    /** Constructor without a nominal concentration, which defaults to zero. */
    public ReagentPreparationReport(UUID lotId, UUID analyteUuid, Optional<String> playerLabel,
            int totalVolumeMb, int equivalentDensityBasisPoints,
            int solutePurityBasisPoints, boolean reactionEquivalentStandard) {
        this(lotId, analyteUuid, playerLabel, totalVolumeMb, 0,
                equivalentDensityBasisPoints, solutePurityBasisPoints, reactionEquivalentStandard);
    }

    /** Encodes the report as versioned notebook text; the label is Base64 URL-encoded. */
    public String toNotebookObservation() {
        // Unpadded URL-safe Base64 uses neither '|' nor '=', so no label text can break the field
        // splitting in the parser.
        String encodedLabel = playerLabel
                .map(label -> Base64.getUrlEncoder().withoutPadding()
                        .encodeToString(label.getBytes(StandardCharsets.UTF_8)))
                .orElse("");
        return PREFIX + "lot=" + lotId
                + "|analyte=" + analyteUuid
                + "|label=" + encodedLabel
                + "|volume=" + totalVolumeMb
                + "|micromolar=" + nominalConcentrationMicromolar
                + "|density=" + equivalentDensityBasisPoints
                + "|purity=" + solutePurityBasisPoints
                + "|standard=" + reactionEquivalentStandard;
    }

    public String summary() {
        return playerLabel
                .map(label -> "Verified reagent prepared \u2014 " + label)
                .orElse("Verified reagent lot prepared");
    }

    public String lotShort() {
        // Takes the first eight hex characters of the UUID in upper case, so a lot starting
        // "3fa85f64" shows as 3FA85F64.
        return lotId.toString().substring(0, 8).toUpperCase(Locale.ROOT);
    }

    public static String formatBasisPoints(int basisPoints) {
        int clamped = clampBasisPoints(basisPoints);
        // 1234 gives "12.34%", 5 gives "0.05%", and anything over 10000 gives "100.00%".
        return (clamped / 100) + "." + String.format(Locale.ROOT, "%02d", clamped % 100) + "%";
    }

    public static Optional<ReagentPreparationReport> fromNotebookObservation(String observation) {
        if (observation == null || !observation.startsWith(PREFIX)) {
            return Optional.empty();
        }
        try {
            UUID lot = null;
            UUID analyte = null;
            Optional<String> label = Optional.empty();
            int volume = 0;
            int micromolar = 0;
            int density = 0;
            int purity = 0;
            boolean standard = false;
            // Fields may come in any order. A field with no '=' or an empty key is skipped,
            // unknown keys are ignored, and missing numbers stay zero.
            for (String field : observation.substring(PREFIX.length()).split("\\|")) {
                int equals = field.indexOf('=');
                if (equals <= 0) {
                    continue;
                }
                String key = field.substring(0, equals);
                String value = field.substring(equals + 1);
                switch (key) {
                    case "lot" -> lot = UUID.fromString(value);
                    case "analyte" -> analyte = UUID.fromString(value);
                    case "label" -> {
                        if (!value.isEmpty()) {
                            label = Optional.of(new String(
                                    Base64.getUrlDecoder().decode(value), StandardCharsets.UTF_8));
                        }
                    }
                    case "volume" -> volume = Integer.parseInt(value);
                    case "micromolar" -> micromolar = Integer.parseInt(value);
                    case "density" -> density = Integer.parseInt(value);
                    case "purity" -> purity = Integer.parseInt(value);
                    case "standard" -> standard = Boolean.parseBoolean(value);
                    default -> { }
                }
            }
            // Both ids are required; without either, the line is not treated as a report.
            if (lot == null || analyte == null) {
                return Optional.empty();
            }
            return Optional.of(new ReagentPreparationReport(lot, analyte, label, volume,
                    micromolar, density, purity, standard));
        } catch (IllegalArgumentException exception) {
            return Optional.empty();
        }
    }

    /**
     * Places the active stock at the newest notebook position while removing duplicate
     * reports for the same lot, keeping at most the newest {@code maximumRecords} entries.
     * Older independent chronology is otherwise preserved.
     */
    public static List<ExperimentRecord> upsertCurrentStock(List<ExperimentRecord> records,
            long worldTime, ReagentPreparationReport current, int maximumRecords) {
        if (current == null) {
            return records == null ? List.of() : List.copyOf(records);
        }
        List<ExperimentRecord> updated = new ArrayList<>();
        // Records that do not parse as reports are kept, as are reports for other lots.
        for (ExperimentRecord record : records == null ? List.<ExperimentRecord>of() : records) {
            boolean sameLot = fromNotebookObservation(record.observation())
                    .map(existing -> existing.lotId().equals(current.lotId()))
                    .orElse(false);
            if (!sameLot) {
                updated.add(record);
            }
        }
        // The current report is always appended last with the given worldTime, which puts it in
        // the newest position.
        updated.add(new ExperimentRecord(worldTime, Optional.empty(), true, current.toNotebookObservation()));
        // A limit below one is raised to one, so the current report survives trimming, which drops
        // the oldest entries from the front.
        int limit = Math.max(1, maximumRecords);
        if (updated.size() > limit) {
            updated = new ArrayList<>(updated.subList(updated.size() - limit, updated.size()));
        }
        return List.copyOf(updated);
    }

    private static int clampBasisPoints(int value) {
        return Math.max(0, Math.min(10_000, value));
    }

    private static String sanitizeLabel(String label) {
        String trimmed = label == null ? "" : label.strip();
        // Strips the label first, then keeps at most 64 characters.
        return trimmed.substring(0, Math.min(64, trimmed.length()));
    }
}
