/*
 * Holds the acid/base titration arithmetic as static helpers and keeps no state of its own. Two
 * dose paths exist. evaluateDose checks the pre-dose flask state with evaluatePair and hands
 * partial progress to TitrationProgress. evaluateAssayedDose checks a recorded initial side and
 * equivalent with evaluateAssayedPair, then adds up delivered equivalents. Equivalents there are
 * fixed-point "numerators" in ten-thousandths of a unit, and the conversion helpers turn volumes,
 * densities and micromolar values into and out of that scale. splitExactStandard separately carves
 * an aliquot out of a prepared-standard head without inventing or reshaping its contents.
 */
package com.selvora.immersivescience.common.chemistry.vessel;

import com.selvora.immersivescience.common.chemistry.properties.SolutionAcidBaseState;
import com.selvora.immersivescience.common.chemistry.reagent.ReagentQuality;
import com.selvora.immersivescience.common.component.PreparedReagentComponent;
import com.selvora.immersivescience.common.component.SolutionComponent;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import org.jetbrains.annotations.Nullable;

/**
 * Pure acid/base titration arithmetic: pair validation, dose outcomes and
 * fixed-point equivalent bookkeeping.
 */
public final class TitrationChemistry {

    /**
     * Fixed-point scale for equivalents: one whole capacity unit is 10_000 in a numerator, so 3
     * units become 30_000 and 0.25 of a unit becomes 2_500.
     */
    public static final int EQUIVALENT_BASIS_POINTS = 10_000;

    /**
     * NEUTRAL is its own opposite; only ACIDIC and BASIC swap.
     */
    public enum Side { ACIDIC, NEUTRAL, BASIC; public Side opposite() { return switch (this) { case ACIDIC -> BASIC; case NEUTRAL -> NEUTRAL; case BASIC -> ACIDIC; }; } }
    /**
     * The pair checks run analyte, then titrant, then same side, so only the first failing check
     * is reported.
     */
    public enum Failure { NONE, ANALYTE_NEUTRAL, TITRANT_NEUTRAL, SAME_SIDE }

    /**
     * Both capacities are filled in even when the pair is invalid, so dose evaluation can still
     * estimate the initial capacity from a failed pair.
     */
    public record PairEvaluation(boolean valid, Failure failure, Side analyteSide, Side titrantSide,
            long analyteCapacityUnits, long titrantCapacityUnits) {}

    /**
     * completionPercent is 100 only when endpoint is true and otherwise stays within 0..99;
     * neutralized, overshoot and estimate are whole capacity units.
     */
    public record DoseOutcome(boolean valid, Failure failure, Side analyteSide, Side finalSide,
            boolean endpoint, int completionPercent, long neutralizedUnits, long overshootUnits,
            long estimatedInitialAnalyteCapacityUnits) {}

    /**
     * analyteVolumeMb carries the analyte quota of the moved volume, not the whole moved volume;
     * retained is null when the entire head moved.
     */
    public record ExactAliquot(@Nullable SolutionComponent retained, SolutionComponent aliquot, int analyteVolumeMb) {
        public @Nullable SolutionComponent retained() { return retained; }
    }

