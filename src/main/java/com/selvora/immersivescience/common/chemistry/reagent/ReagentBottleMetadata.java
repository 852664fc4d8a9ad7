/*
 * Keeps a reagent bottle's label in step with its solution each time the contents change.
 * afterSolutionMutation reads the stack's label and prepared-reagent values and passes them, with
 * the solution before and after the change, to update; it then writes the result back or drops the
 * label. update compares SHA-256 fingerprints. fingerprint covers the exact contents and process
 * markers, while normalizedFormulationFingerprint covers only volume ratios, so an emptied
 * verified bottle can keep a label that a proportional refill later matches. Incoming transfers
 * keep verification only when the added liquid matches the existing mix within one millibucket,
 * and outgoing ones reevaluate the remaining aliquot.
 */
package com.selvora.immersivescience.common.chemistry.reagent;

import com.selvora.immersivescience.common.component.PreparedReagentComponent;
import com.selvora.immersivescience.common.component.ReagentLabelComponent;
import com.selvora.immersivescience.common.component.SolutionComponent;
import com.selvora.immersivescience.common.item.ReagentBottleItem;
import com.selvora.immersivescience.core.ModDataComponentTypes;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.class_1799;

import org.jetbrains.annotations.Nullable;

/**
 * Direction-aware lifecycle transitions for reagent identity metadata.
 */
public final class ReagentBottleMetadata {
    /**
     * INCOMING means volume was added to the bottle and OUTGOING that it was drawn out; update
     * branches on this for both non-empty and emptied bottles.
     */
    public enum MutationDirection { INCOMING, OUTGOING }

    public static void afterSolutionMutation(class_1799 stack,
            @Nullable SolutionComponent before,
            @Nullable SolutionComponent after,
            MutationDirection direction) {
        // Stacks whose item is not a ReagentBottleItem are left untouched, so their labels are
        // never rewritten here.
        if (!(stack.method_7909() instanceof ReagentBottleItem)) {
            return;
        }
        Optional<ReagentLabelComponent> updated = update(
                stack.method_57824(ModDataComponentTypes.REAGENT_LABEL),
                stack.method_57824(ModDataComponentTypes.PREPARED_REAGENT),
                before,
                after,
                direction);
        // A present result is stored under REAGENT_LABEL; an empty one passes only the label type
        // to method_57381, so no outdated label stays on the stack.
        if (updated.isPresent()) {
            stack.method_57379(ModDataComponentTypes.REAGENT_LABEL, updated.get());
        } else {
            stack.method_57381(ModDataComponentTypes.REAGENT_LABEL);
        }
    }

    /**
     * Passing null for the prepared-reagent data means the stored-empty-lot refill match can never
     * succeed through this overload.
     */
    public static Optional<ReagentLabelComponent> update(@Nullable ReagentLabelComponent current,
            @Nullable SolutionComponent before,
            @Nullable SolutionComponent after,
            MutationDirection direction) {
        return update(current, null, before, after, direction);
    }

