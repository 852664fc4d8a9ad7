/*
 * Decides which PreparedReagentComponent, if any, a stack may carry, by checking a stored
 * component against the stack's current solution fingerprint and quality evaluation, or by
 * deriving one from a verified label on ReagentBottleItem stacks. Reads go through snapshot, which
 * getPreparedReagent and getVerifiedStandard wrap. Writes go through apply, which routes through
 * resolveAppliedProvenance, so a bottle whose label still matches can be re-certified even when a
 * caller asks for nothing. Mutations and transfers are judged from before and after solution
 * states, so callers must capture the solutions and components before changing contents.
 * updateTransfer computes both sides without side effects, and applyTransfer writes them.
 */
package com.selvora.immersivescience.common.chemistry.reagent;

import com.selvora.immersivescience.common.component.PreparedReagentComponent;
import com.selvora.immersivescience.common.component.ReagentLabelComponent;
import com.selvora.immersivescience.common.component.SolutionComponent;
import com.selvora.immersivescience.common.item.ReagentBottleItem;
import com.selvora.immersivescience.core.ModDataComponentTypes;

import java.util.EnumSet;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.class_1799;

import org.jetbrains.annotations.Nullable;

/**
 * Tracks prepared-reagent provenance on stacks and carries it across
 * outgoing mutations and transfers between containers.
 */
public final class PreparedReagentMetadata {
    public static boolean isVerifiedStandard(class_1799 stack) {
        return getVerifiedStandard(stack).isPresent();
    }

    /**
     * Narrower than getPreparedReagent: the snapshot must also be a reaction-equivalent standard
     * and pass matchesPreparedStandardSegment with the flag set to true, while every other call in
     * this class passes false. The solution is read once, so both the snapshot and the segment
     * check see the same value.
     */
    public static Optional<PreparedReagentComponent> getVerifiedStandard(class_1799 stack) {
        if (stack == null || stack.method_7960()) {
            return Optional.empty();
        }
        SolutionComponent solution = stack.method_57824(ModDataComponentTypes.SOLUTION);
        return snapshot(stack, solution)
                .filter(PreparedReagentMetadata::qualifiesAsReactionEquivalentStandard)
                .filter(prepared -> ReagentQuality.matchesPreparedStandardSegment(
                        solution, prepared, true));
    }

    /**
     * All five conditions are required. A VERIFIED_STOCK component built by fromVerifiedLabel
     * fails on its tier and again on its zero density, zero numerator and zero side code, even
     * though its denominator is 1.
     */
    public static boolean qualifiesAsReactionEquivalentStandard(PreparedReagentComponent prepared) {
        return prepared != null && prepared.verificationTier()
                == PreparedReagentComponent.VerificationTier.REACTION_EQUIVALENT_STANDARD
                && prepared.equivalentDensityBasisPoints() > 0
                && prepared.analyteRatioNumerator() > 0
                && prepared.analyteRatioDenominator() > 0
                && prepared.analyteSideCode() != 0;
    }

    public static Optional<PreparedReagentComponent> getPreparedReagent(class_1799 stack) {
        if (stack == null || stack.method_7960()) {
            return Optional.empty();
        }
        return snapshot(stack, stack.method_57824(ModDataComponentTypes.SOLUTION));
    }