    /**
     * Attempts to split a prepared-standard head without synthesizing or
     * normalizing missing molecules. The requested aliquot must be supported by
     * exactly two profiles: measurable analyte and the exact carrier.
     *
     * <p>Process markers are partitioned between the moved and retained parts
     * in proportion to the moved volume.</p>
     */
    public static Optional<ExactAliquot> splitExactStandard(SolutionComponent sourceHead,
            PreparedReagentComponent sourceStandard, int requestedVolumeMb) {
        // A null argument, a non-positive request or a head that does not match the standard's
        // segment yields no aliquot at all.
        if (sourceHead == null || sourceStandard == null || requestedVolumeMb <= 0
                || !ReagentQuality.matchesPreparedStandardSegment(sourceHead, sourceStandard, true)) {
            return Optional.empty();
        }
        // A request larger than the head is trimmed to the whole head rather than failing.
        int movedVolume = Math.min(requestedVolumeMb, sourceHead.getVolume());
        // The standard fixes how much of the moved volume is analyte and the carrier fills the
        // rest; for example 100 mB with a quota of 25 needs 25 mB of analyte and 75 mB of carrier.
        int wantedAnalyte = sourceStandard.analyteQuotaForVolume(movedVolume);
        int wantedCarrier = movedVolume - wantedAnalyte;
        int analyteRemaining = wantedAnalyte;
        int carrierRemaining = wantedCarrier;

        List<SolutionComponent.Contents> aliquotContents = new ArrayList<>();
        List<SolutionComponent.Contents> retainedContents = new ArrayList<>();
        // Contents are drained in list order: each matching entry gives up to what its quota still
        // needs, and any leftover stays behind as retained volume.
        for (SolutionComponent.Contents content : sourceHead.getContents()) {
            int movedHere;
            if (content instanceof SolutionComponent.MoleculeContents molecule
                    && molecule.uuid().equals(sourceStandard.analyteUuid())) {
                movedHere = Math.min(content.volume(), analyteRemaining);
                analyteRemaining -= movedHere;
            } else if (content instanceof SolutionComponent.SubstanceContents substance
                    && carrierMatches(sourceStandard.carrier(), substance.substance())) {
                movedHere = Math.min(content.volume(), carrierRemaining);
                carrierRemaining -= movedHere;
            } else {
                // Any entry that is neither the standard's analyte molecule nor its carrier
                // substance aborts the whole split instead of being skipped.
                return Optional.empty();
            }
            // Zero-volume pieces are left out of both lists, so a fully drained entry appears only
            // in the aliquot.
            if (movedHere > 0) aliquotContents.add(content.withVolume(movedHere));
            if (movedHere < content.volume()) retainedContents.add(content.withVolume(content.volume() - movedHere));
        }
        // Both quotas must be exactly met and the pieces must sum to the moved volume; a head
        // holding 20 mB of analyte against a quota of 25 therefore returns empty.
        if (analyteRemaining != 0 || carrierRemaining != 0
                || aliquotContents.stream().mapToInt(SolutionComponent.Contents::volume).sum() != movedVolume) {
            return Optional.empty();
        }

        // Process markers are divided by the ratio of moved volume to head volume.
        SolutionComponent.ProcessMarkerPartition markerSplit =
                SolutionComponent.partitionProcessMarkers(sourceHead.getProcessMarkers(), movedVolume, sourceHead.getVolume());
        SolutionComponent aliquot = copyPhysicalFields(sourceHead, aliquotContents, markerSplit.moved());
        // When nothing is left behind, retained is null rather than an empty solution.
        SolutionComponent retained = retainedContents.isEmpty() ? null
                : copyPhysicalFields(sourceHead, retainedContents, markerSplit.retained());
        return Optional.of(new ExactAliquot(retained, aliquot, wantedAnalyte));
    }

    /**
     * Evaluates one isolated analyte/titrant state pair.
     */
    public static PairEvaluation evaluatePair(
            SolutionAcidBaseState analyte, SolutionAcidBaseState incoming) {
        // A null state reads as NEUTRAL with zero capacity, so a null analyte fails as
        // ANALYTE_NEUTRAL.
        Side analyteSide = sideOf(analyte);
        Side titrantSide = sideOf(incoming);
        long analyteCapacity = capacityOf(analyte);
        long titrantCapacity = capacityOf(incoming);
        // The analyte is checked before the titrant, so a pair where both are neutral reports
        // ANALYTE_NEUTRAL.
        if (analyteSide == Side.NEUTRAL || analyteCapacity <= 0) {
            return new PairEvaluation(false, Failure.ANALYTE_NEUTRAL,
                    analyteSide, titrantSide, analyteCapacity, titrantCapacity);
        }
        if (titrantSide == Side.NEUTRAL || titrantCapacity <= 0) {
            return new PairEvaluation(false, Failure.TITRANT_NEUTRAL,
                    analyteSide, titrantSide, analyteCapacity, titrantCapacity);
        }
        // Two acids or two bases cannot neutralize each other, so each side must be the other's
        // opposite.
        if (analyteSide == titrantSide) {
            return new PairEvaluation(false, Failure.SAME_SIDE,
                    analyteSide, titrantSide, analyteCapacity, titrantCapacity);
        }
        return new PairEvaluation(true, Failure.NONE,
                analyteSide, titrantSide, analyteCapacity, titrantCapacity);
    }

