/*
 * Turns one player's chemistry, disease, medication and research records into a paged, filtered
 * snapshot for a viewer's screen, and decides who may open or edit a notebook stack. Both ways of
 * using the item end in openNotebook, which writes an owner onto an unowned stack, finds that
 * owner by UUID and sends what the six-argument buildPayload returns. buildPayload reads every
 * collection from the owner's components and builds a catalog through buildCatalog and, for
 * searches, buildSearchResults. It then clamps the requested page and slices each list for the
 * chosen section. The formula, label and equation helpers share one disclosure rule: element
 * symbols show only for fully known substances, and labels carry the discovery position as a
 * numeric suffix. Building a snapshot calls reconcileSubstanceDiscoveryOrder and the storage
 * components' claimDiscovery, so it is more than a read of the owner's components.
 */
package com.selvora.immersivescience.common.item;

import com.selvora.immersivescience.common.cca.ChemistryResearchComponent;
import com.selvora.immersivescience.common.cca.DiseaseKnowledgeComponent;
import com.selvora.immersivescience.common.cca.DiseaseStorageComponent;
import com.selvora.immersivescience.common.cca.ElementKnowledgeComponent;
import com.selvora.immersivescience.common.cca.MedicationKnowledgeComponent;
import com.selvora.immersivescience.common.cca.MedicationStorageComponent;
import com.selvora.immersivescience.common.cca.MoleculeKnowledgeComponent;
import com.selvora.immersivescience.common.cca.MoleculeStorageComponent;
import com.selvora.immersivescience.common.cca.WorldElementMappingComponent;
import com.selvora.immersivescience.common.chemistry.analysis.ElementSpeciesCollector;
import com.selvora.immersivescience.common.chemistry.analysis.ProvisionalDiffractionReport;
import com.selvora.immersivescience.common.chemistry.element.ElementChemistry;
import com.selvora.immersivescience.common.chemistry.element.ElementIdentity;
import com.selvora.immersivescience.common.chemistry.element.PeriodicSlot;
import com.selvora.immersivescience.common.chemistry.presentation.ChemistryDisplayMode;
import com.selvora.immersivescience.common.chemistry.presentation.ChemistryPresentation;
import com.selvora.immersivescience.common.chemistry.properties.AcidBaseBand;
import com.selvora.immersivescience.common.chemistry.properties.SolutionConcentration;
import com.selvora.immersivescience.common.chemistry.reaction.BalancedReactionPlan;
import com.selvora.immersivescience.common.chemistry.reaction.BalancedReactionProgress;
import com.selvora.immersivescience.common.chemistry.reaction.ReactionDefinition;
import com.selvora.immersivescience.common.chemistry.reaction.ReactionIndex;
import com.selvora.immersivescience.common.chemistry.reagent.ReagentPreparationReport;
import com.selvora.immersivescience.common.chemistry.source.ItemChemicalProfile;
import com.selvora.immersivescience.common.chemistry.vessel.TitrationAnalysisReport;
import com.selvora.immersivescience.common.component.ChromatogramComponent;
import com.selvora.immersivescience.common.component.NotebookOwnerComponent;
import com.selvora.immersivescience.common.disease.Disease;
import com.selvora.immersivescience.common.disease.SpecimenRecord;
import com.selvora.immersivescience.common.molecule.Molecule;
import com.selvora.immersivescience.common.network.LabNotebookScreenS2CPayload;
import com.selvora.immersivescience.common.notebook.DisclosedFormula;
import com.selvora.immersivescience.common.notebook.DissolutionProcedureGuidance;
import com.selvora.immersivescience.common.notebook.NotebookCatalogEntry;
import com.selvora.immersivescience.common.notebook.NotebookDiseaseEntry;
import com.selvora.immersivescience.common.notebook.NotebookExperimentEntry;
import com.selvora.immersivescience.common.notebook.NotebookExperimentLogPage;
import com.selvora.immersivescience.common.notebook.NotebookMedicationEntry;
import com.selvora.immersivescience.common.notebook.NotebookMetadata;
import com.selvora.immersivescience.common.notebook.NotebookMolecularStructure;
import com.selvora.immersivescience.common.notebook.NotebookMoleculeEntry;
import com.selvora.immersivescience.common.notebook.NotebookPageInfo;
import com.selvora.immersivescience.common.notebook.NotebookPinnedGuide;
import com.selvora.immersivescience.common.notebook.NotebookProtocolEntry;
import com.selvora.immersivescience.common.notebook.NotebookReactionEntry;
import com.selvora.immersivescience.common.notebook.NotebookReactionHint;
import com.selvora.immersivescience.common.notebook.NotebookReactionInsights;
import com.selvora.immersivescience.common.notebook.NotebookSpecimenEntry;
import com.selvora.immersivescience.common.notebook.NotebookSubstanceDisclosure;
import com.selvora.immersivescience.common.notebook.NotebookUnknownEntry;
import com.selvora.immersivescience.common.notebook.ReactionDiscoveryPolicy;
import com.selvora.immersivescience.common.notebook.ReactionProcedureGuidance;
import com.selvora.immersivescience.common.notebook.SubstanceNotebookOrdering;
import com.selvora.immersivescience.common.pharma.MedicationKey;
import com.selvora.immersivescience.common.research.ProtocolRecord;
import com.selvora.immersivescience.common.research.ReactionRunRecord;
import com.selvora.immersivescience.common.research.UnknownExperimentRecord;
import com.selvora.immersivescience.core.ModDataComponentTypes;
import com.selvora.immersivescience.core.ModItems;
import com.selvora.immersivescience.core.chemistry.ModReactionDefinitions;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.OptionalInt;
import java.util.Set;
import java.util.UUID;
import java.util.function.IntFunction;
import java.util.stream.Collectors;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1271;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1838;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3715;
import net.minecraft.class_3722;
import net.minecraft.class_7923;

import org.jetbrains.annotations.Nullable;

/**
 * The class adds no fields of its own; every static helper works only from its arguments and from
 * the components it reads from the players passed in.
 */
public class LabNotebookItem extends class_1792 {
    /**
     * Entries per page for every list sliced by page(), and the divisor for most sections in
     * maximumPageForSection; with 16, page 2 covers indices 32 to 47.
     */
    private static final int PAGE_SIZE = 16;
    /**
     * Page size used only for the EXPERIMENT_LOG section, both in NotebookExperimentLogPage.of and
     * in its page count; nine combined experiments and chromatograms give pages 0 to 2.
     */
    private static final int EXPERIMENT_LOG_PAGE_SIZE = 4;
    /**
     * Passed as each of the three radius arguments of class_2338.method_25996 in
     * canViewOwnedNotebook; changing it widens or narrows the set of positions searched for a
     * lectern holding the owner's notebook.
     */
    private static final int LECTERN_AUTH_SEARCH_RADIUS = 6;

    public LabNotebookItem(class_1792.class_1793 settings) {
        super(settings);
    }

    /**
     * Acts only when world.method_8608() is false and the user is a class_3222. It then calls
     * world.method_8396 at the user's position and opens the notebook without forcing read-only,
     * leaving buildPayload to mark it read-only when someone else owns it. The held stack is
     * returned through class_1271.method_22427 in every case.
     */
    @Override
    public class_1271<class_1799> method_7836(class_1937 world, class_1657 user, class_1268 hand) {
        if (!world.method_8608() && user instanceof class_3222 serverPlayer) {
            world.method_8396(null, user.method_24515(), class_3417.field_17481, class_3419.field_15248, 0.45f,
                    0.98f);
            openNotebook(serverPlayer, user.method_5998(hand), false);
        }
        return class_1271.method_22427(user.method_5998(hand));
    }

    /**
     * Places the notebook on an empty lectern; on an occupied lectern the held
     * notebook is opened read-only instead.
     */
    @Override
    public class_1269 method_7884(class_1838 context) {
        // Any block other than class_2246.field_16330 is passed on with class_1269.field_5811, so
        // use of the stack elsewhere is not affected.
        if (!context.method_8045().method_8320(context.method_8037()).method_27852(class_2246.field_16330))
            return class_1269.field_5811;
        // When class_3715.method_17472 accepts the stack, the method stops here and no notebook is
        // opened.
        if (class_3715.method_17472(context.method_8036(), context.method_8045(),
                context.method_8037(), context.method_8045().method_8320(context.method_8037()),
                context.method_8041()))
            return class_1269.method_29236(context.method_8045().method_8608());
        // Reached only when that call returned false; the held stack opens with forceReadOnly set,
        // so even its owner gets no discoverer flags and no pinned guide.
        if (!context.method_8045().method_8608() && context.method_8036() instanceof class_3222 player)
            openNotebook(player, context.method_8041(), true);
        return class_1269.method_29236(context.method_8045().method_8608());
    }

    /**
     * Loads an existing owner or declares the current player as owner on first use.
     */
    public static void openNotebook(class_3222 viewer, class_1799 stack, boolean forceReadOnly) {
        // The owner is read from the stack itself, so ownership travels with the item, not with
        // whoever holds it.
        var owner = stack.method_57824(ModDataComponentTypes.NOTEBOOK_OWNER);
        // The first open of an unowned stack writes the viewer into it as owner, so even a lectern
        // open can claim a notebook; later viewers see this owner.
        if (owner == null) {
            owner = new NotebookOwnerComponent(viewer.method_5667(), viewer.method_7334().getName());
            stack.method_57379(ModDataComponentTypes.NOTEBOOK_OWNER, owner);
        }
        // The owner is looked up by UUID with method_14602, and all notebook content comes from
        // that player's components, not from the stack; the viewer may be that same player.
        var source = viewer.method_5682().method_3760().method_14602(owner.ownerUuid());
        // With no match the viewer gets the owner_offline message naming the stored owner, and no
        // payload is sent, so nothing opens.
        if (source == null) {
            viewer.method_7353(class_2561.method_43469(
                    "message.immersive-science.lab_notebook.owner_offline", owner.ownerName()), true);
            return;
        }
        // Every open starts on page 0 of the SUBSTANCES section with an empty query.
        ServerPlayNetworking.send(viewer, buildPayload(source, viewer, 0,
                "SUBSTANCES", "", forceReadOnly));
    }

