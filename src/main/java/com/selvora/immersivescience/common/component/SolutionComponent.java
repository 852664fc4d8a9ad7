/*
 * Models a container's liquid or gas as a list of molecule and substance portions plus
 * temperature, chromatography resolution, measurement flags, physical state and per-batch process
 * markers, and derives volume, colour, purity, acid/base state and tooltip lines from them. The
 * constructor normalizes its inputs: portions of the same molecule or substance are merged, and
 * markers are reduced to one per batch and sorted, so equal inputs produce equal instances.
 * Changes are made by building new instances through the with..., update and refresh methods
 * instead of by mutation. Transfer.compute moves volume from one solution into another through the
 * MutableContents working copies, then has finish split and merge process markers, blend
 * temperature and decide which resolution and measurement facts survive. Saving goes through
 * CODEC, which also reads the older bare-list form, and network sync goes through PACKET_CODEC.
 */
package com.selvora.immersivescience.common.component;

import com.welnoza.zine.common.util.network.PacketCodecUtil;
import com.google.common.collect.ImmutableList;
import com.mojang.datafixers.util.Either;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.selvora.immersivescience.common.cca.ChemistryResearchComponent;
import com.selvora.immersivescience.common.cca.MoleculeKnowledgeComponent;
import com.selvora.immersivescience.common.cca.MoleculeStorageComponent;
import com.selvora.immersivescience.common.chemistry.analysis.SampleAnalysisGuidance;
import com.selvora.immersivescience.common.chemistry.batch.AmbientTemperatureDecay;
import com.selvora.immersivescience.common.chemistry.batch.PhysicalState;
import com.selvora.immersivescience.common.chemistry.presentation.ChemistryDisplayMode;
import com.selvora.immersivescience.common.chemistry.presentation.ChemistryPresentation;
import com.selvora.immersivescience.common.chemistry.properties.AcidBaseProfile;
import com.selvora.immersivescience.common.chemistry.properties.SolutionAcidBaseState;
import com.selvora.immersivescience.common.chemistry.properties.SolutionConcentration;
import com.selvora.immersivescience.common.chemistry.reaction.BalancedReactionProgress;
import com.selvora.immersivescience.common.molecule.Molecule;
import com.selvora.immersivescience.common.notebook.DisclosedFormula;
import com.selvora.immersivescience.common.util.ModUtil;

import io.netty.buffer.ByteBuf;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.OptionalInt;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.class_124;
import net.minecraft.class_1792;
import net.minecraft.class_1836;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_3532;
import net.minecraft.class_3542;
import net.minecraft.class_4844;
import net.minecraft.class_5250;
import net.minecraft.class_5699;
import net.minecraft.class_9135;
import net.minecraft.class_9139;
import net.minecraft.class_9299;

import org.jetbrains.annotations.Nullable;

/**
 * Treated as a value: every constructor argument lands in a final field, and only the lazily
 * computed volume and colour caches can change after construction. equals and hashCode ignore
 * those two caches.
 */
public class SolutionComponent implements class_9299 {

    /** A representative sample has been formally temperature-measured. */
    public static final int TEMPERATURE_MEASURED = 1 << 0;
    /** A routine/coarse pH measurement has been taken. */
    public static final int PH_BAND_MEASURED = 1 << 1;
    /** A careful pH meter reading has been taken. */
    public static final int PH_PRECISE_MEASURED = 1 << 2;

    /**
     * Every field except contents is optional with a default, so data missing later fields still
     * decodes; for example, a record without temperature_celsius reads as 20°C, and one without
     * physical_state reads as AQUEOUS.
     */
    private static final Codec<SolutionComponent> CURRENT_CODEC = RecordCodecBuilder.create(instance -> instance.group(
            class_5699.method_36973(Contents.CODEC.listOf()).fieldOf("contents").forGetter(SolutionComponent::getContents),
            Codec.INT.optionalFieldOf("temperature_celsius", 20).forGetter(SolutionComponent::getTemperatureCelsius),
            Codec.BOOL.optionalFieldOf("chromatography_resolved", false).forGetter(SolutionComponent::isChromatographyResolved),
            Codec.INT.optionalFieldOf("measurement_flags", 0).forGetter(SolutionComponent::getMeasurementFlags),
            Codec.LONG.optionalFieldOf("temperature_set_at_tick", 0L).forGetter(SolutionComponent::getTemperatureSetAtTick),
            PhysicalState.CODEC.optionalFieldOf("physical_state", PhysicalState.AQUEOUS).forGetter(SolutionComponent::getPhysicalState),
            ProcessMarker.CODEC.listOf().optionalFieldOf("process_markers", List.of()).forGetter(SolutionComponent::getProcessMarkers)
    ).apply(instance, SolutionComponent::new));

    // Older saves stored only the bare contents list.
    private static final Codec<SolutionComponent> LEGACY_CODEC =
            class_5699.method_36973(Contents.CODEC.listOf())
                    .xmap(SolutionComponent::new, SolutionComponent::getContents);

    /**
     * Codec.either tries the record form first and falls back to the bare list. Encoding wraps the
     * value with Either::left, so the current record form is written every time and the legacy
     * encoder is not used.
     */
    public static final Codec<SolutionComponent> CODEC = Codec.either(CURRENT_CODEC, LEGACY_CODEC)
            .xmap(Either::unwrap, Either::left);

    /**
     * Holds the six values that PACKET_CODEC writes ahead of the process markers, so the component
     * can be split into this record plus the marker list and rebuilt from them.
     */
    private record PacketFields(
            List<Contents> contents,
            int temperatureCelsius,
            boolean chromatographyResolved,
            int measurementFlags,
            long temperatureSetAtTick,
            PhysicalState physicalState
    ) {}

    /**
     * Field order here is the wire order; reader and writer share this one definition, so adding
     * or reordering a pair changes the format for both sides at once.
     */
    private static final class_9139<ByteBuf, PacketFields> PACKET_FIELDS_CODEC =
            class_9139.method_58025(
                    Contents.PACKET_CODEC.method_56433(class_9135.method_56363()), PacketFields::contents,
                    class_9135.field_49675, PacketFields::temperatureCelsius,
                    class_9135.field_48547, PacketFields::chromatographyResolved,
                    class_9135.field_48550, PacketFields::measurementFlags,
                    class_9135.field_48551, PacketFields::temperatureSetAtTick,
                    PhysicalState.PACKET_CODEC, PacketFields::physicalState,
                    PacketFields::new
            );

    // Contents and scalar fields are sent first, followed by the process markers.
    public static final class_9139<ByteBuf, SolutionComponent> PACKET_CODEC =
            class_9139.method_56435(
                    PACKET_FIELDS_CODEC, solution -> new PacketFields(
                            solution.contents,
                            solution.temperatureCelsius,
                            solution.chromatographyResolved,
                            solution.measurementFlags,
                            solution.temperatureSetAtTick,
                            solution.physicalState
                    ),
                    ProcessMarker.PACKET_CODEC.method_56433(class_9135.method_56363()),
                    SolutionComponent::getProcessMarkers,
                    (fields, processMarkers) -> new SolutionComponent(
                            fields.contents,
                            fields.temperatureCelsius,
                            fields.chromatographyResolved,
                            fields.measurementFlags,
                            fields.temperatureSetAtTick,
                            fields.physicalState,
                            processMarkers
                    )
            );
    /**
     * Normalized by the constructor: it holds no null or non-positive-volume entries, holds at
     * most one entry per molecule UUID or per substance, and comes from Stream.toList, so it
     * cannot be modified.
     */
    private final List<Contents> contents;
    /** Degrees Celsius; 20°C unless set otherwise. */
    private final int temperatureCelsius;
    /**
     * When false and at least one molecule portion is present, the tooltip hides the molecule
     * lines unless the caller says resolution is otherwise known.
     */
    private final boolean chromatographyResolved;
    /**
     * Holds only the three flag bits; the constructor masks off any other bits.
     */
    private final int measurementFlags;
    /** Tick at which the temperature was last set, used for ambient cooling. */
    private final long temperatureSetAtTick;
    /**
     * Transfer.compute returns the pair unchanged when source and target have different physical
     * states, so solutions of different states never mix.
     */
    private final PhysicalState physicalState;
    /** Process markers, at most one per batch UUID. */
    private final List<ProcessMarker> processMarkers;

    /**
     * Lazy cache for getColor; 0 means not yet computed, and a computed colour carries full alpha,
     * so it is never 0.
     */
    private int color = 0;
    /**
     * Lazy cache for getVolume; 0 means not computed, so an empty solution recomputes the sum (to
     * 0) on every call.
     */
    private int volume = 0;

    /**
     * Each shorter constructor chains to the full one with defaults: 20°C, not resolved, no
     * measurement flags, tick 0, AQUEOUS and no process markers.
     */
    public SolutionComponent(List<Contents> contents) {
        this(contents, 20, false, 0, 0L);
    }

    public SolutionComponent(List<Contents> contents, int temperatureCelsius) {
        this(contents, temperatureCelsius, false, 0, 0L);
    }

    public SolutionComponent(List<Contents> contents,
                             int temperatureCelsius,
                             boolean chromatographyResolved) {
        this(contents, temperatureCelsius, chromatographyResolved, 0, 0L);
    }

    public SolutionComponent(List<Contents> contents,
                             int temperatureCelsius,
                             boolean chromatographyResolved,
                             int measurementFlags) {
        this(contents, temperatureCelsius, chromatographyResolved, measurementFlags, 0L);
    }

    public SolutionComponent(List<Contents> contents,
                             int temperatureCelsius,
                             boolean chromatographyResolved,
                             int measurementFlags,
                             long temperatureSetAtTick) {
        this(contents, temperatureCelsius, chromatographyResolved, measurementFlags, temperatureSetAtTick,
                PhysicalState.AQUEOUS);
    }

    public SolutionComponent(List<Contents> contents,
                             int temperatureCelsius,
                             boolean chromatographyResolved,
                             int measurementFlags,
                             long temperatureSetAtTick,
                             PhysicalState physicalState) {
        this(contents, temperatureCelsius, chromatographyResolved, measurementFlags, temperatureSetAtTick,
                physicalState, List.of());
    }

    public SolutionComponent(List<Contents> contents,
                             int temperatureCelsius,
                             boolean chromatographyResolved,
                             int measurementFlags,
                             long temperatureSetAtTick,
                             PhysicalState physicalState,
                             List<ProcessMarker> processMarkers) {
        // Throws NullPointerException when contents is null; null entries inside the list are
        // skipped instead.
        this.contents = normalizeContents(contents);
        this.temperatureCelsius = temperatureCelsius;
        this.chromatographyResolved = chromatographyResolved;
        // Unknown bits are dropped; for example, an input of 0b1011 keeps only 0b011.
        this.measurementFlags = measurementFlags & (TEMPERATURE_MEASURED | PH_BAND_MEASURED | PH_PRECISE_MEASURED);
        this.temperatureSetAtTick = temperatureSetAtTick;
        this.physicalState = physicalState;
        // Duplicate batch IDs collapse through conservativeMarker, so callers may pass unsorted
        // lists with repeats.
        this.processMarkers = normalizeProcessMarkers(processMarkers);
    }