    /** Physical eligibility for a receiving flask: non-empty, no incomplete
     *  process, and a non-neutral side with positive capacity. */
    public static boolean eligibleQuantitativeAnalyte(@Nullable SolutionComponent receiving) {
        // The short-circuit order keeps a null flask away from every getter, and the flask must
        // pass both the side and the capacity tests.
        return receiving != null
                && receiving.getVolume() > 0
                && !receiving.hasIncompleteProcess()
                && sideOf(receiving.getAcidBaseState()) != Side.NEUTRAL
                && capacityOf(receiving.getAcidBaseState()) > 0;
    }

    /**
     * Evaluates one supplied aliquot against the analyte state before the dose.
     */
    public static DoseOutcome evaluateDose(SolutionAcidBaseState beforeAnalyte,
            SolutionAcidBaseState requestedAliquot, SolutionAcidBaseState afterAnalyte,
            int previousCompletionPercent) {
        // Validity and both capacities come from the pre-dose state; afterAnalyte only supplies
        // the reported finalSide.
        PairEvaluation pair = evaluatePair(beforeAnalyte, requestedAliquot);
        // Clamped to 0..99 because 100 is reserved for the endpoint dose.
        int previous = Math.max(0, Math.min(99, previousCompletionPercent));
        if (!pair.valid()) {
            // A failed dose keeps the previous percent and moves nothing, but still reports an
            // initial-capacity estimate.
            return new DoseOutcome(false, pair.failure(), pair.analyteSide(), sideOf(afterAnalyte),
                    false, previous, 0L, 0L, estimateInitialCapacity(
                            pair.analyteCapacityUnits(), previous));
        }
        // Example: analyte 40 and titrant 50 give neutralized 40, endpoint true and overshoot 10;
        // titrant 10 gives neutralized 10 with no endpoint, and progress grows by the share of
        // capacity removed.
        long neutralized = Math.min(pair.analyteCapacityUnits(), pair.titrantCapacityUnits());
        boolean endpoint = pair.titrantCapacityUnits() >= pair.analyteCapacityUnits();
        long overshoot = endpoint ? pair.titrantCapacityUnits() - pair.analyteCapacityUnits() : 0L;
        // The first dose reaching the endpoint completes the batch.
        int completion = endpoint ? 100
                : TitrationProgress.nextCompletionPercentByCapacity(previous, neutralized, pair.analyteCapacityUnits());
        // The estimate uses the pre-dose capacity and the previous percent, not the values this
        // dose produces.
        return new DoseOutcome(true, Failure.NONE, pair.analyteSide(), sideOf(afterAnalyte),
                endpoint, completion, neutralized, overshoot,
                estimateInitialCapacity(pair.analyteCapacityUnits(), previous));
    }

    /**
     * Carrier-only additions do not advance progress but still fail against a
     * neutral/empty analyte state.
     */
    public static DoseOutcome evaluateCarrierOnlyDose(SolutionAcidBaseState beforeAnalyte,
            SolutionAcidBaseState afterAnalyte, int previousCompletionPercent) {
        // The carrier adds no titrant, so only the analyte is checked and no titrant or same-side
        // failure can occur.
        Side side = sideOf(beforeAnalyte);
        long capacity = capacityOf(beforeAnalyte);
        int previous = Math.max(0, Math.min(99, previousCompletionPercent));
        if (side == Side.NEUTRAL || capacity <= 0) {
            return new DoseOutcome(false, Failure.ANALYTE_NEUTRAL, side, sideOf(afterAnalyte),
                    false, previous, 0L, 0L, estimateInitialCapacity(capacity, previous));
        }
        // A valid carrier-only dose keeps completion unchanged and reports no neutralization,
        // overshoot or endpoint.
        return new DoseOutcome(true, Failure.NONE, side, sideOf(afterAnalyte), false,
                previous, 0L, 0L, estimateInitialCapacity(capacity, previous));
    }