    /**
     * Chooses a component in three ways. With no solution volume, only a bottle keeps a stored
     * empty-bottle identity tied to its label. With volume, a current component of schema 2 or
     * later wins, then a label-derived one for bottles, then any current component.
     */
    public static Optional<PreparedReagentComponent> snapshot(class_1799 stack,
                                                              @Nullable SolutionComponent solution) {
        if (stack == null || stack.method_7960()) {
            return Optional.empty();
        }
        // Missing or zero-volume solution: the fingerprint cannot be checked against contents, so
        // only a bottle whose stored component has the label's lot, analyte and fingerprint keeps
        // its identity.
        if (solution == null || solution.getVolume() <= 0) {
            if (!(stack.method_7909() instanceof ReagentBottleItem)) {
                return Optional.empty();
            }
            ReagentLabelComponent label = stack.method_57824(ModDataComponentTypes.REAGENT_LABEL);
            PreparedReagentComponent prepared = stack.method_57824(
                    ModDataComponentTypes.PREPARED_REAGENT);
            return isStoredEmptyBottleIdentity(label, prepared)
                    ? Optional.of(prepared) : Optional.empty();
        }
        PreparedReagentComponent prepared = stack.method_57824(
                ModDataComponentTypes.PREPARED_REAGENT);
        // A stored component of schema 2 or later is preferred over re-deriving from the label,
        // which would reset its trailing counters to zero.
        if (prepared != null && prepared.schemaVersion() >= 2
                && isCurrent(prepared, solution)) {
            return Optional.of(prepared);
        }
        // Reached when the stored component is stale or of an older schema; a bottle's verified
        // label can still produce a fresh schema-2 component for the present solution.
        if (stack.method_7909() instanceof ReagentBottleItem) {
            ReagentLabelComponent label = stack.method_57824(
                    ModDataComponentTypes.REAGENT_LABEL);
            Optional<PreparedReagentComponent> migrated =
                    fromVerifiedLabel(label, solution);
            if (migrated.isPresent()) {
                return migrated;
            }
        }
        // The last fallback accepts a current component of any schema, for example a schema-1
        // component on a stack that is not a bottle.
        return isCurrent(prepared, solution)
                ? Optional.of(prepared) : Optional.empty();
    }

    /**
     * If the label fails any gate, apply gets an empty request, and it then checks the stack's own
     * stored label and solution, not the arguments given here.
     */
    public static void certifyBottle(class_1799 bottle, ReagentLabelComponent label,
                                     SolutionComponent solution) {
        Optional<PreparedReagentComponent> prepared = fromVerifiedLabel(label, solution);
        apply(bottle, prepared);
    }

    /**
     * Builds a schema-2 component only when every gate passes: verified, ELIGIBLE, lot and analyte
     * present, positive concentration, purity of at least 9500 basis points, and a fingerprint
     * equal to the solution's. Any change to the contents since labelling changes the fingerprint,
     * so the label stops certifying.
     */
    public static Optional<PreparedReagentComponent> fromVerifiedLabel(
            @Nullable ReagentLabelComponent label, @Nullable SolutionComponent solution) {
        if (label == null || solution == null || solution.getVolume() <= 0
                || !label.isVerified()
                || label.qualityStatus() != ReagentQuality.Status.ELIGIBLE
                || label.lotId().isEmpty() || label.analyteUuid().isEmpty()
                || label.concentrationBasisPoints() <= 0
                || label.solutePurityBasisPoints() < 9500
                || !label.solutionFingerprint().equals(
                ReagentBottleMetadata.fingerprint(solution))) {
            return Optional.empty();
        }
        // The tier depends on this assay. With no assay the result is VERIFIED_STOCK with zero
        // density, a 0/1 ratio and side code 0, which qualifiesAsReactionEquivalentStandard
        // rejects. The two trailing counters always start at zero.
        Optional<ReagentQuality.StandardAssay> standard =
                ReagentQuality.reactionEquivalentAssay(solution, label.analyteUuid().get());
        ReagentQuality.StandardAssay assay = standard.orElse(null);
        return Optional.of(new PreparedReagentComponent(
                2, label.lotId().get(),
                label.analyteUuid().get(), carrierFor(solution),
                assay == null ? 0 : assay.equivalentDensityBasisPoints(),
                label.solutePurityBasisPoints(),
                assay == null ? PreparedReagentComponent.VerificationTier.VERIFIED_STOCK
                        : PreparedReagentComponent.VerificationTier.REACTION_EQUIVALENT_STANDARD,
                assay == null ? 0 : assay.analyteRatioNumerator(),
                assay == null ? 1 : assay.analyteRatioDenominator(),
                assay == null ? 0 : assay.analyteSideCode(),
                0, 0L, label.solutionFingerprint()));
    }

    /** Keeps provenance only while the remaining solution still re-evaluates as eligible. */
    public static void afterOutgoingMutation(class_1799 stack,
                                            @Nullable SolutionComponent before,
                                            @Nullable SolutionComponent after) {
        // The snapshot is taken against the pre-mutation solution, because the stored fingerprint
        // describes the old contents and would never match the new ones.
        Optional<PreparedReagentComponent> current = snapshot(stack, before);
        apply(stack, retainAfterOutgoing(current.orElse(null), before, after));
    }

