/*
 * Grades a liquid or aqueous solution as a reagent by how much of its non-carrier volume is one
 * molecule, and checks it against reaction-equivalent acid/base standards. evaluate picks the
 * analyte by volume and gates it on mixture resolution, molecule identity and a 95% purity floor;
 * reevaluateVerifiedAliquot repeats only the volume checks for an analyte already chosen. Both
 * build their numbers through metricsFor. reactionEquivalentAssay reduces a single-analyte,
 * single-carrier solution to a StandardAssay, and matchesPreparedStandardSegment checks a solution
 * against a prepared standard. Ratios are integer basis points, where 10,000 is 100%.
 */
package com.selvora.immersivescience.common.chemistry.reagent;

import com.mojang.serialization.Codec;
import com.selvora.immersivescience.common.chemistry.batch.PhysicalState;
import com.selvora.immersivescience.common.chemistry.properties.SolutionAcidBaseState;
import com.selvora.immersivescience.common.component.PreparedReagentComponent;
import com.selvora.immersivescience.common.component.SolutionComponent;
import com.selvora.immersivescience.common.component.SolutionComponent.Contents;
import com.selvora.immersivescience.common.component.SolutionComponent.MoleculeContents;
import com.selvora.immersivescience.common.component.SolutionComponent.Substance;
import com.selvora.immersivescience.common.component.SolutionComponent.SubstanceContents;

import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.class_3532;
import net.minecraft.class_3542;

/**
 * Quality evaluation for chemical reagent solutions.
 *
 * <p>A solution only becomes eligible once its mixture is resolved and every molecule in it has a
 * known identity; otherwise the evaluation reports why it is not eligible.</p>
 */
public final class ReagentQuality {
    public static final int BASIS_POINTS = 10_000;
    /**
     * Purity is compared with a strict less-than, so exactly 9,500 (95.00%) still passes.
     */
    public static final int MIN_VERIFIED_SOLUTE_PURITY_BASIS_POINTS = 9_500;

    private ReagentQuality() {
    }

    /**
     * The order of the constants follows the order in which evaluate and reevaluateVerifiedAliquot
     * test their conditions, with NOT_EVALUATED as the default for a null status and ELIGIBLE
     * last.
     */
    public enum Status implements class_3542 {
        NOT_EVALUATED("not_evaluated"),
        EMPTY("empty"),
        NOT_LIQUID("not_liquid"),
        INCOMPLETE("incomplete"),
        UNRESOLVED("unresolved"),
        UNKNOWN_IDENTITY("unknown_identity"),
        NO_ANALYTE("no_analyte"),
        IMPURE("impure"),
        ELIGIBLE("eligible");

        public static final Codec<Status> CODEC = class_3542.method_28140(Status::values);

        /**
         * Lower-case string returned by method_15434.
         */
        private final String id;

        Status(String id) {
            this.id = id;
        }

        @Override
        public String method_15434() {
            return id;
        }
    }

    /**
     * All volumes are in mB. soluteVolumeMb holds the non-carrier volume, while analyteVolumeMb
     * holds only the chosen molecule's share of it.
     */
    public record Metrics(
            int totalVolumeMb,
            int carrierVolumeMb,
            int soluteVolumeMb,
            int analyteVolumeMb,
            int concentrationBasisPoints,
            int solutePurityBasisPoints
    ) {
        public static final Metrics EMPTY = new Metrics(0, 0, 0, 0, 0, 0);

        public Metrics {
            // The total is floored at zero first, because it is then the upper bound passed to
            // method_15340 for the three part volumes.
            totalVolumeMb = Math.max(0, totalVolumeMb);
            carrierVolumeMb = class_3532.method_15340(carrierVolumeMb, 0, totalVolumeMb);
            soluteVolumeMb = class_3532.method_15340(soluteVolumeMb, 0, totalVolumeMb);
            analyteVolumeMb = class_3532.method_15340(analyteVolumeMb, 0, totalVolumeMb);
            concentrationBasisPoints = class_3532.method_15340(concentrationBasisPoints, 0, BASIS_POINTS);
            solutePurityBasisPoints = class_3532.method_15340(solutePurityBasisPoints, 0, BASIS_POINTS);
        }
    }