    /**
     * Evaluates a pair from the assayed initial analyte side and equivalent
     * numerator rather than the current receiving flask.
     */
    public static PairEvaluation evaluateAssayedPair(
            Side assayedInitialSide, long initialEquivalentNumerator, SolutionAcidBaseState incoming) {
        // A null recorded side is treated as NEUTRAL and fails as ANALYTE_NEUTRAL.
        Side analyteSide = assayedInitialSide == null ? Side.NEUTRAL : assayedInitialSide;
        Side titrantSide = sideOf(incoming);
        // The reported analyte capacity is the rounded whole-unit value, while the check below
        // uses the raw numerator, so a numerator of 3_000 is valid yet reports capacity 0.
        long analyteCapacity = equivalentUnitsRounded(initialEquivalentNumerator);
        long titrantCapacity = capacityOf(incoming);
        if (analyteSide == Side.NEUTRAL || initialEquivalentNumerator <= 0) {
            return new PairEvaluation(false, Failure.ANALYTE_NEUTRAL,
                    analyteSide, titrantSide, analyteCapacity, titrantCapacity);
        }
        if (titrantSide == Side.NEUTRAL || titrantCapacity <= 0) {
            return new PairEvaluation(false, Failure.TITRANT_NEUTRAL,
                    analyteSide, titrantSide, analyteCapacity, titrantCapacity);
        }
        if (analyteSide == titrantSide) {
            return new PairEvaluation(false, Failure.SAME_SIDE,
                    analyteSide, titrantSide, analyteCapacity, titrantCapacity);
        }
        return new PairEvaluation(true, Failure.NONE,
                analyteSide, titrantSide, analyteCapacity, titrantCapacity);
    }

    /**
     * Evaluates one dose against the assayed initial equivalent numerator and
     * the equivalents already delivered. A negative dose numerator fails as
     * {@link Failure#TITRANT_NEUTRAL}.
     */
    public static DoseOutcome evaluateAssayedDose(
            Side assayedInitialSide,
            SolutionAcidBaseState requestedTitrant, SolutionAcidBaseState afterReceivingState,
            long initialEquivalentNumerator,
            long deliveredEquivalentNumeratorBefore,
            long deliveredEquivalentNumeratorThisDose,
            int previousCompletionPercent) {
        PairEvaluation pair = evaluateAssayedPair(assayedInitialSide, initialEquivalentNumerator, requestedTitrant);
        int previous = Math.max(0, Math.min(99, previousCompletionPercent));
        // A negative dose numerator on an otherwise valid pair is reported as TITRANT_NEUTRAL; an
        // invalid pair keeps its own failure.
        if (!pair.valid() || deliveredEquivalentNumeratorThisDose < 0) {
            Failure failure = pair.valid() ? Failure.TITRANT_NEUTRAL : pair.failure();
            // On failure the initial capacity is the rounded recorded numerator, not an estimate
            // derived from progress.
            return new DoseOutcome(false, failure, pair.analyteSide(), sideOf(afterReceivingState),
                    false, previous, 0L, 0L, equivalentUnitsRounded(initialEquivalentNumerator));
        }
        // Negative delivery totals are clamped to zero before they are added together.
        long before = Math.max(0L, deliveredEquivalentNumeratorBefore);
        long dose = Math.max(0L, deliveredEquivalentNumeratorThisDose);
        long after = accumulateEquivalentNumerator(before, dose);
        // Example: initial 50_000, before 30_000 and dose 25_000 give remainingBefore 20_000,
        // neutralized 20_000 (2 units), after 55_000, endpoint true and overshoot 5_000 (rounded
        // to 1 unit).
        long remainingBefore = Math.max(0L,
                initialEquivalentNumerator - Math.min(initialEquivalentNumerator, before));
        long neutralizedNumerator = Math.min(remainingBefore, dose);
        // Endpoint and overshoot use cumulative totals, so once delivery passes the initial
        // equivalent every later dose is an endpoint and reports the whole accumulated excess.
        boolean endpoint = after >= initialEquivalentNumerator;
        long overshootNumerator = endpoint ? Math.max(0L, after - initialEquivalentNumerator) : 0L;
        // Below the endpoint, completion is the cumulative delivered share and never drops below
        // the previous percent.
        int completion = endpoint ? 100
                : completionPercentByEquivalentNumerator(previous, after, initialEquivalentNumerator);
        return new DoseOutcome(true, Failure.NONE, pair.analyteSide(), sideOf(afterReceivingState),
                endpoint, completion, equivalentUnitsRounded(neutralizedNumerator),
                equivalentUnitsRounded(overshootNumerator),
                equivalentUnitsRounded(initialEquivalentNumerator));
    }

    /**
     * Acidity is tested first, so a state flagged both acidic and basic reads as ACIDIC.
     */
    public static Side sideOf(SolutionAcidBaseState state) {
        if (state == null) return Side.NEUTRAL;
        if (state.acidic()) return Side.ACIDIC;
        if (state.basic()) return Side.BASIC;
        return Side.NEUTRAL;
    }

