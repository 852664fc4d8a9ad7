/*
 * Decides whether a solution can dissolve a recipe's input, how fast the dissolving goes, and
 * which solution contents it uses up. A recipe's Requirement names a mechanism, a pH threshold, a
 * reagent cost and the capabilities it needs. evaluate checks those against an acid-base state
 * that activeReagentState builds from the solution's contents. rateBasisPointsAtTemperature and
 * progressGainForTicks then turn the chemical rate into whole progress steps per tick.
 * consumptionUnitsForProductDelta sizes the reagent draw, and consume removes that much from the
 * consumable contents and reports the averaged color.
 */
package com.selvora.immersivescience.common.chemistry.properties;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.selvora.immersivescience.common.component.SolutionComponent;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_3542;

/**
 * Dissolution rules: mechanism requirements, pH-based eligibility and rate, temperature scaling and
 * reagent consumption.
 */
public final class DissolutionChemistry {

    /** Physical mechanism used for conversion and consumption. */
    public enum Mechanism implements class_3542 {
        /**
         * Each constant's string id is what method_15434 returns.
         */
        SOLVATION("solvation"),
        ACID_LEACH("acid_leach"),
        BASE_LEACH("base_leach"),
        /** Oxidizer-assisted acid digestion; the capability is tracked independently from pH. */
        OXIDATIVE_DIGESTION("oxidative_digestion"),
        /** Dissolution driven by complexing capability. */
        COMPLEXING_LEACH("complexing_leach");

        public static final Codec<Mechanism> CODEC = class_3542.method_28140(Mechanism::values);

        private final String id;

        Mechanism(String id) { this.id = id; }

        /**
         * Acid-driven mechanisms treat the pH threshold as a maximum, so ACID_LEACH and
         * OXIDATIVE_DIGESTION share the acid checks and the excess-acid capacity throughout this
         * class.
         */
        public boolean acidDriven() { return this == ACID_LEACH || this == OXIDATIVE_DIGESTION; }

        /**
         * Only BASE_LEACH treats the threshold as a minimum and draws on excess base units.
         * SOLVATION and COMPLEXING_LEACH are neither acid- nor base-driven, so evaluate never
         * checks their pH.
         */
        public boolean baseDriven() { return this == BASE_LEACH; }

        @Override
        public String method_15434() { return id; }
    }

    /**
     * Rates are basis points of RATE_SCALE, so 10,000 means one whole progress unit per tick.
     * Driven mechanisms run from 0.5 to 2.5 units per tick.
     */
    private static final int MINIMUM_RATE_BASIS_POINTS = 5_000;
    private static final int MAXIMUM_RATE_BASIS_POINTS = 25_000;
    /**
     * Each tenth of pH beyond the threshold adds 500 basis points, so the ceiling is reached 40
     * tenths (4.0 pH) past it.
     */
    private static final int RATE_PER_PH_TENTH_BASIS_POINTS = 500;
    private static final int RATE_SCALE = 10_000;
    private static final int AMBIENT_CELSIUS = 20;
    private static final int SAFE_WARMING_CAP_CELSIUS = 80;
    private static final int BOILING_CELSIUS = 100;
    private static final int WARMING_BONUS_PER_CELSIUS = 100;