    /**
     * Resolves the online owner allowed to modify this notebook's contents.
     * Claims an unowned notebook for the acting player.
     */
    public static @Nullable class_3222 resolveWritableOwner(
            class_3222 actor, class_1799 notebook) {
        // As in openNotebook, an unowned stack is claimed first, so the first player who tries to
        // write becomes its owner.
        var owner = notebook.method_57824(ModDataComponentTypes.NOTEBOOK_OWNER);
        if (owner == null) {
            owner = new NotebookOwnerComponent(actor.method_5667(), actor.method_7334().getName());
            notebook.method_57379(ModDataComponentTypes.NOTEBOOK_OWNER, owner);
        }
        // Only the recorded owner may write; anyone else gets the read_only message with the
        // owner's name and a null result.
        if (!owner.ownerUuid().equals(actor.method_5667())) {
            actor.method_7353(class_2561.method_43469(
                    "message.immersive-science.lab_notebook.read_only", owner.ownerName()), true);
            return null;
        }
        // Since the owner now equals the actor, this looks up the actor's own UUID; a null result
        // still produces the owner_offline message.
        var source = actor.method_5682().method_3760().method_14602(owner.ownerUuid());
        if (source == null) {
            actor.method_7353(
                    class_2561.method_43469("message.immersive-science.lab_notebook.owner_offline", owner.ownerName()),
                    true);
        }
        // Null comes back in both refusal cases, and the caller must then change nothing; a
        // non-null result is the player whose components hold the notebook's data.
        return source;
    }

    /**
     * Builds a snapshot of the player's own notebook.
     */
    public static LabNotebookScreenS2CPayload buildPayload(
            class_3222 player, int requestedPage, String requestedSection, String requestedQuery) {
        // Passes the same player as source and viewer with forceReadOnly false, so the snapshot is
        // editable and includes the pinned guide.
        return buildPayload(player, player, requestedPage, requestedSection, requestedQuery, false);
    }