    /** Drops explicit provenance; a verified bottle label may still re-certify the stack. */
    public static void afterUncertifiedIncomingMutation(class_1799 stack) {
        // apply with an empty request still runs label certification, so a bottle whose label
        // fingerprint matches its new contents regains provenance.
        apply(stack, Optional.empty());
    }

    /** Recomputes both endpoints; incompatible mixing leaves the destination without provenance. */
    public static TransferUpdate updateTransfer(@Nullable PreparedReagentComponent sourcePrepared,
                                               @Nullable PreparedReagentComponent destinationPrepared,
                                               @Nullable SolutionComponent sourceBefore,
                                               @Nullable SolutionComponent destinationBefore,
                                               @Nullable SolutionComponent sourceAfter,
                                               @Nullable SolutionComponent destinationAfter) {
        // A null destination counts as empty, and so does one with zero volume, which lets a
        // labelled empty bottle keep its stored identity as a valid destination.
        boolean destinationWasEmpty = destinationBefore == null
                || destinationBefore.getVolume() <= 0;
        PreparedReagentComponent validSource = isCurrent(sourcePrepared, sourceBefore)
                ? sourcePrepared : null;
        PreparedReagentComponent validDestination = isCurrent(destinationPrepared, destinationBefore)
                ? destinationPrepared
                : destinationWasEmpty && isStoredEmptyPreparedIdentity(destinationPrepared)
                        ? destinationPrepared : null;
        // The source side is settled on its own, whatever happens to the destination.
        Optional<PreparedReagentComponent> retainedSource = retainAfterOutgoing(
                validSource, sourceBefore, sourceAfter);
        Optional<PreparedReagentComponent> received = Optional.empty();
        // Growth compares volumes, treating a null before-state as 0. Without growth the
        // destination keeps whatever valid provenance it had.
        boolean destinationGrew = destinationAfter != null
                && destinationAfter.getVolume() > (destinationBefore == null
                ? 0 : destinationBefore.getVolume());
        if (!destinationGrew) {
            received = Optional.ofNullable(validDestination);
        } else if (validDestination != null && (ReagentBottleMetadata.sameIncomingFormulation(
                destinationBefore, destinationAfter)
                || destinationWasEmpty && validDestination.solutionFingerprint().equals(
                ReagentBottleMetadata.normalizedFormulationFingerprint(destinationAfter)))) {
            received = retainEquivalentRefill(validDestination, destinationAfter);
        } else if (validSource != null) {
            // Pouring from a valid source into an empty destination copies the source provenance.
            // A non-empty destination is kept only with the same provenance; any other mix leaves
            // received empty.
            if (destinationWasEmpty) {
                received = retainIncomingSegment(validSource, destinationAfter);
            } else if (validDestination != null
                    && validDestination.sameProvenance(validSource)) {
                received = retainCompatibleAppend(
                        validSource, validDestination, destinationBefore, destinationAfter);
            }
        }
        return new TransferUpdate(retainedSource, received);
    }

    /**
     * Source is written first, then destination. Both go through apply, so either bottle may still
     * be re-certified from its own label.
     */
    public static void applyTransfer(class_1799 source, class_1799 destination,
                                     @Nullable PreparedReagentComponent sourcePrepared,
                                     @Nullable PreparedReagentComponent destinationPrepared,
                                     @Nullable SolutionComponent sourceBefore,
                                     @Nullable SolutionComponent destinationBefore,
                                     @Nullable SolutionComponent sourceAfter,
                                     @Nullable SolutionComponent destinationAfter) {
        TransferUpdate update = updateTransfer(sourcePrepared, destinationPrepared,
                sourceBefore, destinationBefore, sourceAfter, destinationAfter);
        apply(source, update.source());
        apply(destination, update.destination());
    }