    static Optional<ReagentLabelComponent> update(@Nullable ReagentLabelComponent current,
            @Nullable PreparedReagentComponent currentPrepared,
            @Nullable SolutionComponent before,
            @Nullable SolutionComponent after,
            MutationDirection direction) {
        // Every path in this block returns a label that carries the exact fingerprint of the new
        // contents.
        if (after != null && after.getVolume() > 0) {
            String fingerprint = fingerprint(after);
            // A label that no longer matched the previous contents was already
            // invalidated by an outside edit, so it is marked as modified.
            if (current != null && before != null
                    && !current.solutionFingerprint().equals(fingerprint(before))) {
                return Optional.of(current.modified(fingerprint));
            }
            // Precedence groups the condition below as (before present and same incoming
            // formulation) or (before absent and either the label holds after's normalized
            // fingerprint or the stored lot matches). The second form covers refilling an emptied
            // bottle, whose label the outgoing branch further down reduced to a normalized
            // fingerprint.
            if (direction == MutationDirection.INCOMING) {
                if (current != null && current.isVerified() && current.analyteUuid().isPresent()
                        && (before != null && sameIncomingFormulation(before, after)
                        || before == null && (current.solutionFingerprint()
                                .equals(normalizedFormulationFingerprint(after))
                                || matchesStoredEmptyLot(current, currentPrepared, after)))) {
                    // Verification survives only if the new contents still pass reevaluation for
                    // the label's analyte, and the metrics are refreshed from that result.
                    ReagentQuality.Evaluation reevaluated = ReagentQuality.reevaluateVerifiedAliquot(
                            after, current.analyteUuid().get());
                    if (reevaluated.eligibleForVerification()) {
                        return Optional.of(current.withVerifiedMetrics(reevaluated.metrics(), fingerprint));
                    }
                }
                // A label that was verified or otherwise classified is marked modified rather than
                // reset, so an incoming mismatch stays visible on it.
                if (current != null && current.verificationStatus()
                        != ReagentLabelComponent.VerificationStatus.UNVERIFIED) {
                    return Optional.of(current.modified(fingerprint));
                }
                return Optional.of(ReagentLabelComponent.unverified(
                        ReagentQuality.Status.NOT_EVALUATED, fingerprint));
            }
            // From here on the direction is OUTGOING and contents remain; an unlabelled bottle
            // gets a fresh unevaluated label.
            if (current == null) {
                return Optional.of(ReagentLabelComponent.unverified(ReagentQuality.Status.NOT_EVALUATED, fingerprint));
            }
            // The remaining aliquot is reevaluated; failing it downgrades the label to unverified
            // with the evaluation's status instead of marking it modified.
            if (current.isVerified() && current.analyteUuid().isPresent()) {
                ReagentQuality.Evaluation reevaluated = ReagentQuality.reevaluateVerifiedAliquot(
                        after, current.analyteUuid().get());
                if (reevaluated.eligibleForVerification()) {
                    return Optional.of(current.withVerifiedMetrics(reevaluated.metrics(), fingerprint));
                }
                return Optional.of(ReagentLabelComponent.unverified(
                        reevaluated.status(), fingerprint));
            }
            // Labels that are not verified, or have no analyte, only take on the new fingerprint.
            return Optional.of(current.withFingerprint(fingerprint));
        }
        // The bottle is now empty or has no solution. Only an outgoing transfer under a verified
        // label that matched the old contents, exactly or by ratio, keeps its label, which now
        // holds the normalized fingerprint. Example: a label matching 300 water and 100 analyte
        // keeps the fingerprint of the 3:1 ratio after emptying.
        if (direction == MutationDirection.OUTGOING && current != null
                && current.isVerified() && before != null) {
            String exactFingerprint = current.solutionFingerprint();
            String oldFingerprint = fingerprint(before);
            String normalizedFingerprint = normalizedFormulationFingerprint(before);
            if (exactFingerprint.equals(oldFingerprint) || exactFingerprint.equals(normalizedFingerprint)) {
                // An empty normalized fingerprint means the old contents had an incomplete process
                // or no volume, so there is no formulation to keep and the label is dropped.
                if (normalizedFingerprint.isEmpty()) {
                    return Optional.empty();
                }
                return Optional.of(current.withFingerprint(normalizedFingerprint));
            }
        }
        // Every other emptied case, including all incoming ones, drops the label.
        return Optional.empty();
    }

    /** True when the stack's label is verified and matches its current contents. */
    public static boolean isVerifiedFor(class_1799 stack) {
        ReagentLabelComponent label = stack.method_57824(ModDataComponentTypes.REAGENT_LABEL);
        SolutionComponent solution = stack.method_57824(ModDataComponentTypes.SOLUTION);
        // Comparing against the exact fingerprint makes this false after any content or
        // process-marker change that has not gone through update.
        return label != null && solution != null
                && label.isVerified()
                && label.solutionFingerprint().equals(fingerprint(solution));
    }