    /** Acid/base capacity: the larger of the excess acid and excess base units. */
    public static long capacityOf(SolutionAcidBaseState state) {
        if (state == null) return 0L;
        // The larger of the two excesses, so a state with excess acid 5 and excess base 0 has
        // capacity 5.
        return Math.max(state.excessAcidUnits(), state.excessBaseUnits());
    }

    /** Estimates the initial capacity from the remaining capacity and the
     *  completion percentage reached so far. */
    public static long estimateInitialCapacity(long remainingCapacity, int previousCompletionPercent) {
        // An empty remaining capacity gives no estimate rather than dividing anything.
        if (remainingCapacity <= 0) return 0L;
        // remainingPercent lies in 1..100, so the division below can never be by zero.
        int remainingPercent = 100 - Math.max(0, Math.min(99, previousCompletionPercent));
        // Saturates before the multiplication by 100 could overflow.
        if (remainingCapacity > Long.MAX_VALUE / 100L) return Long.MAX_VALUE;
        // Rounds up the remaining capacity scaled back to 100 percent: remaining 30 at 40 percent
        // gives (3000 + 59) / 60 = 50; at 0 percent it returns 30 unchanged.
        return Math.max(remainingCapacity,
                (remainingCapacity * 100L + remainingPercent - 1L) / remainingPercent);
    }

    /** Converts whole capacity units to ten-thousandths, saturating on overflow. */
    public static long capacityEquivalentNumerator(SolutionAcidBaseState state) {
        long capacity = capacityOf(state);
        // Saturates instead of overflowing; capacity 3 becomes 30_000.
        return capacity > Long.MAX_VALUE / EQUIVALENT_BASIS_POINTS ? Long.MAX_VALUE
                : capacity * EQUIVALENT_BASIS_POINTS;
    }

    /** Equivalent numerator of a delivered volume at the standard's equivalent
     *  density, capped at full density. */
    public static long deliveredEquivalentNumerator(int deliveredVolumeMb, int standardEquivalentDensityBasisPoints) {
        // A non-positive volume or density contributes nothing.
        if (deliveredVolumeMb <= 0 || standardEquivalentDensityBasisPoints <= 0) return 0L;
        // Density above full is capped at 10_000, so 20 mB at 2_500 gives 50_000 (5 units).
        return (long) deliveredVolumeMb
                * Math.min(EQUIVALENT_BASIS_POINTS, standardEquivalentDensityBasisPoints);
    }

    public static int equivalentMicromolar(int equivalentDensityBasisPoints) {
        // Density is clamped to 0..10_000 first, so 2_500 basis points gives 25_000 micromolar.
        int basis = Math.max(0, Math.min(EQUIVALENT_BASIS_POINTS, equivalentDensityBasisPoints));
        // Full density (10_000 basis points) maps to 100_000 micromolar.
        return (int) (100_000L * basis / EQUIVALENT_BASIS_POINTS);
    }

    /** Computes an analyte concentration from a stoichiometric 1:1 equivalence
     *  event, rounded to the nearest micromolar. */
    public static int analyteEquivalentMicromolar(int titrantMicromolar,
            int equivalenceVolumeMb, int analyteVolumeMb) {
        // Any non-positive input yields 0 instead of dividing.
        if (titrantMicromolar <= 0 || equivalenceVolumeMb <= 0 || analyteVolumeMb <= 0) return 0;
        long numerator = (long) titrantMicromolar * equivalenceVolumeMb;
        // Rounds half up and clamps to the int range: 100_000 µM × 25 mB over 50 mB gives
        // (2_500_000 + 25) / 50 = 50_000.
        return (int) Math.min(Integer.MAX_VALUE, (numerator + (analyteVolumeMb / 2L)) / analyteVolumeMb);
    }

    /** Titrant volume needed to reach a 1:1 equivalence with the analyte,
     *  rounded up. */
    public static int equivalenceVolumeMb(
            int analyteMicromolar, int analyteVolumeMb, int titrantMicromolar) {
        if (analyteMicromolar <= 0 || analyteVolumeMb <= 0 || titrantMicromolar <= 0) return 0;
        long numerator = (long) analyteMicromolar * analyteVolumeMb;
        // Rounds up so the volume is enough to reach equivalence: 50_000 µM × 50 mB at 30_000 µM
        // titrant gives 84 mB, not 83.
        return (int) Math.min(Integer.MAX_VALUE,
                (numerator + titrantMicromolar - 1L) / titrantMicromolar);
    }