    /**
     * Gathers carriers from substance contents with positive volume, and ignores other substances.
     * Water plus deionized water gives WATER, water plus ethanol gives MIXED, and only other
     * substances gives NONE.
     */
    public static PreparedReagentComponent.Carrier carrierFor(SolutionComponent solution) {
        if (solution == null) {
            return PreparedReagentComponent.Carrier.NONE;
        }
        EnumSet<PreparedReagentComponent.Carrier> carriers =
                EnumSet.noneOf(PreparedReagentComponent.Carrier.class);
        for (SolutionComponent.Contents content : solution.getContents()) {
            if (content instanceof SolutionComponent.SubstanceContents substance
                    && substance.volume() > 0) {
                switch (substance.substance()) {
                    case WATER, DEIONIZED_WATER -> carriers.add(PreparedReagentComponent.Carrier.WATER);
                    case OIL -> carriers.add(PreparedReagentComponent.Carrier.OIL);
                    case ETHANOL -> carriers.add(PreparedReagentComponent.Carrier.ETHANOL);
                    default -> {
                    }
                }
            }
        }
        if (carriers.isEmpty()) {
            return PreparedReagentComponent.Carrier.NONE;
        }
        if (carriers.size() > 1) {
            return PreparedReagentComponent.Carrier.MIXED;
        }
        return carriers.iterator().next();
    }

    /**
     * Drops provenance when the stack is emptied or when its volume rose. For example, 1000 before
     * and 750 after gives moved = 250. A standard then advances its metering by 250, and the
     * remainder must still match its segment.
     */
    private static Optional<PreparedReagentComponent> retainAfterOutgoing(
            @Nullable PreparedReagentComponent prepared,
            @Nullable SolutionComponent before,
            @Nullable SolutionComponent after) {
        if (prepared == null || before == null || after == null || after.getVolume() <= 0) {
            return Optional.empty();
        }
        int moved = before.getVolume() - after.getVolume();
        if (moved < 0) {
            return Optional.empty();
        }
        if (qualifiesAsReactionEquivalentStandard(prepared)) {
            PreparedReagentComponent retained = prepared.advanceMetering(
                    moved, ReagentBottleMetadata.fingerprint(after));
            return ReagentQuality.matchesPreparedStandardSegment(after, retained, false)
                    ? Optional.of(retained) : Optional.empty();
        }
        // Stock that is not a standard has no metering; it only needs the remaining aliquot to
        // re-evaluate as eligible, then takes the new fingerprint.
        ReagentQuality.Evaluation aliquot = ReagentQuality.reevaluateVerifiedAliquot(
                after, prepared.analyteUuid());
        if (!aliquot.eligibleForVerification()) {
            return Optional.empty();
        }
        return Optional.of(prepared.withFingerprint(
                ReagentBottleMetadata.fingerprint(after)));
    }

    /**
     * Copies source provenance into a destination that was empty. Unlike the outgoing path,
     * metering is not advanced, so the destination takes the source's counters as they are.
     */
    private static Optional<PreparedReagentComponent> retainIncomingSegment(
            PreparedReagentComponent sourcePrepared,
            @Nullable SolutionComponent destinationAfter) {
        if (destinationAfter == null || destinationAfter.getVolume() <= 0) {
            return Optional.empty();
        }
        PreparedReagentComponent received = sourcePrepared.withFingerprint(
                ReagentBottleMetadata.fingerprint(destinationAfter));
        if (qualifiesAsReactionEquivalentStandard(sourcePrepared)) {
            return ReagentQuality.matchesPreparedStandardSegment(destinationAfter, received, false)
                    ? Optional.of(received) : Optional.empty();
        }
        ReagentQuality.Evaluation aliquot = ReagentQuality.reevaluateVerifiedAliquot(
                destinationAfter, sourcePrepared.analyteUuid());
        return aliquot.eligibleForVerification() ? Optional.of(received) : Optional.empty();
    }