    /**
     * Builds a snapshot of the source player's notebook as seen by the viewer. It is
     * read-only when forced or when the viewer is not the source player.
     */
    public static LabNotebookScreenS2CPayload buildPayload(
            class_3222 source, class_3222 viewer, int requestedPage,
            String requestedSection, String requestedQuery, boolean forceReadOnly) {
        // Decided once here and used later for the discoverer flags on substance and disease
        // entries and for whether buildActiveGuide runs at all.
        boolean readOnly = forceReadOnly || !source.method_5667().equals(viewer.method_5667());
        // Every component is read from source, the owner, never from viewer, so a visitor sees the
        // owner's research.
        MoleculeStorageComponent moleculeStorage = MoleculeStorageComponent.get(source);
        MoleculeKnowledgeComponent moleculeKnowledge = MoleculeKnowledgeComponent.get(source);
        ChemistryResearchComponent research = ChemistryResearchComponent.get(source);
        ElementKnowledgeComponent elementKnowledge = ElementKnowledgeComponent.get(source);
        WorldElementMappingComponent elementMapping = WorldElementMappingComponent.get(source);
        // Must run before any getIdentity lookup below or inside buildReactionInsights, because
        // immersive element names and symbols come from this mapping.
        elementMapping.ensureGenerated();
        // Reconciling against the known molecules before reading the order makes resolvedOrder the
        // list that every discovery number below is taken from; a molecule's number is its
        // position in it plus one.
        research.reconcileSubstanceDiscoveryOrder(moleculeKnowledge.getKnownMolecules());
        List<UUID> resolvedOrder = research.getSubstanceDiscoveryOrder();
        // Insights are computed once for all candidate molecules and then looked up per entry; a
        // molecule without any gets NotebookReactionInsights.EMPTY.
        Map<UUID, NotebookReactionInsights> reactionInsights = buildReactionInsights(
                resolvedOrder, moleculeStorage, moleculeKnowledge, research, elementKnowledge,
                elementMapping);

        List<NotebookMoleculeEntry> substances = new ObjectArrayList<>();
        // The first pass lists only fully known molecules, in the known-molecules map's iteration
        // order. The second pass takes only molecules that are not fully known, so a UUID accepted
        // here cannot also pass the second pass's test.
        for (UUID uuid : moleculeKnowledge.getKnownMolecules().keySet()) {
            if (!moleculeKnowledge.isFullyKnown(uuid))
                continue;
            Molecule molecule = moleculeStorage.get(uuid);
            // A UUID known to the player but absent from storage is skipped rather than shown as a
            // blank entry.
            if (molecule == null)
                continue;
            // claimDiscovery is called with source's UUID, the owner's, even when another player
            // is only viewing.
            moleculeStorage.claimDiscovery(uuid, source.method_5667());
            var filedDiffraction = research.getProvisionalDiffractionReport(uuid);
            // A filed diffraction report is preferred; otherwise one is generated from the
            // molecule, so a fully known substance always has a formula scaffold.
            ProvisionalDiffractionReport formulaScaffold = filedDiffraction
                    .orElseGet(() -> ProvisionalDiffractionReport.from(uuid, molecule));
            DisclosedFormula disclosedFormula = disclosedFormula(molecule, formulaScaffold, elementKnowledge,
                    elementMapping, true);
            NotebookMolecularStructure disclosedStructure = NotebookMolecularStructure
                    .from(uuid, molecule, elementKnowledge::contains);
            // The complete Molecule is attached only when every disclosed site carries an atomic
            // number; otherwise the entry carries just the disclosure.
            boolean fullyKnown = disclosedStructure.sites().stream()
                    .allMatch(site -> site.atomicNumber().isPresent());
            int discoveryIndex = resolvedOrder.indexOf(uuid);
            // The catalog number is the position in resolvedOrder plus one; a molecule absent from
            // the order falls back to getDiscoveryOrdinal, and 0 means no suffix. Example: third
            // in the order gives 3 and a label ending in -3.
            int catalogIndex = discoveryIndex >= 0 ? discoveryIndex + 1 : research
                    .getDiscoveryOrdinal(uuid, molecule).orElse(0);
            String catalogImmersive = catalogFormulaLabel(
                    disclosedFormula.immersive(), catalogIndex, moleculeStorage.getDiscoveryName(uuid));
            // The discoverer flag is forced false for read-only views; the next argument is
            // whether the UUID is a value of getReactants(), the same test buildReactionInsights
            // uses for derived outputs.
            substances.add(new NotebookMoleculeEntry(
                    uuid,
                    catalogImmersive,
                    moleculeStorage.getDiscoveryName(uuid),
                    !readOnly && moleculeStorage.isDiscoverer(uuid, source.method_5667()),
                    moleculeStorage.getReactants().containsValue(uuid), true, true,
                    fullyKnown ? Optional.of(molecule) : Optional.empty(),
                    new NotebookSubstanceDisclosure(disclosedFormula, catalogIndex,
                            Optional.of(disclosedStructure), filedDiffraction),
                    reactionInsights.getOrDefault(uuid, NotebookReactionInsights.EMPTY)));
        }
        // The second pass walks resolvedOrder and adds molecules that are discovered but not fully
        // known, numbered by their position, with no name, no structure, no Molecule and cleared
        // flags.
        for (int index = 0; index < resolvedOrder.size(); index++) {
            UUID uuid = resolvedOrder.get(index);
            if (moleculeKnowledge.isFullyKnown(uuid)) {
                continue;
            }
            Molecule molecule = moleculeStorage.get(uuid);
            if (molecule == null) {
                continue;
            }
            var diffraction = research.getProvisionalDiffractionReport(uuid);
            // Without a filed report the formula is DisclosedFormula.UNKNOWN; with one it is the
            // provisional formula, the same in both display modes because fullyKnownMolecule is
            // false.
            DisclosedFormula formula = diffraction
                    .map(report -> disclosedFormula(molecule, report, elementKnowledge, elementMapping, false))
                    .orElse(DisclosedFormula.UNKNOWN);
            // Here the number is the loop position itself, so index 4 gives the suffix -5.
            int discoveryOrdinal = index + 1;
            substances.add(new NotebookMoleculeEntry(
                    uuid, catalogFormulaLabel(formula.immersive(), discoveryOrdinal, Optional.empty()),
                    Optional.empty(), false, moleculeStorage.getReactants().containsValue(uuid),
                    false, false, Optional.empty(), new NotebookSubstanceDisclosure(formula,
                    discoveryOrdinal, Optional.empty(), diffraction),
                    reactionInsights.getOrDefault(uuid, NotebookReactionInsights.EMPTY)));
        }
        // Sorting happens before any paging, so page numbers refer to this merged, sorted list.
        substances.sort(SubstanceNotebookOrdering.discoveryFirst(
                moleculeKnowledge.getKnownMolecules(), resolvedOrder));

        DiseaseStorageComponent diseaseStorage = DiseaseStorageComponent.get(source);
        DiseaseKnowledgeComponent diseaseKnowledge = DiseaseKnowledgeComponent.get(source);
        List<NotebookDiseaseEntry> diseases = new ObjectArrayList<>();
        // Diseases follow the molecule pattern: UUIDs missing from storage are skipped, and
        // claimDiscovery is called for the owner.
        for (UUID uuid : diseaseKnowledge.getKnown()) {
            Disease disease = diseaseStorage.get(uuid);
            if (disease == null)
                continue;
            diseaseStorage.claimDiscovery(uuid, source.method_5667());
            diseases.add(new NotebookDiseaseEntry(
                    uuid,
                    disease.getName(),
                    diseaseStorage.getCommonName(uuid),
                    !readOnly && diseaseStorage.isDiscoverer(uuid, source.method_5667()),
                    new NotebookDiseaseEntry.Metrics(
                            disease.getStats().strength(),
                            disease.getStats().transmissibility(),
                            disease.getStats().stability(),
                            disease.getStats().latency(),
                            disease.getTransmission().method_15434(),
                            disease.isArtificial())));
        }
        // Sorted by name() ignoring case; the specimen lookup below searches this list, so only
        // known, stored diseases can be attached to a specimen.
        diseases.sort(Comparator.comparing(NotebookDiseaseEntry::name, String.CASE_INSENSITIVE_ORDER));

        List<NotebookSpecimenEntry> specimens = new ObjectArrayList<>();
        // Specimens are taken in reverse of their stored order. One with no disease UUIDs gives a
        // single entry with an empty disease; otherwise it gives one entry per UUID, all sharing
        // the specimen's id, so a specimen with two diseases appears twice.
        for (SpecimenRecord specimen : diseaseKnowledge.getSpecimens().reversed()) {
            if (specimen.diseaseUuids().isEmpty()) {
                specimens.add(new NotebookSpecimenEntry(
                        specimen.id(), specimen.source(), specimen.worldTime(),
                        specimen.cultured(), Optional.empty()));
                continue;
            }
            for (UUID diseaseUuid : specimen.diseaseUuids()) {
                // A disease UUID not found in the list built above still yields an entry, with an
                // empty disease, instead of being dropped.
                NotebookDiseaseEntry disease = diseases.stream()
                        .filter(candidate -> candidate.uuid().equals(diseaseUuid))
                        .findFirst().orElse(null);
                specimens.add(new NotebookSpecimenEntry(
                        specimen.id(), specimen.source(), specimen.worldTime(),
                        specimen.cultured(), Optional.ofNullable(disease)));
            }
        }
        // When there are no specimen records at all, each known disease is listed as a specimen
        // labelled Legacy diagnosis, reusing the disease UUID as id, with world time 0 and not
        // cultured.
        if (specimens.isEmpty()) {
            diseases.forEach(disease -> specimens.add(new NotebookSpecimenEntry(
                    disease.uuid(), "Legacy diagnosis", 0L, false,
                    Optional.of(disease))));
        }

        MedicationStorageComponent medicationStorage = MedicationStorageComponent.get(source);
        MedicationKnowledgeComponent medicationKnowledge = MedicationKnowledgeComponent.get(source);
        List<NotebookMedicationEntry> medications = new ObjectArrayList<>();
        // A medication needs its molecule in storage; getOrCreateName is called for each listed
        // key, and the list is then sorted by name ignoring case.
        for (MedicationKey key : medicationKnowledge.getKnown()) {
            Molecule molecule = moleculeStorage.get(key.moleculeUuid());
            if (molecule == null)
                continue;
            medicationStorage.claimDiscovery(key, source.method_5667());
            medications.add(new NotebookMedicationEntry(
                    key, medicationStorage.getOrCreateName(key), molecule.getName()));
        }
        medications.sort(Comparator.comparing(NotebookMedicationEntry::name, String.CASE_INSENSITIVE_ORDER));

        List<NotebookProtocolEntry> protocols = new ObjectArrayList<>();
        // Protocols keep the order given by getProtocols; they are not sorted.
        for (ProtocolRecord protocol : research.getProtocols()) {
            BalancedReactionProgress.Equation protocolEquation = research.getProtocolEquation(protocol.id()).orElse(null);
            // With a recorded equation the ratio uses its coefficients, so target 2 and reagent 1
            // give 2:1, plus a catalytic note when the reagent role is CATALYST; without one the
            // stored part counts are used, so 3 and 2 give 3:2.
            String ratio = protocolEquation == null
                    ? String.valueOf(protocol.firstParts()) + ":" + protocol.secondParts()
                            : protocolEquation.target().coefficient() + ":"
                                    + protocolEquation.reagent().coefficient()
                                    + (protocolEquation.reagent().role()
                                            == BalancedReactionPlan.InputRole.CATALYST
                                            ? " (catalytic; retained)" : "");
            // Conditions read as 20-80 C, pH 4.5-7.0 for pH values stored as 45 and 70. Yield and
            // purity basis points use integer division by 100, so 8750 shows as 87%. Equation text
            // is built for both display modes, and the flags combine the BOOKMARKED and ACTIVE
            // bits.
            protocols.add(new NotebookProtocolEntry(
                    protocol.id(),
                    protocol.reactionId().method_12832().replace('_', ' '),
                    ratio,
                    protocol.minimumTemperatureCelsius() + "-" + protocol.maximumTemperatureCelsius()
                            + " C, pH " + decimalPh(protocol.minimumPhTimesTen())
                            + "-" + decimalPh(protocol.maximumPhTimesTen()),
                    protocol.bestYieldBasisPoints() / 100 + "% yield, "
                            + protocol.bestPurityBasisPoints() / 100 + "% purity",
                    protocolEquation == null ? "" : protocolEquationSummary(
                            protocolEquation, moleculeStorage, moleculeKnowledge, research,
                            elementKnowledge, elementMapping, ChemistryDisplayMode.IMMERSIVE_SCIENCE),
                    protocolEquation == null ? "" : protocolEquationSummary(
                            protocolEquation, moleculeStorage, moleculeKnowledge, research,
                            elementKnowledge, elementMapping, ChemistryDisplayMode.REALISTIC),
                    (research.isProtocolBookmarked(protocol.id()) ? NotebookProtocolEntry.BOOKMARKED : 0)
                            | (protocol.id().equals(research.getActiveProtocolId()) ? NotebookProtocolEntry.ACTIVE : 0)));
        }
        List<NotebookReactionEntry> reactionEntries = new ObjectArrayList<>();
        // Each recorded run becomes an entry with both equation forms and the step list from
        // reactionRunSteps.
        for (ReactionRunRecord run : research.getReactionRuns()) {
            String immersiveEquation = reactionRunEquationSummary(run, moleculeStorage, moleculeKnowledge,
                    research, elementKnowledge, elementMapping, ChemistryDisplayMode.IMMERSIVE_SCIENCE);
            String realisticEquation = reactionRunEquationSummary(run, moleculeStorage, moleculeKnowledge,
                    research, elementKnowledge, elementMapping, ChemistryDisplayMode.REALISTIC);
            ReactionRunRecord.Participants participants = run.participants();
            ReactionRunRecord.Conditions conditions = run.conditions();
            ReactionRunRecord.Outcome outcome = run.outcome();
            // Example: consumed 2 and 1 with product 3 gives 2 + 1 reaction units -> 3 product
            // units.
            String input = participants.consumedFirst() + " + " + participants.consumedSecond()
                    + " reaction units -> " + participants.productAmount() + " product units";
            // A constant temperature prints once, as in 25 C, pH 7.0; a change prints both ends,
            // as in 25 -> 60 C, pH 7.0.
            String started = conditions.startTemperatureCelsius() == conditions.endTemperatureCelsius()
                    ? conditions.startTemperatureCelsius() + " C, pH " + decimalPh(conditions.phTimesTen())
                    : conditions.startTemperatureCelsius() + " -> " + conditions.endTemperatureCelsius()
                            + " C, pH " + decimalPh(conditions.phTimesTen());
            List<String> steps = reactionRunSteps(run);
            // The duration divides ticks by 20.0, so 130 ticks shows as 6.5 s.
            reactionEntries.add(new NotebookReactionEntry(
                    run.id(), run.protocolId(), run.worldTime(),
                    run.reactionId().method_12832().replace('_', ' '), immersiveEquation, realisticEquation,
                    input,
                    started + (conditions.stirring() ? ", stirred" : ", unstirred"),
                    conditions.apparatus(), conditions.medium(), conditions.phasePath(),
                    outcome.yieldBasisPoints() / 100 + "% yield, "
                            + outcome.purityBasisPoints() / 100 + "% purity, "
                            + String.format(Locale.ROOT, "%.1f s", outcome.processTicks() / 20.0),
                    steps, research.isReactionRunBookmarked(run.id()) ? NotebookReactionEntry.BOOKMARKED : 0));
        }
        // Newest runs come first, ordered by world time descending.
        reactionEntries.sort(Comparator.comparingLong(NotebookReactionEntry::worldTime).reversed());

        List<NotebookExperimentEntry> experiments = new ObjectArrayList<>();
        // Plain log records keep their world time, success flag and observation text.
        research.getExperimentLog().forEach(
                record -> experiments.add(new NotebookExperimentEntry(
                        record.worldTime(), record.successful(), record.observation())));
        // Unknown-sample experiments are listed alongside the regular experiment log.
        for (UnknownExperimentRecord unknown : research.getUnknownExperiments()) {
            // The stored source id is shown as the item's display name when it parses as an
            // identifier and is registered; otherwise the raw stored string is shown.
            class_2960 sourceId = class_2960.method_12829(unknown.sourceItemId());
            String sourceName = sourceId == null ? unknown.sourceItemId()
                    : class_7923.field_41178.method_55841(sourceId)
                            .map(entry -> entry.comp_349().method_7848().getString())
                            .orElse(unknown.sourceItemId());
            NotebookUnknownEntry entryData = new NotebookUnknownEntry(
                    unknown.number(), sourceName, unknown.discoveredSolventSummary(),
                    unknown.observations().stream()
                            .map(UnknownExperimentRecord.Observation::text).toList());
            // Unknown-sample entries are always marked successful and use the entry label as
            // observation text, which searchExperimentKey later reads.
            experiments.add(new NotebookExperimentEntry(
                    unknown.worldTime(), true, entryData.label(), Optional.of(entryData)));
        }
        // Both kinds are merged and sorted newest first by world time.
        experiments.sort(Comparator.comparingLong(NotebookExperimentEntry::worldTime).reversed());

        // The catalog includes reaction entries built from the protocol list, so protocols must be
        // built before this call.
        List<NotebookCatalogEntry> catalog = buildCatalog(source, moleculeStorage, moleculeKnowledge, research, protocols);
        // Chromatograms are taken out separately because the experiment log section pages them
        // together with the experiments.
        List<NotebookCatalogEntry> chromatograms = catalog.stream()
                .filter(entry -> entry.category() == NotebookCatalogEntry.Category.CHROMATOGRAM)
                .toList();

        // A null section falls back to SUBSTANCES and any other value is upper-cased; the query is
        // trimmed and lower-cased so matchesQuery can compare it directly.
        String section = requestedSection == null ? "SUBSTANCES" : requestedSection.toUpperCase(Locale.ROOT);
        String search = requestedQuery == null ? "" : requestedQuery.trim().toLowerCase(Locale.ROOT);
        // Clamped against the substance count only, because the SUBSTANCES catalog filter must use
        // the same slice as the substance list. With 33 substances the last page is 2; with none,
        // (0 - 1) / 16 is 0 in Java integer division, so the page is 0.
        int substancePage = Math.max(0, Math.min(requestedPage, Math.max(0, (substances.size() - 1) / PAGE_SIZE)));
        // Each section picks its catalog subset; SPECIMENS, MEDICATIONS, PROCEDURES, REACTIONS and
        // unrecognised names get an empty catalog through the default branch.
        List<NotebookCatalogEntry> selectedCatalog = switch (section) {
            case "PERIODIC_TABLE" -> catalog.stream()
                    .filter(entry -> entry.category() == NotebookCatalogEntry.Category.ELEMENT).toList();
            case "BOOKMARKS" -> catalog.stream()
                    .filter(entry -> entry.category() == NotebookCatalogEntry.Category.BOOKMARK).toList();
            // Search works over the full catalog plus one entry per record, filtered by the query
            // in buildSearchResults.
            case "SEARCH" -> buildSearchResults(catalog, substances, specimens, protocols, experiments, research, search);
            case "EXPERIMENT_LOG" -> chromatograms;
            // Keep the substance-only catalog aligned with the substance page being
            // displayed.
            case "SUBSTANCES" -> catalog.stream()
                    .filter(entry -> isSubstanceCatalogCategory(entry.category()))
                    .filter(entry -> entry.moleculeUuid()
                            .map(uuid -> page(substances, substancePage).stream()
                                    .anyMatch(entry2 -> entry2.uuid().equals(uuid)))
                            .orElseGet(() -> entry.chromatogram()
                                    .map(report -> report.bands().stream().anyMatch(band ->
                                            page(substances, substancePage).stream().anyMatch(entry2 ->
                                                    entry2.uuid().equals(band.uuid()))))
                                    .orElse(false)))
                    .toList();
            default -> List.of();
        };
        // In BOOKMARKS only bookmarked protocols and runs are kept; every other section uses the
        // full lists.
        List<NotebookProtocolEntry> selectedProtocols = section.equals("BOOKMARKS")
                ? protocols.stream().filter(NotebookProtocolEntry::bookmarked).toList()
                : protocols;
        List<NotebookReactionEntry> selectedReactions = section.equals("BOOKMARKS")
                ? reactionEntries.stream().filter(NotebookReactionEntry::bookmarked).toList()
                : reactionEntries;
        // This length bounds paging for the chosen section. EXPERIMENT_LOG counts experiments and
        // chromatograms together, and BOOKMARKS takes the longest of its three lists so the last
        // page reaches the end of each; 5 protocols, 0 catalog entries and 20 runs give 20, so
        // pages 0 and 1.
        int selectedLength = switch (section) {
            case "SUBSTANCES" -> substances.size();
            case "SPECIMENS" -> specimens.size();
            case "MEDICATIONS" -> medications.size();
            case "PROCEDURES" -> protocols.size();
            case "REACTIONS" -> reactionEntries.size();
            case "EXPERIMENT_LOG" -> experiments.size() + chromatograms.size();
            case "BOOKMARKS" -> Math.max(
                    Math.max(selectedProtocols.size(), selectedCatalog.size()),
                    selectedReactions.size());
            case "PERIODIC_TABLE", "SEARCH" ->
                selectedCatalog.size();
            // Unrecognised section names page like SUBSTANCES.
            default -> substances.size();
        };
        // safePage is used for every record list, while substancePage only drives the SUBSTANCES
        // catalog filter; in SUBSTANCES the two are equal, since they use the same length and page
        // size.
        int maximumPage = maximumPageForSection(section, selectedLength);
        int safePage = Math.max(0, Math.min(requestedPage, maximumPage));
        // Built for every section, though its slices are used only when the section is
        // EXPERIMENT_LOG.
        NotebookExperimentLogPage<NotebookExperimentEntry, NotebookCatalogEntry> experimentLogPage =
                NotebookExperimentLogPage.of(
                        experiments, chromatograms, safePage, EXPERIMENT_LOG_PAGE_SIZE);
        // Substances is both a record page and a discovery index, so both stay on
        // one shared page. Search is a cross-collection query whose selected records
        // must match their results.
        List<NotebookCatalogEntry> payloadCatalog = section.equals("EXPERIMENT_LOG")
                ? experimentLogPage.chromatograms()
                : catalogPayloadPage(section, selectedCatalog, safePage);
        // In SEARCH a substance is sent only if a result on the current search page points at it,
        // either through its molecule UUID or through its MOLECULE search target; other sections
        // send the page slice.
        List<NotebookMoleculeEntry> payloadMolecules = section.equals("SEARCH")
                ? substances.stream().filter(entry -> payloadCatalog.stream().anyMatch(result ->
                        result.moleculeUuid().filter(entry.uuid()::equals).isPresent()
                                || targetsSearchRecord(result, "MOLECULE", entry.uuid().toString()))).toList()
                : page(substances, safePage);
        // Specimen entries that share an id, such as one specimen with several diseases, are all
        // selected by a single result.
        List<NotebookSpecimenEntry> payloadSpecimens = section.equals("SEARCH")
                ? specimens.stream().filter(entry -> payloadCatalog.stream().anyMatch(result ->
                        targetsSearchRecord(result, "SPECIMEN", entry.id().toString()))).toList()
                : page(specimens, safePage);
        // Procedures are matched by the PROCEDURE target built from the protocol id; outside
        // SEARCH the bookmark-filtered list is paged.
        List<NotebookProtocolEntry> payloadProtocols = section.equals("SEARCH")
                ? protocols.stream().filter(entry -> payloadCatalog.stream().anyMatch(result ->
                        targetsSearchRecord(result, "PROCEDURE", entry.id().toString()))).toList()
                : page(selectedProtocols, safePage);
        // Experiments are matched by the time-and-observation key, so two entries with identical
        // time and text are selected together.
        List<NotebookExperimentEntry> payloadExperiments = switch (section) {
            case "SEARCH" -> experiments.stream()
                    .filter(entry -> payloadCatalog.stream()
                            .anyMatch(result -> targetsSearchRecord(result, "EXPERIMENT", searchExperimentKey(entry))))
                    .toList();
            // The experiment log page supplies both the experiments here and the chromatograms
            // sent as the catalog.
            case "EXPERIMENT_LOG" -> experimentLogPage.experiments();
            default -> page(experiments, safePage);
        };
        // Bitmask of sections with content: 1 substances, 2 specimens, 4 procedures, 8 experiments
        // or chromatograms, 0x10 any bookmarked protocol or run, 0x40 any reaction run, with 0x20
        // always set and no bit for medications. Example: substances and two unbookmarked runs
        // give 1 | 0x20 | 0x40 = 0x61.
        int available = 0;
        if (!substances.isEmpty()) available |= 1;
        if (!specimens.isEmpty()) available |= 2;
        if (!protocols.isEmpty()) available |= 4;
        if (!experiments.isEmpty() || !chromatograms.isEmpty()) {
            available |= 8;
        }
        if (protocols.stream().anyMatch(NotebookProtocolEntry::bookmarked)
                || reactionEntries.stream().anyMatch(NotebookReactionEntry::bookmarked)) {
            available |= 0x10;
        }
        available |= 0x20;
        if (!reactionEntries.isEmpty()) {
            available |= 0x40;
        }

        // Medications and reactions are paged by safePage in every section, SEARCH included, and
        // the pinned guide is built only for editable views.
        return new LabNotebookScreenS2CPayload(
                payloadMolecules, payloadSpecimens, page(medications, safePage), payloadProtocols,
                page(selectedReactions, safePage), payloadExperiments,
                new NotebookMetadata(
                        new NotebookPageInfo(safePage, maximumPage, section, available),
                        payloadCatalog, source.method_5667(), source.method_7334().getName(),
                        readOnly, readOnly ? Optional.empty() : buildActiveGuide(
                                research, moleculeStorage, moleculeKnowledge,
                                elementKnowledge, elementMapping)));
    }

