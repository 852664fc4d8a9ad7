/*
 * Keeps one player's chemistry research and persists and syncs it through one DATA_HELPER field
 * table, which serves both NBT and the sync packet. Discovery methods such as recordSuccess,
 * recordSourceDissolution, saveChromatogram, fileSpectrograph and saveXrayReport append to
 * bounded, insertion-ordered collections and evict the oldest entries once a cap is passed. Many
 * of them then call notifyResearch, which sends a toast payload and syncs only when the player is
 * a class_3222. resolveMixture and discoverColumnSubstances feed the discovery order and
 * archiveResolvedUnknowns, which moves matching pending unknowns to the archive and marks their
 * sources analyzed, so recordSourceDissolution will not open them again. Evicting a protocol drops
 * its equation, a reaction run its bookmark, a spectrograph its filed fingerprint and an x-ray
 * index entry its report, and the codec setters filter the same links on load.
 */
package com.selvora.immersivescience.common.cca;

import com.welnoza.zine.common.util.codec.DataHelper;
import com.mojang.serialization.Codec;
import com.selvora.immersivescience.common.chemistry.analysis.ProvisionalDiffractionReport;
import com.selvora.immersivescience.common.chemistry.presentation.ChemistryPresentation;
import com.selvora.immersivescience.common.chemistry.reaction.BalancedReactionProgress;
import com.selvora.immersivescience.common.chemistry.reaction.ReactionDefinition;
import com.selvora.immersivescience.common.chemistry.reaction.ReactionResolver;
import com.selvora.immersivescience.common.chemistry.reagent.ReagentPreparationReport;
import com.selvora.immersivescience.common.chemistry.source.ItemChemicalProfile;
import com.selvora.immersivescience.common.component.ChromatogramComponent;
import com.selvora.immersivescience.common.component.SolutionComponent;
import com.selvora.immersivescience.common.component.SpectrographComponent;
import com.selvora.immersivescience.common.molecule.Molecule;
import com.selvora.immersivescience.common.network.ResearchToastS2CPayload;
import com.selvora.immersivescience.common.progression.ChemistryMilestones;
import com.selvora.immersivescience.common.research.ChromatogramRecord;
import com.selvora.immersivescience.common.research.ExperimentRecord;
import com.selvora.immersivescience.common.research.PhKnowledgeRecord;
import com.selvora.immersivescience.common.research.ProtocolRecord;
import com.selvora.immersivescience.common.research.ReactionEquationRecord;
import com.selvora.immersivescience.common.research.ReactionRunContext;
import com.selvora.immersivescience.common.research.ReactionRunRecord;
import com.selvora.immersivescience.common.research.SubstanceDiscoveryLedger;
import com.selvora.immersivescience.common.research.UnknownExperimentRecord;
import com.selvora.immersivescience.core.ModComponents;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.OptionalInt;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1657;
import net.minecraft.class_2487;
import net.minecraft.class_3222;
import net.minecraft.class_4844;
import net.minecraft.class_7225;
import net.minecraft.class_9129;
import net.minecraft.class_9135;

import org.ladysnake.cca.api.v3.component.sync.AutoSyncedComponent;

/**
 * Per-player chemistry research memory: protocols, experiments, analytical reports and substance discoveries.
 */
public final class ChemistryResearchComponent implements AutoSyncedComponent {
    /**
     * Caps on retained history; once a cap is passed the oldest entries are removed first.
     * MAX_EXPERIMENTS also bounds the pending and archived unknowns, analyzed and known sources,
     * and resolved mixture signatures. Twice its value, 512, bounds the x-ray index on load, and
     * trimXrayReports and the pH map use the same 512 written as a literal.
     */
    public static final int MAX_PROTOCOLS = 256;
    public static final int MAX_EXPERIMENTS = 256;
    public static final int MAX_REACTION_RUNS = 256;
    public static final int MAX_CHROMATOGRAMS = 64;
    public static final int MAX_SPECTROGRAPHS = 64;
    /**
     * Passed to SubstanceDiscoveryLedger for resolvedSubstanceOrder and applied again when that
     * order is read back.
     */
    public static final int MAX_DISCOVERED_SUBSTANCES = 4096;