    public record Evaluation(Status status, Optional<UUID> analyteUuid, Metrics metrics) {
        /**
         * Null arguments become defaults, so callers never see a null field.
         */
        public Evaluation {
            status = status == null ? Status.NOT_EVALUATED : status;
            analyteUuid = analyteUuid == null ? Optional.empty() : analyteUuid;
            metrics = metrics == null ? Metrics.EMPTY : metrics;
            // An analyte is kept only for IMPURE and ELIGIBLE results; for any other status a
            // supplied UUID is dropped.
            if (status != Status.ELIGIBLE && status != Status.IMPURE) analyteUuid = Optional.empty();
        }

        public static Evaluation empty(Status status) {
            return new Evaluation(status, Optional.empty(), Metrics.EMPTY);
        }

        /**
         * Only ELIGIBLE qualifies; IMPURE still carries an analyte but returns false here.
         */
        public boolean eligibleForVerification() {
            return status == Status.ELIGIBLE && analyteUuid.isPresent();
        }
    }

    public static Evaluation evaluate(
            SolutionComponent solution,
            boolean mixtureResolved,
            Predicate<UUID> identityKnown
    ) {
        // The checks run in a fixed order and the first failure wins, so a solid and incomplete
        // solution reports NOT_LIQUID.
        if (solution == null || solution.getVolume() <= 0) return Evaluation.empty(Status.EMPTY);
        if (solution.getPhysicalState() != PhysicalState.LIQUID && solution.getPhysicalState() != PhysicalState.AQUEOUS) {
            return Evaluation.empty(Status.NOT_LIQUID);
        }
        if (solution.hasIncompleteProcess()) return Evaluation.empty(Status.INCOMPLETE);

        Map<UUID, Integer> soluteVolumes = moleculeVolumes(solution);
        // Solutions made only of substances, such as plain water, stop here before any analyte or
        // metrics exist.
        if (soluteVolumes.isEmpty()) return Evaluation.empty(Status.NO_ANALYTE);
        UUID analyte = primaryAnalyte(soluteVolumes);
        Metrics metrics = metricsFor(solution, analyte);
        // UNRESOLVED and UNKNOWN_IDENTITY keep the metrics for display but withhold the analyte
        // UUID.
        if (!mixtureResolved) return new Evaluation(Status.UNRESOLVED, Optional.empty(), metrics);
        // Every molecule is tested, not just the analyte, so one unidentified trace molecule
        // blocks the whole solution.
        boolean unknownSolute = soluteVolumes.keySet().stream().anyMatch(uuid -> !identityKnown.test(uuid));
        if (unknownSolute) return new Evaluation(Status.UNKNOWN_IDENTITY, Optional.empty(), metrics);
        // Example: 1000 mB with 900 water, 95 of molecule A and 5 of B gives analyte A,
        // non-carrier 100, purity 9,500, which passes and becomes ELIGIBLE.
        if (metrics.solutePurityBasisPoints() < MIN_VERIFIED_SOLUTE_PURITY_BASIS_POINTS) {
            return new Evaluation(Status.IMPURE, Optional.of(analyte), metrics);
        }
        return new Evaluation(Status.ELIGIBLE, Optional.of(analyte), metrics);
    }