    /**
     * A player can always view their own notebook. Another owner's notebook may be
     * viewed while one of that owner's notebooks is in the viewer's inventory or on
     * a nearby lectern the viewer can reach.
     */
    public static boolean canViewOwnedNotebook(class_3222 viewer,
            UUID ownerUuid) {
        // For another owner's notebook the inventory is checked first, then the lectern search.
        if (viewer.method_5667().equals(ownerUuid)) return true;

        // A notebook of that owner carried by the viewer.
        for (int slot = 0; slot < viewer.method_31548().method_5439(); slot++) {
            // For inventory stacks only the owner component is compared; a stack without one never
            // matches.
            var owner = viewer.method_31548().method_5438(slot).method_57824(
                    ModDataComponentTypes.NOTEBOOK_OWNER);
            if (notebookOwnerMatches(owner, ownerUuid)) return true;
        }

        // A notebook of that owner placed on a reachable lectern.
        for (class_2338 position : class_2338.method_25996(viewer.method_24515(),
                LECTERN_AUTH_SEARCH_RADIUS, LECTERN_AUTH_SEARCH_RADIUS,
                LECTERN_AUTH_SEARCH_RADIUS)) {
            // Positions rejected by viewer.method_56093 with 1.0 are skipped before the world is
            // queried for a lectern.
            if (!viewer.method_56093(position, 1.0)) continue;
            if (!(viewer.method_5770().method_8321(position)
                    instanceof class_3722 lectern)) continue;
            // The lectern's stack must be the LAB_NOTEBOOK item before its owner component is
            // consulted.
            if (!lectern.method_17520().method_31574(ModItems.LAB_NOTEBOOK)) continue;
            var owner = lectern.method_17520().method_57824(ModDataComponentTypes.NOTEBOOK_OWNER);
            if (notebookOwnerMatches(owner, ownerUuid)) return true;
        }
        // With no matching notebook in either place, viewing is refused.
        return false;
    }

    static boolean notebookOwnerMatches(
            NotebookOwnerComponent notebookOwner, UUID requestedOwnerUuid) {
        // An unowned notebook never matches.
        return notebookOwner != null && notebookOwner.ownerUuid().equals(requestedOwnerUuid);
    }