    /**
     * Each entry names a field, pairs a Codec (and for most entries a second codec built by
     * class_9135.method_56368) with a default, and binds a getter and a setter. Several setters
     * filter against collections that other setters fill: bookmarks against protocols, filed
     * fingerprints against stored spectrographs, next_unknown_number against both unknown lists.
     * So the order in which fields are applied decides what survives a read.
     */
    private static final DataHelper<ChemistryResearchComponent> DATA_HELPER = DataHelper
            .builder()
            .field(ProtocolRecord.CODEC.listOf(), class_9135.method_56368(ProtocolRecord.CODEC.listOf()), "protocols")
            .apply(List.of(), ChemistryResearchComponent::getProtocols, ChemistryResearchComponent::setProtocols)
            .field(ExperimentRecord.CODEC.listOf(), class_9135.method_56368(ExperimentRecord.CODEC.listOf()), "experiment_log")
            .apply(List.of(), ChemistryResearchComponent::getExperimentLog, ChemistryResearchComponent::setExperimentLog)
            .field(UnknownExperimentRecord.CODEC.listOf(), "unknown_experiments")
            .apply(List.of(), ChemistryResearchComponent::getUnknownExperiments,
                    ChemistryResearchComponent::setUnknownExperiments)
            .field(UnknownExperimentRecord.CODEC.listOf(), "resolved_source_experiments")
            .apply(List.of(), ChemistryResearchComponent::getResolvedSourceExperiments,
                    ChemistryResearchComponent::setResolvedSourceExperiments)
            .field(Codec.STRING.listOf(), class_9135.method_56368(Codec.STRING.listOf()), "analyzed_sources")
            .apply(List.of(), ChemistryResearchComponent::getAnalyzedSourcesForCodec,
                    ChemistryResearchComponent::setAnalyzedSources)
            .intField("next_unknown_number")
            .apply(1, ChemistryResearchComponent::getNextUnknownNumber,
                    ChemistryResearchComponent::setNextUnknownNumber)
            .field(ChromatogramRecord.CODEC.listOf(), class_9135.method_56368(ChromatogramRecord.CODEC.listOf()),
                    "chromatogram_reports")
            .apply(List.of(), ChemistryResearchComponent::getChromatogramReports,
                    ChemistryResearchComponent::setChromatogramReports)
            .field(SpectrographComponent.CODEC.listOf(), class_9135.method_56368(SpectrographComponent.CODEC.listOf()),
                    "spectrograph_reports")
            .apply(List.of(), ChemistryResearchComponent::getStoredSpectrographReports,
                    ChemistryResearchComponent::setSpectrographReports)
            .field(Codec.STRING.listOf(), class_9135.method_56368(Codec.STRING.listOf()), "filed_spectrographs")
            .apply(List.of(), ChemistryResearchComponent::getFiledSpectrographsForCodec, ChemistryResearchComponent::setFiledSpectrographs)
            .field(class_4844.field_25122.listOf(), class_9135.method_56368(class_4844.field_25122.listOf()), "xray_reports")
            .apply(List.of(), ChemistryResearchComponent::getXrayReportsForCodec, ChemistryResearchComponent::setXrayReports)
            .field(ProvisionalDiffractionReport.CODEC.listOf(), "xray_reports_v2")
            .apply(List.of(), ChemistryResearchComponent::getProvisionalDiffractionReports,
                    ChemistryResearchComponent::setProvisionalDiffractionReports)
            .field(Codec.STRING.listOf(), class_9135.method_56368(Codec.STRING.listOf()), "known_sources")
            .apply(List.of(), ChemistryResearchComponent::getKnownSourcesForCodec,
                    ChemistryResearchComponent::setKnownSources)
            .field(Codec.STRING.listOf(), class_9135.method_56368(Codec.STRING.listOf()), "resolved_mixtures")
            .apply(List.of(), ChemistryResearchComponent::getResolvedMixturesForCodec,
                    ChemistryResearchComponent::setResolvedMixtures)
            .field(class_4844.field_25122.listOf(), class_9135.method_56368(class_4844.field_25122.listOf()),
                    "resolved_substance_order")
            .apply(List.of(),
                    ChemistryResearchComponent::getResolvedSubstanceOrder,
                    ChemistryResearchComponent::setResolvedSubstanceOrder)
            .field(Codec.STRING.listOf(), class_9135.method_56368(Codec.STRING.listOf()), "solution_observations")
            .apply(List.of(), ChemistryResearchComponent::getSolutionObservations,
                    ChemistryResearchComponent::setSolutionObservations)
            .field(class_4844.field_25122.listOf(), class_9135.method_56368(class_4844.field_25122.listOf()),
                    "protocol_bookmarks")
            .apply(List.of(), ChemistryResearchComponent::getBookmarksForCodec,
                    ChemistryResearchComponent::setBookmarks)
            .nullableField(class_4844.field_25122, class_9135.method_56368(class_4844.field_25122), "active_protocol")
            .apply(ChemistryResearchComponent::getActiveProtocolId,
                    ChemistryResearchComponent::setActiveProtocolId)
            .nullableField(Codec.STRING, class_9135.method_56368(Codec.STRING), "active_source_guide")
            .apply(ChemistryResearchComponent::getActiveSourceGuide,
                    ChemistryResearchComponent::setActiveSourceGuide)
            .field(PhKnowledgeRecord.CODEC.listOf(), class_9135.method_56368(PhKnowledgeRecord.CODEC.listOf()),
                    "ph_knowledge")
            .apply(List.of(), ChemistryResearchComponent::getPhKnowledgeForCodec,
                    ChemistryResearchComponent::setPhKnowledge)
            .field(ReactionEquationRecord.CODEC.listOf(), "protocol_equations_v2")
            .apply(List.of(), ChemistryResearchComponent::getProtocolEquationsForCodec,
                    ChemistryResearchComponent::setProtocolEquations)
            .field(ReactionRunRecord.CODEC.listOf(), "reaction_runs_v1")
            .apply(List.of(), ChemistryResearchComponent::getReactionRunsForCodec,
                    ChemistryResearchComponent::setReactionRuns)
            .field(class_4844.field_25122.listOf(), "reaction_run_bookmarks")
            .apply(List.of(), ChemistryResearchComponent::getReactionRunBookmarksForCodec,
                    ChemistryResearchComponent::setReactionRunBookmarks)
            .build();

    /**
     * Owner of this research. Each record's stored value comes from method_5770().method_8510() on
     * it, and it is the only player shouldSyncWith accepts.
     */
    private final class_1657 player;
    private final List<ProtocolRecord> protocols = new ArrayList<>();
    private final List<ExperimentRecord> experimentLog = new ArrayList<>();
    private final List<UnknownExperimentRecord> unknownExperiments = new ArrayList<>();
    private final List<UnknownExperimentRecord> resolvedSourceExperiments = new ArrayList<>();
    /**
     * Source item ids whose unknown was resolved; recordSourceDissolution refuses these ids.
     */
    private final Set<String> analyzedSources = new LinkedHashSet<>();
    /**
     * Number for the next unknown. It only grows here, and setNextUnknownNumber raises it past
     * every stored record number.
     */
    private int nextUnknownNumber = 1;
    private final List<ChromatogramRecord> chromatogramReports = new ArrayList<>();
    /**
     * One stored copy per fingerprint; getSpectrographReports returns only those whose fingerprint
     * is also in filedSpectrographs.
     */
    private final List<SpectrographComponent> spectrographReports = new ArrayList<>();
    private final Set<String> filedSpectrographs = new LinkedHashSet<>();
    /**
     * Insertion-ordered index of molecules with an x-ray report; provisionalDiffractionReports
     * keeps only keys present here.
     */
    private final Set<UUID> xrayReports = new LinkedHashSet<>();
    private final Map<UUID, ProvisionalDiffractionReport> provisionalDiffractionReports =
            new LinkedHashMap<>();
    private final Set<String> knownSources = new LinkedHashSet<>();
    /**
     * Sorted, comma-joined species UUID strings produced by mixtureSignature.
     */
    private final Set<String> resolvedMixtures = new LinkedHashSet<>();
    /**
     * Discovery order maintained through SubstanceDiscoveryLedger and read by getDiscoveryOrdinal.
     */
    private final List<UUID> resolvedSubstanceOrder = new ArrayList<>();
    private final List<String> solutionObservations = new ArrayList<>();
    private final Map<UUID, PhKnowledgeRecord> phKnowledge = new LinkedHashMap<>();
    /**
     * Holds only non-null equations, keyed by protocol id.
     */
    private final Map<UUID, BalancedReactionProgress.Equation> protocolEquations = new LinkedHashMap<>();
    private final Set<UUID> protocolBookmarks = new LinkedHashSet<>();
    private final List<ReactionRunRecord> reactionRuns = new ArrayList<>();
    private final Set<UUID> reactionRunBookmarks = new LinkedHashSet<>();
    /**
     * selectProtocol clears activeSourceGuide and selectSourceGuide clears this, so each selector
     * leaves only its own pin set.
     */
    private UUID activeProtocolId;
    /**
     * Pinned guide stored as sourceId + '|' + moleculeUuid by selectSourceGuide.
     */
    private String activeSourceGuide;