    /**
     * Merges portions of the same molecule or substance: each valid portion tries to pour its
     * whole volume into the existing entries in order, and MutableContents.transfer only accepts a
     * match by UUID or substance. A portion that matched is emptied and dropped; one that did not
     * is appended. For example, [water 100, acid 50, water 30] becomes [water 130, acid 50],
     * keeping first-appearance order. Merged molecule portions get blended colour and completion.
     */
    private static List<Contents> normalizeContents(List<Contents> contents) {
        List<MutableContents> normalized = new ArrayList<>();
        for (Contents content : Objects.requireNonNull(contents, "contents")) {
            if (content == null || content.volume() <= 0) continue;
            MutableContents incoming = new MutableContents(content);
            // The whole volume is offered, so a matching entry absorbs the incoming portion
            // completely.
            int amount = incoming.volume;
            for (MutableContents existing : normalized) {
                if (existing.transfer(incoming, amount) > 0) break;
            }
            // After a successful merge the incoming copy has volume 0, which keeps it out of the
            // list.
            if (!incoming.isEmpty()) normalized.add(incoming);
        }
        return normalized.stream().map(MutableContents::toContents).toList();
    }

    public List<Contents> getContents() {
        return contents;
    }

    public int getTemperatureCelsius() {
        return temperatureCelsius;
    }

    /**
     * The decay itself is computed by AmbientTemperatureDecay from the stored temperature, the
     * tick it was set at, the current tick and the current volume.
     */
    public int getTemperatureCelsiusAt(long currentTick) {
        return AmbientTemperatureDecay.decayedTemperatureCelsius(temperatureCelsius, temperatureSetAtTick,
                currentTick, getVolume());
    }

    public long getTemperatureSetAtTick() {
        return temperatureSetAtTick;
    }

    public PhysicalState getPhysicalState() {
        return physicalState;
    }

    public List<ProcessMarker> getProcessMarkers() {
        return processMarkers;
    }

    public boolean hasIncompleteProcess() {
        // True when any process marker or any molecule portion is below 100 percent.
        return getLowestProcessCompletionPercent() < 100;
    }

    /**
     * Starts at 100 and takes the minimum over every marker and every molecule portion's
     * completion. For example, a marker at 80 and a molecule at 60 give 60; with no markers and no
     * molecules the result is 100.
     */
    public int getLowestProcessCompletionPercent() {
        int lowest = 100;
        for (ProcessMarker marker : processMarkers) {
            lowest = Math.min(lowest, marker.completionPercent());
        }
        for (Contents contents : contents) {
            if (contents instanceof MoleculeContents molecule) {
                lowest = Math.min(lowest, molecule.completionPercent());
            }
        }
        return lowest;
    }

    public Optional<ProcessMarker> getProcessMarker(UUID batchId) {
        // Markers are normalized to one per batch, so there is at most one match.
        return processMarkers.stream().filter(marker -> marker.batchId().equals(batchId)).findFirst();
    }

    public SolutionComponent withProcessMarker(UUID batchId, ProcessKind kind, int completionPercent) {
        return withProcessMarker(new ProcessMarker(batchId, kind, completionPercent));
    }

    /**
     * Drops any marker with the same batch ID before adding the new one, so the new marker
     * replaces the old one outright instead of being merged. The constructor then re-sorts by
     * batch ID.
     */
    public SolutionComponent withProcessMarker(ProcessMarker marker) {
        List<ProcessMarker> updated = new ArrayList<>(processMarkers);
        updated.removeIf(existing -> existing.batchId().equals(marker.batchId()));
        updated.add(marker);
        return copyWithProcessMarkers(updated);
    }

    public SolutionComponent withProcessCompletion(UUID batchId, int completionPercent) {
        // Returns this unchanged when no marker exists for the batch. Otherwise
        // ProcessMarker.withCompletionPercent also rescales any stored work, so the resulting
        // percentage may be re-derived from that work.
        Optional<ProcessMarker> marker = getProcessMarker(batchId);
        return marker.map(value -> withProcessMarker(value.withCompletionPercent(completionPercent)))
                .orElse(this);
    }

    public SolutionComponent withoutProcessMarker(UUID batchId) {
        // Returns the same instance when there is nothing to remove.
        if (getProcessMarker(batchId).isEmpty()) return this;
        List<ProcessMarker> updated = new ArrayList<>(processMarkers);
        updated.removeIf(marker -> marker.batchId().equals(batchId));
        return copyWithProcessMarkers(updated);
    }

    /**
     * Keeps every other field; the constructor re-normalizes the given list.
     */
    private SolutionComponent copyWithProcessMarkers(List<ProcessMarker> processMarkers) {
        return new SolutionComponent(contents, temperatureCelsius, chromatographyResolved,
                measurementFlags, temperatureSetAtTick, physicalState, processMarkers);
    }

    /**
     * Keeps insertion order while collecting, so when a batch repeats, conservativeMarker receives
     * the earlier marker first. The final sort by batch UUID makes the list independent of input
     * order, which keeps equals and hashCode stable. List.copyOf returns an unmodifiable list.
     */
    private static List<ProcessMarker> normalizeProcessMarkers(List<ProcessMarker> processMarkers) {
        Map<UUID, ProcessMarker> byBatchId = new LinkedHashMap<>();
        for (ProcessMarker candidate : processMarkers) {
            ProcessMarker current = byBatchId.get(candidate.batchId());
            byBatchId.put(candidate.batchId(), current == null
                    ? candidate
                    : conservativeMarker(current, candidate));
        }
        List<ProcessMarker> normalized = new ArrayList<>(byBatchId.values());
        normalized.sort(Comparator.comparing(ProcessMarker::batchId));
        return List.copyOf(normalized);
    }

    /**
     * Merges the markers that moved with a transfer (second) into the target's markers (first). A
     * batch found on only one side is kept as is. For a batch on both sides, titration markers
     * from the same session combine their lineages, reaction markers for the same balanced
     * equation or the same scalar reaction combine their progress, and every other pair falls back
     * to conservativeMarker. The result is normalized like constructor input.
     */
    private static List<ProcessMarker> mergeProcessMarkers(List<ProcessMarker> first,
                                                           List<ProcessMarker> second) {
        Map<UUID, ProcessMarker> combined = new LinkedHashMap<>();
        for (ProcessMarker marker : first) combined.put(marker.batchId(), marker);
        for (ProcessMarker incoming : second) {
            ProcessMarker existing = combined.get(incoming.batchId());
            if (existing == null) {
                combined.put(incoming.batchId(), incoming);
                continue;
            }

            Optional<ReactionProgress> existingReaction = existing.reactionProgress();
            Optional<ReactionProgress> incomingReaction = incoming.reactionProgress();
            Optional<BalancedReactionProgress> existingBalanced = existing.balancedReactionProgress();
            Optional<BalancedReactionProgress> incomingBalanced = incoming.balancedReactionProgress();
            Optional<TitrationSessionLineage> existingTitration = existing.titrationLineage();
            Optional<TitrationSessionLineage> incomingTitration = incoming.titrationLineage();
            if (existing.kind() == ProcessKind.TITRATING
                    && incoming.kind() == ProcessKind.TITRATING
                    && existingTitration.isPresent() && incomingTitration.isPresent()
                    && existingTitration.get().sameSessionIdentity(incomingTitration.get())) {
                // The combined lineage computes the percentage, starting from the lower of the two
                // incoming percentages.
                TitrationSessionLineage lineage = existingTitration.get()
                        .combine(incomingTitration.get());
                int completion = lineage.completionPercent(
                        Math.min(existing.completionPercent(), incoming.completionPercent()));
                // The rebuilt marker carries only the lineage; the constructor rejects a lineage
                // alongside any reaction progress.
                combined.put(incoming.batchId(), new ProcessMarker(incoming.batchId(),
                        ProcessKind.TITRATING, completion, Optional.empty(), Optional.empty(),
                        Optional.of(lineage)));
            } else if (existing.kind() == ProcessKind.REACTING
                    && incoming.kind() == ProcessKind.REACTING
                    && existingBalanced.isPresent() && incomingBalanced.isPresent()
                    && existingBalanced.get().sameEquation(incomingBalanced.get())) {
                // sameEquation is checked first, so combine receives progress for the same
                // equation.
                BalancedReactionProgress mergedReaction = existingBalanced.get()
                        .combine(incomingBalanced.get());
                // A side counts as finished only if it reports 100 percent and carries positive
                // completion weight; a side with zero weight carries provenance but no extent of
                // reaction.
                boolean existingIsCompletedPhysicalState = existing.completionPercent() >= 100
                        && existingBalanced.get().completionWeight() > 0;
                boolean incomingIsCompletedPhysicalState = incoming.completionPercent() >= 100
                        && incomingBalanced.get().completionWeight() > 0;
                boolean existingIsZeroExtentProvenance = existingBalanced.get().completionWeight() <= 0;
                boolean incomingIsZeroExtentProvenance = incomingBalanced.get().completionWeight() <= 0;
                // && binds tighter than ||, so the limit is 100 only when both sides are at 100,
                // or when one finished side meets a zero-weight side; otherwise it is 99. For
                // example, an existing 100 percent marker with weight 5 merged with an incoming 40
                // percent marker with weight 3 gets a limit of 99.
                int maximumCompletion = existing.completionPercent() >= 100
                        && incoming.completionPercent() >= 100
                        || existingIsCompletedPhysicalState
                        && incomingIsZeroExtentProvenance
                        || incomingIsCompletedPhysicalState
                        && existingIsZeroExtentProvenance
                        ? 100 : 99;
                // Without merged work, the lower of the two percentages is used; otherwise the
                // merged work percentage passes through method_15340 with bounds 0 and the limit.
                // The ProcessMarker constructor then re-derives the percentage from the merged
                // progress whenever its work total is positive.
                int completion = mergedReaction.workTotal() <= 0
                        ? Math.min(existing.completionPercent(), incoming.completionPercent())
                        : class_3532.method_15340(mergedReaction.workCompletionPercent(), 0,
                        maximumCompletion);
                combined.put(incoming.batchId(), new ProcessMarker(incoming.batchId(),
                        ProcessKind.REACTING, completion, mergedReaction));
            } else if (existing.kind() == ProcessKind.REACTING
                    && incoming.kind() == ProcessKind.REACTING
                    && existingReaction.isPresent() && incomingReaction.isPresent()
                    && existingReaction.get().matches(
                    incomingReaction.get().firstReactantUuid(),
                    incomingReaction.get().secondReactantUuid(),
                    incomingReaction.get().productUuid())) {
                // matches compares reactants in canonical order plus the product, so combine is
                // not reached with a mismatched reaction and does not throw here.
                ReactionProgress mergedReaction = existingReaction.get().combine(incomingReaction.get());
                boolean existingIsCompletedPhysicalState = existing.completionPercent() >= 100
                        && existingReaction.get().completionWeight() > 0;
                boolean incomingIsCompletedPhysicalState = incoming.completionPercent() >= 100
                        && incomingReaction.get().completionWeight() > 0;
                boolean existingIsZeroExtentProvenance =
                        existingReaction.get().completionWeight() <= 0;
                boolean incomingIsZeroExtentProvenance =
                        incomingReaction.get().completionWeight() <= 0;
                int maximumCompletion = existing.completionPercent() >= 100
                        && incoming.completionPercent() >= 100
                        || existingIsCompletedPhysicalState
                        && incomingIsZeroExtentProvenance
                        || incomingIsCompletedPhysicalState
                        && existingIsZeroExtentProvenance
                        ? 100 : 99;
                int completion = mergedReaction.workTotal() <= 0
                        ? Math.min(existing.completionPercent(), incoming.completionPercent())
                        : class_3532.method_15340(mergedReaction.workCompletionPercent(), 0,
                        maximumCompletion);
                combined.put(incoming.batchId(), new ProcessMarker(incoming.batchId(),
                        ProcessKind.REACTING, completion, mergedReaction));
            } else {
                // Covers different kinds, missing progress and mismatched reactions or sessions;
                // the lower completion wins.
                combined.put(incoming.batchId(), conservativeMarker(existing, incoming));
            }
        }
        return normalizeProcessMarkers(new ArrayList<>(combined.values()));
    }