    /**
     * Starts from the entire catalog, elements and analyses included, then adds one
     * BOOKMARK-category entry per substance, specimen, procedure and experiment. Each added entry
     * is tagged with a search target string so buildPayload can map results back to records. All
     * entries are then matched against both titles and the detail.
     */
    private static List<NotebookCatalogEntry> buildSearchResults(
            List<NotebookCatalogEntry> catalog, List<NotebookMoleculeEntry> molecules,
            List<NotebookSpecimenEntry> specimens, List<NotebookProtocolEntry> protocols,
            List<NotebookExperimentEntry> experiments, ChemistryResearchComponent research, String query) {
        List<NotebookCatalogEntry> results = new ObjectArrayList<>(catalog);
        molecules.forEach(entry -> {
            // The realistic title comes from ChemistryPresentation only when the entry carries the
            // full Molecule; partly known substances reuse their immersive name in both titles.
            OptionalInt ordinal = entry.molecule().map(molecule ->
                    research.getDiscoveryOrdinal(entry.uuid(), molecule)).orElse(OptionalInt.empty());
            String realistic = entry.molecule().map(molecule -> ChemistryPresentation.names(
                    molecule, ChemistryDisplayMode.REALISTIC, entry.commonName(), ordinal, true)
                    .catalogLabel()).orElse(entry.name());
            results.add(new NotebookCatalogEntry(NotebookCatalogEntry.Category.BOOKMARK,
                    "Molecule: " + entry.name(), "Molecule: " + realistic,
                    entry.compound() ? "Compound" : "Molecule", Optional.of(entry.uuid()),
                    Optional.of(searchTarget("MOLECULE", entry.uuid().toString())), Optional.empty()));
        });
        // The immersive specimen title prefers the common name, while the realistic title always
        // uses the name.
        specimens.forEach(entry -> results.add(new NotebookCatalogEntry(
                NotebookCatalogEntry.Category.BOOKMARK,
                "Specimen: " + entry.source() + " \u2014 "
                        + entry.commonName().orElse(entry.name()),
                "Specimen: " + entry.source() + " \u2014 " + entry.name(),
                entry.cultured() ? "Cultured laboratory record" : "Collected laboratory record",
                Optional.empty(), Optional.of(searchTarget("SPECIMEN", entry.id().toString())),
                Optional.empty())));
        protocols.forEach(entry -> results.add(new NotebookCatalogEntry(
                NotebookCatalogEntry.Category.BOOKMARK, "Protocol: " + entry.reaction(),
                "Protocol: " + entry.reaction(),
                entry.ratio() + ", " + entry.result(), Optional.empty(),
                Optional.of(searchTarget("PROCEDURE", entry.id().toString())), Optional.empty())));
        experiments.forEach(entry -> {
            var unknown = entry.unknown().orElse(null);
            // Unknown-sample experiments get a title from their label and source and a detail
            // listing solvent and measurements; plain ones show Successful or Unsuccessful.
            String title = unknown == null ? "Experiment: " + entry.observation()
                    : "Experiment: " + unknown.label() + " — " + unknown.sourceName();
            String detail = unknown == null
                    ? (entry.successful() ? "Successful" : "Unsuccessful")
                    : "Successful solvent: " + unknown.solventSummary()
                    + (unknown.observations().isEmpty() ? "; no measurements recorded yet"
                    : "; " + String.join("; ", unknown.observations()));
            results.add(new NotebookCatalogEntry(NotebookCatalogEntry.Category.BOOKMARK,
                    title, title, detail, Optional.empty(),
                    Optional.of(searchTarget("EXPERIMENT", searchExperimentKey(entry))), Optional.empty()));
        });
        // With a blank query every entry survives, so SEARCH with no text returns the whole
        // catalog plus all records.
        return results.stream()
                .filter(entry -> matchesQuery(query, entry.immersiveTitle(), entry.realisticTitle(), entry.detail()))
                .toList();
    }

    /**
     * Example: protocol id abc gives notebook-search:PROCEDURE:abc; the kind keeps record types
     * apart even when their keys coincide.
     */
    private static String searchTarget(String kind, String stableKey) {
        return "notebook-search:" + kind + ":" + stableKey;
    }

    static boolean targetsSearchRecord(NotebookCatalogEntry entry, String kind, String stableKey) {
        // True only when the entry's sourceId equals the built string; an entry with an empty
        // sourceId never matches.
        return entry.sourceId().filter(searchTarget(kind, stableKey)::equals).isPresent();
    }

    private static String searchExperimentKey(NotebookExperimentEntry entry) {
        // Experiments have no id, so the key joins world time and observation with a bar, as in
        // 12000|Dissolved; entries equal in both share a key.
        return entry.worldTime() + "|" + entry.observation();
    }

    private static boolean matchesQuery(String query, String... values) {
        // The query arrives trimmed and lower-cased from buildPayload, and each value is
        // lower-cased with Locale.ROOT, so this is a case-insensitive substring test: salt matches
        // the title Rock Salt.
        if (query.isBlank())
            return true;
        for (String value : values)
            if (value.toLowerCase(Locale.ROOT).contains(query))
                return true;
        return false;
    }

