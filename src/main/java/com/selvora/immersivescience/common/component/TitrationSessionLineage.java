/*
 * Holds the conserved amounts and fixed assay identity of an unfinished titration session, and the
 * compact constructor normalizes components so decoded, split and merged copies meet the same
 * bounds. The fifteen components are serialized as three nested groups, assay, identity and
 * quantities, through private records that fromFields reassembles. canRestore checks that a
 * snapshot is internally consistent and matches a measured volume. partition splits the amounts by
 * volume into halves that sum back exactly, and combine adds the amounts of two snapshots whose
 * other fields all match. Proportional scaling uses BigInteger, and combined sums saturate instead
 * of wrapping.
 */
package com.selvora.immersivescience.common.component;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import java.math.BigInteger;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.class_3532;
import net.minecraft.class_4844;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

/**
 * Conservation facts for an unfinished local titration session.
 */
public record TitrationSessionLineage(
        boolean quantitativeBaselineValid,
        Optional<UUID> standardLotId,
        int standardDensityBasisPoints,
        int standardRatioNumerator,
        int standardRatioDenominator,
        int standardSideCode,
        Optional<UUID> standardAnalyteUuid,
        long deliveredEquivalentNumerator,
        long initialAnalyteEquivalentNumerator,
        int initialAnalyteSideCode,
        Optional<UUID> analyteUuid,
        int startingAnalyteMb,
        int titrantDeliveredMb,
        Optional<UUID> operatorUuid,
        int trackedSolutionVolumeMb) {
    /**
     * Groups the six assay-standard fields so they can be encoded as one nested unit; both codecs
     * below list them in the same order as the components.
     */
    private record AssayFields(
            boolean quantitativeBaselineValid,
            Optional<UUID> standardLotId,
            int standardDensityBasisPoints,
            int standardRatioNumerator,
            int standardRatioDenominator,
            int standardSideCode) {
        /**
         * Every key is required except standard_lot_id, which uses optionalFieldOf, so an absent
         * key decodes to Optional.empty and an empty value is left out when encoding.
         */
        private static final Codec<AssayFields> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                Codec.BOOL.fieldOf("quantitative_baseline_valid")
                        .forGetter(AssayFields::quantitativeBaselineValid),
                class_4844.field_25122.optionalFieldOf("standard_lot_id")
                        .forGetter(AssayFields::standardLotId),
                Codec.INT.fieldOf("standard_density_basis_points")
                        .forGetter(AssayFields::standardDensityBasisPoints),
                Codec.INT.fieldOf("standard_ratio_numerator")
                        .forGetter(AssayFields::standardRatioNumerator),
                Codec.INT.fieldOf("standard_ratio_denominator")
                        .forGetter(AssayFields::standardRatioDenominator),
                Codec.INT.fieldOf("standard_side_code")
                        .forGetter(AssayFields::standardSideCode)).apply(instance, AssayFields::new));
        /**
         * Reads and writes the six fields in component order, so any change to the list must keep
         * both codecs in step; values decoded here are normalized only later, when fromFields
         * calls the outer constructor.
         */
        private static final class_9139<ByteBuf, AssayFields> PACKET_CODEC = class_9139.method_58025(
                class_9135.field_48547, AssayFields::quantitativeBaselineValid,
                class_4844.field_48453.method_56433(class_9135::method_56382),
                AssayFields::standardLotId,
                class_9135.field_48550, AssayFields::standardDensityBasisPoints,
                class_9135.field_48550, AssayFields::standardRatioNumerator,
                class_9135.field_48550, AssayFields::standardRatioDenominator,
                class_9135.field_48550, AssayFields::standardSideCode,
                AssayFields::new);
    }

    /**
     * Groups the identity fields that, together with the assay fields, decide in
     * sameSessionIdentity whether two snapshots may be combined.
     */
    private record IdentityFields(
            Optional<UUID> standardAnalyteUuid,
            int initialAnalyteSideCode,
            Optional<UUID> analyteUuid,
            Optional<UUID> operatorUuid) {
        /**
         * All three UUIDs are optional keys, but initial_analyte_side_code is required, so a
         * missing side code makes the identity group, and with it the whole lineage, fail to
         * decode.
         */
        private static final Codec<IdentityFields> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                class_4844.field_25122.optionalFieldOf("standard_analyte_uuid")
                        .forGetter(IdentityFields::standardAnalyteUuid),
                Codec.INT.fieldOf("initial_analyte_side_code")
                        .forGetter(IdentityFields::initialAnalyteSideCode),
                class_4844.field_25122.optionalFieldOf("analyte_uuid")
                        .forGetter(IdentityFields::analyteUuid),
                class_4844.field_25122.optionalFieldOf("operator_uuid")
                        .forGetter(IdentityFields::operatorUuid)).apply(instance, IdentityFields::new));
        private static final class_9139<ByteBuf, IdentityFields> PACKET_CODEC =
                class_9139.method_56905(class_4844.field_48453.method_56433(class_9135::method_56382),
                        IdentityFields::standardAnalyteUuid,
                        class_9135.field_48550, IdentityFields::initialAnalyteSideCode,
                        class_4844.field_48453.method_56433(class_9135::method_56382),
                        IdentityFields::analyteUuid,
                        class_4844.field_48453.method_56433(class_9135::method_56382),
                        IdentityFields::operatorUuid,
                        IdentityFields::new);
    }

    /**
     * Groups the five amounts that partition splits and combine sums; these are the only fields
     * sameSessionIdentity does not compare.
     */
    private record QuantityFields(
            long deliveredEquivalentNumerator,
            long initialAnalyteEquivalentNumerator,
            int startingAnalyteMb,
            int titrantDeliveredMb,
            int trackedSolutionVolumeMb) {
        /**
         * The two equivalent numerators are encoded as longs and the three Mb amounts as ints, all
         * as required keys.
         */
        private static final Codec<QuantityFields> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                Codec.LONG.fieldOf("delivered_equivalent_numerator")
                        .forGetter(QuantityFields::deliveredEquivalentNumerator),
                Codec.LONG.fieldOf("initial_analyte_equivalent_numerator")
                        .forGetter(QuantityFields::initialAnalyteEquivalentNumerator),
                Codec.INT.fieldOf("starting_analyte_mb")
                        .forGetter(QuantityFields::startingAnalyteMb),
                Codec.INT.fieldOf("titrant_delivered_mb")
                        .forGetter(QuantityFields::titrantDeliveredMb),
                Codec.INT.fieldOf("tracked_solution_volume_mb")
                        .forGetter(QuantityFields::trackedSolutionVolumeMb)).apply(instance, QuantityFields::new));
        /**
         * Uses the same order as CODEC's group: the two long numerators first, then the three int
         * amounts.
         */
        private static final class_9139<ByteBuf, QuantityFields> PACKET_CODEC =
                class_9139.method_56906(class_9135.field_48551, QuantityFields::deliveredEquivalentNumerator,
                        class_9135.field_48551, QuantityFields::initialAnalyteEquivalentNumerator,
                        class_9135.field_48550, QuantityFields::startingAnalyteMb,
                        class_9135.field_48550, QuantityFields::titrantDeliveredMb,
                        class_9135.field_48550, QuantityFields::trackedSolutionVolumeMb,
                        QuantityFields::new);
    }

    /**
     * Persistent form nests the groups under the keys assay, identity and quantities; decoding
     * ends in fromFields, so stored values pass through the compact constructor and null or
     * negative inputs are normalized on load.
     */
    public static final Codec<TitrationSessionLineage> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            AssayFields.CODEC.fieldOf("assay").forGetter(TitrationSessionLineage::assayFields),
            IdentityFields.CODEC.fieldOf("identity").forGetter(TitrationSessionLineage::identityFields),
            QuantityFields.CODEC.fieldOf("quantities").forGetter(TitrationSessionLineage::quantityFields))
            .apply(instance, TitrationSessionLineage::fromFields));
    /**
     * Wire form writes the three group encodings in assay, identity, quantities order and rebuilds
     * the lineage through fromFields, as CODEC does.
     */
    public static final class_9139<ByteBuf, TitrationSessionLineage> PACKET_CODEC =
            class_9139.method_56436(AssayFields.PACKET_CODEC, TitrationSessionLineage::assayFields,
                    IdentityFields.PACKET_CODEC, TitrationSessionLineage::identityFields,
                    QuantityFields.PACKET_CODEC, TitrationSessionLineage::quantityFields,
                    TitrationSessionLineage::fromFields);

    /**
     * Normalizes values so later arithmetic can assume nonnegative amounts, non-null Optionals and
     * a ratio denominator of at least 1; for example, a decoded denominator of 0 or -3 becomes 1,
     * and a titrantDeliveredMb of -40 becomes 0.
     */
    public TitrationSessionLineage {
        standardLotId = standardLotId == null ? Optional.empty() : standardLotId;
        standardDensityBasisPoints = Math.max(0, standardDensityBasisPoints);
        standardRatioNumerator = Math.max(0, standardRatioNumerator);
        standardRatioDenominator = Math.max(1, standardRatioDenominator);
        // Side codes are passed to method_15340 with the arguments -1 and 1; canRestore later
        // requires both to be nonzero and of opposite sign.
        standardSideCode = class_3532.method_15340(standardSideCode, -1, 1);
        standardAnalyteUuid = standardAnalyteUuid == null ? Optional.empty() : standardAnalyteUuid;
        deliveredEquivalentNumerator = Math.max(0L, deliveredEquivalentNumerator);
        initialAnalyteEquivalentNumerator = Math.max(0L, initialAnalyteEquivalentNumerator);
        initialAnalyteSideCode = class_3532.method_15340(initialAnalyteSideCode, -1, 1);
        analyteUuid = analyteUuid == null ? Optional.empty() : analyteUuid;
        startingAnalyteMb = Math.max(0, startingAnalyteMb);
        titrantDeliveredMb = Math.max(0, titrantDeliveredMb);
        operatorUuid = operatorUuid == null ? Optional.empty() : operatorUuid;
        trackedSolutionVolumeMb = Math.max(0, trackedSolutionVolumeMb);
    }

    /**
     * Determines whether complete exact provenance may be restored. The supplied volume must match the
     * tracked solution volume.
     */
    public boolean canRestore(int actualSolutionVolumeMb) {
        // Every condition must hold: a reduced ratio no greater than 1 whose rounded density
        // equals the stored basis points, opposite nonzero side codes, delivered equivalents
        // strictly below the initial ones so the session is still unfinished, and a positive
        // tracked volume equal to the caller's. For example, ratio 1/4 requires a density of 2500,
        // while 2/8 fails reducedRatio even though it gives the same density.
        return quantitativeBaselineValid && standardLotId.isPresent()
                && standardDensityBasisPoints > 0
                && standardRatioNumerator > 0 && standardRatioNumerator <= standardRatioDenominator
                && reducedRatio(standardRatioNumerator, standardRatioDenominator)
                && standardDensityBasisPoints
                == ratioDensityBasisPoints(standardRatioNumerator, standardRatioDenominator)
                && standardSideCode != 0 && standardAnalyteUuid.isPresent()
                && initialAnalyteEquivalentNumerator > 0L
                && deliveredEquivalentNumerator < initialAnalyteEquivalentNumerator
                && initialAnalyteSideCode != 0 && standardSideCode == -initialAnalyteSideCode
                && startingAnalyteMb > 0
                && operatorUuid.isPresent() && trackedSolutionVolumeMb > 0
                && trackedSolutionVolumeMb == actualSolutionVolumeMb;
    }

    /** An unfinished assay is never rounded to a terminal 100%. */
    public int completionPercent(int fallback) {
        // With no delivered or no initial equivalents there is nothing to divide, so the caller's
        // fallback is returned, passed to method_15340 with 0 and 99.
        if (deliveredEquivalentNumerator <= 0L || initialAnalyteEquivalentNumerator <= 0L) {
            return class_3532.method_15340(fallback, 0, 99);
        }
        if (deliveredEquivalentNumerator >= initialAnalyteEquivalentNumerator) {
            // A nonterminal session must not restore as terminal.
            return 99;
        }
        // BigInteger keeps delivered times 100 from overflowing a long; the division floors, so
        // delivered 3 against initial 8 gives 300 / 8 = 37.
        BigInteger scaled = BigInteger.valueOf(deliveredEquivalentNumerator)
                .multiply(BigInteger.valueOf(100L));
        // Delivered is below initial at this point, so the quotient is below 100 and fits an int.
        int calculated = scaled.divide(BigInteger.valueOf(initialAnalyteEquivalentNumerator)).intValue();
        // The larger of fallback and the computed percent is used, so the result never drops below
        // fallback; with fallback 40 and a computed 37, the result is 40.
        return class_3532.method_15340(Math.max(fallback, calculated), 0, 99);
    }

    /** Returns a deterministic allocation whose retained and moved sides sum to this snapshot. */
    public Partition partition(int movedVolumeMb, int sourceVolumeMb) {
        // A source of zero or less is treated as 1 so proportionalPart never divides by zero, and
        // the moved volume is passed to method_15340 with 0 and that source.
        int source = Math.max(1, sourceVolumeMb);
        int moved = class_3532.method_15340(movedVolumeMb, 0, source);
        // Each moved share is floor(value * moved / source) and the retained share is the
        // remainder, so the two halves always add back to the original; for example,
        // startingAnalyteMb 10 with 333 of 1000 moved gives 3 moved and 7 retained.
        long movedDeliveredEquivalent =
                proportionalPart(deliveredEquivalentNumerator, moved, source);
        long movedInitialEquivalent =
                proportionalPart(initialAnalyteEquivalentNumerator, moved, source);
        int movedStartingAnalyte = proportionalPart(startingAnalyteMb, moved, source);
        int movedTitrantDelivered = proportionalPart(titrantDeliveredMb, moved, source);
        int movedTrackedVolume = proportionalPart(trackedSolutionVolumeMb, moved, source);
        // Both halves keep every assay and identity field unchanged, so they still match each
        // other in sameSessionIdentity, and combining them restores the original amounts.
        return new Partition(
                withQuantities(deliveredEquivalentNumerator - movedDeliveredEquivalent,
                        initialAnalyteEquivalentNumerator - movedInitialEquivalent,
                        startingAnalyteMb - movedStartingAnalyte,
                        titrantDeliveredMb - movedTitrantDelivered,
                        trackedSolutionVolumeMb - movedTrackedVolume),
                withQuantities(movedDeliveredEquivalent, movedInitialEquivalent,
                        movedStartingAnalyte, movedTitrantDelivered, movedTrackedVolume));
    }

    /**
     * Compares every field except the five amounts, so two portions of one session match however
     * their amounts differ; a null other gives false.
     */
    public boolean sameSessionIdentity(TitrationSessionLineage other) {
        return other != null
                && quantitativeBaselineValid == other.quantitativeBaselineValid
                && standardLotId.equals(other.standardLotId)
                && standardDensityBasisPoints == other.standardDensityBasisPoints
                && standardRatioNumerator == other.standardRatioNumerator
                && standardRatioDenominator == other.standardRatioDenominator
                && standardSideCode == other.standardSideCode
                && standardAnalyteUuid.equals(other.standardAnalyteUuid)
                && initialAnalyteSideCode == other.initialAnalyteSideCode
                && analyteUuid.equals(other.analyteUuid)
                && operatorUuid.equals(other.operatorUuid);
    }

    public TitrationSessionLineage combine(TitrationSessionLineage other) {
        // A null or mismatched other is rejected with IllegalArgumentException before any
        // arithmetic.
        if (!sameSessionIdentity(other)) {
            throw new IllegalArgumentException("Cannot combine different titration assay lineages");
        }
        // Amounts are summed with saturation, so two near-maximum volumes stay at
        // Integer.MAX_VALUE instead of wrapping negative; the identity fields come from this
        // instance, which equals other's.
        return withQuantities(
                saturatedAdd(deliveredEquivalentNumerator, other.deliveredEquivalentNumerator),
                saturatedAdd(initialAnalyteEquivalentNumerator,
                        other.initialAnalyteEquivalentNumerator),
                saturatedAdd(startingAnalyteMb, other.startingAnalyteMb),
                saturatedAdd(titrantDeliveredMb, other.titrantDeliveredMb),
                saturatedAdd(trackedSolutionVolumeMb, other.trackedSolutionVolumeMb));
    }

    /**
     * Copies this instance's assay and identity fields around new amounts; going through the
     * canonical constructor normalizes those amounts again.
     */
    private TitrationSessionLineage withQuantities(long deliveredEquivalentNumerator,
                                                   long initialAnalyteEquivalentNumerator,
                                                   int startingAnalyteMb,
                                                   int titrantDeliveredMb,
                                                   int trackedSolutionVolumeMb) {
        return new TitrationSessionLineage(quantitativeBaselineValid, standardLotId,
                standardDensityBasisPoints, standardRatioNumerator, standardRatioDenominator,
                standardSideCode, standardAnalyteUuid, deliveredEquivalentNumerator,
                initialAnalyteEquivalentNumerator, initialAnalyteSideCode, analyteUuid,
                startingAnalyteMb, titrantDeliveredMb, operatorUuid, trackedSolutionVolumeMb);
    }

    /**
     * Splits this lineage into the group records that CODEC and PACKET_CODEC serialize; fromFields
     * performs the reverse step.
     */
    private AssayFields assayFields() {
        return new AssayFields(quantitativeBaselineValid, standardLotId,
                standardDensityBasisPoints, standardRatioNumerator, standardRatioDenominator,
                standardSideCode);
    }

    private IdentityFields identityFields() {
        return new IdentityFields(standardAnalyteUuid, initialAnalyteSideCode, analyteUuid,
                operatorUuid);
    }

    private QuantityFields quantityFields() {
        return new QuantityFields(deliveredEquivalentNumerator, initialAnalyteEquivalentNumerator,
                startingAnalyteMb, titrantDeliveredMb, trackedSolutionVolumeMb);
    }

    /**
     * Reassembles a lineage from the three decoded groups; a null group fails fast with a
     * NullPointerException naming it, and the canonical constructor then normalizes the values.
     */
    private static TitrationSessionLineage fromFields(AssayFields assay, IdentityFields identity,
                                                      QuantityFields quantities) {
        return new TitrationSessionLineage(Objects.requireNonNull(assay, "assay")
                .quantitativeBaselineValid,
                assay.standardLotId, assay.standardDensityBasisPoints,
                assay.standardRatioNumerator, assay.standardRatioDenominator,
                assay.standardSideCode,
                Objects.requireNonNull(identity, "identity").standardAnalyteUuid,
                Objects.requireNonNull(quantities, "quantities").deliveredEquivalentNumerator,
                quantities.initialAnalyteEquivalentNumerator,
                identity.initialAnalyteSideCode, identity.analyteUuid, quantities.startingAnalyteMb,
                quantities.titrantDeliveredMb, identity.operatorUuid,
                quantities.trackedSolutionVolumeMb);
    }

    /**
     * Returns floor(value * moved / source) when 0 < moved < source, the whole value once moved
     * reaches source, and 0 when value or moved is not positive.
     */
    private static long proportionalPart(long value, int moved, int source) {
        if (value <= 0L || moved <= 0) {
            return 0L;
        }
        if (moved >= source) {
            return value;
        }
        // BigInteger avoids overflow of the product; since moved < source the quotient never
        // exceeds value, so longValueExact cannot throw. Example: 7 * 2 / 3 = 14 / 3 = 4.
        return BigInteger.valueOf(value).multiply(BigInteger.valueOf(moved))
                .divide(BigInteger.valueOf(source)).longValueExact();
    }

    private static int proportionalPart(int value, int moved, int source) {
        // Negative ints count as 0, and the result never exceeds value, so the cast back to int
        // keeps it unchanged.
        return (int) proportionalPart((long) Math.max(0, value), moved, source);
    }

    /**
     * Caps the sum at Long.MAX_VALUE; callers pass nonnegative amounts, which the constructor
     * guarantees.
     */
    private static long saturatedAdd(long first, long second) {
        return second > Long.MAX_VALUE - first ? Long.MAX_VALUE : first + second;
    }

    /**
     * Same cap for ints: with first Integer.MAX_VALUE - 5 and second 10, 10 > 5, so the result is
     * Integer.MAX_VALUE.
     */
    private static int saturatedAdd(int first, int second) {
        return second > Integer.MAX_VALUE - first ? Integer.MAX_VALUE : first + second;
    }

    /**
     * Runs Euclid's algorithm and reports whether the greatest common divisor is 1; for 3/4 the
     * pairs go (4,3), (3,1), (1,0), giving true, while 2/8 goes (8,2), (2,0) and gives false.
     */
    private static boolean reducedRatio(int numerator, int denominator) {
        int remainingNumerator = numerator;
        int remainingDenominator = denominator;
        while (remainingDenominator != 0) {
            int remainder = remainingNumerator % remainingDenominator;
            remainingNumerator = remainingDenominator;
            remainingDenominator = remainder;
        }
        return remainingNumerator == 1;
    }

    /**
     * Converts a ratio to basis points out of 10,000, rounding to nearest and keeping the result
     * between 1 and 10,000; 1/3 gives 3333 and 2/3 gives 6667.
     */
    private static int ratioDensityBasisPoints(int numerator, int denominator) {
        return Math.max(1, Math.min(10_000,
                (int) Math.round(numerator * 10_000.0D / denominator)));
    }

    /**
     * Pair returned by partition: retained holds the remainder and moved holds the proportional
     * share, and their amounts sum to the partitioned snapshot.
     */
    public record Partition(TitrationSessionLineage retained, TitrationSessionLineage moved) {
    }
}