    public ChemistryResearchComponent(class_1657 player) {
        this.player = player;
    }

    public static ChemistryResearchComponent get(class_1657 player) {
        return ModComponents.CHEMISTRY_RESEARCH.get(player);
    }

    /**
     * Shorthand with no equation and no run context. A null equation leaves any stored equation in
     * place, and the run gets an unspecified context.
     */
    public ProtocolRecord recordSuccess(ReactionDefinition definition,
            UUID first,
            UUID second,
            UUID product,
            ReactionResolver.Result result,
            int processTicks) {
        return recordSuccess(definition, first, second, product, result, processTicks, null, null);
    }

    public ProtocolRecord recordSuccess(ReactionDefinition definition,
            UUID first,
            UUID second,
            UUID product,
            ReactionResolver.Result result,
            int processTicks,
            BalancedReactionProgress.Equation equation) {
        return recordSuccess(definition, first, second, product, result, processTicks, equation, null);
    }

    /**
     * Merges a successful reaction into the protocol list and logs both a reaction run and an
     * experiment for it.
     */
    public ProtocolRecord recordSuccess(ReactionDefinition definition,
            UUID first,
            UUID second,
            UUID product,
            ReactionResolver.Result result,
            int processTicks,
            BalancedReactionProgress.Equation equation,
            ReactionRunContext runContext) {
        // Linear search for a protocol with the same reaction id and the same reactant pair in
        // either order. The first match is improved in place, so no second protocol is created.
        for (int index = 0; index < protocols.size(); index++) {
            ProtocolRecord existing = protocols.get(index);
            if (!existing.reactionId().equals(definition.id())
                    || !samePair(existing.firstReactant(), existing.secondReactant(), first, second)) {
                continue;
            }
            // Keeps the stored id and reactant order but takes the new product and the
            // definition's current temperature, pH and stirring limits. Bests are merged:
            // smallestBatch 40 with productAmount 25 gives 25, ticks 300 against 240 give 240, and
            // yield 6000 against 7200 basis points gives 7200.
            ProtocolRecord improved = new ProtocolRecord(
                    existing.id(),
                    existing.reactionId(),
                    existing.firstReactant(),
                    existing.secondReactant(),
                    product,
                    existing.firstParts(),
                    existing.secondParts(),
                    Math.min(existing.smallestBatch(), result.productAmount()),
                    definition.minimumTemperatureCelsius(),
                    definition.maximumTemperatureCelsius(),
                    definition.minimumPhTimesTen(),
                    definition.maximumPhTimesTen(),
                    definition.requiresStirring(),
                    Math.min(existing.processTicks(), processTicks),
                    Math.max(existing.bestYieldBasisPoints(), result.yieldBasisPoints()),
                    Math.max(existing.bestPurityBasisPoints(), result.purityBasisPoints()));
            protocols.set(index, improved);
            // A null equation is ignored here, so a confirmation without one keeps the equation
            // recorded earlier.
            recordProtocolEquation(existing.id(), equation);
            recordReactionRun(improved, first, second, product, result, processTicks, equation, runContext);
            // A confirmation only logs an experiment; this path sends no toast, sync or milestone.
            addExperiment(new ExperimentRecord(player.method_5770().method_8510(), Optional.of(existing.id()), true,
                    "Reaction confirmed"));
            return improved;
        }
        // No match: a fresh protocol with a random id takes its parts from the definition, and its
        // first batch, ticks, yield and purity become the starting bests.
        ProtocolRecord protocol = new ProtocolRecord(
                UUID.randomUUID(),
                definition.id(),
                first,
                second,
                product,
                definition.firstParts(),
                definition.secondParts(),
                result.productAmount(),
                definition.minimumTemperatureCelsius(),
                definition.maximumTemperatureCelsius(),
                definition.minimumPhTimesTen(),
                definition.maximumPhTimesTen(),
                definition.requiresStirring(),
                processTicks,
                result.yieldBasisPoints(),
                result.purityBasisPoints());
        protocols.add(protocol);
        recordProtocolEquation(protocol.id(), equation);
        recordReactionRun(protocol, first, second, product, result, processTicks, equation, runContext);
        // Protocols past MAX_PROTOCOLS are evicted oldest first together with their equations.
        // Runs and experiments that name them keep their entries.
        while (protocols.size() > MAX_PROTOCOLS) {
            ProtocolRecord removed = protocols.removeFirst();
            protocolEquations.remove(removed.id());
        }
        addExperiment(new ExperimentRecord(player.method_5770().method_8510(), Optional.of(protocol.id()), true,
                "New protocol discovered"));
        notifyResearch("Procedure Noted", protocol.reactionId().method_12832().replace('_', ' '));
        // The SYNTHESIS milestone is granted only for a new protocol, and only when the player is
        // a class_3222.
        if (player instanceof class_3222 serverPlayer) {
            ChemistryMilestones.grant(serverPlayer, ChemistryMilestones.Milestone.SYNTHESIS);
        }
        return protocol;
    }

    /**
     * Appends one run for every successful reaction, new or confirmed, linked to the protocol id.
     */
    private void recordReactionRun(ProtocolRecord protocol,
            UUID first,
            UUID second,
            UUID product,
            ReactionResolver.Result result,
            int processTicks,
            BalancedReactionProgress.Equation equation,
            ReactionRunContext context) {
        // Without a context, the run uses ReactionRunContext.unspecified seeded with the
        // protocol's minimum temperature, minimum pH and stirring flag.
        ReactionRunContext actual = context == null
                ? ReactionRunContext.unspecified(protocol.minimumTemperatureCelsius(),
                        protocol.minimumPhTimesTen(), protocol.stirring())
                : context;
        // Negative processTicks are stored as 0. The equation is kept in the run even when it is
        // null, as an empty Optional.
        ReactionRunRecord run = new ReactionRunRecord(
                UUID.randomUUID(),
                protocol.id(),
                player.method_5770().method_8510(),
                protocol.reactionId(),
                new ReactionRunRecord.Participants(first, second, product, result.consumedFirst(),
                        result.consumedSecond(), result.productAmount()),
                new ReactionRunRecord.Conditions(actual.startTemperatureCelsius(), actual.endTemperatureCelsius(),
                        actual.phTimesTen(), actual.stirring(), actual.apparatus(), actual.medium(),
                        actual.phasePath()),
                new ReactionRunRecord.Outcome(result.yieldBasisPoints(), result.purityBasisPoints(),
                        Math.max(0, processTicks)),
                Optional.ofNullable(equation));
        reactionRuns.add(run);
        // Eviction also drops the evicted run's bookmark, keeping reactionRunBookmarks pointed at
        // runs still held.
        while (reactionRuns.size() > MAX_REACTION_RUNS) {
            ReactionRunRecord removed = reactionRuns.removeFirst();
            reactionRunBookmarks.remove(removed.id());
        }
    }