    /** Stable SHA-256 content fingerprint; a null solution has an empty fingerprint. */
    public static String fingerprint(SolutionComponent solution) {
        if (solution == null) {
            return "";
        }
        List<String> entries = new ArrayList<>();
        // Molecules contribute volume, color, pH contribution and completion; substances
        // contribute their method_15434 value and volume. Other content kinds add nothing.
        for (SolutionComponent.Contents content : solution.getContents()) {
            if (content instanceof SolutionComponent.MoleculeContents molecule) {
                entries.add("m:" + molecule.uuid() + ":" + molecule.volume()
                        + ":" + molecule.color() + ":" + molecule.phContribution()
                        + ":" + molecule.completionPercent());
            } else if (content instanceof SolutionComponent.SubstanceContents substance) {
                entries.add("s:" + substance.substance().method_15434()
                        + ":" + substance.volume());
            }
        }
        // Process markers are included so that solutions with equal contents but
        // different process history get different fingerprints.
        for (SolutionComponent.ProcessMarker marker : solution.getProcessMarkers()) {
            entries.add("p:" + marker.batchId() + ":"
                    + marker.kind().method_15434() + ":"
                    + marker.completionPercent() + ":"
                    + marker.reactionProgress().map(Object::toString).orElse("") + ":"
                    + marker.balancedReactionProgress().map(Object::toString).orElse(""));
        }
        // Sorting makes the digest independent of content and marker order. The physical state
        // prefixes the joined entries, so equal contents in different states differ.
        entries.sort(Comparator.naturalOrder());
        String canonical = solution.getPhysicalState().method_15434()
                + "|" + String.join("|", entries);
        return digest(canonical);
    }

    /**
     * Fingerprint of the composition with all volumes divided by their greatest common
     * divisor, so proportional solutions match. Empty for null, empty or incompletely
     * processed solutions.
     */
    public static String normalizedFormulationFingerprint(SolutionComponent solution) {
        if (solution == null || solution.getVolume() <= 0 || solution.hasIncompleteProcess()) {
            return "";
        }
        // Folding from zero works because gcd(0, v) is v. Volumes 300 and 100 give divisor 100 and
        // ratios 3 and 1, the same ratios that 600 and 200 give.
        int divisor = 0;
        for (SolutionComponent.Contents content : solution.getContents()) {
            divisor = greatestCommonDivisor(divisor, content.volume());
        }
        // No contents, or only zero volumes, leave the divisor at zero; clamping it to one avoids
        // dividing by zero.
        divisor = Math.max(1, divisor);
        List<String> entries = new ArrayList<>();
        for (SolutionComponent.Contents content : solution.getContents()) {
            int ratio = content.volume() / divisor;
            // Unlike the exact fingerprint, color and process markers are left out, so only
            // identity, ratio, pH contribution and completion count.
            if (content instanceof SolutionComponent.MoleculeContents molecule) {
                entries.add("m:" + molecule.uuid() + ":" + ratio
                        + ":" + molecule.phContribution()
                        + ":" + molecule.completionPercent());
            } else if (content instanceof SolutionComponent.SubstanceContents substance) {
                entries.add("s:" + substance.substance().method_15434() + ":" + ratio);
            }
        }
        entries.sort(Comparator.naturalOrder());
        return digest(solution.getPhysicalState().method_15434() + "|" + String.join("|", entries));
    }

    public static boolean sameNormalizedFormulation(@Nullable SolutionComponent first,
            @Nullable SolutionComponent second) {
        String firstFingerprint = normalizedFormulationFingerprint(first);
        // An empty fingerprint never counts as a match, since null, empty and incompletely
        // processed solutions all produce it.
        if (!firstFingerprint.isEmpty()
                && firstFingerprint.equals(normalizedFormulationFingerprint(second))) {
            return true;
        }
        // Fall back to a per-component comparison that tolerates transfer rounding.
        return sameCompositionWithinTransferRounding(first, second);
    }

