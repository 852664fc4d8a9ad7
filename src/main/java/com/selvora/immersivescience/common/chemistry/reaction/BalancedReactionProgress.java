/*
 * Tracks how far one balanced two-input reaction has run: a consumed target, a reagent, a reaction
 * extent (total and applied), per-outcome total and applied amounts, and a separate work counter.
 * Every value is immutable. withState and withCompletionPercent advance a progress, partition
 * splits it when liquid volume moves, and combine merges two progresses that sameEquation matches.
 * The constructor enforces the invariants every path relies on: applied values never exceed
 * totals, there is exactly one major product, and outcome UUIDs are unique. It has a persistent
 * codec and a network codec, and Equation is the amount-free view of the same reaction.
 */
package com.selvora.immersivescience.common.chemistry.reaction;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.selvora.immersivescience.common.chemistry.properties.SolutionConcentration;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_2960;
import net.minecraft.class_3532;
import net.minecraft.class_4844;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record BalancedReactionProgress(class_2960 definitionId,
        Input target,
        Input reagent,
        int totalExtent,
        int appliedExtent,
        List<Outcome> outcomes,
        int workDone,
        int workTotal) {
    /**
     * Rejects negative extents and work counts when decoding; the constructor then applies its own
     * bounds on top of this.
     */
    private static final Codec<Integer> NONNEGATIVE_INT = Codec.intRange(0, Integer.MAX_VALUE);

    /**
     * Missing work_done and work_total decode as 0, which means no work is tracked:
     * withCompletionPercent then returns the instance unchanged and workCompletionPercent reports
     * 0.
     */
    public static final Codec<BalancedReactionProgress> CODEC = RecordCodecBuilder.create(instance ->
            instance.group(
                    class_2960.field_25139.fieldOf("definition").forGetter(BalancedReactionProgress::definitionId),
                    Input.CODEC.fieldOf("target").forGetter(BalancedReactionProgress::target),
                    Input.CODEC.fieldOf("reagent").forGetter(BalancedReactionProgress::reagent),
                    NONNEGATIVE_INT.fieldOf("total_extent").forGetter(BalancedReactionProgress::totalExtent),
                    NONNEGATIVE_INT.fieldOf("applied_extent").forGetter(BalancedReactionProgress::appliedExtent),
                    Outcome.CODEC.listOf().fieldOf("outcomes").forGetter(BalancedReactionProgress::outcomes),
                    NONNEGATIVE_INT.optionalFieldOf("work_done", 0).forGetter(BalancedReactionProgress::workDone),
                    NONNEGATIVE_INT.optionalFieldOf("work_total", 0).forGetter(BalancedReactionProgress::workTotal)
            ).apply(instance, BalancedReactionProgress::new));

    /**
     * Holds the fields that stay fixed for one equation, so the network codec can write them apart
     * from the changing counters.
     */
    private record Identity(class_2960 definitionId, Input target, Input reagent, List<Outcome> outcomes) {
        private static final class_9139<ByteBuf, Identity> PACKET_CODEC = class_9139.method_56905(
                class_9135.method_56368(class_2960.field_25139), Identity::definitionId,
                Input.PACKET_CODEC, Identity::target,
                Input.PACKET_CODEC, Identity::reagent,
                Outcome.PACKET_CODEC.method_56433(class_9135.method_56363()), Identity::outcomes,
                Identity::new);
    }

    /**
     * Holds the four counters that change as the reaction runs; they are rebuilt through the main
     * constructor, so the usual bounds apply after decoding.
     */
    private record Amounts(int totalExtent, int appliedExtent, int workDone, int workTotal) {
        private static final class_9139<ByteBuf, Amounts> PACKET_CODEC = class_9139.method_56905(
                class_9135.field_48550, Amounts::totalExtent,
                class_9135.field_48550, Amounts::appliedExtent,
                class_9135.field_48550, Amounts::workDone,
                class_9135.field_48550, Amounts::workTotal,
                Amounts::new);
    }

    // Sent as two halves: the equation identity and the mutable amounts
    public static final class_9139<ByteBuf, BalancedReactionProgress> PACKET_CODEC = class_9139.method_56435(
            Identity.PACKET_CODEC, progress -> new Identity(progress.definitionId, progress.target,
                    progress.reagent, progress.outcomes),
            Amounts.PACKET_CODEC, progress -> new Amounts(progress.totalExtent, progress.appliedExtent,
                    progress.workDone, progress.workTotal),
            (identity, amounts) -> new BalancedReactionProgress(identity.definitionId, identity.target,
                    identity.reagent, amounts.totalExtent, amounts.appliedExtent, identity.outcomes,
                    amounts.workDone, amounts.workTotal));

    /**
     * Totals are corrected before the applied values are bounded, because each bound uses the
     * corrected total; for example, totalExtent -5 with appliedExtent 3 becomes 0 and 0.
     * List.copyOf makes the outcome list unmodifiable and throws on a null list or element.
     */
    public BalancedReactionProgress {
        Objects.requireNonNull(definitionId, "definitionId");
        Objects.requireNonNull(target, "target");
        Objects.requireNonNull(reagent, "reagent");
        outcomes = List.copyOf(outcomes);
        totalExtent = Math.max(0, totalExtent);
        appliedExtent = class_3532.method_15340(appliedExtent, 0, totalExtent);
        workTotal = Math.max(0, workTotal);
        workDone = class_3532.method_15340(workDone, 0, workTotal);
        // Only the target's role is checked; the reagent may have any role.
        if (target.role() != BalancedReactionPlan.InputRole.CONSUMED_REACTANT) {
            throw new IllegalArgumentException("Balanced reaction target must be consumed");
        }
        // majorOutcome and majorProductUuid depend on this count being exactly one, so a list with
        // no major product or with two is refused here.
        if (outcomes.stream().filter(outcome -> outcome.role() == BalancedReactionPlan.OutcomeRole.MAJOR_PRODUCT).count() != 1L) {
            throw new IllegalArgumentException("Balanced progress requires exactly one major product");
        }
        // Set.add returns false for a UUID already seen, so the first repeat stops the stream and
        // raises the error.
        Set<UUID> outcomeUuids = new HashSet<>();
        if (outcomes.stream().anyMatch(outcome -> !outcomeUuids.add(outcome.uuid()))) {
            throw new IllegalArgumentException("Balanced progress outcome UUIDs must be unique");
        }
    }

    public UUID majorProductUuid() {
        return majorOutcome().uuid();
    }

    /**
     * The orElseThrow cannot fire on a constructed instance, because the constructor requires one
     * major product.
     */
    public Outcome majorOutcome() {
        return outcomes.stream()
                .filter(outcome -> outcome.role() == BalancedReactionPlan.OutcomeRole.MAJOR_PRODUCT)
                .findFirst()
                .orElseThrow();
    }

    /**
     * Never negative, since the constructor keeps appliedExtent within 0..totalExtent.
     */
    public int remainingExtent() {
        return totalExtent - appliedExtent;
    }

    /**
     * The three micromole views pass the raw extents through
     * SolutionConcentration.soluteMicromoles and do no other scaling.
     */
    public long totalExtentMicromoles() {
        return SolutionConcentration.soluteMicromoles(totalExtent);
    }

    public long appliedExtentMicromoles() {
        return SolutionConcentration.soluteMicromoles(appliedExtent);
    }

    public long remainingExtentMicromoles() {
        return SolutionConcentration.soluteMicromoles(remainingExtent());
    }

    /**
     * Looks only at outcome amounts, so it can be true after the extent is used up, or false while
     * extent remains.
     */
    public boolean hasRemainingOutputs() {
        return outcomes.stream().anyMatch(outcome -> outcome.appliedAmount() < outcome.totalAmount());
    }

    /**
     * Accepts the two UUIDs in either order, target first or reagent first.
     */
    public boolean matchesReactants(UUID first, UUID second) {
        return target.uuid().equals(first) && reagent.uuid().equals(second)
                || target.uuid().equals(second) && reagent.uuid().equals(first);
    }

    /**
     * Compares identities only (definition, input UUID, coefficient, role, and outcomes in the
     * same order); amounts and work are ignored, so partial and full batches of one equation
     * match.
     */
    public boolean sameEquation(BalancedReactionProgress other) {
        return definitionId.equals(other.definitionId)
                && target.sameIdentity(other.target)
                && reagent.sameIdentity(other.reagent)
                && sameOutcomeIdentities(outcomes, other.outcomes);
    }

    /**
     * totalExtent and workTotal are kept, and the constructor bounds the new applied and work
     * values against them.
     */
    public BalancedReactionProgress withState(int appliedExtent, List<Outcome> outcomes, int workDone) {
        return new BalancedReactionProgress(definitionId, target, reagent, totalExtent, appliedExtent, outcomes,
                workDone, workTotal);
    }

    /**
     * Sets workDone to the given share of workTotal, for example 40 percent of 250 gives 100;
     * out-of-range percentages are first limited to 0..100.
     */
    public BalancedReactionProgress withCompletionPercent(int completionPercent) {
        if (workTotal <= 0) {
            return this;
        }
        int completion = class_3532.method_15340(completionPercent, 0, 100);
        return withState(appliedExtent, outcomes, targetWork(workTotal, completion));
    }

    public int workCompletionPercent() {
        if (workTotal <= 0) {
            return 0;
        }
        // The long product avoids overflow for large counters, and the division rounds down, so
        // workDone 100 of 250 gives 40.
        return class_3532.method_15340((int) ((long) workDone * 100L / workTotal), 0, 100);
    }

    /**
     * The larger of the extent and the biggest outcome total; partition uses it to decide what
     * share of the work moves.
     */
    public int completionWeight() {
        int outputWeight = outcomes.stream().mapToInt(Outcome::totalAmount).max().orElse(0);
        return Math.max(totalExtent, outputWeight);
    }

    /**
     * A sourceVolume of zero or less is treated as 1 to avoid division by zero, and movedVolume is
     * held within 0..denominator, so the moved share runs from none to all.
     */
    public Partition partition(int movedVolume, int sourceVolume) {
        int denominator = Math.max(1, sourceVolume);
        int numerator = class_3532.method_15340(movedVolume, 0, denominator);
        int movedTotalExtent = proportionalPart(totalExtent, numerator, denominator);
        int movedAppliedExtent = proportionalPart(appliedExtent, numerator, denominator);
        List<Outcome> movedOutcomes = new ArrayList<>(outcomes.size());
        List<Outcome> retainedOutcomes = new ArrayList<>(outcomes.size());
        for (Outcome outcome : outcomes) {
            // Each moved amount rounds down, and the retained side keeps the rest, so rounding
            // remainders stay with the source; for example, a total of 7 with half the volume
            // moving sends 3 and keeps 4.
            int movedTotal = proportionalPart(outcome.totalAmount(), numerator, denominator);
            int movedApplied = proportionalPart(outcome.appliedAmount(), numerator, denominator);
            movedOutcomes.add(outcome.withAmounts(movedTotal, movedApplied));
            retainedOutcomes.add(outcome.withAmounts(outcome.totalAmount() - movedTotal,
                    outcome.appliedAmount() - movedApplied));
        }
        // Work is split by the share of the completion weight that moves
        int originalWeight = completionWeight();
        // Computed the same way as completionWeight, but on the moved amounts, so the work share
        // follows the same weight that completion is measured by.
        int movedWeight = Math.max(movedTotalExtent, movedOutcomes.stream()
                .mapToInt(Outcome::totalAmount)
                .max()
                .orElse(0));
        // Example: extent 10 and a largest outcome of 30 give a weight of 30; moving 50 of 100
        // volume sends extent 5 and outcome 15, weight 15, so workTotal 200 sends 100 and workDone
        // 80 sends 40.
        int movedWorkTotal = originalWeight <= 0
                ? 0
                : proportionalPart(workTotal, movedWeight, originalWeight);
        int movedWorkDone = originalWeight <= 0
                ? 0
                : proportionalPart(workDone, movedWeight, originalWeight);
        // Both halves go through the constructor, so the role, major-product and UUID checks run
        // again and the same identity is kept on each side.
        BalancedReactionProgress moved = new BalancedReactionProgress(definitionId, target, reagent,
                movedTotalExtent, movedAppliedExtent, movedOutcomes, movedWorkDone, movedWorkTotal);
        BalancedReactionProgress retained = new BalancedReactionProgress(definitionId, target, reagent,
                totalExtent - movedTotalExtent, appliedExtent - movedAppliedExtent, retainedOutcomes,
                workDone - movedWorkDone, workTotal - movedWorkTotal);
        return new Partition(retained, moved);
    }

    /**
     * sameEquation guarantees equal-length outcome lists with matching identities at each index,
     * which the index-based merge below needs.
     */
    public BalancedReactionProgress combine(BalancedReactionProgress other) {
        if (!sameEquation(other)) {
            throw new IllegalArgumentException("Cannot combine different balanced equations");
        }
        List<Outcome> combinedOutcomes = new ArrayList<>(outcomes.size());
        for (int index = 0; index < outcomes.size(); index++) {
            Outcome first = outcomes.get(index);
            Outcome second = other.outcomes.get(index);
            // Each outcome keeps the first instance's identity; totals and applied amounts add,
            // capped at Integer.MAX_VALUE instead of wrapping.
            combinedOutcomes.add(first.withAmounts(saturatedAdd(first.totalAmount(), second.totalAmount()),
                    saturatedAdd(first.appliedAmount(), second.appliedAmount())));
        }
        // Extents and work are summed with the same cap, so merging two large batches cannot turn
        // a counter negative.
        return new BalancedReactionProgress(definitionId, target, reagent,
                saturatedAdd(totalExtent, other.totalExtent),
                saturatedAdd(appliedExtent, other.appliedExtent), combinedOutcomes,
                saturatedAdd(workDone, other.workDone),
                saturatedAdd(workTotal, other.workTotal));
    }

    /**
     * Drops every amount, leaving only what sameEquation compares, with outcomes in the same
     * order.
     */
    public Equation equation() {
        return new Equation(definitionId, target, reagent, outcomes.stream()
                .map(Outcome::equationOutcome)
                .toList());
    }

    /**
     * Order-sensitive: the same outcomes in a different order count as a different equation.
     */
    private static boolean sameOutcomeIdentities(List<Outcome> first, List<Outcome> second) {
        if (first.size() != second.size()) {
            return false;
        }
        for (int index = 0; index < first.size(); index++) {
            if (!first.get(index).sameIdentity(second.get(index))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Negative amounts count as 0, the long product avoids overflow, and the result rounds down
     * and is capped; callers must pass a positive denominator, which partition ensures.
     */
    private static int proportionalPart(int amount, int numerator, int denominator) {
        return (int) Math.min(Integer.MAX_VALUE, (long) Math.max(0, amount) * numerator / denominator);
    }

    /**
     * Negative inputs count as 0 and the sum stops at Integer.MAX_VALUE, so 2147483000 plus 1000
     * gives 2147483647.
     */
    private static int saturatedAdd(int first, int second) {
        return (int) Math.min(Integer.MAX_VALUE, (long) Math.max(0, first) + Math.max(0, second));
    }

    /**
     * 100 percent returns workTotal exactly, not a rounded product; lower percentages round down
     * and negatives give 0.
     */
    private static int targetWork(int workTotal, int completionPercent) {
        if (completionPercent >= 100) {
            return workTotal;
        }
        return (int) ((long) workTotal * Math.max(0, completionPercent) / 100L);
    }

    /**
     * One reactant side of the equation: a UUID, a positive stoichiometric coefficient and its
     * role in the plan.
     */
    public record Input(UUID uuid, int coefficient, BalancedReactionPlan.InputRole role) {
        public static final Codec<Input> CODEC = RecordCodecBuilder.create(instance ->
                instance.group(
                        class_4844.field_25122.fieldOf("uuid").forGetter(Input::uuid),
                        Codec.intRange(1, Integer.MAX_VALUE).fieldOf("coefficient").forGetter(Input::coefficient),
                        BalancedReactionPlan.InputRole.CODEC.fieldOf("role").forGetter(Input::role)
                ).apply(instance, Input::new));
        public static final class_9139<ByteBuf, Input> PACKET_CODEC = class_9139.method_56436(
                class_4844.field_48453, Input::uuid,
                class_9135.field_48550, Input::coefficient,
                class_9135.method_56368(BalancedReactionPlan.InputRole.CODEC), Input::role,
                Input::new);

        /**
         * Rejects a null UUID or role from any caller, decoded or not.
         */
        public Input {
            Objects.requireNonNull(uuid, "uuid");
            Objects.requireNonNull(role, "role");
            // The constructor rejects a non-positive coefficient from any source, not only from
            // the codec's positive range.
            if (coefficient <= 0) {
                throw new IllegalArgumentException("Input coefficient must be positive");
            }
        }

        /**
         * Compares every field, which for Input is the whole identity used by sameEquation.
         */
        private boolean sameIdentity(Input other) {
            return uuid.equals(other.uuid) && coefficient == other.coefficient && role == other.role;
        }
    }

    /**
     * One product side of the equation, with the amount it will yield in total and how much has
     * been applied so far.
     */
    public record Outcome(UUID uuid, int coefficient, BalancedReactionPlan.OutcomeRole role, int totalAmount,
            int appliedAmount) {
        public static final Codec<Outcome> CODEC = RecordCodecBuilder.create(instance ->
                instance.group(
                        class_4844.field_25122.fieldOf("uuid").forGetter(Outcome::uuid),
                        Codec.intRange(1, Integer.MAX_VALUE).fieldOf("coefficient").forGetter(Outcome::coefficient),
                        BalancedReactionPlan.OutcomeRole.CODEC.fieldOf("role").forGetter(Outcome::role),
                        Codec.intRange(0, Integer.MAX_VALUE).fieldOf("total_amount").forGetter(Outcome::totalAmount),
                        Codec.intRange(0, Integer.MAX_VALUE).fieldOf("applied_amount").forGetter(Outcome::appliedAmount)
                ).apply(instance, Outcome::new));
        public static final class_9139<ByteBuf, Outcome> PACKET_CODEC = class_9139.method_56906(
                class_4844.field_48453, Outcome::uuid,
                class_9135.field_48550, Outcome::coefficient,
                class_9135.method_56368(BalancedReactionPlan.OutcomeRole.CODEC), Outcome::role,
                class_9135.field_48550, Outcome::totalAmount,
                class_9135.field_48550, Outcome::appliedAmount,
                Outcome::new);

        /**
         * As in the outer constructor, the total is corrected first so the applied amount is
         * bounded by the corrected value; a total of 5 with applied 8 keeps applied at 5.
         */
        public Outcome {
            Objects.requireNonNull(uuid, "uuid");
            Objects.requireNonNull(role, "role");
            if (coefficient <= 0) {
                throw new IllegalArgumentException("Outcome coefficient must be positive");
            }
            totalAmount = Math.max(0, totalAmount);
            appliedAmount = class_3532.method_15340(appliedAmount, 0, totalAmount);
        }

        /**
         * Keeps the UUID, coefficient and role and passes the new amounts through the
         * constructor's bounds; partition and combine build their outcomes through here.
         */
        public Outcome withAmounts(int totalAmount, int appliedAmount) {
            return new Outcome(uuid, coefficient, role, totalAmount, appliedAmount);
        }

        /**
         * Ignores both amounts, so outcomes from different batch sizes of the same equation match.
         */
        private boolean sameIdentity(Outcome other) {
            return uuid.equals(other.uuid) && coefficient == other.coefficient && role == other.role;
        }

        private EquationOutcome equationOutcome() {
            return new EquationOutcome(uuid, coefficient, role);
        }
    }

    /**
     * Identity-only view of a progress with no amounts or work, built by equation().
     */
    public record Equation(class_2960 definitionId, Input target, Input reagent,
            List<EquationOutcome> outcomes) {
        public static final Codec<Equation> CODEC = RecordCodecBuilder.create(instance ->
                instance.group(
                        class_2960.field_25139.fieldOf("definition").forGetter(Equation::definitionId),
                        Input.CODEC.fieldOf("target").forGetter(Equation::target),
                        Input.CODEC.fieldOf("reagent").forGetter(Equation::reagent),
                        EquationOutcome.CODEC.listOf().fieldOf("outcomes").forGetter(Equation::outcomes)
                ).apply(instance, Equation::new));

        /**
         * Copies the list so the Equation cannot change after it is built; a null list or element
         * throws.
         */
        public Equation {
            outcomes = List.copyOf(outcomes);
        }
    }

    /**
     * An outcome's identity without amounts, carrying the fields Outcome.sameIdentity compares.
     */
    public record EquationOutcome(UUID uuid, int coefficient, BalancedReactionPlan.OutcomeRole role) {
        public static final Codec<EquationOutcome> CODEC = RecordCodecBuilder.create(instance ->
                instance.group(
                        class_4844.field_25122.fieldOf("uuid").forGetter(EquationOutcome::uuid),
                        Codec.intRange(1, Integer.MAX_VALUE).fieldOf("coefficient").forGetter(EquationOutcome::coefficient),
                        BalancedReactionPlan.OutcomeRole.CODEC.fieldOf("role").forGetter(EquationOutcome::role)
                ).apply(instance, EquationOutcome::new));
    }

    /**
     * Result of partition: retained stays with the source volume and moved goes with the
     * transferred volume.
     */
    public record Partition(BalancedReactionProgress retained, BalancedReactionProgress moved) {
    }
}