    private void recordProtocolEquation(UUID protocolId, BalancedReactionProgress.Equation equation) {
        if (equation != null) {
            protocolEquations.put(protocolId, equation);
        }
    }

    public Optional<BalancedReactionProgress.Equation> getProtocolEquation(UUID protocolId) {
        return Optional.ofNullable(protocolEquations.get(protocolId));
    }

    /**
     * Order-insensitive match: stored (A, B) matches incoming (A, B) or (B, A). equals is called
     * on the stored ids, so a null incoming id just fails to match.
     */
    private static boolean samePair(UUID a, UUID b, UUID first, UUID second) {
        return (a.equals(first) && b.equals(second)) || (a.equals(second) && b.equals(first));
    }

    /**
     * Each add evicts from the front until at most MAX_EXPERIMENTS entries remain.
     */
    private void addExperiment(ExperimentRecord record) {
        experimentLog.add(record);
        while (experimentLog.size() > MAX_EXPERIMENTS) {
            experimentLog.removeFirst();
        }
    }

    /**
     * Free-text entry with no protocol id attached.
     */
    public void recordObservation(boolean successful, String observation) {
        addExperiment(new ExperimentRecord(player.method_5770().method_8510(), Optional.empty(), successful, observation));
    }

    public void upsertReagentPreparation(ReagentPreparationReport report) {
        // The merge is delegated to ReagentPreparationReport.upsertCurrentStock. The existing list
        // is then refilled, so the object returned by getExperimentLog stays the same.
        List<ExperimentRecord> updated = ReagentPreparationReport.upsertCurrentStock(
                experimentLog, player.method_5770().method_8510(), report, MAX_EXPERIMENTS);
        experimentLog.clear();
        experimentLog.addAll(updated);
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<ProtocolRecord> getProtocols() {
        return protocols;
    }

    public List<ExperimentRecord> getExperimentLog() {
        return experimentLog;
    }

    /**
     * Snapshot copy, unlike getProtocols and getExperimentLog, which return the live lists.
     */
    public List<UnknownExperimentRecord> getUnknownExperiments() {
        return List.copyOf(unknownExperiments);
    }

    public List<UnknownExperimentRecord> getResolvedSourceExperiments() {
        return List.copyOf(resolvedSourceExperiments);
    }

    /** Records an unknown for a dissolved source that is neither analyzed nor already recorded. */
    public boolean recordSourceDissolution(String sourceItemId, ItemChemicalProfile profile) {
        // Rejects null input, an analyzed source and a source that already has a pending unknown,
        // so this method never opens a second pending unknown for one source.
        if (sourceItemId == null || profile == null || analyzedSources.contains(sourceItemId)
                || unknownExperiments.stream().anyMatch(record -> record.sourceItemId().equals(sourceItemId))) {
            return false;
        }
        // The counter is read, then incremented: with 3 stored, the record becomes Unknown 3 and
        // the counter 4. Evicting a record never lowers the counter.
        UnknownExperimentRecord record = UnknownExperimentRecord.create(nextUnknownNumber++,
                player.method_5770().method_8510(), sourceItemId,
                profile.components().stream().map(ItemChemicalProfile.Component::speciesId).toList(),
                profile.dissolution());
        unknownExperiments.add(record);
        while (unknownExperiments.size() > MAX_EXPERIMENTS) {
            unknownExperiments.removeFirst();
        }
        // Re-adding a source already known keeps its old place in insertion order, so eviction
        // still removes the earliest insertion.
        knownSources.add(sourceItemId);
        while (knownSources.size() > MAX_EXPERIMENTS) {
            knownSources.remove(knownSources.iterator().next());
        }
        notifyResearch("Unknown " + record.number() + " recorded", "Open the Experiment Log");
        return true;
    }

    public List<ChromatogramRecord> getChromatogramReports() {
        return chromatogramReports;
    }

    public void saveChromatogram(ChromatogramComponent chromatogram) {
        // The mixture is resolved before the duplicate check, so rerunning an already filed
        // chromatogram still resolves species and archives unknowns.
        boolean newlyResolved = resolveMixture(chromatogram.speciesUuids());
        // An observation is logged only on the first resolution of a mixture with more than one
        // band.
        if (newlyResolved && chromatogram.bands().size() > 1) {
            recordObservation(true, chromatogram.bands().size()
                    + " components were found when the dissolved mixture was run through paper chromatography: "
                    + chromatogram.substanceSummary());
        }
        // Reports are deduplicated by fingerprint. A duplicate returns before filing, the toast
        // and the CHROMATOGRAPHY milestone.
        if (chromatogramReports.stream().anyMatch(report ->
                report.chromatogram().fingerprint().equals(chromatogram.fingerprint()))) {
            return;
        }
        chromatogramReports.add(new ChromatogramRecord(player.method_5770().method_8510(), chromatogram));
        while (chromatogramReports.size() > MAX_CHROMATOGRAMS) {
            chromatogramReports.removeFirst();
        }
        notifyResearch("Chromatogram filed", "Open Laboratory Records for the substance");
        if (player instanceof class_3222 serverPlayer) {
            ChemistryMilestones.grant(serverPlayer, ChemistryMilestones.Milestone.CHROMATOGRAPHY);
        }
    }

    /**
     * Only stored graphs whose fingerprint was filed are returned, as a new list.
     */
    public List<SpectrographComponent> getSpectrographReports() {
        return spectrographReports.stream()
                .filter(graph -> filedSpectrographs.contains(graph.fingerprint()))
                .toList();
    }

    public void fileSpectrograph(SpectrographComponent graph) {
        // Same resolution step as saveChromatogram, but the observation counts moleculeUuids
        // instead of bands.
        boolean newlyResolved = resolveMixture(graph.moleculeUuids());
        if (newlyResolved && graph.moleculeUuids().size() > 1) {
            recordObservation(true, graph.moleculeUuids().size()
                    + " components were found when the dissolved mixture was analyzed by the Spectrometer: "
                    + graph.substanceSummary());
        }
        // Store one copy per fingerprint; whether it is filed is tracked separately.
        boolean retained = spectrographReports.stream()
                .anyMatch(existing -> existing.fingerprint().equals(graph.fingerprint()));
        if (!retained) {
            spectrographReports.add(graph);
        }
        // Set.add reports whether the fingerprint is new, and that alone decides the toast;
        // refiling the same graph changes nothing visible.
        boolean newlyFiled = filedSpectrographs.add(graph.fingerprint());
        // Trimming removes the oldest stored graph along with its filed fingerprint, so the filed
        // set does not name a graph that is gone.
        while (spectrographReports.size() > MAX_SPECTROGRAPHS) {
            var removed = spectrographReports.removeFirst();
            filedSpectrographs.remove(removed.fingerprint());
        }
        if (newlyFiled) {
            notifyResearch("Spectrograph filed", "Open Laboratory Records for the substance");
        }
    }

    public Set<UUID> getXrayReports() {
        return xrayReports;
    }

    /**
     * Indexes the molecule without a provisional report and returns whether it was new. The trim
     * can evict the oldest indexed molecules past 512.
     */
    public boolean saveXrayReport(UUID moleculeUuid) {
        boolean added = xrayReports.add(moleculeUuid);
        trimXrayReports();
        if (added) {
            notifyResearch("X-ray diffraction filed", "Open Laboratory Records for the substance");
        }
        return added;
    }

    /**
     * Files the provisional structural evidence for a substance, replacing any
     * earlier report for the same molecule.
     */
    public boolean saveXrayReport(ProvisionalDiffractionReport report) {
        if (report == null) {
            return false;
        }
        // The index add and map put both run before any checks. prior is null for a first report,
        // and equals(null) is false, so a first report counts as changed.
        boolean indexAdded = xrayReports.add(report.moleculeUuid());
        ProvisionalDiffractionReport prior = provisionalDiffractionReports.put(report.moleculeUuid(), report);
        boolean reportChanged = !report.equals(prior);
        // Also appends the molecule to the discovery order; recordSubstanceDiscovery may sync by
        // itself.
        boolean newlyObserved = recordSubstanceDiscovery(report.moleculeUuid());
        trimXrayReports();
        // The toast fires if any of the three changed. Refiling an identical report for an
        // indexed, known molecule returns false silently.
        if (indexAdded || reportChanged || newlyObserved) {
            notifyResearch("X-ray diffraction filed", "Provisional structure recorded");
        }
        return indexAdded || reportChanged || newlyObserved;
    }

    public List<ProvisionalDiffractionReport> getProvisionalDiffractionReports() {
        return List.copyOf(provisionalDiffractionReports.values());
    }

    public Optional<ProvisionalDiffractionReport> getProvisionalDiffractionReport(UUID moleculeUuid) {
        return Optional.ofNullable(provisionalDiffractionReports.get(moleculeUuid));
    }

    /**
     * Evicts the oldest index entries above 512 together with their reports, then drops any report
     * whose molecule is not indexed. This keeps the map's keys a subset of xrayReports.
     */
    private void trimXrayReports() {
        while (xrayReports.size() > 512) {
            UUID removed = xrayReports.iterator().next();
            xrayReports.remove(removed);
            provisionalDiffractionReports.remove(removed);
        }
        provisionalDiffractionReports.keySet().removeIf(uuid -> !xrayReports.contains(uuid));
    }

    /** Resolves a dissolved analytical mixture. Reports whether it is newly known. */
    public boolean resolveMixture(Collection<UUID> speciesUuids) {
        // Empty input records nothing and returns false, while isMixtureResolved treats empty
        // input as resolved.
        if (speciesUuids.isEmpty()) {
            return false;
        }
        // Sorting makes input order irrelevant, but a repeated UUID stays repeated, so [A, A] and
        // [A] give different signatures.
        String signature = mixtureSignature(speciesUuids);
        boolean added = resolvedMixtures.add(signature);
        while (resolvedMixtures.size() > MAX_EXPERIMENTS) {
            resolvedMixtures.remove(resolvedMixtures.iterator().next());
        }
        // Species join the discovery order, and pending unknowns are archived, even when the
        // signature was already known.
        boolean newSubstanceSeen = SubstanceDiscoveryLedger.appendAllDeterministically(
                resolvedSubstanceOrder, speciesUuids, MAX_DISCOVERED_SUBSTANCES);
        boolean archivedUnknown = archiveResolvedUnknowns(speciesUuids);
        // A new signature syncs through notifyResearch. Otherwise a direct sync covers ledger or
        // archive changes without a toast.
        if (added) {
            notifyResearch("Mixture Resolved", "Contents now show in full");
        } else if (newSubstanceSeen || archivedUnknown) {
            sync();
        }
        // The result reports only whether the signature is new, not whether substances or unknowns
        // changed.
        return added;
    }

    /** Adds substances from a column separation without resolving the mixture. */
    public boolean discoverColumnSubstances(Collection<UUID> speciesUuids) {
        if (speciesUuids == null || speciesUuids.isEmpty()) {
            return false;
        }
        // resolvedMixtures is left untouched, so isMixtureResolved stays false for these species.
        boolean changed = SubstanceDiscoveryLedger.appendAllDeterministically(
                resolvedSubstanceOrder, speciesUuids, MAX_DISCOVERED_SUBSTANCES);
        // The archive call comes first in the || so it always runs, even when the ledger already
        // changed.
        changed = archiveResolvedUnknowns(speciesUuids) || changed;
        if (changed) {
            notifyResearch("Fractions Separated", "Unknown substances added without analytical data");
        }
        return changed;
    }

    /**
     * Moves each pending unknown that isResolvedBy accepts into the archive and marks its source
     * analyzed.
     */
    private boolean archiveResolvedUnknowns(Collection<UUID> analyzedSpecies) {
        // Matches are gathered into a list first because unknownExperiments is modified
        // afterwards.
        List<UnknownExperimentRecord> resolved = unknownExperiments.stream()
                .filter(record -> record.isResolvedBy(analyzedSpecies))
                .toList();
        if (resolved.isEmpty()) {
            return false;
        }
        unknownExperiments.removeAll(resolved);
        for (UnknownExperimentRecord record : resolved) {
            // An older archived record for the same source is replaced, leaving one record per
            // source with the newest at the end.
            resolvedSourceExperiments.removeIf(existing -> existing.sourceItemId().equals(record.sourceItemId()));
            resolvedSourceExperiments.add(record);
            analyzedSources.add(record.sourceItemId());
        }
        while (resolvedSourceExperiments.size() > MAX_EXPERIMENTS) {
            resolvedSourceExperiments.removeFirst();
        }
        // Once a source is evicted here, recordSourceDissolution can record it as an unknown again
        // if no pending unknown holds it.
        while (analyzedSources.size() > MAX_EXPERIMENTS) {
            analyzedSources.remove(analyzedSources.iterator().next());
        }
        return true;
    }


    /**
     * Live discovery list, also used as the codec getter.
     */
    public List<UUID> getResolvedSubstanceOrder() {
        return resolvedSubstanceOrder;
    }

    /** Same list as {@link #getResolvedSubstanceOrder()}. */
    public List<UUID> getSubstanceDiscoveryOrder() {
        return resolvedSubstanceOrder;
    }

    /**
     * Delegates to ChemistryPresentation.discoveryOrdinal with the current discovery order.
     */
    public OptionalInt getDiscoveryOrdinal(UUID uuid, Molecule molecule) {
        return ChemistryPresentation.discoveryOrdinal(uuid, molecule, resolvedSubstanceOrder);
    }

    /**
     * Appends one substance through the ledger, bounded by MAX_DISCOVERED_SUBSTANCES, and returns
     * the ledger's changed flag.
     */
    public boolean recordSubstanceDiscovery(UUID uuid) {
        boolean changed = rememberSubstanceDiscovery(uuid);
        // Sync only when the order changed on the server side.
        if (changed && player != null && !player.method_5770().method_8608()) {
            sync();
        }
        return changed;
    }

    /** Reconciles the discovery order with the given first-known times. */
    public boolean reconcileSubstanceDiscoveryOrder(Map<UUID, Long> knownAt) {
        // The ledger rewrites the order in place from knownAt; the sync guard matches
        // recordSubstanceDiscovery.
        boolean changed = SubstanceDiscoveryLedger.reconcile(
                resolvedSubstanceOrder, knownAt, MAX_DISCOVERED_SUBSTANCES);
        if (changed && player != null && !player.method_5770().method_8608()) {
            sync();
        }
        return changed;
    }

    private boolean rememberSubstanceDiscovery(UUID uuid) {
        return SubstanceDiscoveryLedger.append(
                resolvedSubstanceOrder, uuid, MAX_DISCOVERED_SUBSTANCES);
    }

    public boolean isMixtureResolved(Collection<UUID> speciesUuids) {
        // Empty input counts as resolved, so a sample with no species never shows as unresolved.
        if (speciesUuids.isEmpty()) {
            return true;
        }
        return resolvedMixtures.contains(mixtureSignature(speciesUuids));
    }

    /**
     * The string forms are sorted, so any ordering of the same UUIDs yields the same key.
     */
    private static String mixtureSignature(Collection<UUID> speciesUuids) {
        return speciesUuids.stream().map(UUID::toString).sorted().collect(Collectors.joining(","));
    }

    public ProtocolRecord getActiveProtocol() {
        return getProtocol(activeProtocolId);
    }

    public UUID getActiveProtocolId() {
        return activeProtocolId;
    }

    /**
     * Toggle: selecting the pinned protocol again unpins it. Unknown or null ids return false and
     * change neither pin. A successful call clears the source guide, even when it unpins.
     */
    public boolean selectProtocol(UUID id) {
        if (getProtocol(id) == null) {
            return false;
        }
        activeProtocolId = id.equals(activeProtocolId) ? null : id;
        activeSourceGuide = null;
        return true;
    }

    public String getActiveSourceGuide() {
        return activeSourceGuide;
    }

    public void selectSourceGuide(String sourceId, UUID moleculeUuid) {
        // String concatenation turns a null part into the text null. Repeating the same pair
        // unpins it, and every call clears the pinned protocol.
        String guide = sourceId + '|' + moleculeUuid;
        activeSourceGuide = guide.equals(activeSourceGuide) ? null : guide;
        activeProtocolId = null;
    }

    public boolean clearPinnedGuide() {
        // Returns true only if something was pinned before the clear.
        boolean changed = activeProtocolId != null || activeSourceGuide != null;
        activeProtocolId = null;
        activeSourceGuide = null;
        return changed;
    }

    public boolean toggleProtocolBookmark(UUID id) {
        // Unknown ids are rejected. Otherwise remove returns false for an absent id, which
        // triggers the add, so each call flips the state.
        if (getProtocol(id) == null) {
            return false;
        }
        if (!protocolBookmarks.remove(id)) {
            protocolBookmarks.add(id);
        }
        return true;
    }

    /** Copies one protocol, with its equation, from another research component. */
    public boolean copyProtocolFrom(ChemistryResearchComponent source, UUID id) {
        ProtocolRecord shared = source.getProtocol(id);
        // Rejects a missing source protocol, an id already held here, and a protocol for the same
        // reaction and reactant pair in either order, so a copy never duplicates a pair
        // recordSuccess would merge.
        if (shared == null || getProtocol(id) != null || protocols.stream().anyMatch(existing ->
                existing.reactionId().equals(shared.reactionId()) && samePair(existing.firstReactant(),
                        existing.secondReactant(), shared.firstReactant(), shared.secondReactant()))) {
            return false;
        }
        // The same record, id included, is added, so the id matches the source's. The equation is
        // copied only if the source has one.
        protocols.add(shared);
        source.getProtocolEquation(id).ifPresent(equation -> protocolEquations.put(id, equation));
        // Same eviction as recordSuccess. This path sends no toast or sync.
        while (protocols.size() > MAX_PROTOCOLS) {
            ProtocolRecord removed = protocols.removeFirst();
            protocolEquations.remove(removed.id());
        }
        addExperiment(new ExperimentRecord(player.method_5770().method_8510(), Optional.of(id), true,
                "Shared protocol copied"));
        return true;
    }

    public boolean isProtocolBookmarked(UUID id) {
        return protocolBookmarks.contains(id);
    }

    public List<ReactionRunRecord> getReactionRuns() {
        return List.copyOf(reactionRuns);
    }

    public boolean toggleReactionRunBookmark(UUID id) {
        // Only runs still held can be bookmarked, and null is rejected; each accepted call flips
        // the bookmark.
        if (id == null || reactionRuns.stream().noneMatch(run -> run.id().equals(id))) {
            return false;
        }
        if (!reactionRunBookmarks.remove(id)) {
            reactionRunBookmarks.add(id);
        }
        return true;
    }

    public boolean isReactionRunBookmarked(UUID id) {
        return id != null && reactionRunBookmarks.contains(id);
    }

    private ProtocolRecord getProtocol(UUID id) {
        // Null returns null, which callers treat as not found.
        if (id == null) {
            return null;
        }
        return protocols.stream().filter(protocol -> protocol.id().equals(id)).findFirst().orElse(null);
    }

    public void learnSource(String itemId) {
        // Re-learning a known source sends no toast, and the cap evicts the earliest insertion.
        boolean added = knownSources.add(itemId);
        while (knownSources.size() > MAX_EXPERIMENTS) {
            knownSources.remove(knownSources.iterator().next());
        }
        if (added) {
            notifyResearch("Source Profile Added", "Open Substances for details");
        }
    }

    public boolean hasAnalyzedSource(String itemId) {
        return itemId != null && analyzedSources.contains(itemId);
    }

    public Optional<UnknownExperimentRecord> getResolvedSourceExperiment(String itemId) {
        if (itemId == null) {
            return Optional.empty();
        }
        // archiveResolvedUnknowns replaces older records for a source, so along that path the
        // first match is the only one.
        return resolvedSourceExperiments.stream()
                .filter(record -> record.sourceItemId().equals(itemId)).findFirst();
    }

    public void recordSolutionObservation(String observation) {
        // Logs the observation without amending any unknown.
        recordSolutionObservation(null, observation);
    }

    /**
     * Records a unique observation and amends every unknown that the sample
     * belongs to.
     */
    public void recordSolutionObservation(SolutionComponent sample, String observation) {
        if (observation == null || observation.isBlank()) {
            return;
        }
        // Trimmed before the duplicate check, so "  fizzing " and "fizzing" count as one entry.
        observation = observation.trim();
        boolean changed = false;
        // Exact-match deduplication; the oldest entry is dropped once the list passes 64.
        if (!solutionObservations.contains(observation)) {
            solutionObservations.add(observation);
            while (solutionObservations.size() > 64) {
                solutionObservations.removeFirst();
            }
            changed = true;
        }
        // A repeated observation can still amend unknowns. A withObservation result equal to the
        // old record counts as no change.
        if (sample != null && !sample.getMoleculeUuids().isEmpty()) {
            for (int index = 0; index < unknownExperiments.size(); index++) {
                UnknownExperimentRecord existing = unknownExperiments.get(index);
                if (existing.belongsTo(sample.getMoleculeUuids())) {
                    UnknownExperimentRecord updated = existing.withObservation(
                            player.method_5770().method_8510(), observation);
                    if (!updated.equals(existing)) {
                        unknownExperiments.set(index, updated);
                        changed = true;
                    }
                }
            }
        }
        // One toast covers both the shared list and any amended unknowns.
        if (changed) {
            notifyResearch("Observation Recorded", "Open the Lab Notebook");
        }
    }

    /** Records a pH reading for a substance; a precise reading replaces an imprecise one. */
    public boolean recordPhKnowledge(UUID moleculeUuid, boolean precise, int phTimesTen) {
        // No record stores the reading. An imprecise record is replaced only by a precise one, and
        // a precise record is never replaced. Repeating an imprecise reading returns false with no
        // toast.
        PhKnowledgeRecord existing = phKnowledge.get(moleculeUuid);
        if (existing != null && (existing.precise() || !precise)) {
            return false;
        }
        // Replacing a key in a LinkedHashMap keeps its original position, so eviction past 512
        // still removes the molecule first recorded.
        phKnowledge.put(moleculeUuid, new PhKnowledgeRecord(moleculeUuid, precise, phTimesTen));
        while (phKnowledge.size() > 512) {
            phKnowledge.remove(phKnowledge.keySet().iterator().next());
        }
        notifyResearch("pH Recorded", "Open Substances for details");
        return true;
    }

    public Optional<PhKnowledgeRecord> getPhKnowledge(UUID moleculeUuid) {
        return Optional.ofNullable(phKnowledge.get(moleculeUuid));
    }

    private List<PhKnowledgeRecord> getPhKnowledgeForCodec() {
        return List.copyOf(phKnowledge.values());
    }

    private void setPhKnowledge(List<PhKnowledgeRecord> records) {
        phKnowledge.clear();
        // The limit applies before keying, so duplicate molecules among the first 512 leave fewer
        // entries, with the later record winning.
        records.stream().limit(512).forEach(record -> phKnowledge.put(record.moleculeUuid(), record));
    }

    /** Sends a research toast to a server player, then synchronizes this component. */
    private void notifyResearch(String heading, String detail) {
        // Other player types get neither toast nor sync.
        if (player instanceof class_3222 serverPlayer) {
            ServerPlayNetworking.send(
                    serverPlayer, new ResearchToastS2CPayload(heading, detail));
            sync();
        }
    }

    public Set<String> getKnownSources() {
        // Unmodifiable copy; Set.copyOf does not keep insertion order.
        return Set.copyOf(knownSources);
    }

    private List<String> getKnownSourcesForCodec() {
        return List.copyOf(knownSources);
    }

    private List<String> getResolvedMixturesForCodec() {
        return List.copyOf(resolvedMixtures);
    }

    private void setResolvedMixtures(List<String> signatures) {
        resolvedMixtures.clear();
        // At most MAX_EXPERIMENTS signatures load, and duplicates collapse in the set.
        signatures.stream().limit(MAX_EXPERIMENTS).forEach(resolvedMixtures::add);
    }

    public List<String> getSolutionObservations() {
        return solutionObservations;
    }

    private void setProtocols(List<ProtocolRecord> records) {
        protocols.clear();
        // After refilling, bookmarks, the active pin and equations whose protocol did not load are
        // dropped.
        protocols.addAll(records.stream().limit(MAX_PROTOCOLS).toList());
        protocolBookmarks.removeIf(id -> getProtocol(id) == null);
        if (getProtocol(activeProtocolId) == null) {
            activeProtocolId = null;
        }
        protocolEquations.keySet().removeIf(id -> getProtocol(id) == null);
    }

    /**
     * Flattens the equation map into records keyed by protocol id, in insertion order.
     */
    private List<ReactionEquationRecord> getProtocolEquationsForCodec() {
        return protocolEquations.entrySet().stream()
                .map(entry -> new ReactionEquationRecord(entry.getKey(), entry.getValue()))
                .toList();
    }

    private void setProtocolEquations(List<ReactionEquationRecord> records) {
        protocolEquations.clear();
        // The limit counts records before filtering, and equations for protocols that did not load
        // are skipped.
        records.stream().limit(MAX_PROTOCOLS).forEach(record -> {
            if (getProtocol(record.protocolId()) != null) {
                protocolEquations.put(record.protocolId(), record.equation());
            }
        });
    }

    private List<ReactionRunRecord> getReactionRunsForCodec() {
        return List.copyOf(reactionRuns);
    }

    private void setReactionRuns(List<ReactionRunRecord> records) {
        reactionRuns.clear();
        records.stream().limit(MAX_REACTION_RUNS).forEach(reactionRuns::add);
        // Bookmarks whose run did not load are dropped; setReactionRunBookmarks applies the same
        // filter to the bookmarks it loads.
        reactionRunBookmarks.removeIf(id -> reactionRuns.stream().noneMatch(run -> run.id().equals(id)));
    }

    private List<UUID> getReactionRunBookmarksForCodec() {
        return List.copyOf(reactionRunBookmarks);
    }

    private void setReactionRunBookmarks(List<UUID> bookmarks) {
        reactionRunBookmarks.clear();
        bookmarks.stream().limit(MAX_REACTION_RUNS).forEach(reactionRunBookmarks::add);
        reactionRunBookmarks.removeIf(id -> reactionRuns.stream().noneMatch(run -> run.id().equals(id)));
    }

    private void setExperimentLog(List<ExperimentRecord> records) {
        experimentLog.clear();
        experimentLog.addAll(records.stream().limit(MAX_EXPERIMENTS).toList());
    }

    private void setUnknownExperiments(List<UnknownExperimentRecord> records) {
        unknownExperiments.clear();
        unknownExperiments.addAll(records.stream().limit(MAX_EXPERIMENTS).toList());
    }

    private void setResolvedSourceExperiments(List<UnknownExperimentRecord> records) {
        resolvedSourceExperiments.clear();
        resolvedSourceExperiments.addAll(records.stream().limit(MAX_EXPERIMENTS).toList());
    }

    private List<String> getAnalyzedSourcesForCodec() {
        return List.copyOf(analyzedSources);
    }

    private void setAnalyzedSources(List<String> sources) {
        analyzedSources.clear();
        sources.stream().limit(MAX_EXPERIMENTS).forEach(analyzedSources::add);
    }

    private int getNextUnknownNumber() {
        return nextUnknownNumber;
    }

    private void setNextUnknownNumber(int nextUnknownNumber) {
        // Raises the counter past every number in the pending and archived unknowns. Stored 2 with
        // pending max 5 and archived max 7 gives 8; empty lists with stored 0 give 1.
        int recordFloor = unknownExperiments.stream().mapToInt(UnknownExperimentRecord::number).max().orElse(0) + 1;
        int archivedFloor = resolvedSourceExperiments.stream().mapToInt(UnknownExperimentRecord::number).max().orElse(0) + 1;
        this.nextUnknownNumber = Math.max(1, Math.max(nextUnknownNumber, Math.max(recordFloor, archivedFloor)));
    }

    private void setChromatogramReports(List<ChromatogramRecord> records) {
        chromatogramReports.clear();
        chromatogramReports.addAll(records.stream().limit(MAX_CHROMATOGRAMS).toList());
    }

    /**
     * Package-private, unlike the other codec setters.
     */
    void setSpectrographReports(List<SpectrographComponent> reports) {
        spectrographReports.clear();
        spectrographReports.addAll(reports.stream().limit(MAX_SPECTROGRAPHS).toList());
    }

    private List<SpectrographComponent> getStoredSpectrographReports() {
        return List.copyOf(spectrographReports);
    }

    private List<String> getFiledSpectrographsForCodec() {
        return List.copyOf(filedSpectrographs);
    }

    private void setFiledSpectrographs(List<String> fingerprints) {
        filedSpectrographs.clear();
        fingerprints.stream().limit(MAX_SPECTROGRAPHS).forEach(filedSpectrographs::add);
        // Keeps only fingerprints of stored graphs, matching what fileSpectrograph keeps when
        // trimming.
        filedSpectrographs.retainAll(spectrographReports.stream()
                .map(SpectrographComponent::fingerprint).collect(Collectors.toSet()));
    }

    private List<UUID> getXrayReportsForCodec() {
        return List.copyOf(xrayReports);
    }

    private void setXrayReports(List<UUID> reports) {
        xrayReports.clear();
        // MAX_EXPERIMENTS * 2L is 512 as a long for Stream.limit, matching trimXrayReports.
        // Reports for molecules not loaded into the index are dropped.
        reports.stream().limit(MAX_EXPERIMENTS * 2L).forEach(xrayReports::add);
        provisionalDiffractionReports.keySet().removeIf(uuid -> !xrayReports.contains(uuid));
    }

    private void setProvisionalDiffractionReports(List<ProvisionalDiffractionReport> reports) {
        provisionalDiffractionReports.clear();
        // Each loaded report also indexes its molecule before trimXrayReports reapplies the cap
        // and subset rule. setXrayReports drops reports this setter keeps, so the result depends
        // on which of the two runs last.
        reports.stream().limit(MAX_EXPERIMENTS * 2L).forEach(report -> {
            provisionalDiffractionReports.put(report.moleculeUuid(), report);
            xrayReports.add(report.moleculeUuid());
        });
        trimXrayReports();
    }

    private void setResolvedSubstanceOrder(List<UUID> order) {
        resolvedSubstanceOrder.clear();
        if (order == null) {
            return;
        }
        // Nulls and repeated ids are dropped, the first occurrence keeping its place, before the
        // MAX_DISCOVERED_SUBSTANCES cap.
        order.stream().filter(Objects::nonNull).distinct()
                .limit(MAX_DISCOVERED_SUBSTANCES)
                .forEach(resolvedSubstanceOrder::add);
    }

    private void setKnownSources(List<String> sources) {
        knownSources.clear();
        sources.stream().limit(MAX_EXPERIMENTS).forEach(knownSources::add);
    }

    private void setSolutionObservations(List<String> observations) {
        solutionObservations.clear();
        solutionObservations.addAll(observations.stream().limit(64).toList());
    }

    private List<UUID> getBookmarksForCodec() {
        return List.copyOf(protocolBookmarks);
    }

    private void setBookmarks(List<UUID> bookmarks) {
        protocolBookmarks.clear();
        bookmarks.stream().limit(MAX_PROTOCOLS).forEach(protocolBookmarks::add);
        // Bookmarks for protocols that did not load are removed.
        protocolBookmarks.removeIf(id -> getProtocol(id) == null);
    }

    private void setActiveProtocolId(UUID id) {
        // An id with no matching protocol, null included, clears the pin.
        this.activeProtocolId = getProtocol(id) == null ? null : id;
    }

    private void setActiveSourceGuide(String guide) {
        // Stored as given, with no check against known sources.
        this.activeSourceGuide = guide;
    }

    /**
     * NBT and the sync packet both go through DATA_HELPER, so they carry the same field table.
     */
    public void readFromNbt(class_2487 nbt, class_7225.class_7874 registries) {
        DATA_HELPER.read(nbt, registries, this);
    }

    public void writeToNbt(class_2487 nbt, class_7225.class_7874 registries) {
        DATA_HELPER.write(nbt, registries, this);
    }

    public void sync() {
        ModComponents.CHEMISTRY_RESEARCH.sync(player);
    }

    @Override
    public void applySyncPacket(class_9129 buf) {
        DATA_HELPER.read(buf, this);
    }

    @Override
    public void writeSyncPacket(class_9129 buf, class_3222 recipient) {
        DATA_HELPER.write(buf, this);
    }

    @Override
    public boolean shouldSyncWith(class_3222 player) {
        // Only the owning player receives this component's sync packets.
        return player.equals(this.player);
    }
}