    /**
     * Picks one marker for a batch seen twice. Two titration markers where either has a lineage
     * become a bare titration marker at the lower percentage, dropping the lineage. Otherwise the
     * lower percentage wins. On a tie, a marker with scalar, balanced or titration progress beats
     * one without; if that still ties, the kind declared earlier in ProcessKind wins, and with
     * equal kinds the first marker wins. For example, MIXING 50 and DISSOLVING 50, neither
     * quantitative, yield DISSOLVING.
     */
    private static ProcessMarker conservativeMarker(ProcessMarker first, ProcessMarker second) {
        if (first.kind() == ProcessKind.TITRATING && second.kind() == ProcessKind.TITRATING
                && (first.titrationLineage().isPresent()
                || second.titrationLineage().isPresent())) {
            return new ProcessMarker(first.batchId(), ProcessKind.TITRATING,
                    Math.min(first.completionPercent(), second.completionPercent()));
        }
        if (second.completionPercent() < first.completionPercent()) {
            return second;
        } else if (second.completionPercent() > first.completionPercent()) {
            return first;
        } else {
            boolean firstQuantitative = first.reactionProgress().isPresent()
                    || first.balancedReactionProgress().isPresent();
            boolean secondQuantitative = second.reactionProgress().isPresent()
                    || second.balancedReactionProgress().isPresent();
            firstQuantitative = firstQuantitative || first.titrationLineage().isPresent();
            secondQuantitative = secondQuantitative || second.titrationLineage().isPresent();
            if (!firstQuantitative && secondQuantitative) {
                return second;
            } else if (!secondQuantitative && firstQuantitative) {
                return first;
            } else {
                // Ordinal order is declaration order, so reordering the ProcessKind constants
                // changes this tie-break.
                return second.kind().ordinal() < first.kind().ordinal() ? second : first;
            }
        }
    }

    /**
     * Splits a source's markers when movedVolume of its sourceVolume leaves it. Titration lineage
     * and both kinds of reaction progress are divided proportionally by their own partition
     * methods. Markers without quantitative state are copied to both sides, so the process follows
     * the liquid into the target while also staying in the source.
     */
    public static ProcessMarkerPartition partitionProcessMarkers(List<ProcessMarker> markers,
                                                                 int movedVolume,
                                                                 int sourceVolume) {
        // Nothing moves, so every marker stays with the source; the original list object is
        // returned as retained.
        if (movedVolume <= 0 || sourceVolume <= 0) {
            return new ProcessMarkerPartition(markers, List.of());
        }
        List<ProcessMarker> retained = new ArrayList<>(markers.size());
        List<ProcessMarker> moved = new ArrayList<>(markers.size());
        for (ProcessMarker marker : markers) {
            if (marker.kind() == ProcessKind.TITRATING
                    && marker.titrationLineage().isPresent()) {
                TitrationSessionLineage.Partition partition =
                        marker.titrationLineage().get().partition(movedVolume, sourceVolume);
                retained.add(marker.withTitrationLineage(partition.retained()));
                moved.add(marker.withTitrationLineage(partition.moved()));
            } else if (marker.kind() == ProcessKind.REACTING
                    && marker.balancedReactionProgress().isPresent()) {
                BalancedReactionProgress.Partition partition = marker.balancedReactionProgress()
                        .get().partition(movedVolume, sourceVolume);
                // The completion passed here is re-derived by the ProcessMarker constructor from
                // each part's progress when that part has work.
                retained.add(new ProcessMarker(marker.batchId(), marker.kind(),
                        marker.completionPercent(), partition.retained()));
                moved.add(new ProcessMarker(marker.batchId(), marker.kind(),
                        marker.completionPercent(), partition.moved()));
            } else if (marker.kind() == ProcessKind.REACTING && !marker.reactionProgress().isEmpty()) {
                ReactionProgress.Partition partition =
                        marker.reactionProgress().get().partition(movedVolume, sourceVolume);
                retained.add(new ProcessMarker(marker.batchId(), marker.kind(),
                        marker.completionPercent(), partition.retained()));
                moved.add(new ProcessMarker(marker.batchId(), marker.kind(),
                        marker.completionPercent(), partition.moved()));
            } else {
                retained.add(marker);
                moved.add(marker);
            }
        }
        return new ProcessMarkerPartition(List.copyOf(retained), List.copyOf(moved));
    }

    /**
     * retained stays with the source solution; moved is merged into the target by
     * mergeProcessMarkers.
     */
    public record ProcessMarkerPartition(List<ProcessMarker> retained, List<ProcessMarker> moved) {}

    public boolean isGas() {
        return physicalState == PhysicalState.GAS;
    }

    public boolean isChromatographyResolved() {
        return chromatographyResolved;
    }

    public int getMeasurementFlags() {
        return measurementFlags;
    }

    public boolean isTemperatureMeasured() {
        return (measurementFlags & TEMPERATURE_MEASURED) != 0;
    }

    public boolean isPhMeasured() {
        // Either pH resolution counts as measured.
        return (measurementFlags & (PH_BAND_MEASURED | PH_PRECISE_MEASURED)) != 0;
    }

    public boolean isPhPrecise() {
        return (measurementFlags & PH_PRECISE_MEASURED) != 0;
    }

    /** Returns a copy carrying the supplied temperature. */
    public SolutionComponent withTemperature(int temperatureCelsius) {
        return new SolutionComponent(contents, temperatureCelsius, chromatographyResolved,
                measurementFlags & ~TEMPERATURE_MEASURED, temperatureSetAtTick, physicalState,
                processMarkers);
    }

    /** Returns a copy whose cooling starts from the given tick. */
    public SolutionComponent withTemperature(int temperatureCelsius, long currentTick) {
        // Also clears TEMPERATURE_MEASURED; only this overload moves the cooling origin to
        // currentTick.
        return new SolutionComponent(contents, temperatureCelsius, chromatographyResolved,
                measurementFlags & ~TEMPERATURE_MEASURED, currentTick, physicalState, processMarkers);
    }

    /** Returns a copy carrying a transferable chromatographic-resolution fact. */
    public SolutionComponent withChromatographyResolved(boolean resolved) {
        return new SolutionComponent(contents, temperatureCelsius, resolved, measurementFlags,
                temperatureSetAtTick, physicalState, processMarkers);
    }

    /** Returns a copy with a recorded pH reading of the given resolution. */
    public SolutionComponent withPhMeasured(boolean precise) {
        // Clears both pH bits before setting one, so a band reading replaces a precise one and
        // vice versa; for example, TEMPERATURE_MEASURED | PH_BAND_MEASURED with precise=true
        // becomes TEMPERATURE_MEASURED | PH_PRECISE_MEASURED.
        int flags = (measurementFlags & ~(PH_BAND_MEASURED | PH_PRECISE_MEASURED))
                | (precise ? PH_PRECISE_MEASURED : PH_BAND_MEASURED);
        return new SolutionComponent(contents, temperatureCelsius, chromatographyResolved,
                flags, temperatureSetAtTick, physicalState, processMarkers);
    }

    /** Returns a copy with temperature measured but the original cooling origin retained. */
    public SolutionComponent withTemperatureMeasured() {
        return new SolutionComponent(contents, temperatureCelsius, chromatographyResolved,
                measurementFlags | TEMPERATURE_MEASURED, temperatureSetAtTick, physicalState, processMarkers);
    }

    /** Share of the total volume held by the given molecule, in basis points (0 to 10000). */
    public int getPurityBasisPoints(UUID moleculeUuid) {
        // An empty solution reports 0 instead of dividing by zero.
        int total = getVolume();
        if (total <= 0) return 0;
        int matching = 0;
        for (Contents contents : contents) {
            // has(UUID) is true only for molecule portions, and contents holds at most one portion
            // per UUID. For example, 30 of 120 mB gives round(30 × 10000 / 120) = 2500.
            if (contents.has(moleculeUuid)) {
                matching += contents.volume();
            }
        }
        return class_3532.method_15340(Math.round(matching * 10_000f / total), 0, 10_000);
    }

    /** Acid/base state computed from the acidic, basic and molecular contents. */
    public SolutionAcidBaseState getAcidBaseState() {
        // Acid portions count as strength -100 and base portions as +100, molecule portions use
        // their stored phContribution, and other substances such as water add no entry. Their
        // volume still counts in the total passed to calculate, so they dilute the result.
        List<SolutionAcidBaseState.AcidBaseAmount> amounts = new ArrayList<>();
        for (Contents contents : contents) {
            int signedStrength = 0;
            if (contents.has(Substance.ACID)) {
                signedStrength = -100;
            } else if (contents.has(Substance.BASE)) {
                signedStrength = 100;
            } else if (contents instanceof MoleculeContents molecule) {
                signedStrength = molecule.phContribution();
            }
            // Zero-strength portions are skipped as neutral.
            if (signedStrength != 0) {
                amounts.add(new SolutionAcidBaseState.AcidBaseAmount(
                        contents.volume(), signedStrength));
            }
        }
        return SolutionAcidBaseState.calculate(getVolume(), amounts);
    }

    /** Returns the pH multiplied by ten. */
    public int getPhTimesTen() {
        // For example, 72 stands for pH 7.2.
        return getAcidBaseState().phTimesTen();
    }

    public int getVolume() {
        // Sums on first use and keeps the sum in the cache; contents cannot change afterwards, so
        // the sum stays valid.
        if (volume == 0) {
            for (Contents contents : contents) {
                volume += contents.volume();
            }
        }
        return volume;
    }

    /**
     * Volume-weighted average of each 8-bit channel, rounded half up by adding volume / 2 before
     * dividing. For example, 100 mB with red 255 and 50 mB with red 0 give (25500 + 75) / 150 =
     * 170. Source alpha bits are ignored and the result gets full alpha.
     */
    public int getColor() {
        if (color == 0) {
            long volume = 0,
                    r = 0,
                    g = 0,
                    b = 0;
            for (Contents contents : contents) {
                if (contents.volume() <= 0) continue;
                int color = contents.color();
                long amount = contents.volume();
                volume += amount;
                r += ((color >> 16) & 255) * amount;
                g += ((color >> 8) & 255) * amount;
                b += (color & 255) * amount;
            }
            // Returns opaque black without caching it, so an empty solution recomputes on each
            // call.
            if (volume <= 0) return 0xFF000000;
            int red = (int) ((r + volume / 2) / volume);
            int green = (int) ((g + volume / 2) / volume);
            int blue = (int) ((b + volume / 2) / volume);
            this.color = 0xFF000000 | (red << 16) | (green << 8) | blue;
        }
        return color;
    }

    @Override
    public void method_57409(class_1792.class_9635 context, Consumer<class_2561> textConsumer, class_1836 type) {
        // Entry point for the tooltip callback; no outside knowledge of resolution is assumed.
        appendTooltip(context, textConsumer, type, false);
    }