    /**
     * True when the volume added between {@code before} and {@code after} has the same
     * composition as {@code before}.
     */
    static boolean sameIncomingFormulation(@Nullable SolutionComponent before,
            @Nullable SolutionComponent after) {
        // Requires a strict rise in volume and equal physical states, so a drawn-down or unchanged
        // bottle is never an incoming match.
        if (before == null || after == null || before.getVolume() <= 0
                || after.getVolume() <= before.getVolume()
                || before.hasIncompleteProcess() || after.hasIncompleteProcess()
                || before.getPhysicalState() != after.getPhysicalState()) {
            return false;
        }
        Map<String, Integer> beforeVolumes = formulationVolumes(before);
        Map<String, Integer> afterVolumes = formulationVolumes(after);
        // The added liquid may not bring a component the bottle lacked, and no existing component
        // may disappear.
        if (!beforeVolumes.keySet().equals(afterVolumes.keySet())) {
            return false;
        }
        long beforeTotal = before.getVolume();
        long incomingTotal = after.getVolume() - before.getVolume();
        long appendedTotal = 0L;
        // For a component with volume b in total B that gained a out of the added total I, the
        // check |b·I − a·B| ≤ max(B, I) means |b/B − a/I| ≤ 1/min(B, I). Example: 300 water and
        // 100 analyte (B = 400) topped up with 149 water and 51 analyte (I = 200) gives |60000 −
        // 59600| = 400, which passes.
        long oneMillibucketTolerance = Math.max(beforeTotal, incomingTotal);
        for (String key : beforeVolumes.keySet()) {
            long appended = (long) afterVolumes.get(key) - beforeVolumes.get(key);
            // A component whose volume fell cannot be part of a pure addition.
            if (appended < 0) {
                return false;
            }
            appendedTotal += appended;
            // Compare fractions by cross-product, rejecting only a fraction
            // difference of more than one millibucket in either direction.
            long crossProductDelta = Math.abs(
                    (long) beforeVolumes.get(key) * incomingTotal - appended * beforeTotal);
            if (crossProductDelta > oneMillibucketTolerance) {
                return false;
            }
        }
        // The per-component increases must add up to exactly the volume change, so volume outside
        // the compared keys rejects the match.
        return appendedTotal == incomingTotal;
    }

    /**
     * Uses the same cross-product tolerance on two whole solutions: 300 and 100 against 299 and
     * 101, both totalling 400, gives a delta of 400, which is allowed.
     */
    private static boolean sameCompositionWithinTransferRounding(
            @Nullable SolutionComponent first, @Nullable SolutionComponent second) {
        if (first == null || second == null || first.getVolume() <= 0
                || second.getVolume() <= 0 || first.hasIncompleteProcess()
                || second.hasIncompleteProcess()
                || first.getPhysicalState() != second.getPhysicalState()) {
            return false;
        }
        Map<String, Integer> firstVolumes = formulationVolumes(first);
        Map<String, Integer> secondVolumes = formulationVolumes(second);
        if (!firstVolumes.keySet().equals(secondVolumes.keySet())) {
            return false;
        }
        long firstTotal = first.getVolume();
        long secondTotal = second.getVolume();
        long oneMillibucketTolerance = Math.max(firstTotal, secondTotal);
        for (String key : firstVolumes.keySet()) {
            long crossProductDelta = Math.abs(
                    (long) firstVolumes.get(key) * secondTotal
                            - (long) secondVolumes.get(key) * firstTotal);
            if (crossProductDelta > oneMillibucketTolerance) {
                return false;
            }
        }
        return true;
    }

