/*
 * Keeps a numbered research entry for unknown species that share one dissolution requirement,
 * together with a capped log of text observations. The compact constructor normalizes every
 * component, so records from create, from the codec or from withObservation all end up with sorted
 * unique species, clamped numbers and at most MAX_OBSERVATIONS entries. isResolvedBy and belongsTo
 * test whether a given set of species covers this record. The summary methods turn the mechanism,
 * pH threshold and reagent cost into player-facing text.
 */
package com.selvora.immersivescience.common.research;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.selvora.immersivescience.common.chemistry.properties.DissolutionChemistry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.class_4844;
import net.minecraft.class_5699;

/** A saved research placeholder for one or more unknown species sharing a dissolution action. */
public record UnknownExperimentRecord(int number,
                                      long worldTime,
                                      String sourceItemId,
                                      List<UUID> speciesUuids,
                                      DissolutionChemistry.Mechanism mechanism,
                                      int thresholdPhTimesTen,
                                      int equivalentCostPer50Mb,
                                      List<Observation> observations) {
    /**
     * Upper bound on stored observations. Both the constructor and withObservation keep only the
     * newest entries up to this count.
     */
    public static final int MAX_OBSERVATIONS = 32;

    /**
     * Observations default to an empty list when the key is missing. The pH threshold and cost are
     * range-checked on decode and then clamped again by the constructor.
     */
    public static final Codec<UnknownExperimentRecord> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            class_5699.field_33442.fieldOf("number").forGetter(UnknownExperimentRecord::number),
            Codec.LONG.fieldOf("time").forGetter(UnknownExperimentRecord::worldTime),
            Codec.STRING.fieldOf("source_item").forGetter(UnknownExperimentRecord::sourceItemId),
            class_5699.method_36973(class_4844.field_25122.listOf())
                    .fieldOf("species").forGetter(UnknownExperimentRecord::speciesUuids),
            DissolutionChemistry.Mechanism.CODEC.fieldOf("mechanism")
                    .forGetter(UnknownExperimentRecord::mechanism),
            Codec.intRange(0, 140).fieldOf("threshold_ph_times_ten")
                    .forGetter(UnknownExperimentRecord::thresholdPhTimesTen),
            Codec.intRange(0, Integer.MAX_VALUE).fieldOf("equivalent_cost_per_50mb")
                    .forGetter(UnknownExperimentRecord::equivalentCostPer50Mb),
            Observation.CODEC.listOf().optionalFieldOf("observations", List.of())
                    .forGetter(UnknownExperimentRecord::observations))
            .apply(instance, UnknownExperimentRecord::new));

    public UnknownExperimentRecord {
        // Numbers below 1 are stored as 1, so 0 and -5 both become 1.
        number = Math.max(1, number);
        sourceItemId = sourceItemId == null ? "minecraft:air" : sourceItemId;
        // The set drops duplicate UUIDs, and sorting by string form gives an order that does not
        // depend on input order, so [b, a, b] becomes [a, b].
        LinkedHashSet<UUID> uniqueSpecies = new LinkedHashSet<>(
                speciesUuids == null ? List.of() : speciesUuids);
        speciesUuids = uniqueSpecies.stream().sorted(Comparator.comparing(UUID::toString)).toList();
        // Null or empty species input, checked after de-duplication, is rejected, so every record
        // names at least one species.
        if (speciesUuids.isEmpty()) {
            throw new IllegalArgumentException("An unknown experiment requires at least one species");
        }
        mechanism = mechanism == null ? DissolutionChemistry.Mechanism.SOLVATION : mechanism;
        // The threshold is clamped to 0..140, that is pH 0.0 to 14.0, so 150 becomes 140.
        thresholdPhTimesTen = Math.max(0, Math.min(140, thresholdPhTimesTen));
        equivalentCostPer50Mb = Math.max(0, equivalentCostPer50Mb);
        List<Observation> normalized = observations == null ? List.of() : observations;
        // Only the last MAX_OBSERVATIONS entries are kept: with 40 observations, subList(8, 40)
        // keeps the newest 32. List.copyOf makes the result unmodifiable.
        observations = List.copyOf(normalized.subList(Math.max(0, normalized.size() - MAX_OBSERVATIONS), normalized.size()));
    }

    /**
     * Copies the species and the requirement's mechanism, threshold and cost into a record with no
     * observations. The constructor then de-duplicates and sorts the species.
     */
    public static UnknownExperimentRecord create(int number,
                                                 long worldTime,
                                                 String sourceItemId,
                                                 Collection<UUID> speciesUuids,
                                                 DissolutionChemistry.Requirement requirement) {
        return new UnknownExperimentRecord(number, worldTime, sourceItemId, List.copyOf(speciesUuids),
                requirement.mechanism(), requirement.thresholdPhTimesTen(), requirement.equivalentCostPer50Mb(), List.of());
    }

    /**
     * Returns true when every species of this record appears among the analyzed ones, and extra
     * analyzed species are allowed. Null or empty input gives false.
     */
    public boolean isResolvedBy(Collection<UUID> analyzedSpecies) {
        return analyzedSpecies != null
                && !analyzedSpecies.isEmpty()
                && new LinkedHashSet<>(analyzedSpecies).containsAll(speciesUuids);
    }

    /** True when the measured species include every species of this record. */
    public boolean belongsTo(Collection<UUID> measuredSpecies) {
        // Uses the same containment test as isResolvedBy, so both methods give the same answer for
        // the same input.
        return measuredSpecies != null
                && !measuredSpecies.isEmpty()
                && new LinkedHashSet<>(measuredSpecies).containsAll(speciesUuids);
    }

    /** Adds a bounded, de-duplicated observation, dropping the oldest one when full. */
    public UnknownExperimentRecord withObservation(long time, String text) {
        // Blank text leaves the log unchanged and returns this same instance.
        if (text == null || text.isBlank()) {
            return this;
        }
        String normalized = text.trim();
        // Duplicates are found by trimmed text alone, so a sentence already logged at an earlier
        // time is not added again.
        if (observations.stream().anyMatch(observation -> observation.text().equals(normalized))) {
            return this;
        }
        List<Observation> updated = new ArrayList<>(observations);
        updated.add(new Observation(time, normalized));
        // When the list grows past MAX_OBSERVATIONS, the oldest entry at index 0 is dropped, so
        // the log behaves as a fixed-size queue.
        if (updated.size() > MAX_OBSERVATIONS) {
            updated.remove(0);
        }
        // A new record is returned and this one is left unchanged. The constructor re-applies all
        // normalization.
        return new UnknownExperimentRecord(number, worldTime, sourceItemId, speciesUuids, mechanism,
                thresholdPhTimesTen, equivalentCostPer50Mb, updated);
    }

    public String discoveredSolventSummary() {
        // The switch has a case for each Mechanism constant and no default, so a new constant
        // needs a case here and in reagentLabel before the code compiles.
        return switch (mechanism) {
            case SOLVATION -> "water or another suitable aqueous solvent";
            // The threshold is formatted by ph, so a stored 35 reads as pH 3.5.
            case ACID_LEACH -> "an acidic solvent at pH " + ph(thresholdPhTimesTen) + " or lower";
            case BASE_LEACH -> "a basic solvent at pH " + ph(thresholdPhTimesTen) + " or higher";
            case OXIDATIVE_DIGESTION -> "an oxidizing acidic solvent at pH " + ph(thresholdPhTimesTen) + " or lower";
            case COMPLEXING_LEACH -> "a solution containing a compatible complexing reagent";
        };
    }

    public String analyzedRatioSummary() {
        if (mechanism == DissolutionChemistry.Mechanism.SOLVATION) {
            return "Use 50 mB aqueous solvent per source item (50 mB extracted)";
        }
        // A zero cost gives the no-dose message. A negative cost cannot reach this check, because
        // the constructor clamps it to 0.
        if (equivalentCostPer50Mb <= 0) {
            return "No consumable reagent-equivalent dose is required";
        }
        // For example, ACID_LEACH with cost 20 gives "Use 20 mB active acidic reagent per source
        // item (50 mB extracted)".
        return "Use " + equivalentCostPer50Mb + " mB active "
                + reagentLabel(mechanism) + " reagent per source item (50 mB extracted)";
    }

    public String calculationSummary() {
        if (mechanism == DissolutionChemistry.Mechanism.SOLVATION) {
            return "Rule: aqueous-solvent volume equals the intended extracted volume";
        }
        // Every non-solvation mechanism shares this formula text. With cost 20, a reagent that is
        // 25% active would need 20 / 0.25 = 80 mB of solution.
        return "For a diluted reagent: solution dose = " + equivalentCostPer50Mb
                + " active-equivalent mB / active reagent fraction";
    }

    /**
     * analyzedRatioSummary returns before reaching this method for SOLVATION, but the case is
     * still needed to keep the switch exhaustive.
     */
    private static String reagentLabel(DissolutionChemistry.Mechanism mechanism) {
        return switch (mechanism) {
            case SOLVATION -> "aqueous";
            case ACID_LEACH -> "acidic";
            case BASE_LEACH -> "basic";
            case OXIDATIVE_DIGESTION -> "oxidizing acidic";
            case COMPLEXING_LEACH -> "complexing";
        };
    }

    private static String ph(int phTimesTen) {
        // Tenths are formatted as a decimal with the root locale, so the separator is a dot: 74
        // gives 7.4 and 140 gives 14.0.
        return String.format(Locale.ROOT, "%d.%d", phTimesTen / 10, Math.abs(phTimesTen % 10));
    }

    public record Observation(long worldTime, String text) {
        public static final Codec<Observation> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                Codec.LONG.fieldOf("time").forGetter(Observation::worldTime),
                Codec.STRING.fieldOf("text").forGetter(Observation::text))
                .apply(instance, Observation::new));

        /**
         * Null text becomes an empty string and other text is trimmed, which matches the trimmed
         * comparison in withObservation.
         */
        public Observation {
            text = text == null ? "" : text.trim();
        }
    }
}