    public void appendTooltip(class_1792.class_9635 context,
                              Consumer<class_2561> textConsumer,
                              class_1836 type,
                              boolean chromatographyKnownResolved) {
        // A tick of -1 makes the temperature line show the stored value without decay.
        appendTooltip(context, textConsumer, type, chromatographyKnownResolved, -1L);
    }

    public void appendTooltip(class_1792.class_9635 context,
                              Consumer<class_2561> textConsumer,
                              class_1836 type,
                              boolean chromatographyKnownResolved,
                              long currentTick) {
        // Passing the real volume as the displayed total shows every amount unscaled.
        appendTooltip(context, textConsumer, type, chromatographyKnownResolved, currentTick, getVolume());
    }

    /**
     * Emits one line per visible portion, then an unresolved-sample hint, a still-processing line,
     * and temperature and pH lines only when measured. displayedTotalVolumeMb rescales each
     * portion's amount as if the solution totalled that many units; for example, 25 of 100 with a
     * displayed total of 200 shows 50.
     */
    public void appendTooltip(class_1792.class_9635 context,
                              Consumer<class_2561> textConsumer,
                              class_1836 type,
                              boolean chromatographyKnownResolved,
                              long currentTick,
                              int displayedTotalVolumeMb) {
        // Molecule lines stay hidden until the sample's chromatography is
        // resolved or known to be resolved.
        boolean resolved = chromatographyResolved || chromatographyKnownResolved;
        int moleculeCount = getMoleculeCount();
        for (Contents contents : contents) {
            // Substance lines are still shown while molecule lines are hidden.
            if (contents instanceof MoleculeContents && moleculeCount >= 1 && !resolved) continue;
            // The molarity variant of the line is used only when SolutionConcentration returns a
            // value for this portion.
            OptionalInt nominalMicromolar =
                    SolutionConcentration.nominalMicromolar(this, contents);
            class_2561 amount = class_2561.method_43470(displayedAmount(
                            contents.volume(), getVolume(), displayedTotalVolumeMb))
                    .method_27692(class_124.field_1068);
            class_5250 line = nominalMicromolar.isPresent()
                    ? class_2561.method_43469("tooltip.immersive-science.solution.contents_molarity",
                            amount, contents.getText().method_54663(contents.color()),
                            class_2561.method_43470(SolutionConcentration.formatMolarity(
                                            nominalMicromolar.getAsInt()))
                                    .method_27692(class_124.field_1075))
                    : class_2561.method_43469("tooltip.immersive-science.solution.contents",
                            amount, contents.getText().method_54663(contents.color()));
            textConsumer.accept(line.method_27692(class_124.field_1080));
        }
        // The hint key depends on the physical state, so gas and liquid samples can show different
        // guidance.
        if (moleculeCount >= 1 && !resolved) {
            textConsumer.accept(class_2561.method_43471(
                            SampleAnalysisGuidance.unresolvedTooltipKey(physicalState))
                    .method_27692(class_124.field_1065));
        }
        int lowestCompletion = getLowestProcessCompletionPercent();
        // Shows the same lowest percentage that hasIncompleteProcess tests against 100.
        if (lowestCompletion < 100) {
            textConsumer.accept(class_2561.method_43469(
                            "tooltip.immersive-science.solution.still_processing", lowestCompletion)
                    .method_27692(class_124.field_1054));
        }
        // Only measured readings are shown.
        if (isTemperatureMeasured()) {
            // A negative tick means no world time is available, so the stored temperature is shown
            // without cooling.
            int displayedTemperature = currentTick < 0
                    ? temperatureCelsius : getTemperatureCelsiusAt(currentTick);
            textConsumer.accept(class_2561.method_43469(
                            "tooltip.immersive-science.solution.temperature",
                            class_2561.method_43470(displayedTemperature + "°C")
                                    .method_27692(class_124.field_1068))
                    .method_27692(class_124.field_1080));
        }
        if (isPhMeasured()) {
            int phTimesTen = getPhTimesTen();
            // Integer division gives the whole part and the remainder gives one decimal digit; for
            // example, 72 gives "7.2". A band reading shows a translated label from phBandKey
            // instead.
            class_2561 reading = isPhPrecise()
                    ? class_2561.method_43470((phTimesTen / 10) + "." + Math.abs(phTimesTen % 10))
                    : class_2561.method_43471(phBandKey(phTimesTen));

            textConsumer.accept(class_2561.method_43469("tooltip.immersive-science.solution.ph", reading.method_27661().method_27692(class_124.field_1068))
                    .method_27692(class_124.field_1080));
        }
    }

    /**
     * Scales sourceAmount / sourceTotal to displayedTotal in thousandths, rounded half up with
     * long arithmetic. For example, 1 of 3 shown out of 1000 gives (1000000 + 1) / 3 = 333333
     * thousandths, printed as "333.333", while 1 of 4 shown out of 2 gives 500 thousandths,
     * printed as "0.5". Whole results print without a decimal point.
     */
    private static String displayedAmount(int sourceAmount, int sourceTotal, int displayedTotal) {
        // Guards the division and hides amounts when either total is empty.
        if (sourceTotal <= 0 || displayedTotal <= 0) return "0";
        long thousandths = ((long) sourceAmount * displayedTotal * 1000L + sourceTotal / 2)
                / sourceTotal;
        long whole = thousandths / 1000L;
        int fraction = (int) (thousandths % 1000L);
        if (fraction == 0) return Long.toString(whole);
        // Three zero-padded digits with trailing zeros stripped.
        String decimal = Integer.toString(fraction + 1000).substring(1);
        while (decimal.endsWith("0")) decimal = decimal.substring(0, decimal.length() - 1);
        return whole + "." + decimal;
    }

    /**
     * Rebuilds molecule portions from the player's molecule storage, knowledge and research, so
     * names appear only once a molecule is fully known. A molecule UUID that storage cannot find
     * is left out of the result, so its volume disappears; substance portions pass through
     * unchanged.
     */
    public SolutionComponent update(class_3222 player) {
        MoleculeStorageComponent storage = MoleculeStorageComponent.get(player);
        MoleculeKnowledgeComponent knowledge = MoleculeKnowledgeComponent.get(player);
        ChemistryResearchComponent research = ChemistryResearchComponent.get(player);
        ImmutableList.Builder<Contents> builder = ImmutableList.builder();
        for (Contents contents : contents) {
            if (contents instanceof MoleculeContents moleculeContents) {
                Molecule molecule = storage.get(moleculeContents.uuid());
                if (molecule != null) {
                    builder.add(moleculeContents.update(
                            molecule, knowledge, storage.getDiscoveryName(moleculeContents.uuid()),
                            research.getDiscoveryOrdinal(moleculeContents.uuid(), molecule)));
                }
            } else {
                builder.add(contents);
            }
        }
        return new SolutionComponent(builder.build(), temperatureCelsius, chromatographyResolved,
                measurementFlags, temperatureSetAtTick, physicalState, processMarkers);
    }

    /** Refreshes definitional molecule contributions without consulting player knowledge. */
    public SolutionComponent refreshIntrinsicProperties(MoleculeStorageComponent storage) {
        // Returns this when there is no storage or when no pH contribution differs, so callers can
        // keep the existing instance.
        if (storage == null) return this;
        List<Contents> refreshed = new ArrayList<>(contents.size());
        boolean changed = false;
        for (Contents content : contents) {
            if (content instanceof MoleculeContents moleculeContents) {
                Molecule molecule = storage.get(moleculeContents.uuid());
                if (molecule != null) {
                    int contribution = MoleculeContents.contributionOf(molecule);
                    if (contribution != moleculeContents.phContribution()) {
                        // Only the pH contribution changes; name, colour, volume and completion
                        // are copied.
                        content = new MoleculeContents(moleculeContents.uuid(), moleculeContents.name(),
                                moleculeContents.realisticName(), moleculeContents.color(),
                                moleculeContents.volume(), contribution,
                                moleculeContents.completionPercent());
                        changed = true;
                    }
                }
            }
            refreshed.add(content);
        }
        if (!changed) return this;
        return new SolutionComponent(refreshed, temperatureCelsius, chromatographyResolved,
                measurementFlags, temperatureSetAtTick, physicalState, processMarkers);
    }

    public List<Molecule> getMolecules(MoleculeStorageComponent storage) {
        // Molecules missing from storage are skipped, so the list can be shorter than
        // getMoleculeCount.
        List<Molecule> molecules = new ObjectArrayList<>();
        forEachMolecule(contents -> {
            Molecule molecule = storage.get(contents.uuid);
            if (molecule != null) molecules.add(molecule);
        });
        return molecules;
    }

    public void forEachMolecule(Consumer<MoleculeContents> consumer) {
        for (Contents contents : contents) {
            if (contents instanceof MoleculeContents moleculeContents) {
                consumer.accept(moleculeContents);
            }
        }
    }

    public boolean contains(Substance substance, int minVolume) {
        for (Contents contents : contents) {
            // Portions are merged per substance and per UUID, so one portion's volume is that
            // substance's whole amount in the solution.
            if (contents.has(substance) && contents.volume() >= minVolume) {
                return true;
            }
        }
        return false;
    }

    public boolean contains(UUID uuid, int minVolume) {
        for (Contents contents : contents) {
            if (contents.has(uuid) && contents.volume() >= minVolume) {
                return true;
            }
        }
        return false;
    }

    public int getMoleculeCount() {
        // A one-element array serves as a counter the lambda can increment.
        int[] count = { 0 };
        forEachMolecule(moleculeContents -> count[0]++);
        return count[0];
    }

    public List<UUID> getMoleculeUuids() {
        List<UUID> uuids = new ObjectArrayList<>();
        forEachMolecule(moleculeContents -> uuids.add(moleculeContents.uuid()));
        return uuids;
    }

    @Override
    public boolean equals(Object obj) {
        // Compares only the constructor-set fields; the volume and colour caches are left out so
        // that computing them does not change equality.
        return obj == this || obj instanceof SolutionComponent component
                && Objects.equals(contents, component.contents)
                && temperatureCelsius == component.temperatureCelsius
                && chromatographyResolved == component.chromatographyResolved
                && measurementFlags == component.measurementFlags
                && temperatureSetAtTick == component.temperatureSetAtTick
                && physicalState == component.physicalState
                && Objects.equals(processMarkers, component.processMarkers);
    }

    @Override
    public int hashCode() {
        return Objects.hash(contents, temperatureCelsius, chromatographyResolved,
                measurementFlags, temperatureSetAtTick, physicalState, processMarkers);
    }

    /**
     * Bands are inclusive and exclusive as written: below 4.0 strongly acidic, 4.0 to 6.4 acidic,
     * 6.5 to 7.5 neutral, 7.6 to 10.0 basic, and above that strongly basic. For example, 65 reads
     * as neutral and 101 as strongly basic.
     */
    private static String phBandKey(int phTimesTen) {
        if (phTimesTen < 40) return "chemistry.immersive-science.ph.strongly_acidic";
        if (phTimesTen < 65) return "chemistry.immersive-science.ph.acidic";
        if (phTimesTen <= 75) return "chemistry.immersive-science.ph.neutral";
        if (phTimesTen <= 100) return "chemistry.immersive-science.ph.basic";
        return "chemistry.immersive-science.ph.strongly_basic";
    }

    /**
     * Declaration order feeds the tie-break in conservativeMarker; the stored id string is what
     * CODEC reads and writes.
     */
    public enum ProcessKind implements class_3542 {
        DISSOLVING("dissolving"),
        REACTING("reacting"),
        TITRATING("titrating"),
        MIXING("mixing");