    private static Map<String, Integer> formulationVolumes(SolutionComponent solution) {
        // Keys leave out volume and color so that equal components group together, and merge sums
        // the volumes of repeated keys.
        Map<String, Integer> volumes = new LinkedHashMap<>();
        for (SolutionComponent.Contents content : solution.getContents()) {
            String key;
            if (content instanceof SolutionComponent.MoleculeContents molecule) {
                key = "m:" + molecule.uuid() + ":" + molecule.phContribution()
                        + ":" + molecule.completionPercent();
            } else if (content instanceof SolutionComponent.SubstanceContents substance) {
                key = "s:" + substance.substance().method_15434();
            } else {
                continue;
            }
            volumes.merge(key, content.volume(), Integer::sum);
        }
        return volumes;
    }

    private static boolean matchesStoredEmptyLot(ReagentLabelComponent label,
            @Nullable PreparedReagentComponent prepared, SolutionComponent refill) {
        // The refill must be for the lot and analyte named in the prepared-reagent data, use the
        // same carrier, and hold only that analyte and a compatible carrier.
        if (!label.isVerified() || label.analyteUuid().isEmpty() || prepared == null
                || !label.lotId().orElseThrow().equals(prepared.lotId())
                || !label.analyteUuid().orElseThrow().equals(prepared.analyteUuid())
                || PreparedReagentMetadata.carrierFor(refill) != prepared.carrier()
                || !isSimpleStoredFormulation(refill, prepared)) {
            return false;
        }
        ReagentQuality.Evaluation evaluation = ReagentQuality.reevaluateVerifiedAliquot(
                refill, prepared.analyteUuid());
        if (!evaluation.eligibleForVerification()) {
            return false;
        }
        ReagentQuality.Metrics metrics = evaluation.metrics();
        // Allow a difference of one millibucket, converted to basis points.
        return withinOneMillibucketRatio(label.concentrationBasisPoints(),
                        metrics.concentrationBasisPoints(), metrics.totalVolumeMb())
                && withinOneMillibucketRatio(label.solutePurityBasisPoints(),
                        metrics.solutePurityBasisPoints(), Math.max(1, metrics.soluteVolumeMb()));
    }

    private static boolean isSimpleStoredFormulation(SolutionComponent solution,
            PreparedReagentComponent prepared) {
        // An empty solution passes. NONE and MIXED carriers reject any substance, so they accept
        // only the pure analyte.
        for (SolutionComponent.Contents content : solution.getContents()) {
            if (content instanceof SolutionComponent.MoleculeContents molecule) {
                if (!molecule.uuid().equals(prepared.analyteUuid())) {
                    return false;
                }
            } else if (content instanceof SolutionComponent.SubstanceContents substance) {
                boolean compatibleCarrier = switch (prepared.carrier()) {
                    case WATER -> substance.substance().isAqueousWater();
                    case OIL -> substance.substance() == SolutionComponent.Substance.OIL;
                    case ETHANOL -> substance.substance() == SolutionComponent.Substance.ETHANOL;
                    case NONE, MIXED -> false;
                };
                if (!compatibleCarrier) {
                    return false;
                }
            }
        }
        return true;
    }

    private static boolean withinOneMillibucketRatio(int expected, int actual, int denominatorMb) {
        // The tolerance is ceil(10000 / denominator) basis points and never below one: 250 mB
        // gives 40 and 20000 mB gives 1.
        int tolerance = Math.max(1, (10_000 + denominatorMb - 1) / denominatorMb);
        return Math.abs(expected - actual) <= tolerance;
    }

    /**
     * Euclid's algorithm on absolute values; gcd(0, 0) returns 0.
     */
    private static int greatestCommonDivisor(int first, int second) {
        int a = Math.abs(first);
        int b = Math.abs(second);
        while (b != 0) {
            int remainder = a % b;
            a = b;
            b = remainder;
        }
        return a;
    }

    private static String digest(String canonical) {
        try {
            // HexFormat.of() yields 64 lowercase hex characters for the 32-byte digest.
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256")
                    .digest(canonical.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException impossible) {
            throw new IllegalStateException("SHA-256 is required by the Java runtime", impossible);
        }
    }

    private ReagentBottleMetadata() { }
}