    /**
     * Returns EMPTY for a null solution, a null analyte or a non-positive volume. Otherwise it
     * sums carrier substances and the analyte's molecule entries in one pass over the contents.
     */
    public static Metrics metricsFor(SolutionComponent solution, UUID analyteUuid) {
        if (solution == null || analyteUuid == null || solution.getVolume() <= 0) return Metrics.EMPTY;
        int total = solution.getVolume();
        int carrier = 0;
        int solute = 0;
        int analyte = 0;
        for (SolutionComponent.Contents contents : solution.getContents()) {
            // Non-carrier substances and other molecules are not summed, yet they still count
            // against purity because they are inside total minus carrier.
            if (contents instanceof SubstanceContents substance && isCarrier(substance.substance())) {
                carrier += substance.volume();
            } else if (contents instanceof MoleculeContents molecule && molecule.uuid().equals(analyteUuid)) {
                solute += molecule.volume();
                analyte += molecule.volume();
            }
        }
        // Floored at zero in case the recorded carrier volumes exceed the solution volume.
        int nonCarrier = Math.max(0, total - carrier);
        // Concentration is measured against the whole volume and purity against the non-carrier
        // part only, so 50 mB of analyte alone in 950 mB of water is 500 concentration but 10,000
        // purity.
        int concentration = ratioBasisPoints(analyte, total);
        int purity = ratioBasisPoints(solute, nonCarrier);
        return new Metrics(total, carrier, nonCarrier, analyte, concentration, purity);
    }

    /** Re-checks the quality of an aliquot against an already known analyte, without identity resolution. */
    public static Evaluation reevaluateVerifiedAliquot(SolutionComponent solution, UUID analyteUuid) {
        if (solution == null || solution.getVolume() <= 0) return Evaluation.empty(Status.EMPTY);
        if (solution.getPhysicalState() != PhysicalState.LIQUID && solution.getPhysicalState() != PhysicalState.AQUEOUS) {
            return Evaluation.empty(Status.NOT_LIQUID);
        }
        if (solution.hasIncompleteProcess()) return Evaluation.empty(Status.INCOMPLETE);
        Metrics metrics = metricsFor(solution, analyteUuid);
        // Catches an aliquot whose given analyte has been entirely diluted away or replaced.
        if (metrics.analyteVolumeMb() <= 0) return Evaluation.empty(Status.NO_ANALYTE);
        if (metrics.solutePurityBasisPoints() < MIN_VERIFIED_SOLUTE_PURITY_BASIS_POINTS) {
            return new Evaluation(Status.IMPURE, Optional.of(analyteUuid), metrics);
        }
        return new Evaluation(Status.ELIGIBLE, Optional.of(analyteUuid), metrics);
    }

    /**
     * Attempts to describe a solution as an unchanged dilution of one live acid/base analyte in a single
     * carrier. The live acid/base excess must be on the analyte's side and equal the analyte volume.
     */
    public static Optional<StandardAssay> reactionEquivalentAssay(SolutionComponent solution, UUID analyteUuid) {
        if (solution == null
                || analyteUuid == null
                || solution.getVolume() <= 0
                || solution.hasIncompleteProcess()
                || (solution.getPhysicalState() != PhysicalState.LIQUID
                && solution.getPhysicalState() != PhysicalState.AQUEOUS)) {
            return Optional.empty();
        }

        int analyteVolume = 0;
        int signedSide = 0;
        Substance carrier = null;
        // Content entries that are neither molecules nor substances are skipped.
        for (Contents contents : solution.getContents()) {
            if (contents instanceof MoleculeContents molecule) {
                // Any second molecule, or an analyte entry with no pH contribution, rules the
                // solution out.
                if (!molecule.uuid().equals(analyteUuid) || molecule.phContribution() == 0) return Optional.empty();
                int side = Integer.compare(molecule.phContribution(), 0);
                // All analyte entries must push pH in the same direction; a negative contribution
                // counts as the acidic side (-1).
                if (signedSide != 0 && signedSide != side) return Optional.empty();
                signedSide = side;
                analyteVolume += molecule.volume();
            } else if (contents instanceof SubstanceContents substance) {
                if (!isCarrier(substance.substance())) return Optional.empty();
                // Compares the substance itself, so WATER and DEIONIZED_WATER together count as
                // two carriers and are rejected.
                if (carrier != null && carrier != substance.substance()) return Optional.empty();
                carrier = substance.substance();
            }
        }
        if (analyteVolume <= 0 || signedSide == 0) return Optional.empty();

        SolutionAcidBaseState state = solution.getAcidBaseState();
        // Maps the live state to the same -1/0/+1 code as the molecule side; a neutral state gives
        // 0 and therefore never matches.
        int liveSide = state.acidic() ? -1 : state.basic() ? 1 : 0;
        long excess = Math.max(state.excessAcidUnits(), state.excessBaseUnits());
        // The live excess must equal the analyte volume exactly, so any partial neutralisation or
        // added acid/base breaks the match.
        if (liveSide != signedSide || excess <= 0L || excess != analyteVolume) return Optional.empty();

        int total = solution.getVolume();
        // Example: 250 mB of analyte in 1000 mB reduces by the divisor 250 to a 1/4 ratio, with
        // density 2,500.
        int divisor = greatestCommonDivisor(analyteVolume, total);
        return Optional.of(new StandardAssay(
                analyteUuid,
                carrierOf(carrier),
                signedSide,
                analyteVolume / divisor,
                total / divisor,
                ratioBasisPoints((int) Math.min(Integer.MAX_VALUE, excess), total)
        ));
    }