    /** Dissolution requirement of a recipe. All pH checks use integer tenths. */
    public record Requirement(
            Mechanism mechanism,
            int thresholdPhTimesTen,
            int equivalentCostPer50Mb,
            Set<ReagentCapability> requiredCapabilities,
            boolean legacyFallback) {

        /**
         * Absent fields fall back to pH 7.0, zero cost, no extra capabilities and a non-legacy
         * recipe. The range 0..140 matches the constructor check. Capabilities are written as a
         * sorted list, so output order stays stable. The written list includes the implied
         * capabilities, and decoding adds them again without change.
         */
        public static final Codec<Requirement> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                Mechanism.CODEC.fieldOf("mechanism").forGetter(Requirement::mechanism),
                Codec.intRange(0, 140).optionalFieldOf("threshold_ph_times_ten", 70)
                        .forGetter(Requirement::thresholdPhTimesTen),
                Codec.intRange(0, Integer.MAX_VALUE)
                        .optionalFieldOf("equivalent_cost_per_50mb", 0)
                        .forGetter(Requirement::equivalentCostPer50Mb),
                ReagentCapability.CODEC.listOf().optionalFieldOf("required_capabilities", List.of())
                        .forGetter(r -> r.requiredCapabilities().stream().sorted().toList()),
                Codec.BOOL.optionalFieldOf("legacy_fallback", false).forGetter(Requirement::legacyFallback)
        ).apply(instance, (mechanism, threshold, cost, capabilities, legacy) -> new Requirement(
                mechanism, threshold, cost, Set.copyOf(capabilities), legacy)));

        public Requirement(Mechanism mechanism, int thresholdPhTimesTen, int equivalentCostPer50Mb,
                Set<ReagentCapability> requiredCapabilities) {
            this(mechanism, thresholdPhTimesTen, equivalentCostPer50Mb, requiredCapabilities, false);
        }

        /**
         * Normalizes the capability set so that each mechanism always requires its implied
         * capability. For example, oxidativeDigestion ends up requiring both PROTON_DONOR and
         * OXIDIZING even when it is given an empty set. The stored set is immutable.
         */
        public Requirement {
            if (mechanism == null) throw new IllegalArgumentException("Dissolution mechanism is required");
            if (thresholdPhTimesTen < 0 || thresholdPhTimesTen > 140) {
                throw new IllegalArgumentException("Dissolution pH threshold must be 0..140");
            }
            if (equivalentCostPer50Mb < 0) throw new IllegalArgumentException("Dissolution equivalent cost cannot be negative");
            // A null set is treated the same as an empty one. EnumSet.copyOf needs a non-empty
            // collection when it is given a plain Set, so the empty case is split out.
            EnumSet<ReagentCapability> normalized = requiredCapabilities == null || requiredCapabilities.isEmpty()
                    ? EnumSet.noneOf(ReagentCapability.class) : EnumSet.copyOf(requiredCapabilities);
            if (mechanism.acidDriven()) normalized.add(ReagentCapability.PROTON_DONOR);
            if (mechanism.baseDriven()) normalized.add(ReagentCapability.PROTON_ACCEPTOR);
            if (mechanism == Mechanism.OXIDATIVE_DIGESTION) normalized.add(ReagentCapability.OXIDIZING);
            if (mechanism == Mechanism.COMPLEXING_LEACH) normalized.add(ReagentCapability.COMPLEXING);
            requiredCapabilities = normalized.isEmpty() ? Set.of() : Set.copyOf(normalized);
        }

        public static Requirement solvation() {
            return new Requirement(Mechanism.SOLVATION, 70, 0, Set.of());
        }

        public static Requirement acidLeach(int maximumPhTimesTen, int equivalentCostPer50Mb) {
            return new Requirement(Mechanism.ACID_LEACH, maximumPhTimesTen, equivalentCostPer50Mb, Set.of());
        }

        public static Requirement baseLeach(int minimumPhTimesTen, int equivalentCostPer50Mb) {
            return new Requirement(Mechanism.BASE_LEACH, minimumPhTimesTen, equivalentCostPer50Mb, Set.of());
        }

        public static Requirement oxidativeDigestion(int maximumPhTimesTen, int equivalentCostPer50Mb) {
            return new Requirement(Mechanism.OXIDATIVE_DIGESTION, maximumPhTimesTen, equivalentCostPer50Mb, Set.of());
        }

        public static Requirement complexingLeach(int equivalentCostPer50Mb) {
            return new Requirement(Mechanism.COMPLEXING_LEACH, 70, equivalentCostPer50Mb, Set.of());
        }

        /** Backward-compatible water recipe. */
        public static Requirement legacyWater() {
            return new Requirement(Mechanism.SOLVATION, 70, 0, Set.of(), true);
        }

        /** Backward-compatible acid recipe: pH at most 4.0, one equivalent unit per millibucket dissolved. */
        public static Requirement legacyAcid() {
            return new Requirement(Mechanism.ACID_LEACH, 40, 50, Set.of(), true);
        }

        /** Ceiling conversion from product volume to consumed equivalent units. */
        public long equivalentCostFor(int dissolvedVolumeMb) {
            // Zero volume and zero-cost recipes cost nothing. Otherwise the result is rounded up:
            // with a cost of 3, 30 mB gives (90 + 49) / 50 = 2 units. The long product cannot
            // overflow for int inputs.
            if (dissolvedVolumeMb <= 0 || equivalentCostPer50Mb <= 0) return 0L;
            return ((long) dissolvedVolumeMb * equivalentCostPer50Mb + 49L) / 50L;
        }
    }

    public enum Failure { NONE, MISSING_CAPABILITY, TOO_WEAK, REAGENT_SPENT }

    /**
     * availableEquivalentUnits is the capacity the check relied on. maximumDissolvableVolumeMb is
     * Long.MAX_VALUE when the reagent does not limit the volume.
     */
    public record Evaluation(boolean eligible, Failure failure, int rateBasisPoints,
            long availableEquivalentUnits, long maximumDissolvableVolumeMb) {
        /**
         * A failed result has zero rate and zero dissolvable volume, and it clamps the reported
         * capacity to be non-negative.
         */
        private static Evaluation failed(Failure failure, long available) {
            return new Evaluation(false, failure, 0, Math.max(0L, available), 0L);
        }
    }

    public record Consumption(List<SolutionComponent.Contents> contents, int consumedUnits, int consumedColor) {
        /**
         * The contents list is copied so that it cannot change after the fact, and a negative unit
         * count becomes zero.
         */
        public Consumption {
            contents = List.copyOf(contents);
            consumedUnits = Math.max(0, consumedUnits);
        }
    }

    private DissolutionChemistry() {}

    /**
     * Checks run in a fixed order: capabilities first, then pH strength, then whether the reagent
     * is spent. The first failure is reported. A pH exactly at the threshold passes.
     */
    public static Evaluation evaluate(Requirement requirement, SolutionAcidBaseState state,
            Set<ReagentCapability> additionalCapabilities) {
        EnumSet<ReagentCapability> available = EnumSet.noneOf(ReagentCapability.class);
        available.addAll(state.capabilities());
        if (additionalCapabilities != null) available.addAll(additionalCapabilities);
        if (!available.containsAll(requirement.requiredCapabilities())) {
            // For mechanisms that are neither acid- nor base-driven, the reported capacity here is
            // Long.MAX_VALUE.
            return Evaluation.failed(Failure.MISSING_CAPABILITY, relevantCapacity(requirement, state));
        }
        if (requirement.mechanism().acidDriven() && state.phTimesTen() > requirement.thresholdPhTimesTen()) {
            return Evaluation.failed(Failure.TOO_WEAK, state.excessAcidUnits());
        }
        if (requirement.mechanism().baseDriven() && state.phTimesTen() < requirement.thresholdPhTimesTen()) {
            return Evaluation.failed(Failure.TOO_WEAK, state.excessBaseUnits());
        }
        long capacity = relevantCapacity(requirement, state);
        // Only driven recipes with a positive cost can be spent. A zero-cost acid leach passes
        // with no excess acid.
        if ((requirement.mechanism().acidDriven() || requirement.mechanism().baseDriven())
                && requirement.equivalentCostPer50Mb() > 0 && capacity <= 0L) {
            return Evaluation.failed(Failure.REAGENT_SPENT, capacity);
        }
        // The margin is how far the pH lies past the threshold, in tenths. Undriven mechanisms get
        // 10, but their rate does not use it.
        int margin = requirement.mechanism().acidDriven()
                ? requirement.thresholdPhTimesTen() - state.phTimesTen()
                : requirement.mechanism().baseDriven()
                ? state.phTimesTen() - requirement.thresholdPhTimesTen() : 10;
        // Example: an acid leach with threshold 40 at pH 20 has a margin of 20, giving 5,000 + 20
        // × 500 = 15,000 basis points. Solvation and complexing always run at exactly 10,000.
        int rate = requirement.mechanism() == Mechanism.SOLVATION
                || requirement.mechanism() == Mechanism.COMPLEXING_LEACH
                ? RATE_SCALE
                : Math.max(MINIMUM_RATE_BASIS_POINTS, Math.min(MAXIMUM_RATE_BASIS_POINTS,
                MINIMUM_RATE_BASIS_POINTS + Math.max(0, margin) * RATE_PER_PH_TENTH_BASIS_POINTS));
        // This is the inverse of the cost rate, rounded down: a capacity of 30 units at a cost of
        // 50 allows 30 mB. The guard keeps capacity × 50 from overflowing.
        long maximum = requirement.equivalentCostPer50Mb() <= 0 ? Long.MAX_VALUE
                : capacity > Long.MAX_VALUE / 50L ? Long.MAX_VALUE
                : capacity * 50L / requirement.equivalentCostPer50Mb();
        return new Evaluation(true, Failure.NONE, rate, capacity, maximum);
    }

    public static Evaluation evaluate(Requirement requirement, SolutionAcidBaseState state) {
        return evaluate(requirement, state, Set.of());
    }

    /** Evaluates only solution contents still active for dissolution, skipping excluded molecules. */
    public static Evaluation evaluateActiveReagent(Requirement requirement, SolutionComponent solution,
            Set<UUID> excludedProductUuids) {
        return evaluate(requirement, activeReagentState(solution, excludedProductUuids));
    }

    /**
     * Builds the acid-base state from every non-excluded entry. Excluded molecules add neither
     * volume nor strength. Neutral entries add volume only, so they dilute the solution.
     */
    public static SolutionAcidBaseState activeReagentState(SolutionComponent solution,
            Set<UUID> excludedProductUuids) {
        if (solution == null) return SolutionAcidBaseState.neutral();
        Set<UUID> excluded = excludedProductUuids == null ? Set.of() : excludedProductUuids;
        List<SolutionAcidBaseState.AcidBaseAmount> amounts = new ArrayList<>();
        int activeVolume = 0;
        for (SolutionComponent.Contents contents : solution.getContents()) {
            if (contents instanceof SolutionComponent.MoleculeContents molecule
                    && excluded.contains(molecule.uuid())) continue;
            activeVolume = saturatedVolumeAdd(activeVolume, contents.volume());
            int signedStrength = 0;
            // Negative strength means acidic. An entry flagged both ACID and BASE counts as acid,
            // and flagged entries ignore any molecule contribution.
            if (contents.has(SolutionComponent.Substance.ACID)) signedStrength = -AcidBaseProfile.STRONG_STRENGTH;
            else if (contents.has(SolutionComponent.Substance.BASE)) signedStrength = AcidBaseProfile.STRONG_STRENGTH;
            else if (contents instanceof SolutionComponent.MoleculeContents molecule) {
                signedStrength = molecule.phContribution();
            }
            if (signedStrength != 0) amounts.add(new SolutionAcidBaseState.AcidBaseAmount(contents.volume(), signedStrength));
        }
        return SolutionAcidBaseState.calculate(activeVolume, amounts);
    }

    /**
     * Reagent-equivalent units to consume for a cumulative product volume. Solvation consumes one
     * unit per millibucket.
     */
    public static long consumptionUnitsForProductVolume(Requirement requirement, int productVolumeMb) {
        // Solvation ignores the cost field and charges one unit per millibucket.
        if (productVolumeMb <= 0) return 0L;
        return requirement.mechanism() == Mechanism.SOLVATION
                ? productVolumeMb
                : requirement.equivalentCostFor(productVolumeMb);
    }

    /**
     * Takes the difference of cumulative costs so that rounding up does not compound across steps.
     * With a cost of 3 and three 10 mB steps, the charges are 1, 1 and 0, for a total of
     * ceil(90/50) = 2 rather than 3.
     */
    public static long consumptionUnitsForProductDelta(Requirement requirement, int priorProductVolumeMb,
            int targetProductVolumeMb) {
        int prior = Math.max(0, priorProductVolumeMb);
        // A target below prior is raised to prior, so shrinking the product charges nothing.
        int target = Math.max(prior, targetProductVolumeMb);
        return Math.max(0L, consumptionUnitsForProductVolume(requirement, target)
                - consumptionUnitsForProductVolume(requirement, prior));
    }

    /**
     * Applies 100 basis points per Celsius above room temperature, capped at 80 °C and the normal
     * 25.000 per-tick ceiling. Zero or boiling means “do not advance.”
     */
    public static int rateBasisPointsAtTemperature(int chemicalRateBasisPoints, int temperatureCelsius) {
        // A zero rate or a temperature at or above 100 °C halts progress completely.
        if (chemicalRateBasisPoints <= 0 || temperatureCelsius >= BOILING_CELSIUS) return 0;
        // Temperatures below ambient carry no penalty. Example: 15,000 at 50 °C gains 30 × 100 for
        // 18,000. At 90 °C the gain stops at 60 degrees, for 21,000.
        int warmedDegrees = Math.max(0, Math.min(SAFE_WARMING_CAP_CELSIUS, temperatureCelsius)
                - AMBIENT_CELSIUS);
        long adjusted = chemicalRateBasisPoints + (long) warmedDegrees * WARMING_BONUS_PER_CELSIUS;
        return (int) Math.max(0L, Math.min(MAXIMUM_RATE_BASIS_POINTS, adjusted));
    }

    /**
     * Accumulates fractional progress from the world tick, so the total does not depend on how the
     * work ticks are split across calls.
     */
    public static int progressGainForTicks(int workTicks, int rateBasisPoints, long endingWorldTick) {
        // The rate splits into whole units per tick plus a remainder that is paid out across world
        // ticks. Example: 15,000 over ticks 8–10 gives 3 × 1 + (F(11) − F(8)) = 3 + (5 − 4) = 4.
        // Running 8–9 and then 10 separately gives 3 + 1, the same total, when the calls cover
        // adjacent tick ranges.
        if (workTicks <= 0 || rateBasisPoints <= 0) return 0;
        int rate = Math.min(MAXIMUM_RATE_BASIS_POINTS, rateBasisPoints);
        int wholePerTick = rate / RATE_SCALE;
        int fractionalThreshold = rate % RATE_SCALE;
        // startTick is the first tick of the inclusive range that ends at endingWorldTick.
        long startTick = endingWorldTick - workTicks + 1L;
        long fractional = fractionalWorkBefore(endingWorldTick + 1L, fractionalThreshold)
                - fractionalWorkBefore(startTick, fractionalThreshold);
        long total = (long) workTicks * wholePerTick + fractional;
        return (int) Math.min(Integer.MAX_VALUE, Math.max(0L, total));
    }

    /** Capacity available to one mechanism's dissolution rules. */
    public static long qualifyingCapacity(Requirement requirement, SolutionComponent solution) {
        return qualifyingCapacity(requirement, solution, Set.of());
    }

    /** Capacity available to dissolution, skipping molecules whose UUID is excluded. */
    public static long qualifyingCapacity(Requirement requirement, SolutionComponent solution,
            Set<UUID> excludedMoleculeUuids) {
        // Solvation capacity is simply the total water volume. For driven mechanisms it is the
        // lesser of the matching volume and the excess acid or base. Complexing has no consumable
        // contents and gets 0.
        if (solution == null) return 0L;
        if (requirement.mechanism() == Mechanism.SOLVATION) {
            return solution.getContents().stream()
                    .filter(contents -> isConsumable(requirement, contents, excludedMoleculeUuids))
                    .mapToLong(SolutionComponent.Contents::volume).sum();
        }
        long consumableMatchingCapacity = 0L;
        for (SolutionComponent.Contents contents : solution.getContents()) {
            if (isConsumable(requirement, contents, excludedMoleculeUuids))
                consumableMatchingCapacity = saturatedAdd(consumableMatchingCapacity, contents.volume());
        }
        SolutionAcidBaseState fullState = activeReagentState(solution, excludedMoleculeUuids);
        // The excess comes from the whole active solution, so neutralizing contents can lower the
        // capacity below the acid volume.
        if (requirement.mechanism().acidDriven()) return Math.min(consumableMatchingCapacity, fullState.excessAcidUnits());
        if (requirement.mechanism().baseDriven()) return Math.min(consumableMatchingCapacity, fullState.excessBaseUnits());
        return 0L;
    }

    public static boolean isConsumable(Requirement requirement, SolutionComponent.Contents contents) {
        return isConsumable(requirement, contents, Set.of());
    }

    public static boolean isConsumable(Requirement requirement, SolutionComponent.Contents contents,
            Set<UUID> excludedMoleculeUuids) {
        // Excluded molecules are never consumable, whatever their substance. A null exclusion set
        // excludes nothing.
        if (contents instanceof SolutionComponent.MoleculeContents molecule
                && excludedMoleculeUuids != null && excludedMoleculeUuids.contains(molecule.uuid())) {
            return false;
        }
        return switch (requirement.mechanism()) {
            case SOLVATION -> contents.has(SolutionComponent.Substance.WATER)
                    || contents.has(SolutionComponent.Substance.DEIONIZED_WATER);
            // Molecules count by the sign of their pH contribution, the same convention
            // activeReagentState uses.
            case ACID_LEACH, OXIDATIVE_DIGESTION -> contents.has(SolutionComponent.Substance.ACID)
                    || contents instanceof SolutionComponent.MoleculeContents molecule && molecule.phContribution() < 0;
            case BASE_LEACH -> contents.has(SolutionComponent.Substance.BASE)
                    || contents instanceof SolutionComponent.MoleculeContents molecule && molecule.phContribution() > 0;
            case COMPLEXING_LEACH -> false;
        };
    }

    /** Volume-weighted color of the consumable contents. */
    public static int qualifyingColor(Requirement requirement, SolutionComponent solution) {
        return qualifyingColor(requirement, solution, Set.of());
    }

    /**
     * Averages each ARGB channel weighted by volume and truncates the result. Example: 10 mB of
     * 0xFFFF0000 with 30 mB of 0xFF0000FF gives 0xFF3F00BF. With nothing consumable it returns 0.
     */
    public static int qualifyingColor(Requirement requirement, SolutionComponent solution,
            Set<UUID> excludedMoleculeUuids) {
        if (solution == null) return 0;
        long volume = 0L, alpha = 0L, red = 0L, green = 0L, blue = 0L;
        for (SolutionComponent.Contents contents : solution.getContents()) {
            if (!isConsumable(requirement, contents, excludedMoleculeUuids) || contents.volume() <= 0) continue;
            int color = contents.color();
            int amount = contents.volume();
            volume += amount;
            alpha += (long) ((color >>> 24) & 0xFF) * amount;
            red += (long) ((color >>> 16) & 0xFF) * amount;
            green += (long) ((color >>> 8) & 0xFF) * amount;
            blue += (long) (color & 0xFF) * amount;
        }
        if (volume <= 0L) return 0;
        return ((int) (alpha / volume) << 24)
                | ((int) (red / volume) << 16)
                | ((int) (green / volume) << 8)
                | (int) (blue / volume);
    }

    /** Removes up to {@code requestedUnits} of consumable contents and reports the averaged color of what was removed. */
    public static Consumption consume(SolutionComponent solution, Requirement requirement, int requestedUnits) {
        return consume(solution, requirement, requestedUnits, Set.of());
    }

    /**
     * Builds a new contents list instead of writing back to the solution; callers must apply
     * Consumption.contents themselves. Early exits return the current contents unchanged with a
     * color of 0.
     */
    public static Consumption consume(SolutionComponent solution, Requirement requirement,
            int requestedUnits, Set<UUID> excludedMoleculeUuids) {
        if (solution == null || requestedUnits <= 0) {
            return new Consumption(solution == null ? List.of() : solution.getContents(), 0, 0);
        }
        long capacity = qualifyingCapacity(requirement, solution, excludedMoleculeUuids);
        // The target never exceeds qualifyingCapacity, so it is limited by the excess acid or base
        // as well as by the volume.
        int target = (int) Math.min(Math.min(Integer.MAX_VALUE, capacity), requestedUnits);
        if (target <= 0) return new Consumption(solution.getContents(), 0, 0);

        List<SolutionComponent.Contents> remainingContents = new ArrayList<>(solution.getContents().size());
        int remaining = target;
        int consumed = 0;
        long alpha = 0L, red = 0L, green = 0L, blue = 0L;
        // Entries are drained in list order. Requesting 40 from acid entries of 30 and 20 removes
        // the first entirely and leaves 10 of the second. Non-consumable entries, and every entry
        // after the target is met, keep their place.
        for (SolutionComponent.Contents contents : solution.getContents()) {
            if (remaining <= 0 || !isConsumable(requirement, contents, excludedMoleculeUuids)) {
                remainingContents.add(contents);
                continue;
            }
            int removed = Math.min(remaining, contents.volume());
            int color = contents.color();
            alpha += (long) ((color >>> 24) & 0xFF) * removed;
            red += (long) ((color >>> 16) & 0xFF) * removed;
            green += (long) ((color >>> 8) & 0xFF) * removed;
            blue += (long) (color & 0xFF) * removed;
            consumed += removed;
            remaining -= removed;
            // An entry that is fully drained is dropped rather than kept at zero volume.
            if (contents.volume() > removed) remainingContents.add(contents.withVolume(contents.volume() - removed));
        }
        // This color is weighted by the amounts actually removed, not by the volume of each entry.
        int color = consumed <= 0 ? 0 : ((int) (alpha / consumed) << 24)
                | ((int) (red / consumed) << 16)
                | ((int) (green / consumed) << 8)
                | (int) (blue / consumed);
        return new Consumption(remainingContents, consumed, color);
    }

    /**
     * Long.MAX_VALUE marks mechanisms whose reagent is not limited by acid or base excess.
     */
    private static long relevantCapacity(Requirement requirement, SolutionAcidBaseState state) {
        if (requirement.mechanism().acidDriven()) return state.excessAcidUnits();
        if (requirement.mechanism().baseDriven()) return state.excessBaseUnits();
        return Long.MAX_VALUE;
    }

    private static long saturatedAdd(long first, long second) {
        if (second > 0L && first > Long.MAX_VALUE - second) return Long.MAX_VALUE;
        if (second < 0L && first < Long.MIN_VALUE - second) return Long.MIN_VALUE;
        return first + second;
    }

    /**
     * Negative volumes count as zero, and the sum stops at Integer.MAX_VALUE.
     */
    private static int saturatedVolumeAdd(int first, int second) {
        long sum = (long) Math.max(0, first) + Math.max(0, second);
        return (int) Math.min(Integer.MAX_VALUE, sum);
    }

    /**
     * Equals floor(tickExclusive × rateRemainder / 10,000), computed by splitting the tick into
     * whole cycles and a phase so that the product cannot overflow. floorDiv and floorMod keep
     * this correct for negative ticks.
     */
    private static long fractionalWorkBefore(long tickExclusive, int rateRemainder) {
        if (rateRemainder <= 0) return 0L;
        long cycles = Math.floorDiv(tickExclusive, RATE_SCALE);
        int phase = Math.floorMod(tickExclusive, RATE_SCALE);
        return cycles * rateRemainder + (long) phase * rateRemainder / RATE_SCALE;
    }
}