    /**
     * Appending matching provenance into a non-empty destination. For standards the source must
     * sit exactly where the destination's metering ends. With destination metered 500 and 250 mb
     * already inside, the source must be metered at 750 and have the same phase numerator.
     */
    private static Optional<PreparedReagentComponent> retainCompatibleAppend(
            PreparedReagentComponent sourcePrepared,
            PreparedReagentComponent destinationPrepared,
            @Nullable SolutionComponent destinationBefore,
            @Nullable SolutionComponent destinationAfter) {
        if (destinationBefore == null || destinationAfter == null) {
            return Optional.empty();
        }
        if (qualifiesAsReactionEquivalentStandard(destinationPrepared)) {
            // The sum saturates at Long.MAX_VALUE rather than overflowing into a negative offset.
            long expectedSourceOffset = destinationPrepared.meteredVolumeMb()
                    > Long.MAX_VALUE - destinationBefore.getVolume()
                    ? Long.MAX_VALUE
                    : destinationPrepared.meteredVolumeMb() + destinationBefore.getVolume();
            if (sourcePrepared.meteredVolumeMb() != expectedSourceOffset
                    || sourcePrepared.meteringPhaseNumerator()
                    != destinationPrepared.advanceMetering(destinationBefore.getVolume(), "")
                            .meteringPhaseNumerator()) {
                return Optional.empty();
            }
            // The combined result keeps the destination's metering state and takes only the new
            // fingerprint.
            PreparedReagentComponent combined = destinationPrepared.withFingerprint(
                    ReagentBottleMetadata.fingerprint(destinationAfter));
            return ReagentQuality.matchesPreparedStandardSegment(destinationAfter, combined, false)
                    ? Optional.of(combined) : Optional.empty();
        }
        ReagentQuality.Evaluation aliquot = ReagentQuality.reevaluateVerifiedAliquot(
                destinationAfter, destinationPrepared.analyteUuid());
        return aliquot.eligibleForVerification() ? Optional.of(
                destinationPrepared.withFingerprint(
                        ReagentBottleMetadata.fingerprint(destinationAfter))) : Optional.empty();
    }

    /**
     * Used for refills of the same formulation. The provenance stays the destination's own, and
     * its fingerprint is refreshed to the grown contents.
     */
    private static Optional<PreparedReagentComponent> retainEquivalentRefill(
            PreparedReagentComponent destinationPrepared,
            @Nullable SolutionComponent destinationAfter) {
        if (destinationAfter == null || destinationAfter.getVolume() <= 0) {
            return Optional.empty();
        }
        PreparedReagentComponent refreshed = destinationPrepared.withFingerprint(
                ReagentBottleMetadata.fingerprint(destinationAfter));
        if (qualifiesAsReactionEquivalentStandard(destinationPrepared)) {
            return ReagentQuality.matchesPreparedStandardSegment(destinationAfter, refreshed, false)
                    ? Optional.of(refreshed) : Optional.empty();
        }
        ReagentQuality.Evaluation evaluation = ReagentQuality.reevaluateVerifiedAliquot(
                destinationAfter, destinationPrepared.analyteUuid());
        return evaluation.eligibleForVerification() ? Optional.of(refreshed) : Optional.empty();
    }

    /**
     * Current means positive volume, purity of at least 9500 basis points, and a non-empty stored
     * fingerprint equal to the solution's. After that, a standard must match its segment (flag
     * false), and stock must re-evaluate as an eligible aliquot for its analyte.
     */
    private static boolean isCurrent(@Nullable PreparedReagentComponent prepared,
                                     @Nullable SolutionComponent solution) {
        return prepared != null && solution != null && solution.getVolume() > 0
                && prepared.solutePurityBasisPoints() >= 9500
                && !prepared.solutionFingerprint().isEmpty()
                && prepared.solutionFingerprint().equals(
                        ReagentBottleMetadata.fingerprint(solution))
                && (qualifiesAsReactionEquivalentStandard(prepared)
                        ? ReagentQuality.matchesPreparedStandardSegment(solution, prepared, false)
                        : ReagentQuality.reevaluateVerifiedAliquot(solution, prepared.analyteUuid())
                                .eligibleForVerification());
    }

    /**
     * A null stack, or one failing the method_7960 check, is left as it is. Otherwise the resolved
     * value is written under PREPARED_REAGENT, or that key is passed to method_57381 when nothing
     * resolves.
     */
    public static void apply(class_1799 stack,
                             Optional<PreparedReagentComponent> prepared) {
        if (stack == null || stack.method_7960()) {
            return;
        }
        Optional<PreparedReagentComponent> resolved = resolveAppliedProvenance(
                stack.method_7909() instanceof ReagentBottleItem,
                stack.method_57824(ModDataComponentTypes.REAGENT_LABEL),
                stack.method_57824(ModDataComponentTypes.SOLUTION),
                stack.method_57824(ModDataComponentTypes.PREPARED_REAGENT),
                prepared);
        if (resolved.isPresent()) {
            stack.method_57379(ModDataComponentTypes.PREPARED_REAGENT, resolved.get());
        } else {
            stack.method_57381(ModDataComponentTypes.PREPARED_REAGENT);
        }
    }