        public static final Codec<ProcessKind> CODEC = class_3542.method_28140(ProcessKind::values);
        public static final class_9139<ByteBuf, ProcessKind> PACKET_CODEC = PacketCodecUtil.enumPacketCodec(values());
        private final String id;

        ProcessKind(String id) {
            this.id = id;
        }

        @Override
        public String method_15434() {
            return id;
        }
    }

    /**
     * Progress of a batch process, identified by batch UUID, optionally carrying
     * scalar reaction, balanced reaction or titration state.
     */
    public record ProcessMarker(UUID batchId,
                                ProcessKind kind,
                                int completionPercent,
                                Optional<ReactionProgress> reactionProgress,
                                Optional<BalancedReactionProgress> balancedReactionProgress,
                                Optional<TitrationSessionLineage> titrationLineage) {
        /**
         * completion_percent must be within 0 to 100 when decoded; the three progress fields are
         * optional and decode as empty when missing.
         */
        public static final Codec<ProcessMarker> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                class_4844.field_25122.fieldOf("batch_id").forGetter(ProcessMarker::batchId),
                ProcessKind.CODEC.fieldOf("kind").forGetter(ProcessMarker::kind),
                Codec.intRange(0, 100).fieldOf("completion_percent").forGetter(ProcessMarker::completionPercent),
                ReactionProgress.CODEC.optionalFieldOf("reaction_progress")
                        .forGetter(ProcessMarker::reactionProgress),
                BalancedReactionProgress.CODEC.optionalFieldOf("balanced_reaction_v2")
                        .forGetter(ProcessMarker::balancedReactionProgress),
                TitrationSessionLineage.CODEC.optionalFieldOf("titration_lineage")
                        .forGetter(ProcessMarker::titrationLineage)
        ).apply(instance, ProcessMarker::new));
        public static final class_9139<ByteBuf, ProcessMarker> PACKET_CODEC = class_9139.method_58025(
                class_4844.field_48453, ProcessMarker::batchId,
                ProcessKind.PACKET_CODEC, ProcessMarker::kind,
                class_9135.field_48550, ProcessMarker::completionPercent,
                ReactionProgress.PACKET_CODEC.method_56433(class_9135::method_56382),
                ProcessMarker::reactionProgress,
                BalancedReactionProgress.PACKET_CODEC.method_56433(class_9135::method_56382),
                ProcessMarker::balancedReactionProgress,
                TitrationSessionLineage.PACKET_CODEC.method_56433(class_9135::method_56382),
                ProcessMarker::titrationLineage,
                ProcessMarker::new
        );

        /** Marker without quantitative progress. */
        public ProcessMarker(UUID batchId, ProcessKind kind, int completionPercent) {
            this(batchId, kind, completionPercent, Optional.empty(), Optional.empty(), Optional.empty());
        }

        /** Marker with optional scalar reaction progress. */
        public ProcessMarker(UUID batchId, ProcessKind kind, int completionPercent,
                             Optional<ReactionProgress> reactionProgress) {
            this(batchId, kind, completionPercent, reactionProgress, Optional.empty(), Optional.empty());
        }

        public ProcessMarker(UUID batchId, ProcessKind kind, int completionPercent,
                             Optional<ReactionProgress> reactionProgress,
                             Optional<BalancedReactionProgress> balancedReactionProgress) {
            this(batchId, kind, completionPercent, reactionProgress,
                    balancedReactionProgress, Optional.empty());
        }

        public ProcessMarker(UUID batchId, ProcessKind kind, int completionPercent,
                             ReactionProgress reactionProgress) {
            this(batchId, kind, completionPercent, Optional.of(reactionProgress),
                    Optional.empty(), Optional.empty());
        }

        public ProcessMarker(UUID batchId, ProcessKind kind, int completionPercent,
                             BalancedReactionProgress reactionProgress) {
            this(batchId, kind, completionPercent, Optional.empty(),
                    Optional.of(reactionProgress), Optional.empty());
        }

        /**
         * Null Optionals become empty. A marker may carry scalar or balanced progress but not
         * both, and a titration lineage only on a TITRATING marker with no reaction progress;
         * other combinations throw IllegalArgumentException. When progress has positive work, the
         * stored percentage is replaced by the work percentage, so a percentage passed in is only
         * a fallback.
         */
        public ProcessMarker {
            Objects.requireNonNull(batchId, "batchId");
            Objects.requireNonNull(kind, "kind");
            reactionProgress = reactionProgress == null ? Optional.empty() : reactionProgress;
            balancedReactionProgress = balancedReactionProgress == null
                    ? Optional.empty() : balancedReactionProgress;
            titrationLineage = titrationLineage == null ? Optional.empty() : titrationLineage;
            if (reactionProgress.isPresent() && balancedReactionProgress.isPresent()) {
                throw new IllegalArgumentException(
                        "A process marker cannot be both scalar V1 and balanced V2");
            }
            if (titrationLineage.isPresent()
                    && (kind != ProcessKind.TITRATING
                    || reactionProgress.isPresent()
                    || balancedReactionProgress.isPresent())) {
                throw new IllegalArgumentException(
                        "Titration lineage belongs only to a scalar titration marker");
            }
            // Passed through method_15340 with bounds 0 and 100 before any progress adjustment.
            completionPercent = class_3532.method_15340(completionPercent, 0, 100);
            if (reactionProgress.isPresent()) {
                ReactionProgress progress = reactionProgress.get();
                // Progress decoded without work fields has a work total of 0 even when it has
                // batches or product. Rebuilding through the seven-argument constructor gives it a
                // default work total, and its work is set to match the marker's percentage; for
                // example, 3 batches and 5 product units give a total of 500, and 40 percent gives
                // work 200.
                if (progress.workTotal() <= 0
                        && (progress.totalBatches() > 0 || progress.totalProductAmount() > 0)) {
                    progress = new ReactionProgress(
                            progress.firstReactantUuid(), progress.secondReactantUuid(),
                            progress.productUuid(), progress.totalBatches(), progress.appliedBatches(),
                            progress.totalProductAmount(), progress.appliedProductAmount())
                            .withCompletionPercent(completionPercent);
                    reactionProgress = Optional.of(progress);
                } else if (progress.workTotal() > 0) {
                    completionPercent = progress.workCompletionPercent();
                    if (progress.remainingBatches() > 0 || progress.remainingProductAmount() > 0) {
                        completionPercent = Math.min(99, completionPercent);
                    }
                }
            } else if (balancedReactionProgress.isPresent()) {
                BalancedReactionProgress progress = balancedReactionProgress.get();
                if (progress.workTotal() > 0) {
                    completionPercent = progress.workCompletionPercent();
                    // Same rule for balanced progress: a finished work count still shows 99 while
                    // extent or outputs remain.
                    if (progress.remainingExtent() > 0 || progress.hasRemainingOutputs()) {
                        completionPercent = Math.min(99, completionPercent);
                    }
                }
            }
        }

        public boolean isIncomplete() {
            return completionPercent < 100;
        }

        /**
         * Rescales any reaction work to the new percentage and keeps the titration lineage.
         * Because the constructor re-derives the percentage from work, the result can differ from
         * the argument; for example, asking for 100 while batches remain yields 99.
         */
        public ProcessMarker withCompletionPercent(int completionPercent) {
            Optional<ReactionProgress> updatedProgress = reactionProgress
                    .map(progress -> progress.withCompletionPercent(completionPercent));
            Optional<BalancedReactionProgress> updatedBalanced = balancedReactionProgress
                    .map(progress -> progress.withCompletionPercent(completionPercent));
            return new ProcessMarker(batchId, kind, completionPercent, updatedProgress,
                    updatedBalanced, titrationLineage);
        }

        /**
         * Drops balanced progress and lineage, since the constructor rejects mixed progress types.
         */
        public ProcessMarker withReactionProgress(ReactionProgress reactionProgress) {
            return new ProcessMarker(batchId, kind, completionPercent,
                    Optional.of(reactionProgress), Optional.empty(), Optional.empty());
        }

        public ProcessMarker withBalancedReactionProgress(BalancedReactionProgress reactionProgress) {
            return new ProcessMarker(batchId, kind, completionPercent,
                    Optional.empty(), Optional.of(reactionProgress), Optional.empty());
        }

        /**
         * Drops reaction progress; the constructor throws if this marker is not TITRATING.
         */
        public ProcessMarker withTitrationLineage(TitrationSessionLineage lineage) {
            return new ProcessMarker(batchId, kind, completionPercent,
                    Optional.empty(), Optional.empty(), Optional.of(lineage));
        }
    }

    /** Quantitative progress of a two-reactant reaction toward its product. */
    public record ReactionProgress(UUID firstReactantUuid,
                                   UUID secondReactantUuid,
                                   UUID productUuid,
                                   int totalBatches,
                                   int appliedBatches,
                                   int totalProductAmount,
                                   int appliedProductAmount,
                                   int workDone,
                                   int workTotal) {
        /**
         * Rejects negative counts while decoding.
         */
        private static final Codec<Integer> NONNEGATIVE_INT = Codec.intRange(0, Integer.MAX_VALUE);
        public static final Codec<ReactionProgress> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                class_4844.field_25122.fieldOf("first_reactant").forGetter(ReactionProgress::firstReactantUuid),
                class_4844.field_25122.fieldOf("second_reactant").forGetter(ReactionProgress::secondReactantUuid),
                class_4844.field_25122.fieldOf("product").forGetter(ReactionProgress::productUuid),
                NONNEGATIVE_INT.fieldOf("total_batches").forGetter(ReactionProgress::totalBatches),
                NONNEGATIVE_INT.fieldOf("applied_batches").forGetter(ReactionProgress::appliedBatches),
                NONNEGATIVE_INT.fieldOf("total_product").forGetter(ReactionProgress::totalProductAmount),
                NONNEGATIVE_INT.fieldOf("applied_product").forGetter(ReactionProgress::appliedProductAmount),
                NONNEGATIVE_INT.optionalFieldOf("work_done", 0).forGetter(ReactionProgress::workDone),
                NONNEGATIVE_INT.optionalFieldOf("work_total", 0).forGetter(ReactionProgress::workTotal)
        ).apply(instance, ReactionProgress::new));
        /**
         * Three UUID codecs followed by one nested codec for the six integer amounts, reassembled
         * by reactionProgressFromAmounts; the nesting keeps the fields in one fixed wire order.
         */
        public static final class_9139<ByteBuf, ReactionProgress> PACKET_CODEC = class_9139.method_56905(
                class_4844.field_48453, ReactionProgress::firstReactantUuid,
                class_4844.field_48453, ReactionProgress::secondReactantUuid,
                class_4844.field_48453, ReactionProgress::productUuid,
                class_9139.method_58025(
                                class_9135.field_48550, Amounts::totalBatches,
                                class_9135.field_48550, Amounts::appliedBatches,
                                class_9135.field_48550, Amounts::totalProductAmount,
                                class_9135.field_48550, Amounts::appliedProductAmount,
                                class_9135.field_48550, Amounts::workDone,
                                class_9135.field_48550, Amounts::workTotal,
                                Amounts::new
                        ),
                        state -> new Amounts(state.totalBatches, state.appliedBatches,
                                state.totalProductAmount, state.appliedProductAmount,
                                state.workDone, state.workTotal),
                        ReactionProgress::reactionProgressFromAmounts
                );

        /**
         * Groups the six integers that travel together after the three UUIDs.
         */
        private record Amounts(int totalBatches,
                               int appliedBatches,
                               int totalProductAmount,
                               int appliedProductAmount,
                               int workDone,
                               int workTotal) {}

        private static ReactionProgress reactionProgressFromAmounts(UUID first, UUID second,
                                                                    UUID product, Amounts amounts) {
            return new ReactionProgress(first, second, product, amounts.totalBatches,
                    amounts.appliedBatches, amounts.totalProductAmount, amounts.appliedProductAmount,
                    amounts.workDone, amounts.workTotal);
        }

        /** Starts with no work done; the work total is 100 per unit of the larger of batches and product. */
        public ReactionProgress(UUID firstReactantUuid,
                                UUID secondReactantUuid,
                                UUID productUuid,
                                int totalBatches,
                                int appliedBatches,
                                int totalProductAmount,
                                int appliedProductAmount) {
            // For example, 4 batches and 2 product units give a work total of 400, capped at
            // Integer.MAX_VALUE.
            this(firstReactantUuid, secondReactantUuid, productUuid, totalBatches,
                    appliedBatches, totalProductAmount, appliedProductAmount,
                    0, defaultWorkTotal(totalBatches, totalProductAmount));
        }

        /**
         * Orders the reactants so the smaller UUID comes first, so progress for (A, B) equals
         * progress for (B, A). Totals are made non-negative, and applied amounts and work done
         * pass through method_15340 with bounds 0 and their totals, so the remaining amounts
         * computed below cannot be negative.
         */
        public ReactionProgress {
            Objects.requireNonNull(firstReactantUuid, "firstReactantUuid");
            Objects.requireNonNull(secondReactantUuid, "secondReactantUuid");
            Objects.requireNonNull(productUuid, "productUuid");
            if (firstReactantUuid.compareTo(secondReactantUuid) > 0) {
                UUID swap = firstReactantUuid;
                firstReactantUuid = secondReactantUuid;
                secondReactantUuid = swap;
            }
            totalBatches = Math.max(0, totalBatches);
            appliedBatches = class_3532.method_15340(appliedBatches, 0, totalBatches);
            totalProductAmount = Math.max(0, totalProductAmount);
            appliedProductAmount = class_3532.method_15340(appliedProductAmount, 0, totalProductAmount);
            workTotal = Math.max(0, workTotal);
            workDone = class_3532.method_15340(workDone, 0, workTotal);
        }

        /**
         * Reactants may be given in either order; the product must match exactly.
         */
        public boolean matches(UUID first, UUID second, UUID product) {
            return matchesReactants(first, second) && productUuid.equals(product);
        }

        /**
         * Canonicalizes the arguments the same way the constructor canonicalizes the fields, so
         * argument order does not matter.
         */
        public boolean matchesReactants(UUID first, UUID second) {
            UUID canonicalFirst = first.compareTo(second) <= 0 ? first : second;
            UUID canonicalSecond = first.compareTo(second) <= 0 ? second : first;
            return firstReactantUuid.equals(canonicalFirst)
                    && secondReactantUuid.equals(canonicalSecond);
        }

        public int remainingBatches() {
            return totalBatches - appliedBatches;
        }

        public int remainingProductAmount() {
            return totalProductAmount - appliedProductAmount;
        }

        /**
         * Keeps workDone and workTotal unchanged; use withAppliedAndWork to move work as well.
         */
        public ReactionProgress withApplied(int appliedBatches, int appliedProductAmount) {
            return new ReactionProgress(firstReactantUuid, secondReactantUuid, productUuid,
                    totalBatches, appliedBatches, totalProductAmount, appliedProductAmount,
                    workDone, workTotal);
        }

        /** Sets the applied batches, applied product and work done together. */
        public ReactionProgress withAppliedAndWork(int appliedBatches, int appliedProductAmount,
                                                   int workDone) {
            return new ReactionProgress(firstReactantUuid, secondReactantUuid, productUuid,
                    totalBatches, appliedBatches, totalProductAmount, appliedProductAmount,
                    workDone, workTotal);
        }

        /** Sets the work done to the given completion without changing the applied amounts. */
        public ReactionProgress withCompletionPercent(int completionPercent) {
            // Progress without a work total has nothing to rescale and is returned as is.
            if (workTotal <= 0) return this;
            int completion = class_3532.method_15340(completionPercent, 0, 100);
            return new ReactionProgress(firstReactantUuid, secondReactantUuid, productUuid,
                    totalBatches, appliedBatches, totalProductAmount, appliedProductAmount,
                    targetWork(workTotal, completion), workTotal);
        }

        /**
         * Multiplies in long to avoid overflow and truncates; for example, 1 of 3 work gives 33.
         */
        public int workCompletionPercent() {
            if (workTotal <= 0) return 0;
            return class_3532.method_15340((int) ((long) workDone * 100 / workTotal), 0, 100);
        }

        /**
         * Splits progress by the fraction movedVolume / sourceVolume, with movedVolume limited to
         * the source and a source of 0 or less treated as 1. Each amount is floored
         * proportionally, work is split by the share of completion weight that moved so it tracks
         * the amounts, and retained is the original minus moved, so the two parts add up to the
         * original.
         */
        public Partition partition(int movedVolume, int sourceVolume) {
            int denominator = Math.max(1, sourceVolume);
            int numerator = class_3532.method_15340(movedVolume, 0, denominator);
            int movedTotalBatches = proportionalPart(totalBatches, numerator, denominator);
            int movedAppliedBatches = proportionalPart(appliedBatches, numerator, denominator);
            int movedTotalProduct = proportionalPart(totalProductAmount, numerator, denominator);
            int movedAppliedProduct = proportionalPart(appliedProductAmount, numerator, denominator);
            // For example, 4 batches, 10 product, work 400 of 1000, moving 30 of 100: moved gets 1
            // batch, 3 product and weight 3 of 10, so work 120 of 300, and 3 batches, 7 product
            // and work 280 of 700 are retained.
            int originalWeight = Math.max(totalBatches, totalProductAmount);
            int movedWeight = Math.max(movedTotalBatches, movedTotalProduct);
            int movedWorkTotal = originalWeight <= 0 ? 0
                    : proportionalPart(workTotal, movedWeight, originalWeight);
            int movedWorkDone = originalWeight <= 0 ? 0
                    : proportionalPart(workDone, movedWeight, originalWeight);
            ReactionProgress moved = new ReactionProgress(
                    firstReactantUuid, secondReactantUuid, productUuid,
                    movedTotalBatches, movedAppliedBatches,
                    movedTotalProduct, movedAppliedProduct,
                    movedWorkDone, movedWorkTotal);
            ReactionProgress retained = new ReactionProgress(
                    firstReactantUuid, secondReactantUuid, productUuid,
                    totalBatches - moved.totalBatches, appliedBatches - moved.appliedBatches,
                    totalProductAmount - moved.totalProductAmount,
                    appliedProductAmount - moved.appliedProductAmount,
                    workDone - moved.workDone, workTotal - moved.workTotal);
            return new Partition(retained, moved);
        }

        /**
         * Throws IllegalArgumentException for a different reaction; otherwise adds every amount
         * and work field with saturatedAdd, so sums stop at Integer.MAX_VALUE.
         */
        public ReactionProgress combine(ReactionProgress other) {
            if (!matches(other.firstReactantUuid, other.secondReactantUuid,
                    other.productUuid)) {
                throw new IllegalArgumentException("Cannot combine reaction progress for different reactions");
            }
            return new ReactionProgress(firstReactantUuid, secondReactantUuid, productUuid,
                    saturatedAdd(totalBatches, other.totalBatches),
                    saturatedAdd(appliedBatches, other.appliedBatches),
                    saturatedAdd(totalProductAmount, other.totalProductAmount),
                    saturatedAdd(appliedProductAmount, other.appliedProductAmount),
                    saturatedAdd(workDone, other.workDone),
                    saturatedAdd(workTotal, other.workTotal));
        }

        /**
         * The larger of batches and product, the same basis used for the default work total and
         * for splitting work in partition.
         */
        public int completionWeight() {
            return Math.max(totalBatches, totalProductAmount);
        }

        public record Partition(ReactionProgress retained, ReactionProgress moved) {}

        /**
         * Negative amounts count as 0; the long product floors and stays at or below
         * Integer.MAX_VALUE.
         */
        private static int proportionalPart(int amount, int numerator, int denominator) {
            return (int) Math.min(Integer.MAX_VALUE, (long) Math.max(0, amount)
                    * numerator / denominator);
        }

        /**
         * Negative inputs count as 0 and the sum is capped at Integer.MAX_VALUE instead of
         * wrapping.
         */
        private static int saturatedAdd(int first, int second) {
            return (int) Math.min(Integer.MAX_VALUE, (long) Math.max(0, first)
                    + Math.max(0, second));
        }

        private static int defaultWorkTotal(int totalBatches, int totalProductAmount) {
            return (int) Math.min(Integer.MAX_VALUE,
                    Math.max(0, Math.max(totalBatches, totalProductAmount)) * 100L);
        }

        private static int targetWork(int workTotal, int completionPercent) {
            // At 100 the exact total is returned so rounding cannot fall short; for example, a
            // total of 333 at 50 gives 166.
            if (completionPercent >= 100) return workTotal;
            return (int) ((long) workTotal * Math.max(0, completionPercent) / 100L);
        }
    }

    /**
     * Sealed, so switches over Contents only need the molecule and substance cases. Both codecs go
     * through Either: toEither chooses the side when writing, and Either::unwrap returns whichever
     * side was read. The saved form tries the molecule shape first.
     */
    public sealed interface Contents permits MoleculeContents, SubstanceContents {
        Codec<Contents> CODEC = Codec.lazyInitialized(() -> Codec.either(MoleculeContents.CODEC, SubstanceContents.CODEC)
                .xmap(Either::unwrap, Contents::toEither));

        class_9139<ByteBuf, Contents> PACKET_CODEC = class_9139.method_58024(
                ignored -> class_9135.method_57995(MoleculeContents.PACKET_CODEC, SubstanceContents.PACKET_CODEC)
                        .method_56432(Either::unwrap, Contents::toEither)
        );

        int volume();

        int color();

        class_5250 getText();

        Either<MoleculeContents, SubstanceContents> toEither();

        /**
         * Each implementation overrides only the has variant that fits it, so a molecule never
         * matches a substance and a substance never matches a UUID.
         */
        default boolean has(Substance substance) {
            return false;
        }

        default boolean has(UUID uuid) {
            return false;
        }

        Contents withVolume(int volume);
    }

    public enum Substance implements class_3542 {
        /**
         * Each colour is returned as given; the constant's id also builds the translation key
         * below.
         */
        ACID("acid", 0x4CFF00), BASE("base", 0xFF7568C7), WATER("water", 0xFF385DC6),
        OIL("oil", 0xFFC6A15B), SUGAR("sugar", 0xFFE8DEC7), ETHANOL("ethanol", 0xFFBFD7E3),
        /** Laboratory deionized water; shares the colour of ordinary water. */
        DEIONIZED_WATER("deionized_water", 0xFF385DC6);

        /**
         * Cached array, so callers avoid a new copy from values() on each call.
         */
        public static final Substance[] VALUES = values();

        public static final Codec<Substance> CODEC = class_3542.method_28140(Substance::values);
        public static final class_9139<ByteBuf, Substance> PACKET_CODEC = PacketCodecUtil.enumPacketCodec(values());

        private final String name;
        private final int color;
        private final String translationKey;

        Substance(String name, int color) {
            this.name = name;
            this.color = color;
            this.translationKey = "tooltip.immersive-science.solution.substance." + name;
        }

        public int getColor() {
            return color;
        }

        @Override
        public String method_15434() {
            return name;
        }

        public String getTranslationKey() {
            return translationKey;
        }

        /** Both ordinary and deionized water count as aqueous water. */
        public boolean isAqueousWater() {
            return this == WATER || this == DEIONIZED_WATER;
        }
    }

    public record MoleculeContents(UUID uuid,
                                   Optional<String> name,
                                   Optional<String> realisticName,
                                   int color,
                                   int volume,
                                   int phContribution,
                                   int completionPercent) implements Contents {
        /**
         * Molecule data missing ph_contribution reads as neutral (0), and missing
         * completion_percent reads as finished (100).
         */
        public static final Codec<MoleculeContents> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                class_4844.field_25122.fieldOf("uuid").forGetter(MoleculeContents::uuid),
                Codec.STRING.optionalFieldOf("name").forGetter(MoleculeContents::name),
                Codec.STRING.optionalFieldOf("realistic_name").forGetter(MoleculeContents::realisticName),
                class_5699.field_51365.fieldOf("color").forGetter(MoleculeContents::color),
                class_5699.field_33442.fieldOf("volume").forGetter(MoleculeContents::volume),
                Codec.intRange(-100, 100)
                        .optionalFieldOf("ph_contribution", 0)
                        .forGetter(MoleculeContents::phContribution),
                Codec.intRange(0, 100)
                        .optionalFieldOf("completion_percent", 100)
                        .forGetter(MoleculeContents::completionPercent)
        ).apply(instance, MoleculeContents::new));
        /**
         * Writes the first six fields in declaration order; completion follows separately in
         * PACKET_CODEC.
         */
        private static final class_9139<ByteBuf, FirstSix> FIRST_SIX_PACKET_CODEC =
                class_9139.method_58025(
                        class_4844.field_48453, FirstSix::uuid,
                        class_9135.field_48554.method_56433(class_9135::method_56382), FirstSix::name,
                        class_9135.field_48554.method_56433(class_9135::method_56382),
                        FirstSix::realisticName,
                        class_9135.field_49675, FirstSix::color,
                        class_9135.field_48550, FirstSix::volume,
                        class_9135.field_49675, FirstSix::phContribution,
                        FirstSix::new
                );

        private record FirstSix(UUID uuid,
                                Optional<String> name,
                                Optional<String> realisticName,
                                int color,
                                int volume,
                                int phContribution) {
        }

        public static final class_9139<ByteBuf, MoleculeContents> PACKET_CODEC =
                class_9139.method_56435(
                        FIRST_SIX_PACKET_CODEC, contents -> new FirstSix(
                                contents.uuid, contents.name, contents.realisticName,
                                contents.color, contents.volume, contents.phContribution),
                        class_9135.field_48550, MoleculeContents::completionPercent,
                        (six, completionPercent) -> new MoleculeContents(
                                six.uuid, six.name, six.realisticName, six.color,
                                six.volume, six.phContribution, completionPercent)
                );

        /** Contents of a completed molecule (100% completion). */
        public MoleculeContents(UUID uuid,
                                Optional<String> name,
                                Optional<String> realisticName,
                                int color,
                                int volume,
                                int phContribution) {
            this(uuid, name, realisticName, color, volume, phContribution, 100);
        }

        public MoleculeContents(UUID uuid, Optional<String> name, int color, int volume, int phContribution) {
            this(uuid, name, Optional.empty(), color, volume, phContribution, 100);
        }

        public MoleculeContents(UUID uuid, Optional<String> name, int color, int volume) {
            this(uuid, name, Optional.empty(), color, volume, 0, 100);
        }

        /**
         * The pH contribution passes through method_15340 with bounds -100 and 100 and completion
         * with bounds 0 and 100, matching the ranges CODEC accepts.
         */
        public MoleculeContents {
            phContribution = class_3532.method_15340(phContribution, -100, 100);
            completionPercent = class_3532.method_15340(completionPercent, 0, 100);
        }

        public boolean isStillProcessing() {
            return completionPercent < 100;
        }

        public MoleculeContents withCompletionPercent(int completionPercent) {
            return new MoleculeContents(uuid, name, realisticName, color, volume,
                    phContribution, completionPercent);
        }

        /**
         * Chooses a label in order: a live disclosed formula in the current display mode, then the
         * stored name for that mode (realistic mode falls back to the plain name), then "?-" with
         * the resolved substance order when that order is positive, and finally the
         * unknown-contents translation.
         */
        @Override
        public class_5250 getText() {
            Optional<DisclosedFormula> live = ChemistryPresentation.disclosedFormulaOf(uuid);
            if (live.isPresent()) {
                return class_2561.method_43470(ChemistryPresentation.withCanonicalDiscoveryOrdinal(
                        uuid, live.get().forMode(ChemistryPresentation.getMode())));
            }
            Optional<String> selected = ChemistryPresentation.getMode()
                    == ChemistryDisplayMode.REALISTIC
                    ? realisticName.or(() -> name) : name;
            if (selected.isPresent()) {
                return class_2561.method_43470(ChemistryPresentation.withCanonicalDiscoveryOrdinal(
                        uuid, selected.get()));
            }
            int order = ChemistryPresentation.resolvedSubstanceOrderOf(uuid);
            return order > 0 ? class_2561.method_43470("?-" + order)
                    : class_2561.method_43471("tooltip.immersive-science.solution.contents.unknown");
        }

        @Override
        public Either<MoleculeContents, SubstanceContents> toEither() {
            return Either.left(this);
        }

        /** Refreshes the pH contribution; names are kept only once the molecule is fully known. */
        private MoleculeContents update(Molecule molecule,
                                        MoleculeKnowledgeComponent knowledge,
                                        Optional<String> givenName,
                                        OptionalInt discoveryOrdinal) {
            String immersiveDisplayName = ChemistryPresentation.names(
                    molecule, ChemistryDisplayMode.IMMERSIVE_SCIENCE, givenName,
                    discoveryOrdinal, true).compactLabel();
            String realisticDisplayName = ChemistryPresentation.names(
                    molecule, ChemistryDisplayMode.REALISTIC, givenName,
                    discoveryOrdinal, true).compactLabel();
            boolean reveal = shouldUpdateName(molecule, knowledge);
            Optional<String> updatedName = reveal ? Optional.of(immersiveDisplayName) : Optional.empty();
            Optional<String> updatedRealisticName = reveal ? Optional.of(realisticDisplayName) : Optional.empty();
            return new MoleculeContents(uuid, updatedName, updatedRealisticName, color, volume,
                    contributionOf(molecule), completionPercent);
        }

        private boolean shouldUpdateName(Molecule molecule,
                                         MoleculeKnowledgeComponent knowledge) {
            // Decides only from the knowledge component for this UUID.
            return knowledge.isFullyKnown(uuid);
        }

        @Override
        public boolean has(UUID uuid) {
            return this.uuid.equals(uuid);
        }

        @Override
        public Contents withVolume(int volume) {
            return new MoleculeContents(uuid, name, realisticName, color, volume,
                    phContribution, completionPercent);
        }

        /**
         * Takes the signed strength from the molecule's AcidBaseProfile; the same value feeds
         * getAcidBaseState.
         */
        public static int contributionOf(Molecule molecule) {
            return AcidBaseProfile.of(molecule).signedStrength();
        }
    }

    /**
     * Colour comes from the substance constant rather than being stored, so only the substance and
     * volume are saved.
     */
    public record SubstanceContents(Substance substance, int volume) implements Contents {
        public static final Codec<SubstanceContents> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                Substance.CODEC.fieldOf("substance").forGetter(SubstanceContents::substance),
                class_5699.field_33442.fieldOf("volume").forGetter(SubstanceContents::volume)
        ).apply(instance, SubstanceContents::new));
        public static final class_9139<ByteBuf, SubstanceContents> PACKET_CODEC = class_9139.method_56435(
                Substance.PACKET_CODEC, SubstanceContents::substance,
                class_9135.field_48550, SubstanceContents::volume,
                SubstanceContents::new
        );

        @Override
        public int color() {
            return substance.getColor();
        }

        @Override
        public class_5250 getText() {
            return class_2561.method_43471(substance.getTranslationKey());
        }

        @Override
        public Either<MoleculeContents, SubstanceContents> toEither() {
            return Either.right(this);
        }

        @Override
        public boolean has(Substance substance) {
            return this.substance == substance;
        }

        @Override
        public Contents withVolume(int volume) {
            return new SubstanceContents(substance, volume);
        }
    }

    /**
     * Mutable working copy of a portion, used to merge and move volume during normalization and
     * transfers. A copy built from Contents has exactly one of substance and uuid set; name and
     * realisticName stay null for substances.
     */
    static class MutableContents implements Comparable<MutableContents> {
        final @Nullable Substance substance;
        @Nullable
        final UUID uuid;
        @Nullable
        String name, realisticName;
        int volume;
        int color;
        int phContribution;
        int completionPercent;

        /**
         * Substances get a pH contribution of 0 and completion 100; the switch covers both
         * permitted Contents types.
         */
        MutableContents(Contents contents) {
            volume = contents.volume();
            color = contents.color();
            phContribution = contents instanceof MoleculeContents molecule
                    ? molecule.phContribution() : 0;
            completionPercent = contents instanceof MoleculeContents molecule
                    ? molecule.completionPercent() : 100;
            switch (contents) {
                case MoleculeContents moleculeContents -> {
                    substance = null;
                    uuid = moleculeContents.uuid;
                    name = moleculeContents.name.orElse(null);
                    realisticName = moleculeContents.realisticName.orElse(null);
                }
                case SubstanceContents substanceContents -> {
                    substance = substanceContents.substance;
                    uuid = null;
                }
            }
        }


        /**
         * Starts a new portion in a target with the given volume, copying every identity and
         * property field.
         */
        MutableContents(MutableContents contents, int volume) {
            substance = contents.substance;
            uuid = contents.uuid;
            name = contents.name;
            realisticName = contents.realisticName;
            this.volume = volume;
            color = contents.color;
            phContribution = contents.phContribution;
            completionPercent = contents.completionPercent;
        }

        /**
         * Moves up to amount from from into this when both hold the same molecule UUID or the same
         * substance, and returns the volume moved, or 0 when nothing matches. Both volumes change,
         * so the total is conserved. A name missing here is filled from the incoming portion.
         */
        int transfer(MutableContents from, int amount) {
            if (amount == 0 || from.volume == 0) return 0;
            int change = 0;
            if (uuid != null && uuid.equals(from.uuid)) {
                if (name == null && from.name != null) name = from.name;
                if (realisticName == null && from.realisticName != null) {
                    realisticName = from.realisticName;
                }
                change = Math.min(amount, from.volume);

                if (change > 0) {
                    int combinedVolume = volume + change;
                    // The incoming share of the combined volume weights the colour blend.
                    float incomingShare = (float) change / combinedVolume;
                    color = ModUtil.lerpColor(incomingShare, color, from.color);
                    // Volume-weighted completion; for example, 60 at 100 plus 40 at 50 gives 80.
                    // The cap to 99 keeps a tiny unfinished addition from rounding to finished;
                    // 199 at 100 plus 1 at 0 rounds to 100 but becomes 99.
                    int blendedCompletion = class_3532.method_15340(Math.round((float)
                            ((long) completionPercent * volume
                                    + (long) from.completionPercent * change)
                                    / combinedVolume), 0, 100);
                    if (completionPercent < 100 || from.completionPercent < 100) {
                        blendedCompletion = Math.min(99, blendedCompletion);
                    }
                    completionPercent = blendedCompletion;
                }
            }
            else if (substance != null && substance == from.substance) change = Math.min(amount, from.volume);

            // Applied after the branches, so with no match both volumes stay the same.
            from.volume -= change;
            volume += change;

            return change;
        }

        /**
         * Orders by ascending volume, then molecules before substances, then substances by
         * declaration order and molecules by UUID. compute relies on this to hand out rounding
         * leftovers smallest portion first.
         */
        @Override
        public int compareTo(MutableContents other) {
            //smallest volume first
            int byVolume = Integer.compare(volume, other.volume);
            if (byVolume != 0) return byVolume;

            //molecules before substances
            if ((substance == null) ^ (other.substance == null)) return substance == null ? -1 : 1;

            if (substance != null) return Integer.compare(substance.ordinal(), other.substance.ordinal());

            return uuid != null && other.uuid != null ? uuid.compareTo(other.uuid) : 0;
        }

        Contents toContents() {
            if (uuid != null) return new MoleculeContents(uuid, Optional.ofNullable(name),
                    Optional.ofNullable(realisticName), color, volume, phContribution,
                    completionPercent);
            else if (substance != null) return new SubstanceContents(substance, volume);
            else throw new IllegalStateException();
        }

        boolean isEmpty() {
            return volume <= 0;
        }

        /**
         * A null solution gives an empty list, so a transfer into or out of nothing needs no
         * special case.
         */
        static List<MutableContents> convert(@Nullable SolutionComponent solution) {
            List<MutableContents> contents = new ObjectArrayList<>();
            if (solution != null) {
                solution.contents.stream().map(MutableContents::new).forEach(contents::add);
            }
            contents.sort(MutableContents::compareTo);
            return contents;
        }

        /**
         * An empty list returns null, meaning the container holds nothing; callers treat a null
         * side of Transfer as empty.
         */
        @Nullable
        static SolutionComponent toSolution(List<MutableContents> contents, int temperatureCelsius,
                                            boolean chromatographyResolved,
                                            int measurementFlags,
                                            long temperatureSetAtTick,
                                            PhysicalState physicalState,
                                            List<ProcessMarker> processMarkers) {
            return contents.isEmpty() ? null : new SolutionComponent(
                    contents.stream().map(MutableContents::toContents).toList(), temperatureCelsius,
                    chromatographyResolved, measurementFlags, temperatureSetAtTick, physicalState,
                    processMarkers);
        }

        static int sumVolumes(List<MutableContents> contents) {
            int total = 0;
            for (MutableContents content : contents) total += content.volume;
            return total;
        }
    }

    /**
     * Holds the source and target before a transfer, and compute returns a new Transfer holding
     * both after it; either side may be null for an empty container.
     */
    public record Transfer(@Nullable SolutionComponent from, @Nullable SolutionComponent to) {
        /**
         * True for a solution with no unfinished process that holds at least one portion, all
         * plain or deionized water.
         */
        private static boolean isResolutionNeutralCarrier(@Nullable SolutionComponent solution) {
            return solution != null
                    && !solution.hasIncompleteProcess()
                    && !solution.contents.isEmpty()
                    && solution.contents.stream().allMatch(content ->
                    content instanceof SubstanceContents flat && flat.substance().isAqueousWater());
        }

        private Transfer finish(List<MutableContents> fromContents,
                                List<MutableContents> toContents) {
            // The volume that actually reached the target decides how process
            // markers, temperature and measurements carry over.
            int toVolumeBefore = to == null ? 0 : to.getVolume();
            int fromVolumeBefore = from == null ? 0 : from.getVolume();
            // Measured as the growth of the target; for example, a target of 50 that holds 80
            // afterwards received 30. An early return from compute gives 0.
            int movedVolume = Math.max(0, MutableContents.sumVolumes(toContents) - toVolumeBefore);
            List<ProcessMarker> fromProcessMarkers = from == null ? List.of() : from.getProcessMarkers();
            List<ProcessMarker> toProcessMarkers = to == null ? List.of() : to.getProcessMarkers();
            // Markers are split against the source's volume before the transfer, and the moved
            // part merges into the target's markers.
            if (movedVolume > 0 && from != null) {
                ProcessMarkerPartition partition = partitionProcessMarkers(
                        fromProcessMarkers, movedVolume, fromVolumeBefore);
                fromProcessMarkers = partition.retained();
                toProcessMarkers = mergeProcessMarkers(toProcessMarkers, partition.moved());
            }
            // A missing side counts as 20°C, the same default the constructor uses.
            int toTempBefore = to == null ? 20 : to.getTemperatureCelsius();
            int fromTemp = from == null ? 20 : from.getTemperatureCelsius();
            // The target temperature moves toward the source's by the share of moved volume in the
            // new total, through method_48781; for example, 30 moved into 50 uses a share of 30 /
            // 80.
            int blendedToTemp = movedVolume <= 0
                    ? toTempBefore
                    : Math.round(class_3532.method_48781((float) movedVolume / (toVolumeBefore + movedVolume),
                            toTempBefore, fromTemp));
            // Resolution survives mixing when both sides are resolved, or when
            // the other side is nothing but finished water.
            boolean fromResolved = from != null && from.isChromatographyResolved();
            // Nothing moved keeps the target's flag, and a new target inherits the source's. For a
            // mix, both sides must be resolved, or one side resolved and the other only finished
            // water.
            boolean toResolved;
            if (movedVolume <= 0) {
                toResolved = to != null && to.isChromatographyResolved();
            } else if (to == null) {
                toResolved = fromResolved;
            } else {
                toResolved = (fromResolved && (to.isChromatographyResolved()
                        || isResolutionNeutralCarrier(to)))
                        || (to.isChromatographyResolved() && isResolutionNeutralCarrier(from));
            }
            int fromMeasurements = from == null ? 0 : from.getMeasurementFlags();
            long fromTemperatureSetAtTick = from == null ? 0L : from.getTemperatureSetAtTick();
            // A new target inherits the source's cooling origin; if mixing changed the
            // temperature, the later of the two origins is used.
            long toTemperatureSetAtTick = to == null ? fromTemperatureSetAtTick
                    : to.getTemperatureSetAtTick();
            if (to != null && movedVolume > 0 && blendedToTemp != toTempBefore) {
                toTemperatureSetAtTick = Math.max(toTemperatureSetAtTick, fromTemperatureSetAtTick);
            }
            int toMeasurements;
            // Nothing moved keeps the target's flags, and a new target inherits all of the
            // source's flags. Otherwise the target keeps its pH flags only if the mixture's pH
            // equals its old pH, and its temperature flag only if the blended temperature equals
            // the old one.
            if (movedVolume <= 0) {
                toMeasurements = to == null ? 0 : to.getMeasurementFlags();
            } else if (to == null) {
                toMeasurements = fromMeasurements;
            } else {
                // The mixture is built only to compare pH, so its own measurement flags are 0.
                SolutionComponent combined = MutableContents.toSolution(toContents, blendedToTemp,
                        toResolved, 0, toTemperatureSetAtTick,
                        to == null && from != null ? from.getPhysicalState() : to.getPhysicalState(),
                        toProcessMarkers);
                int phFlags = to.getMeasurementFlags()
                        & (PH_BAND_MEASURED | PH_PRECISE_MEASURED);
                int temperatureFlag = to.getMeasurementFlags() & TEMPERATURE_MEASURED;
                toMeasurements = combined != null && combined.getPhTimesTen() == to.getPhTimesTen()
                        ? phFlags : 0;
                if (blendedToTemp == toTempBefore) toMeasurements |= temperatureFlag;
            }
            // The source keeps its temperature, resolution, flags and cooling origin with its
            // remaining portions; a new target takes the source's physical state, and AQUEOUS
            // applies when both sides are missing.
            return new Transfer(
                    MutableContents.toSolution(fromContents, fromTemp, fromResolved,
                            fromMeasurements, fromTemperatureSetAtTick,
                            from == null ? PhysicalState.AQUEOUS : from.getPhysicalState(),
                            fromProcessMarkers),
                    MutableContents.toSolution(toContents, blendedToTemp, toResolved,
                            toMeasurements, toTemperatureSetAtTick,
                            to == null && from != null ? from.getPhysicalState()
                                    : to == null ? PhysicalState.AQUEOUS : to.getPhysicalState(),
                            toProcessMarkers));
        }

        /**
         * Moves up to maxVolume minus the target's volume from the source into the target. The
         * first pass gives each source portion its share of fillableVolume, passed through
         * method_15375 and merged into a matching target portion or appended as a new one; a
         * second pass then hands out what that left, one unit per portion. Mixing different
         * physical states returns this unchanged.
         */
        public Transfer compute(int maxVolume) {
            if (from != null && to != null && from.getPhysicalState() != to.getPhysicalState()) {
                return this;
            }
            List<MutableContents> fromContents = MutableContents.convert(from);
            List<MutableContents> toContents = MutableContents.convert(to);
            int fromVolume = from == null ? 0 : from.getVolume();
            // For example, a source of 250 poured into a target of 900 with maxVolume 1000 gives
            // min(250, 100) = 100.
            int fillableVolume = Math.min(fromVolume, maxVolume - (to == null ? 0 : to.getVolume()));

            // With no room or nothing to pour, finish still rebuilds both solutions from unchanged
            // contents.
            if (fillableVolume <= 0 || fromContents.isEmpty()) return finish(fromContents, toContents);

            int remainingVolume = fillableVolume;
            for (MutableContents fromContent : fromContents) {
                int amount = class_3532.method_15375(
                        fillableVolume * (fromContent.volume / (float) fromVolume));
                // A portion whose share comes out as 0 waits for the leftover pass.
                if (amount == 0) continue;

                int change = 0;
                for (MutableContents toContent : toContents) {
                    change = toContent.transfer(fromContent, amount);
                    if (change == 0) continue;

                    remainingVolume -= change;
                    break;
                }

                if (change == 0) {
                    // Limited by what is still unassigned, so new portions cannot push the target
                    // past fillableVolume.
                    change = Math.min(remainingVolume, amount);
                    toContents.add(new MutableContents(fromContent, change));
                    fromContent.volume -= change;
                    remainingVolume -= change;
                }
            }

            fromContents.removeIf(MutableContents::isEmpty);
            // Exact distribution skips the leftover pass; the target is re-sorted either way so
            // later transfers see a consistent order.
            if (remainingVolume == 0) {
                toContents.sort(MutableContents::compareTo);
                return finish(fromContents, toContents);
            }

            // Hand out what rounding left over, one unit per content.
            for (MutableContents fromContent : fromContents) {
                boolean success = false;
                for (MutableContents toContent : toContents) {
                    if (toContent.transfer(fromContent, 1) == 0) continue;
                    success = true;
                    remainingVolume--;
                    break;
                }

                if (!success) {
                    toContents.add(new MutableContents(fromContent, 1));
                    fromContent.volume--;
                    remainingVolume--;
                }
                if (remainingVolume == 0) break;
            }

            fromContents.removeIf(MutableContents::isEmpty);
            toContents.sort(MutableContents::compareTo);

            return finish(fromContents, toContents);
        }

        @Nullable
        public SolutionComponent from() {
            return from;
        }

        @Nullable
        public SolutionComponent to() {
            return to;
        }
    }
}