    /**
     * Adds catalog entries in a fixed category order: elements, sources, protocol reactions,
     * solutions, chromatograms, spectrographs, X-ray reports, prepared stocks and titrations. It
     * reads element knowledge and the mapping from the player itself instead of taking them from
     * the caller.
     */
    private static List<NotebookCatalogEntry> buildCatalog(
            class_3222 player,
            MoleculeStorageComponent moleculeStorage,
            MoleculeKnowledgeComponent moleculeKnowledge,
            ChemistryResearchComponent research,
            List<NotebookProtocolEntry> protocols) {
        List<NotebookCatalogEntry> catalog = new ObjectArrayList<>();
        ElementKnowledgeComponent elementKnowledge = ElementKnowledgeComponent.get(player);
        // Known atomic numbers are sorted ascending, so element entries appear in table order.
        List<Integer> discoveredSlots = elementKnowledge.getKnownElements().intStream().sorted().boxed().toList();
        WorldElementMappingComponent mapping = WorldElementMappingComponent.get(player);
        // Needed here too, since this method reads its own mapping and calls getIdentity on it
        // right after.
        mapping.ensureGenerated();
        for (int slotId : discoveredSlots) {
            PeriodicSlot slot = PeriodicSlot.byAtomicNumber(slotId);
            ElementIdentity identity = mapping.getIdentity(slotId);
            ElementChemistry chemistry = ElementChemistry.of(slotId);
            // Without a mapped identity the immersive title is Element plus the number, such as
            // Element 26.
            String immersive = identity == null ? "Element " + slotId
                    : identity.fictionalName() + " (" + identity.symbol() + ")";
            String realistic = slot.realName() + " (" + slot.symbol() + ")";
            // The detail joins the bond count with the slot's category and data provenance enum
            // names, lower-cased and with underscores turned into spaces.
            catalog.add(new NotebookCatalogEntry(NotebookCatalogEntry.Category.ELEMENT, immersive, realistic,
                    "Valence " + chemistry.bondCount() + "; "
                            + slot.category().name().toLowerCase(Locale.ROOT).replace('_', ' ')
                            + "; "
                            + slot.dataProvenance().name().toLowerCase(Locale.ROOT) + " reference data",
                    slot.atomicNumber()));
        }
        // A source becomes entries only if it is known and analyzed, its id parses and is
        // registered, and a chemical profile exists for that item.
        for (String sourceId : research.getKnownSources()) {
            if (!research.hasAnalyzedSource(sourceId))
                continue;
            class_2960 id = class_2960.method_12829(sourceId);
            if (id == null)
                continue;
            class_7923.field_41178.method_55841(id).ifPresent(entry -> {
                ItemChemicalProfile profile = moleculeStorage.getSourceProfiles().get(entry.comp_349());
                String title = entry.comp_349().method_7848().getString();
                if (profile == null)
                    return;
                var firstExperiment = research.getResolvedSourceExperiment(id.toString()).orElse(null);
                // One entry per profile component, all with the same title and detail but each
                // carrying its own species id, so a source with three components appears three
                // times.
                for (ItemChemicalProfile.Component component : profile.components()) {
                    // When a first successful extraction is recorded for this source, its solvent,
                    // ratio, calculation and any observations are appended to the detail.
                    catalog.add(new NotebookCatalogEntry(NotebookCatalogEntry.Category.SOURCE, title, title,
                            profile.category().name().toLowerCase(Locale.ROOT)
                                    + " source; "
                                    + DissolutionProcedureGuidance.routeSummary(profile.dissolution())
                                    + " using a beaker or Hotplate"
                                    + (firstExperiment == null ? ""
                                            : "; first successful extraction used "
                                                    + firstExperiment.discoveredSolventSummary()
                                                    + "; " + firstExperiment.analyzedRatioSummary()
                                                    + "; " + firstExperiment.calculationSummary()
                                                    + (firstExperiment.observations().isEmpty()
                                                            ? "" : "; recorded sample observations: "
                                                                    + firstExperiment.observations().stream()
                                                                            .map(UnknownExperimentRecord.Observation::text)
                                                                            .collect(Collectors.joining(", ")))),
                            Optional.of(component.speciesId()), Optional.of(id.toString()), Optional.empty()));
                }
            });
        }
        // One REACTION entry per protocol, titled by reaction name, with ratio and conditions as
        // the detail.
        for (NotebookProtocolEntry protocol : protocols) {
            catalog.add(new NotebookCatalogEntry(NotebookCatalogEntry.Category.REACTION,
                    protocol.reaction(), protocol.reaction(), protocol.ratio() + "; " + protocol.conditions(),
                    Optional.empty(), Optional.empty(), Optional.empty()));
        }
        for (String observation : research.getSolutionObservations()) {
            catalog.add(new NotebookCatalogEntry(NotebookCatalogEntry.Category.SOLUTION,
                    observation, observation, "Measured solution", Optional.empty(), Optional.empty(),
                    Optional.empty()));
        }
        // Reports are walked in reverse of their stored order; each title lists every distinct
        // band substance once, in the display mode of that title, followed by the fingerprint.
        research.getChromatogramReports().reversed().forEach(report -> {
            ChromatogramComponent chromatogram = report.chromatogram();
            String immersiveNames = substanceLabels(chromatogram.bands().stream()
                    .map(ChromatogramComponent.Band::uuid).distinct().toList(),
                    moleculeStorage, moleculeKnowledge, research, elementKnowledge, mapping,
                    ChemistryDisplayMode.IMMERSIVE_SCIENCE);
            String realisticNames = substanceLabels(chromatogram.bands().stream()
                    .map(ChromatogramComponent.Band::uuid).distinct().toList(),
                    moleculeStorage, moleculeKnowledge, research, elementKnowledge, mapping,
                    ChemistryDisplayMode.REALISTIC);
            String immersive = "Chromatogram — "
                    + (chromatogram.highResolution() ? "High Resolution" : "DI-Water Screening")
                    + " (" + immersiveNames + ") " + chromatogram.fingerprint();
            String realistic = "Chromatogram — "
                    + (chromatogram.highResolution() ? "High Resolution" : "DI-Water Screening")
                    + " (" + realisticNames + ") " + chromatogram.fingerprint();
            catalog.add(new NotebookCatalogEntry(NotebookCatalogEntry.Category.CHROMATOGRAM, immersive, realistic,
                    chromatogram.notebookObservation(), Optional.empty(), Optional.empty(), Optional.of(chromatogram)));
        });
        // One entry per molecule in each report, so a report covering two molecules yields two
        // entries sharing its fingerprint.
        research.getSpectrographReports().reversed().forEach(report -> report.moleculeUuids().forEach(uuid -> {
            String immersiveName = substanceLabels(List.of(uuid), moleculeStorage, moleculeKnowledge,
                    research, elementKnowledge, mapping, ChemistryDisplayMode.IMMERSIVE_SCIENCE);
            String realisticName = substanceLabels(List.of(uuid), moleculeStorage, moleculeKnowledge,
                    research, elementKnowledge, mapping, ChemistryDisplayMode.REALISTIC);
            catalog.add(new NotebookCatalogEntry(NotebookCatalogEntry.Category.SPECTROGRAPH,
                    "IR / NMR Spectrograph (" + immersiveName + ") " + report.fingerprint(),
                    "IR / NMR Spectrograph (" + realisticName + ") " + report.fingerprint(),
                    report.irPeaks().size() + " IR peaks; " + report.nmrPeaks().size() + " NMR shifts",
                    new NotebookCatalogEntry.Target(Optional.of(uuid), Optional.empty()),
                    new NotebookCatalogEntry.Analytical(Optional.empty(), Optional.of(report))));
        }));
        research.getXrayReports().forEach(uuid -> {
            String immersiveName = substanceLabels(List.of(uuid), moleculeStorage, moleculeKnowledge,
                    research, elementKnowledge, mapping, ChemistryDisplayMode.IMMERSIVE_SCIENCE);
            String realisticName = substanceLabels(List.of(uuid), moleculeStorage, moleculeKnowledge,
                    research, elementKnowledge, mapping, ChemistryDisplayMode.REALISTIC);
            Optional<ProvisionalDiffractionReport> report =
                    research.getProvisionalDiffractionReport(uuid);
            // A filed diffraction report gives a detail with species count, ratio, sites and
            // symmetry; a UUID without one is marked as a legacy record that needs re-analysis.
            String detail = report.map(diffraction ->
                            "Provisional Formula: " + immersiveName + " (Immersive) / " + realisticName
                                    + " (Realistic); " + diffraction.distinctSpeciesCount()
                                    + " atomic species; relative ratio "
                                    + diffraction.relativeRatioLabel() + "; "
                                    + diffraction.totalAtomicSites() + " sites; "
                                    + diffraction.symmetry().displayName() + " symmetry")
                    .orElse("Legacy diffraction record; re-analyze the crystal to "
                            + "reconstruct its masked scaffold");
            // A disclosed formula is attached only when a diffraction report exists and the
            // molecule is still in storage, and it shows symbols only for fully known molecules.
            catalog.add(new NotebookCatalogEntry(
                    NotebookCatalogEntry.Category.XRAY_CRYSTALLOGRAPHY,
                    "X-ray Crystallography (" + immersiveName + ")",
                    "X-ray Crystallography (" + realisticName + ")",
                    detail,
                    new NotebookCatalogEntry.Target(Optional.of(uuid), Optional.empty()),
                    new NotebookCatalogEntry.Analytical(Optional.empty(), Optional.empty(), report,
                            report.filter(diffraction -> moleculeStorage.get(uuid) != null)
                                    .map(diffraction -> disclosedFormula(
                                    moleculeStorage.get(uuid), diffraction, elementKnowledge,
                                    mapping, moleculeKnowledge.isFullyKnown(uuid))))));
        });
        // Experiment log observations are parsed back into reagent reports; lines that do not
        // parse add nothing, so only prepared-stock records appear.
        research.getExperimentLog().reversed().forEach(record -> ReagentPreparationReport
                .fromNotebookObservation(record.observation()).ifPresent(report -> {
                    String immersiveName = substanceLabels(List.of(report.analyteUuid()),
                            moleculeStorage, moleculeKnowledge, research, elementKnowledge,
                            mapping, ChemistryDisplayMode.IMMERSIVE_SCIENCE);
                    String realisticName = substanceLabels(List.of(report.analyteUuid()),
                            moleculeStorage, moleculeKnowledge, research, elementKnowledge,
                            mapping, ChemistryDisplayMode.REALISTIC);
                    // A non-blank player label is appended after a dash to both titles.
                    String alias = report.playerLabel().filter(label -> !label.isBlank())
                            .map(label -> " — " + label).orElse("");
                    // Concentration, density and purity are formatted by their own helpers, and
                    // the closing phrase depends on reactionEquivalentStandard.
                    String detail = "Lot " + report.lotShort() + "; " + report.totalVolumeMb()
                            + " mB; Nominal molarity: "
                            + SolutionConcentration.formatMolarity(
                                    report.nominalConcentrationMicromolar())
                            + " M; equivalent density "
                            + ReagentPreparationReport.formatBasisPoints(
                                    report.equivalentDensityBasisPoints())
                            + "; solute purity " + ReagentPreparationReport.formatBasisPoints(
                                    report.solutePurityBasisPoints())
                            + (report.reactionEquivalentStandard()
                                    ? "; reaction-equivalent standard"
                                    : "; verified stock");
                    catalog.add(new NotebookCatalogEntry(NotebookCatalogEntry.Category.REAGENT_PREPARATION,
                            "Prepared stock (" + immersiveName + ")" + alias,
                            "Prepared stock (" + realisticName + ")" + alias,
                            detail, Optional.of(report.analyteUuid()),
                            Optional.empty(), Optional.empty()));
                }));
        // Titration observations are parsed the same way, and reports without an analyte UUID are
        // dropped, which is why orElseThrow below cannot throw.
        research.getExperimentLog().reversed().forEach(record -> TitrationAnalysisReport
                .fromNotebookObservation(record.observation()).filter(report -> report.analyteUuid().isPresent())
                .ifPresent(report -> {
                    UUID analyteUuid = report.analyteUuid().orElseThrow();
                    String immersiveName = substanceLabels(List.of(analyteUuid), moleculeStorage,
                            moleculeKnowledge, research, elementKnowledge, mapping,
                            ChemistryDisplayMode.IMMERSIVE_SCIENCE);
                    String realisticName = substanceLabels(List.of(analyteUuid), moleculeStorage,
                            moleculeKnowledge, research, elementKnowledge, mapping,
                            ChemistryDisplayMode.REALISTIC);
                    String detail = report.deliveredVolumeMb() + " mB delivered; endpoint pH "
                            + report.endpointPhText() + "; " + report.standardSummary();
                    catalog.add(new NotebookCatalogEntry(NotebookCatalogEntry.Category.TITRATION,
                            "Titration assay (" + immersiveName + ")",
                            "Titration assay (" + realisticName + ")",
                            detail, Optional.of(analyteUuid), Optional.empty(), Optional.empty()));
                }));
        return catalog;
    }

    /**
     * For every candidate molecule still in storage, asks ReactionDiscoveryPolicy which known
     * partners it could react with, using findNotebookReactions as the lookup. Each candidate
     * becomes a hint with partner labels in both modes, evidence, a condition summary and steps.
     */
    private static Map<UUID, NotebookReactionInsights> buildReactionInsights(
            List<UUID> discoveryOrder, MoleculeStorageComponent storage,
            MoleculeKnowledgeComponent moleculeKnowledge, ChemistryResearchComponent research,
            ElementKnowledgeComponent elementKnowledge, WorldElementMappingComponent mapping) {
        // Discovery order first, then any remaining known molecules ordered by their
        // recorded value and UUID.
        LinkedHashSet<UUID> candidateOrder = new LinkedHashSet<>(discoveryOrder);
        // The LinkedHashSet keeps each UUID at its first position, so discovery order wins and the
        // rest follow by value, then UUID. Example: order [B] with known values A=5, B=3, C=5
        // gives B first, then A and C in UUID order.
        moleculeKnowledge.getKnownMolecules().entrySet().stream()
                .sorted(Map.Entry.<UUID, Long>comparingByValue()
                        .thenComparing(Map.Entry.comparingByKey()))
                .map(Map.Entry::getKey)
                .forEach(candidateOrder::add);
        // UUIDs that appear as values of the reactants map are flagged as derived outputs for the
        // policy.
        Set<UUID> derivedOutputs = Set.copyOf(storage.getReactants().values());
        List<ReactionDiscoveryPolicy.KnownSubstance> known = candidateOrder.stream().map(uuid -> {
            Molecule molecule = storage.get(uuid);
            if (molecule == null) return null;
            // A substance is complete only if it is fully known and every element species it
            // contains is known to the player.
            boolean complete = moleculeKnowledge.isFullyKnown(uuid)
                    && ElementSpeciesCollector.collect(molecule).stream()
                            .allMatch(elementKnowledge::contains);
            return new ReactionDiscoveryPolicy.KnownSubstance(
                    uuid, molecule, complete, derivedOutputs.contains(uuid));
        }).filter(Objects::nonNull).toList();
        Map<UUID, NotebookReactionInsights> result = new LinkedHashMap<>();
        // Every substance is evaluated as the focal one against the whole list, including
        // substances with incomplete profiles.
        for (ReactionDiscoveryPolicy.KnownSubstance focal : known) {
            var discovery = ReactionDiscoveryPolicy.evaluate(
                    focal.uuid(), known, LabNotebookItem::findNotebookReactions);
            List<NotebookReactionHint> hints = discovery.candidates().stream()
                    .map(candidate -> {
                        ReactionDefinition reaction = candidate.definition();
                        String reactionId = reaction.id().toString();
                        return new NotebookReactionHint(candidate.partnerUuid(),
                                substanceLabels(List.of(candidate.partnerUuid()), storage,
                                        moleculeKnowledge, research, elementKnowledge, mapping,
                                        ChemistryDisplayMode.IMMERSIVE_SCIENCE),
                                substanceLabels(List.of(candidate.partnerUuid()), storage,
                                        moleculeKnowledge, research, elementKnowledge, mapping,
                                        ChemistryDisplayMode.REALISTIC), reactionId,
                                ReactionProcedureGuidance.evidence(reactionId),
                                reactionConditionSummary(reaction),
                                ReactionProcedureGuidance.steps(reactionId));
                    }).toList();
            result.put(focal.uuid(), new NotebookReactionInsights(
                    discovery.focalProfileComplete(), discovery.discoveredPartnerCount(),
                    discovery.completePartnerProfileCount(), hints));
        }
        // Map.copyOf does not keep the LinkedHashMap's insertion order; buildPayload only looks
        // entries up by UUID.
        return Map.copyOf(result);
    }