    /** Keeps current provenance; otherwise re-resolves it from the bottle's label. */
    public static void alignBottleWithLabel(class_1799 bottle) {
        // Stacks that are not bottles are never touched.
        if (bottle == null || !(bottle.method_7909() instanceof ReagentBottleItem)) {
            return;
        }
        PreparedReagentComponent existing = bottle.method_57824(
                ModDataComponentTypes.PREPARED_REAGENT);
        SolutionComponent solution = bottle.method_57824(ModDataComponentTypes.SOLUTION);
        if (isCurrent(existing, solution)) {
            apply(bottle, Optional.of(existing));
            return;
        }
        apply(bottle, Optional.empty());
    }

    /**
     * Passes a null solution, so fromVerifiedLabel always returns empty here. Only a present
     * request or the stored empty-identity branch can produce a result.
     */
    static Optional<PreparedReagentComponent> resolveAppliedProvenance(
            boolean reagentBottle, @Nullable ReagentLabelComponent label,
            @Nullable PreparedReagentComponent previous,
            Optional<PreparedReagentComponent> requested) {
        return resolveAppliedProvenance(reagentBottle, label, null, previous, requested);
    }

    /**
     * Order of preference: an explicit request, then certification from the bottle's label, then
     * the previous stored identity with the label's fingerprint. A null request is treated as
     * empty.
     */
    static Optional<PreparedReagentComponent> resolveAppliedProvenance(
            boolean reagentBottle, @Nullable ReagentLabelComponent label,
            @Nullable SolutionComponent solution,
            @Nullable PreparedReagentComponent previous,
            Optional<PreparedReagentComponent> requested) {
        if (requested != null && requested.isPresent()) {
            return requested;
        }
        if (reagentBottle) {
            Optional<PreparedReagentComponent> certified =
                    fromVerifiedLabel(label, solution);
            if (certified.isPresent()) {
                return certified;
            }
        }
        // This branch does not look at solution volume. A previous component that matches the
        // label's lot and analyte and meets the identity rules is kept under the label's
        // fingerprint.
        if (reagentBottle && sameStoredLotIdentity(label, previous)
                && isStoredEmptyPreparedIdentity(previous)) {
            return Optional.of(previous.withFingerprint(label.solutionFingerprint()));
        }
        return Optional.empty();
    }

    private static boolean isStoredEmptyBottleIdentity(
            @Nullable ReagentLabelComponent label,
            @Nullable PreparedReagentComponent prepared) {
        return sameStoredLotIdentity(label, prepared) && isStoredEmptyPreparedIdentity(prepared)
                && label.solutionFingerprint().equals(prepared.solutionFingerprint());
    }

    /**
     * On a verified label, a missing lot id or analyte id makes orElseThrow throw
     * NoSuchElementException instead of returning false.
     */
    private static boolean sameStoredLotIdentity(@Nullable ReagentLabelComponent label,
                                                @Nullable PreparedReagentComponent prepared) {
        return label != null && label.isVerified() && prepared != null
                && label.lotId().orElseThrow().equals(prepared.lotId())
                && label.analyteUuid().orElseThrow().equals(prepared.analyteUuid());
    }

    /**
     * Checks only fields stored on the component, never the contents, so it holds for empty
     * bottles where isCurrent cannot.
     */
    private static boolean isStoredEmptyPreparedIdentity(
            @Nullable PreparedReagentComponent prepared) {
        return prepared != null && prepared.schemaVersion() >= 2
                && prepared.solutePurityBasisPoints() >= 9500
                && !prepared.solutionFingerprint().isEmpty();
    }

    /**
     * Null parts become empty Optionals, so both parts can be handed directly to apply.
     */
    public record TransferUpdate(Optional<PreparedReagentComponent> source,
                                 Optional<PreparedReagentComponent> destination) {
        public TransferUpdate {
            source = source == null ? Optional.empty() : source;
            destination = destination == null ? Optional.empty() : destination;
        }
    }

    /**
     * Only static methods are offered, so no instances are made.
     */
    private PreparedReagentMetadata() {
    }
}