    /**
     * Equivalent numerator of a volume at full equivalent density.
     */
    public static long physicalEquivalentNumerator(int analyteVolumeMb) {
        // 10 mB at full density gives 100_000, which is 10 units.
        return analyteVolumeMb <= 0 ? 0L : (long) analyteVolumeMb * EQUIVALENT_BASIS_POINTS;
    }

    /** @return the fraction in basis points, at least one, or zero for invalid facts. */
    public static int equivalentDensityBasisPoints(int numerator, int denominator) {
        // Fractions above one are rejected, so the result never exceeds 10_000.
        if (numerator <= 0 || denominator <= 0 || numerator > denominator) return 0;
        // Half-up rounding with a floor of 1 keeps tiny valid fractions nonzero: 1/3 gives 3_333
        // and 1/30_000 gives 1 rather than 0.
        return Math.max(1, Math.min(EQUIVALENT_BASIS_POINTS,
                (int) Math.round(numerator * (double) EQUIVALENT_BASIS_POINTS / denominator)));
    }

    /** Whether a positive proper fraction is in lowest terms. */
    public static boolean isReducedRatio(int numerator, int denominator) {
        if (numerator <= 0 || denominator <= 0 || numerator > denominator) return false;
        int a = numerator, b = denominator;
        // Euclid's algorithm leaves the gcd in a, so 2/4 is rejected with gcd 2 and 1/1 passes
        // with gcd 1.
        while (b != 0) { int t = a % b; a = b; b = t; }
        return a == 1;
    }

    /** A complete session must have delivered at least the initial equivalent;
     *  an incomplete one strictly less. */
    public static boolean isPersistedDeliveryThresholdValid(boolean complete,
            long deliveredEquivalentNumerator, long initialAnalyteEquivalentNumerator) {
        // Negative delivery or a non-positive initial equivalent fails whether or not the session
        // is complete.
        if (deliveredEquivalentNumerator < 0 || initialAnalyteEquivalentNumerator <= 0) return false;
        return complete
                ? deliveredEquivalentNumerator >= initialAnalyteEquivalentNumerator
                : deliveredEquivalentNumerator < initialAnalyteEquivalentNumerator;
    }

    public static long accumulateEquivalentNumerator(long current, long increment) {
        long safeCurrent = Math.max(0L, current);
        long safeIncrement = Math.max(0L, increment);
        // Saturating addition: negatives count as zero and a sum past Long.MAX_VALUE stays at
        // Long.MAX_VALUE.
        return safeIncrement > Long.MAX_VALUE - safeCurrent
                ? Long.MAX_VALUE : safeCurrent + safeIncrement;
    }

    /** Same assay when both the lot identity and its equivalent density match. */
    public static boolean sameStandardAssay(java.util.UUID expectedLot, int expectedDensityBasisPoints,
            java.util.UUID candidateLot, int candidateDensityBasisPoints) {
        // A null lot or a non-positive expected density never matches; the equality test then
        // forces the candidate density to be positive as well.
        return expectedLot != null && candidateLot != null
                && expectedDensityBasisPoints > 0
                && expectedLot.equals(candidateLot)
                && expectedDensityBasisPoints == candidateDensityBasisPoints;
    }

    /**
     * Converts delivered prepared-standard equivalent volume into the
     * equivalent concentration now carried by the neutralized starting analyte.
     */
    public static int analyteEquivalentDensityBasisPoints(int deliveredVolumeMb,
            int standardEquivalentDensityBasisPoints, int startingAnalyteVolumeMb) {
        // Example: 20 mB at 2_500 gives a numerator of 50_000, which over a 40 mB starting analyte
        // gives 1_250 basis points.
        return analyteEquivalentDensityBasisPoints(
                deliveredEquivalentNumerator(deliveredVolumeMb, standardEquivalentDensityBasisPoints),
                startingAnalyteVolumeMb);
    }