    private static List<ReactionDefinition> findNotebookReactions(Molecule left, Molecule right) {
        // Starts from the indexed reactions and adds the generic neutralization when one side is
        // ACIDIC and the other BASIC, in either order; other band pairs get only indexed
        // reactions. The combined list then goes through ReactionIndex.orderDistinct.
        List<ReactionDefinition> reactions = new ArrayList<>(ReactionIndex.findAll(left, right));
        var leftBand = AcidBaseBand.of(left);
        var rightBand = AcidBaseBand.of(right);
        if (leftBand == AcidBaseBand.ACIDIC && rightBand == AcidBaseBand.BASIC
                || leftBand == AcidBaseBand.BASIC && rightBand == AcidBaseBand.ACIDIC)
            reactions.add(ModReactionDefinitions.ACID_BASE_NEUTRALIZATION);
        return ReactionIndex.orderDistinct(reactions);
    }

    private static String reactionConditionSummary(ReactionDefinition reaction) {
        // Neutralization gets fixed advice instead of numeric ranges; other reactions read like
        // Temperature 20-60 C (aim 40 C); pH 3.0-5.5; continuous stirring required.
        if (reaction.kind() == ReactionDefinition.Kind.ACID_BASE_NEUTRALIZATION)
            return "Prepare measured solutions; add one gradually while stirring and "
                    + "monitor pH toward equivalence.";
        return "Temperature " + reaction.minimumTemperatureCelsius() + "-"
                + reaction.maximumTemperatureCelsius() + " C (aim "
                + reaction.idealTemperatureCelsius() + " C); pH "
                + decimalPh(reaction.minimumPhTimesTen()) + "-"
                + decimalPh(reaction.maximumPhTimesTen()) + "; "
                + (reaction.requiresStirring() ? "continuous stirring required." : "stirring is optional.");
    }

    /**
     * Labels a list of substances in the given display mode, with the same disclosure and
     * numbering rules as the substance pages.
     */
    private static String substanceLabels(
            List<UUID> uuids,
            MoleculeStorageComponent storage,
            MoleculeKnowledgeComponent knowledge,
            ChemistryResearchComponent research,
            ElementKnowledgeComponent elementKnowledge,
            WorldElementMappingComponent mapping,
            ChemistryDisplayMode mode) {
        // Each UUID becomes one label, and identical labels are kept only once before being joined
        // with commas, so two substances with the same label show a single name.
        return uuids.stream().map(uuid -> {
            int index = research.getSubstanceDiscoveryOrder().indexOf(uuid);
            Molecule molecule = storage.get(uuid);
            // A UUID missing from storage shows as ?, which protocolSpeciesLabel replaces with a
            // role name.
            if (molecule == null)
                return "?";
            var diffraction = research.getProvisionalDiffractionReport(uuid);
            // A substance that is neither fully known nor diffracted shows only its discovery
            // number, such as ?-3 for the third discovery, or ? when it is not in the order.
            if (!knowledge.isFullyKnown(uuid) && diffraction.isEmpty())
                return index >= 0 ? "?-" + (index + 1) : "?";
            // Past the check above, a substance is either fully known or has a filed report, so a
            // generated scaffold is used only for fully known substances without one.
            ProvisionalDiffractionReport formulaScaffold = diffraction
                    .orElseGet(() -> ProvisionalDiffractionReport.from(uuid, molecule));
            DisclosedFormula formula = disclosedFormula(
                    molecule, formulaScaffold, elementKnowledge, mapping, knowledge.isFullyKnown(uuid));
            // Numbering matches buildPayload: position in the order plus one, else the recorded
            // ordinal, else no suffix.
            int catalogIndex = index >= 0 ? index + 1 : research.getDiscoveryOrdinal(uuid, molecule).orElse(0);
            return catalogFormulaLabel(formula.forMode(mode), catalogIndex, Optional.empty());
        }).distinct().collect(Collectors.joining(", "));
    }

    /**
     * Builds the immersive and realistic formula strings for a molecule from a diffraction report,
     * masking each element the player does not know.
     */
    private static DisclosedFormula disclosedFormula(
            Molecule molecule, ProvisionalDiffractionReport report,
            ElementKnowledgeComponent elementKnowledge, WorldElementMappingComponent mapping,
            boolean fullyKnownMolecule) {
        // The report's ordinals are 1-based positions in this slot list, so ordinal 2 maps to the
        // second atomic number.
        var slots = ProvisionalDiffractionReport.speciesSlotsInOrdinalOrder(molecule);
        // Returns null, which leaves the site masked, when the ordinal is out of range or the
        // element is unknown; a known element without a mapped identity shows as E plus its atomic
        // number, such as E26.
        IntFunction<String> immersiveSymbols = ordinal -> {
            if (ordinal < 1 || ordinal > slots.size()) return null;
            int atomicNumber = slots.get(ordinal - 1);
            if (!elementKnowledge.contains(atomicNumber)) return null;
            ElementIdentity identity = mapping.getIdentity(atomicNumber);
            return identity == null ? "E" + atomicNumber : identity.symbol();
        };
        // Realistic symbols come from PeriodicSlot and are masked the same way for unknown
        // elements.
        IntFunction<String> realisticSymbols = ordinal -> {
            if (ordinal < 1 || ordinal > slots.size()) return null;
            int atomicNumber = slots.get(ordinal - 1);
            return elementKnowledge.contains(atomicNumber)
                    ? PeriodicSlot.byAtomicNumber(atomicNumber).symbol() : null;
        };
        // Partly known molecules get the provisional formula with every symbol masked, the same in
        // both modes, whatever elements are known.
        if (!fullyKnownMolecule) {
            String provisional = report.disclosedFormula(ordinal -> null);
            return new DisclosedFormula(provisional, provisional);
        }
        // Fully known molecules get separate immersive and realistic formulas from the same
        // report.
        return new DisclosedFormula(report.disclosedMolecularFormula(immersiveSymbols),
                report.disclosedMolecularFormula(realisticSymbols));
    }

    private static String catalogFormulaLabel(
            String formula, int catalogIndex, Optional<String> givenName) {
        // Example: formula X2Y, index 3 and name Brine give Brine | X2Y-3; index 0 adds no suffix,
        // and a blank or absent name is ignored.
        String primaryName = formula + (catalogIndex > 0 ? "-" + catalogIndex : "");
        return givenName.filter(name -> !name.isBlank())
                .map(name -> name + " | " + primaryName)
                .orElse(primaryName);
    }

    private static String reactionRunEquationSummary(
            ReactionRunRecord run, MoleculeStorageComponent storage,
            MoleculeKnowledgeComponent knowledge, ChemistryResearchComponent research,
            ElementKnowledgeComponent elementKnowledge, WorldElementMappingComponent mapping,
            ChemistryDisplayMode mode) {
        // Runs with a recorded balanced equation reuse the protocol format; other runs fall back
        // to their two reactants and one product.
        if (run.equation().isPresent()) {
            return protocolEquationSummary(run.equation().get(), storage, knowledge, research,
                    elementKnowledge, mapping, mode);
        }
        ReactionRunRecord.Participants participants = run.participants();
        String first = protocolSpeciesLabel(participants.firstReactant(), "first reactant",
                storage, knowledge, research, elementKnowledge, mapping, mode);
        String second = protocolSpeciesLabel(participants.secondReactant(), "second reactant",
                storage, knowledge, research, elementKnowledge, mapping, mode);
        String product = protocolSpeciesLabel(participants.product(), "product",
                storage, knowledge, research, elementKnowledge, mapping, mode);
        // Example: 2 A + 1 B -> 3 C, where a species with no label reads as unknown first
        // reactant, unknown second reactant or unknown product.
        return participants.consumedFirst() + " " + first + " + " + participants.consumedSecond()
                + " " + second + " -> " + participants.productAmount() + " " + product;
    }

    /**
     * Always five steps: measure, combine, stir or leave still, a temperature step chosen by
     * comparing end and start, and a timed wait naming the phase path. The list is returned
     * unmodifiable.
     */
    private static List<String> reactionRunSteps(ReactionRunRecord run) {
        ReactionRunRecord.Participants participants = run.participants();
        ReactionRunRecord.Conditions conditions = run.conditions();
        ReactionRunRecord.Outcome outcome = run.outcome();
        List<String> steps = new ArrayList<>();
        steps.add("Measure " + participants.consumedFirst() + " and "
                + participants.consumedSecond() + " reaction units of the two reactants.");
        steps.add("Combine them in the " + conditions.apparatus() + " using "
                + conditions.medium().toLowerCase(Locale.ROOT) + ".");
        steps.add(conditions.stirring() ? "Stir continuously while the reaction proceeds."
                : "Keep the mixture unstirred while the reaction proceeds.");
        // A rising temperature gives a heat step, a falling one a cool step, and an equal one a
        // maintain step.
        if (conditions.endTemperatureCelsius() > conditions.startTemperatureCelsius()) {
            steps.add("Heat from " + conditions.startTemperatureCelsius() + " C to "
                    + conditions.endTemperatureCelsius() + " C.");
        } else if (conditions.endTemperatureCelsius() < conditions.startTemperatureCelsius()) {
            steps.add("Cool from " + conditions.startTemperatureCelsius() + " C to "
                    + conditions.endTemperatureCelsius() + " C.");
        } else {
            steps.add("Maintain " + conditions.startTemperatureCelsius() + " C.");
        }
        // Ticks are divided by 20.0 and printed with one decimal, so 130 ticks gives 6.5 seconds.
        steps.add("Allow approximately "
                + String.format(Locale.ROOT, "%.1f", outcome.processTicks() / 20.0)
                + " seconds, then record the " + conditions.phasePath().toLowerCase(Locale.ROOT) + ".");
        return List.copyOf(steps);
    }