    /**
     * Checks that a solution still matches a prepared reaction-equivalent standard: only the analyte on its
     * side plus the standard's carrier, at the expected analyte quota, and, when reactive capacity is present,
     * a live acid/base excess on the same side equal to it.
     */
    public static boolean matchesPreparedStandardSegment(
            SolutionComponent solution,
            PreparedReagentComponent prepared,
            boolean requireLiveReactiveCapacity
    ) {
        // Only prepared components at the REACTION_EQUIVALENT_STANDARD tier can match.
        if (solution == null || prepared == null
                || prepared.verificationTier() != PreparedReagentComponent.VerificationTier.REACTION_EQUIVALENT_STANDARD
                || solution.getVolume() <= 0
                || solution.hasIncompleteProcess()
                || (solution.getPhysicalState() != PhysicalState.LIQUID
                && solution.getPhysicalState() != PhysicalState.AQUEOUS)) {
            return false;
        }
        int analyteVolume = 0;
        long reactiveVolume = 0L;
        for (Contents contents : solution.getContents()) {
            if (contents instanceof MoleculeContents molecule) {
                // Each molecule entry must be the prepared analyte with the sign of its pH
                // contribution equal to the stored side code; a zero contribution only passes if
                // that code is 0.
                if (!molecule.uuid().equals(prepared.analyteUuid())
                        || Integer.compare(molecule.phContribution(), 0) != prepared.analyteSideCode()) {
                    return false;
                }
                analyteVolume += molecule.volume();
                reactiveVolume += molecule.volume();
            } else if (contents instanceof SubstanceContents substance
                    && !matchesCarrier(prepared.carrier(), substance.substance())) {
                return false;
            }
        }
        // The analyte volume must equal exactly the quota that the prepared component computes for
        // this solution's volume.
        if (analyteVolume != prepared.analyteQuotaForVolume(solution.getVolume())
                || (requireLiveReactiveCapacity && reactiveVolume <= 0L)) {
            return false;
        }
        SolutionAcidBaseState state = solution.getAcidBaseState();
        // The live acid/base check runs only when analyte is present, so an analyte-free segment
        // passes when its quota is zero and live capacity is not required.
        if (reactiveVolume > 0L) {
            int liveSide = state.acidic() ? -1 : state.basic() ? 1 : 0;
            if (liveSide != prepared.analyteSideCode()
                    || Math.max(state.excessAcidUnits(), state.excessBaseUnits()) != reactiveVolume) {
                return false;
            }
        }
        return true;
    }