    /**
     * Divides a delivered equivalent numerator by the starting analyte volume,
     * rounded to nearest and clamped to full density.
     */
    public static int analyteEquivalentDensityBasisPoints(long deliveredEquivalentNumerator,
            int startingAnalyteVolumeMb) {
        if (deliveredEquivalentNumerator <= 0 || startingAnalyteVolumeMb <= 0) return 0;
        // Half-up division, saturating when adding half the divisor would overflow: (50_000 + 20)
        // / 40 = 1_250.
        long rounded = deliveredEquivalentNumerator > Long.MAX_VALUE - (startingAnalyteVolumeMb / 2L)
                ? Long.MAX_VALUE
                : (deliveredEquivalentNumerator + (startingAnalyteVolumeMb / 2L))
                        / startingAnalyteVolumeMb;
        // Clamped to full density, so 500_000 over 40 mB gives 10_000 rather than 12_500.
        return (int) Math.max(0, Math.min(EQUIVALENT_BASIS_POINTS, rounded));
    }

    /**
     * Counts delivery only up to the initial analyte equivalent, so a larger
     * later dose cannot raise the reported analyte density.
     */
    public static int analyteEquivalentDensityBasisPoints(long deliveredEquivalentNumerator,
            long initialAnalyteEquivalentNumerator, int startingAnalyteVolumeMb) {
        // Example: initial 50_000 with 70_000 delivered counts only 50_000, so overshoot cannot
        // raise the reported density.
        long neutralizingNumerator = Math.min(Math.max(0L, deliveredEquivalentNumerator),
                Math.max(0L, initialAnalyteEquivalentNumerator));
        return analyteEquivalentDensityBasisPoints(neutralizingNumerator, startingAnalyteVolumeMb);
    }


    /**
     * Cumulative share of the initial equivalent, floored at the previous percent and held at 99
     * until delivery reaches the initial value; 30_000 of 50_000 gives 60.
     */
    private static int completionPercentByEquivalentNumerator(int previousCompletionPercent,
            long deliveredEquivalentNumerator, long initialAnalyteEquivalentNumerator) {
        int previous = Math.max(0, Math.min(99, previousCompletionPercent));
        if (deliveredEquivalentNumerator <= 0L || initialAnalyteEquivalentNumerator <= 0L) return previous;
        if (deliveredEquivalentNumerator >= initialAnalyteEquivalentNumerator) return 100;
        long scaled = deliveredEquivalentNumerator > Long.MAX_VALUE / 100L
                ? Long.MAX_VALUE : deliveredEquivalentNumerator * 100L;
        // Floor division, so 49_999 of 50_000 reads 99 rather than rounding up to the endpoint.
        int cumulative = (int) Math.min(99L, scaled / initialAnalyteEquivalentNumerator);
        return Math.max(previous, cumulative);
    }

    /**
     * Rounds half up to whole units: 14_999 gives 1 and 15_000 gives 2; the whole < MAX check
     * keeps the increment from overflowing.
     */
    private static long equivalentUnitsRounded(long numerator) {
        if (numerator <= 0) return 0L;
        long whole = numerator / EQUIVALENT_BASIS_POINTS;
        long remainder = numerator % EQUIVALENT_BASIS_POINTS;
        return remainder >= EQUIVALENT_BASIS_POINTS / 2L && whole < Long.MAX_VALUE ? whole + 1L : whole;
    }

    private static SolutionComponent copyPhysicalFields(SolutionComponent source,
            List<SolutionComponent.Contents> contents,
            List<SolutionComponent.ProcessMarker> processMarkers) {
        // Copies temperature, flags, physical state and the temperature tick from the source head,
        // and replaces only the contents and the markers.
        return new SolutionComponent(List.copyOf(contents),
                source.getTemperatureCelsius(),
                source.isChromatographyResolved(),
                source.getMeasurementFlags(),
                source.getTemperatureSetAtTick(),
                source.getPhysicalState(),
                processMarkers);
    }

    private static boolean carrierMatches(PreparedReagentComponent.Carrier carrier,
            SolutionComponent.Substance substance) {
        // A standard with carrier NONE or MIXED can only split when its carrier quota is zero and
        // the head holds nothing but the analyte molecule.
        return switch (carrier) {
            case WATER -> substance.isAqueousWater();
            case OIL -> substance == SolutionComponent.Substance.OIL;
            case ETHANOL -> substance == SolutionComponent.Substance.ETHANOL;
            case NONE, MIXED -> false;
        };
    }

    /**
     * Only the static helpers are meant to be used, so the class has a private constructor and
     * cannot be instantiated.
     */
    private TitrationChemistry() {}
}