    private static String protocolEquationSummary(
            BalancedReactionProgress.Equation equation,
            MoleculeStorageComponent storage, MoleculeKnowledgeComponent knowledge,
            ChemistryResearchComponent research, ElementKnowledgeComponent elementKnowledge,
            WorldElementMappingComponent mapping, ChemistryDisplayMode mode) {
        // Produces text like 2 T + 1 R -> 1 P (major) + 1 Q (coproduct), with (catalyst; retained)
        // after a catalyst reagent; outcomes keep the equation's order.
        String target = protocolSpeciesLabel(equation.target().uuid(), "target",
                storage, knowledge, research, elementKnowledge, mapping, mode);
        boolean catalyst = equation.reagent().role() == BalancedReactionPlan.InputRole.CATALYST;
        String reagent = protocolSpeciesLabel(equation.reagent().uuid(),
                catalyst ? "catalyst" : "reagent",
                storage, knowledge, research, elementKnowledge, mapping, mode);
        String left = equation.target().coefficient() + " " + target
                + " + " + equation.reagent().coefficient() + " " + reagent
                + (catalyst ? " (catalyst; retained)" : "");
        String right = equation.outcomes().stream().map(outcome -> {
            boolean major = outcome.role() == BalancedReactionPlan.OutcomeRole.MAJOR_PRODUCT;
            String species = protocolSpeciesLabel(outcome.uuid(),
                    major ? "major product" : "coproduct",
                    storage, knowledge, research, elementKnowledge, mapping, mode);
            return outcome.coefficient() + " " + species + (major ? " (major)" : " (coproduct)");
        }).collect(Collectors.joining(" + "));
        return left + " -> " + right;
    }

    private static String protocolSpeciesLabel(
            UUID uuid, String undisclosedRole, MoleculeStorageComponent storage,
            MoleculeKnowledgeComponent knowledge, ChemistryResearchComponent research,
            ElementKnowledgeComponent elementKnowledge, WorldElementMappingComponent mapping,
            ChemistryDisplayMode mode) {
        String label = substanceLabels(List.of(uuid), storage, knowledge, research,
                elementKnowledge, mapping, mode);
        // Only the bare ? becomes unknown plus the role; numbered labels such as ?-3 are kept
        // because they still identify the substance.
        return label.equals("?") ? "unknown " + undisclosedRole : label;
    }

    /**
     * Returns the pinned guide for the active protocol, or else for the active source guide; any
     * missing or inconsistent piece gives an empty result.
     */
    private static Optional<NotebookPinnedGuide> buildActiveGuide(
            ChemistryResearchComponent research, MoleculeStorageComponent moleculeStorage,
            MoleculeKnowledgeComponent moleculeKnowledge, ElementKnowledgeComponent elementKnowledge,
            WorldElementMappingComponent mapping) {
        // An active protocol takes precedence; the source guide is consulted only when none is
        // active.
        ProtocolRecord protocol = research.getActiveProtocol();
        if (protocol != null) {
            BalancedReactionProgress.Equation equation = research.getProtocolEquation(protocol.id()).orElse(null);
            // Same ratio rule as the procedure list: equation coefficients when recorded, stored
            // part counts otherwise.
            String measure = equation == null
                    ? "Measure participants " + protocol.firstParts() + ":" + protocol.secondParts()
                            + " in reaction-equivalent units"
                    : "Measure participants "
                            + equation.target().coefficient() + ":" + equation.reagent().coefficient()
                            + " in reaction-equivalent units"
                            + (equation.reagent().role()
                                    == BalancedReactionPlan.InputRole.CATALYST
                                    ? "; retain the catalyst" : "");
            // Both lists start with the same measure line and differ only in the equation line
            // rendered for each display mode.
            List<String> immersive = new ArrayList<>();
            List<String> realistic = new ArrayList<>();
            immersive.add(measure);
            realistic.add(measure);
            if (equation != null) {
                immersive.add(protocolEquationSummary(
                        equation, moleculeStorage, moleculeKnowledge, research, elementKnowledge,
                        mapping, ChemistryDisplayMode.IMMERSIVE_SCIENCE));
                realistic.add(protocolEquationSummary(
                        equation, moleculeStorage, moleculeKnowledge, research, elementKnowledge,
                        mapping, ChemistryDisplayMode.REALISTIC));
            }
            String reagentStep = ReactionProcedureGuidance.steps(
                    protocol.reactionId().method_12832());
            String heating = "Hold " + protocol.minimumTemperatureCelsius() + "-"
                    + protocol.maximumTemperatureCelsius() + " C";
            String stirring = protocol.stirring()
                    ? "Keep the stir bar running" : "Leave stirring off";
            // The same four steps are appended to both lists so they stay parallel.
            for (List<String> steps : List.of(immersive, realistic)) {
                steps.add(reagentStep);
                steps.add(heating);
                steps.add(stirring);
                steps.add("Collect and record the finished product");
            }
            return Optional.of(new NotebookPinnedGuide("Pinned Procedure",
                    protocol.reactionId().method_12832().replace('_', ' '),
                    List.copyOf(immersive), List.copyOf(realistic)));
        }
        // The key is split at its last bar into an item id and a molecule UUID; no bar, or a bar
        // at index 0, gives no guide.
        String key = research.getActiveSourceGuide();
        if (key == null)
            return Optional.empty();
        int separator = key.lastIndexOf('|');
        if (separator < 1)
            return Optional.empty();
        class_2960 sourceId = class_2960.method_12829(key.substring(0, separator));
        UUID moleculeUuid;
        // A malformed UUID text gives no guide rather than an exception.
        try {
            moleculeUuid = UUID.fromString(key.substring(separator + 1));
        } catch (IllegalArgumentException ignored) {
            return Optional.empty();
        }
        // The source id must parse and must have been analyzed by this player.
        if (sourceId == null || !research.hasAnalyzedSource(sourceId.toString()))
            return Optional.empty();
        class_1792 sourceItem = class_7923.field_41178.method_10223(sourceId);
        ItemChemicalProfile profile = moleculeStorage.getSourceProfiles().get(sourceItem);
        // The guide is shown only if the source's profile contains the target molecule as a
        // component.
        if (profile == null || profile.components().stream()
                .noneMatch(component -> component.speciesId().equals(moleculeUuid)))
            return Optional.empty();
        return Optional.of(new NotebookPinnedGuide("Pinned Source Method",
                sourceItem.method_7848().getString(), List.of(
                "Add " + sourceItem.method_7848().getString() + " to a beaker",
                DissolutionProcedureGuidance.setupStep(profile.dissolution()),
                DissolutionProcedureGuidance.kineticsStep(profile.dissolution()),
                "Stir until each source piece dissolves",
                "Collect the extracted substance")));
    }

    private static String decimalPh(int phTimesTen) {
        // Example: 73 gives 7.3 and 140 gives 14.0; Math.abs keeps the decimal digit unsigned, so
        // -15 gives -1.5.
        return (phTimesTen / 10) + "." + Math.abs(phTimesTen % 10);
    }

    private static <T> List<T> page(List<T> values, int page) {
        // Pages past the end yield an empty list because both bounds are clamped to the size, and
        // callers pass pages already clamped to zero or more. The result is an immutable copy, not
        // a view of values.
        int from = Math.min(values.size(), page * PAGE_SIZE);
        int to = Math.min(values.size(), from + PAGE_SIZE);
        return List.copyOf(values.subList(from, to));
    }

    /** Catalog categories listed with the substances they belong to. */
    static boolean isSubstanceCatalogCategory(NotebookCatalogEntry.Category category) {
        // ELEMENT, REACTION, SOLUTION and BOOKMARK entries fall outside this set, so they never
        // appear on substance pages.
        return category == NotebookCatalogEntry.Category.SOURCE
                || category == NotebookCatalogEntry.Category.CHROMATOGRAM
                || category == NotebookCatalogEntry.Category.SPECTROGRAPH
                || category == NotebookCatalogEntry.Category.XRAY_CRYSTALLOGRAPHY
                || category == NotebookCatalogEntry.Category.REAGENT_PREPARATION
                || category == NotebookCatalogEntry.Category.TITRATION;
    }

    /** The substances and periodic table catalogues are sent whole; other catalogues are paged. */
    static List<NotebookCatalogEntry> catalogPayloadPage(
            String section, List<NotebookCatalogEntry> selectedCatalog, int requestedPage) {
        // Other sections are sliced by PAGE_SIZE, so 40 search results on page 2 give results 32
        // to 39.
        return section.equals("SUBSTANCES")
                || section.equals("PERIODIC_TABLE")
                ? selectedCatalog : page(selectedCatalog, requestedPage);
    }

    static int maximumPageForSection(String section, int selectedTotal) {
        // The periodic table is sent whole, so it only ever has page 0.
        if (section.equals("PERIODIC_TABLE")) return 0;
        int pageSize = section.equals("EXPERIMENT_LOG")
                ? EXPERIMENT_LOG_PAGE_SIZE : PAGE_SIZE;
        // Example: 9 EXPERIMENT_LOG entries give (9 - 1) / 4 = 2, and an empty section gives (0 -
        // 1) / pageSize, which is 0 in Java integer division.
        return Math.max(0, (selectedTotal - 1) / pageSize);
    }
}