    public record StandardAssay(
            UUID analyteUuid,
            PreparedReagentComponent.Carrier carrier,
            int analyteSideCode,
            int analyteRatioNumerator,
            int analyteRatioDenominator,
            int equivalentDensityBasisPoints
    ) {
        public StandardAssay {
            if (analyteUuid == null) throw new IllegalArgumentException("An assay requires an analyte");
            carrier = carrier == null ? PreparedReagentComponent.Carrier.NONE : carrier;
            // Normalises any side value to -1, 0 or 1, and the denominator is kept at least 1 so
            // the ratio can always be divided.
            analyteSideCode = Integer.compare(analyteSideCode, 0);
            analyteRatioNumerator = Math.max(0, analyteRatioNumerator);
            analyteRatioDenominator = Math.max(1, analyteRatioDenominator);
            equivalentDensityBasisPoints = class_3532.method_15340(equivalentDensityBasisPoints, 0, BASIS_POINTS);
        }
    }

    /**
     * These four substances are subtracted before purity is computed and are the only substances
     * allowed in a reaction-equivalent assay.
     */
    public static boolean isCarrier(Substance substance) {
        return substance == Substance.WATER
                || substance == Substance.DEIONIZED_WATER
                || substance == Substance.OIL
                || substance == Substance.ETHANOL;
    }

    private static Map<UUID, Integer> moleculeVolumes(SolutionComponent solution) {
        Map<UUID, Integer> result = new LinkedHashMap<>();
        // Repeated entries for the same molecule are summed into one volume.
        solution.forEachMolecule(contents -> result.merge(contents.uuid(), contents.volume(), Integer::sum));
        return result;
    }

    private static UUID primaryAnalyte(Map<UUID, Integer> volumes) {
        // Takes the largest total volume; ties go to the UUID whose string sorts last, so the pick
        // does not depend on the order of the contents.
        return volumes.entrySet().stream()
                .max(Comparator.<Map.Entry<UUID, Integer>>comparingInt(Map.Entry::getValue)
                        .thenComparing(entry -> entry.getKey().toString()))
                .orElseThrow()
                .getKey();
    }

    private static int ratioBasisPoints(int numerator, int denominator) {
        // A zero or negative part or whole yields 0, which also prevents division by zero.
        if (numerator <= 0 || denominator <= 0) return 0;
        // The multiply is done in double to avoid int overflow, then rounded half up, so 1 of 3
        // becomes 3,333.
        return class_3532.method_15340((int) Math.round(numerator * (double) BASIS_POINTS / denominator), 0, BASIS_POINTS);
    }

    /**
     * Euclid's algorithm on absolute values; gcd(250, 1000) runs 250 % 1000 = 250, then 1000 % 250
     * = 0, and returns 250.
     */
    private static int greatestCommonDivisor(int left, int right) {
        int a = Math.abs(left);
        int b = Math.abs(right);
        while (b != 0) {
            int remainder = a % b;
            a = b;
            b = remainder;
        }
        // Two zero inputs would give 0, so the result is raised to 1 to keep the division safe.
        return Math.max(1, a);
    }

    private static PreparedReagentComponent.Carrier carrierOf(Substance carrier) {
        // A solution with no substance entries maps to NONE.
        if (carrier == null) return PreparedReagentComponent.Carrier.NONE;
        return switch (carrier) {
            // Both water kinds map to one WATER carrier, and any substance without its own case
            // maps to MIXED.
            case WATER, DEIONIZED_WATER -> PreparedReagentComponent.Carrier.WATER;
            case OIL -> PreparedReagentComponent.Carrier.OIL;
            case ETHANOL -> PreparedReagentComponent.Carrier.ETHANOL;
            default -> PreparedReagentComponent.Carrier.MIXED;
        };
    }

    private static boolean matchesCarrier(PreparedReagentComponent.Carrier expected, Substance actual) {
        return switch (expected) {
            case NONE, MIXED -> false;
            // Water is matched through isAqueousWater rather than by identity, so the prepared
            // check can accept substances that the assay builder would treat as a separate
            // carrier.
            case WATER -> actual.isAqueousWater();
            case OIL -> actual == Substance.OIL;
            case ETHANOL -> actual == Substance.ETHANOL;
        };
    }
}
