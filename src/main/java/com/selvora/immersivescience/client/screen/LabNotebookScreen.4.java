package com.selvora.immersivescience.client.screen;
import com.selvora.immersivescience.client.state.NotebookNavigationState;
import com.selvora.immersivescience.client.state.NotebookUiPreferences;
import com.selvora.immersivescience.common.block.SpectrometerAnalysisFailure;
import com.selvora.immersivescience.common.cca.ChemistryResearchComponent;
import com.selvora.immersivescience.common.chemistry.presentation.ChemistryDisplayMode;
import com.selvora.immersivescience.common.chemistry.presentation.ChemistryPresentation;
import com.selvora.immersivescience.common.chemistry.properties.SolutionConcentration;
import com.selvora.immersivescience.common.chemistry.reagent.ReagentPreparationReport;
import com.selvora.immersivescience.common.chemistry.vessel.TitrationAnalysisReport;
import com.selvora.immersivescience.common.network.SelectProtocolC2SPayload;
import com.selvora.immersivescience.common.network.ShareNotebookEntryC2SPayload;
import com.selvora.immersivescience.common.network.ToggleReactionBookmarkC2SPayload;
import com.selvora.immersivescience.common.notebook.NotebookCatalogEntry;
import com.selvora.immersivescience.common.notebook.NotebookExperimentEntry;
import com.selvora.immersivescience.common.notebook.NotebookMolecularStructure;
import com.selvora.immersivescience.common.notebook.NotebookMoleculeEntry;
import com.selvora.immersivescience.common.notebook.NotebookPageInfo;
import com.selvora.immersivescience.common.notebook.NotebookProtocolEntry;
import com.selvora.immersivescience.common.notebook.NotebookReactionEntry;
import com.selvora.immersivescience.common.notebook.NotebookReactionHint;
import com.selvora.immersivescience.common.notebook.NotebookReactionInsights;
import com.selvora.immersivescience.common.notebook.NotebookRecordFolders;
import com.selvora.immersivescience.common.notebook.NotebookUnknownEntry;
import com.selvora.immersivescience.common.notebook.ReactionProcedureGuidance;
import com.selvora.immersivescience.common.research.PhKnowledgeRecord;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.UUID;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_437;
import net.minecraft.class_746;

public final class LabNotebookScreen extends class_437 {
    private final UUID ownerUuid;
    private final NotebookPageInfo pageInfo;
    private final List<NotebookMoleculeEntry> molecules;
    private final List<NotebookCatalogEntry> catalog;
    private final boolean readOnly;
    private String query = "";
    private int rowCounter;

    /**
     * Reads the local player's research component, not the one for ownerUuid. In a read-only
     * notebook the pH shown is therefore the viewer's record. With no local player it reports "not
     * yet measured".
     */
    private static String phKnowledgeSummary(UUID moleculeUuid) {
        class_746 player = class_310.method_1551().field_1724;
        var knowledge = player == null
                ? Optional.<PhKnowledgeRecord>empty()
                : ChemistryResearchComponent.get(player).getPhKnowledge(moleculeUuid);
        if (knowledge.isEmpty()) {
            return "Sample pH: not yet measured - test a pure sample with pH Paper or a pH Meter";
        }
        var record = knowledge.get();
        // Precise records show the exact value. Otherwise only the band label is shown, with a
        // pointer to the meter.
        if (record.precise()) {
            int value = record.phTimesTen();
            // The value is stored in tenths. For example, 73 gives "7.3" and 140 gives "14.0".
            return "First sample pH (concentration unrecorded): " + value / 10 + "." + Math.abs(value % 10);
        }
        class_2561 band = class_2561.method_43471(phBandTranslationKey(record.phTimesTen()));
        return "First sample pH (concentration unrecorded): " + band.getString() + " - use a pH Meter for the exact value";
    }

    /**
     * Checks run in ascending order, so each band starts where the previous one ended: below 4.0,
     * 4.0–6.4, 6.5–7.5 inclusive, 7.6–10.0 inclusive, and above 10.0.
     */
    private static String phBandTranslationKey(int phTimesTen) {
        if (phTimesTen < 40) return "chemistry.immersive-science.ph.strongly_acidic";
        if (phTimesTen < 65) return "chemistry.immersive-science.ph.acidic";
        if (phTimesTen <= 75) return "chemistry.immersive-science.ph.neutral";
        if (phTimesTen <= 100) return "chemistry.immersive-science.ph.basic";
        return "chemistry.immersive-science.ph.strongly_basic";
    }

    /**
     * Keeps only the five analytical categories. A record belongs to this molecule either through
     * its own moleculeUuid or through any chromatogram band with this uuid, so one mixture
     * chromatogram is listed under every component it separated.
     */
    private List<NotebookCatalogEntry> analyticalResources(NotebookMoleculeEntry molecule) {
        return catalog.stream().filter(entry -> entry.category() == NotebookCatalogEntry.Category.CHROMATOGRAM || entry.category() == NotebookCatalogEntry.Category.SPECTROGRAPH || entry.category() == NotebookCatalogEntry.Category.XRAY_CRYSTALLOGRAPHY || entry.category() == NotebookCatalogEntry.Category.REAGENT_PREPARATION || entry.category() == NotebookCatalogEntry.Category.TITRATION)
                .filter(entry -> entry.moleculeUuid().filter(molecule.uuid()::equals).isPresent()
                        || entry.chromatogram().map(report -> report.bands().stream().anyMatch(band -> band.uuid().equals(molecule.uuid()))).orElse(false))
                .toList();
    }

    /**
     * Returns the first molecule in this notebook whose uuid matches the entry's moleculeUuid. It
     * is empty when the entry has no uuid or that molecule is not in the list.
     */
    private Optional<NotebookMoleculeEntry> reportMolecule(NotebookCatalogEntry entry) {
        return entry.moleculeUuid().flatMap(uuid -> molecules.stream().filter(molecule -> molecule.uuid().equals(uuid)).findFirst());
    }

    private void addMoleculeAnalyticalDetail(NotebookMoleculeEntry molecule, int x, int y, int w) {
        addDetailHeading(x, y, w, "LABORATORY RECORDS", displayLabel(molecule));
        List<NotebookCatalogEntry> resources = analyticalResources(molecule);
        int bottom = pageBottom() - 28;
        // Sub-page keys are immutable lists compared by their elements, so a key rebuilt on every
        // render still finds the stored page. Including the uuid gives each molecule its own
        // position.
        Object detailKey = List.of("analytical", molecule.uuid());
        int fixedPage = detailSubPageFor(detailKey);
        DetailFlow flow = new DetailFlow(x, w, y + 19, bottom - 2, fixedPage);
        if (resources.isEmpty()) {
            flow.wrapped("No prepared stock, titration, chromatogram, spectrograph, or X-ray report has been filed for this substance yet.");
        } else {
            for (NotebookRecordFolders.Group group : NotebookRecordFolders.group(resources)) {
                if (group.isFolder()) {
                    flow.folderButton(group.title() + " (" + group.records().size() + ")",
                            button -> openRecordFolder(molecule, group.category()));
                } else {
                    NotebookCatalogEntry resource = group.records().getFirst();
                    String title = ChemistryPresentation.getMode() == ChemistryDisplayMode.REALISTIC
                            ? resource.realisticTitle() : resource.immersiveTitle();
                    // The molecule uuid string is passed along with the detail kind as the return
                    // target for the opened record.
                    flow.button(title, button -> openCatalogDetail(resource,
                            NotebookNavigationState.Detail.MOLECULE_ANALYTICAL, molecule.uuid().toString()));
                }
            }
        }
        rowCounter = 1;
        renderDetailSubPageNav(detailKey, fixedPage, flow.pageCount(), x, w, bottom);
        // The count uses the singular only for exactly one record, for example "1 laboratory slip"
        // and "3 laboratory slips".
        addRightPageNote(y + 15, "FILED EVIDENCE",
                List.of(resources.size() + (resources.size() == 1 ? " laboratory slip" : " laboratory slips"),
                        "Open a folder to compare repeated runs.", "Hover a graph mark to inspect its recorded meaning."), 0xFFFFEDB7);
    }

    private void addMoleculeReactionDetail(NotebookMoleculeEntry molecule, int x, int y, int w) {
        addDetailHeading(x, y, w, "REACTION POSSIBILITIES", displayLabel(molecule));
        int bottom = pageBottom() - 28;
        Object detailKey = List.of("reaction-possibilities", molecule.uuid());

        // First pass only measures how many sub-pages the content needs.
        DetailFlow measurement = new DetailFlow(x, w, y + 19, bottom - 2, Integer.MAX_VALUE);
        // This method runs twice per render, once to measure and once to draw, so it must add the
        // same headings and text in the same order both times. Any difference would make the
        // measured page count disagree with what is drawn.
        populateMoleculeReactionDetail(measurement, molecule);
        int pageCount = measurement.pageCount();
        // Math.max keeps the upper bound at 0 when the measurement reports no pages, so a stored
        // sub-page from a longer earlier layout still resolves to a valid page.
        int fixedPage = class_3532.method_15340(detailSubPageFor(detailKey), 0, Math.max(0, pageCount - 1));
        // Writes the corrected sub-page back only when it differs, so the stored navigation state
        // follows the page actually shown after the content shrinks.
        if (fixedPage != NotebookNavigationState.subPage()) {
            NotebookNavigationState.setSubPage(fixedPage);
        }

        DetailFlow flow = new DetailFlow(x, w, y + 19, bottom - 2, fixedPage);
        populateMoleculeReactionDetail(flow, molecule);
        rowCounter = 1;
        renderDetailSubPageNav(detailKey, fixedPage, pageCount, x, w, bottom);
    }

    private void populateMoleculeReactionDetail(DetailFlow flow, NotebookMoleculeEntry molecule) {
        NotebookReactionInsights insights = molecule.reactionInsights();
        flow.heading("HOW TO USE THIS PAGE");
        flow.wrapped("These are evidence-based hints, not recipe gates. A compatible mixture still reacts when its real conditions are met, even before this page reveals it.");

        // An incomplete profile returns early, so partner counts and hints are never shown until
        // Molecular Analysis is complete.
        if (!insights.profileComplete()) {
            flow.heading("MORE EVIDENCE NEEDED");
            Optional<NotebookMolecularStructure> disclosedStructure = molecule.disclosure().molecularStructure();
            if (disclosedStructure.isEmpty()) {
                flow.wrapped(molecule.disclosure().diffraction().isPresent()
                        ? "Current lead: diffraction has revealed a provisional scaffold and composition, but not the bond pattern or reactive motifs. Complete Molecular Analysis to turn that observation into a reaction-property profile."
                        : "Current lead: this is a distinct discovered substance, but its reactive structure is still unresolved. Complete Molecular Analysis to reveal bond patterns and structural annotations.");
            } else {
                // Names follow the current display mode and duplicates are dropped, so repeated
                // annotations of one motif are listed once.
                List<String> disclosedFeatures = disclosedStructure.orElseThrow().annotations().stream()
                        .map(annotation -> ChemistryPresentation.getMode() == ChemistryDisplayMode.REALISTIC
                                ? annotation.realisticName() : annotation.immersiveName())
                        .distinct()
                        .toList();
                flow.wrapped(disclosedFeatures.isEmpty()
                        ? "Current lead: the revealed connectivity and bond pattern can be compared with the reaction types in the Textbook."
                        : "Current structural lead: " + String.join(", ", disclosedFeatures)
                                + ". Compare these already-revealed features with the reaction types in the Textbook.");
                // A site with no atomic number counts as unidentified. The reminder appears only
                // when at least one such site exists, with "site" for exactly one.
                long unidentifiedSites = disclosedStructure.orElseThrow().sites().stream()
                        .filter(site -> site.atomicNumber().isEmpty())
                        .count();
                if (unidentifiedSites > 0L) {
                    flow.wrapped("Finish the filed element reports for " + unidentifiedSites
                            + (unidentifiedSites == 1L ? " unidentified site" : " unidentified sites")
                            + " before exact partner and reaction names are compared.");
                }
            }
            flow.wrapped("Exact partner and reaction names remain hidden until this profile and the partner's profile are complete; no hidden chemistry is required for the reaction itself to occur.");
            return;
        }

        // Zero partners ends the page here, ahead of the pending-analysis and hint sections.
        if (insights.discoveredPartnerCount() == 0) {
            flow.heading("NO PARTNERS DISCOVERED");
            flow.wrapped("Discover another substance, then analyze it fully to compare the two property profiles.");
            return;
        }

        // This notice does not return, so hints from partners that are already analyzed are still
        // listed below it.
        if (insights.pendingPartnerAnalysisCount() > 0) {
            flow.heading("ANALYSIS IN PROGRESS");
            flow.wrapped(insights.pendingPartnerAnalysisCount()
                    + " discovered partner profile(s) still need complete molecular and elemental analysis before their possible pairings can be assessed here.");
        }

        // The empty-hint notice and the loop are both reached, but the loop adds nothing when the
        // list is empty.
        if (insights.hints().isEmpty()) {
            flow.heading("NO SUPPORTED PAIRING YET");
            flow.wrapped("None of the fully analyzed substances currently in this Notebook satisfies a supported reaction rule with this substance. Further discoveries may add a partner.");
        }
        for (NotebookReactionHint hint : insights.hints()) {
            flow.heading(hint.reactionName().toUpperCase(Locale.ROOT)
                    + " + " + hint.partner(ChemistryPresentation.getMode()));
            flow.wrapped("Property evidence: " + hint.evidence());
            flow.wrapped("Required conditions: " + hint.conditions());
            flow.wrapped("Bench method: " + hint.procedure());
        }
    }

    private record AnalyticalFolder(NotebookMoleculeEntry molecule, NotebookCatalogEntry.Category category) {
    }

    private void addRecordFolderDetail(AnalyticalFolder folder, int x, int y, int w) {
        // Records are derived again from the catalog on every render and narrowed to the folder's
        // category, so newly filed reports appear without reopening the folder.
        List<NotebookCatalogEntry> records = analyticalResources(folder.molecule()).stream()
                .filter(record -> record.category() == folder.category()).toList();
        addDetailHeading(x, y, w, NotebookRecordFolders.pluralTitle(folder.category()).toUpperCase(Locale.ROOT),
                records.size() + (records.size() == 1 ? " filed record" : " filed records"));
        int bottom = pageBottom() - 28;
        String detailKey = recordFolderKey(folder.molecule(), folder.category());
        int fixedPage = detailSubPageFor(detailKey);
        DetailFlow flow = new DetailFlow(x, w, y + 19, bottom - 2, fixedPage);
        for (NotebookCatalogEntry record : records) {
            String title = ChemistryPresentation.getMode() == ChemistryDisplayMode.REALISTIC
                    ? record.realisticTitle() : record.immersiveTitle();
            // detailKey serves both as this folder's sub-page key and as the return target for
            // each opened record.
            flow.button(title, button -> openCatalogDetail(record, NotebookNavigationState.Detail.RECORD_FOLDER, detailKey));
        }
        rowCounter = 1;
        renderDetailSubPageNav(detailKey, fixedPage, flow.pageCount(), x, w, bottom);
        addRightPageNote(y + 15, "COMPARE RUNS",
                List.of("Repeated reports stay separate.",
                        "Look for shifts in position, intensity, purity, and conditions before drawing a conclusion."),
                0xFFE3E9F4);
    }

    private void addProcedureDetail(NotebookProtocolEntry entry, int x, int y, int w) {
        // Action buttons sit 30 pixels above the sub-page navigation line at pageBottom() - 28.
        int readOnlyProcedureButtonY = pageBottom() - 58;
        int bottom = pageBottom() - 28;
        Object detailKey = List.of("procedure", entry.id());
        int fixedPage = detailSubPageFor(detailKey);
        DetailFlow flow = new DetailFlow(x, w, y, bottom - 2, fixedPage);
        flow.heading("PROCEDURE · " + entry.reaction());
        flow.wrapped("Measure participants in a " + entry.ratio() + " reaction-equivalent ratio.");
        flow.wrapped("Conditions: " + entry.conditions());
        flow.wrapped("Expected result: " + entry.result());
        String summary = entry.equationSummary(ChemistryPresentation.getMode());
        // The equation line is skipped when the summary is blank in the current display mode.
        if (!summary.isBlank()) flow.wrapped("Balanced equation: " + summary);
        flow.wrapped("Steps: " + ReactionProcedureGuidance.steps(entry.reaction()));
        flow.wrapped("Run conditions together: maintain the recorded temperature and stirring while any required metered gas feed is active. Heating may remain on to hold the target window.");
        flow.wrapped(ReactionProcedureGuidance.stoichiometryNote());
        // Lower-casing with Locale.ROOT makes the match independent of the default locale. The
        // stem "precipitat" matches precipitate, precipitated and precipitation.
        if (entry.conditions().toLowerCase(Locale.ROOT).contains("precipitat")
                || entry.result().toLowerCase(Locale.ROOT).contains("solid")
                || entry.result().toLowerCase(Locale.ROOT).contains("crystal")) {
            flow.wrapped("Isolation note: cool or adjust pH until the sample turns cloudy. Fit clean filter paper to a Büchner Funnel and leave receiver space; the solid cake stays on the paper while mother liquor drains.");
        }
        renderDetailSubPageNav(detailKey, fixedPage, flow.pageCount(), x, w, bottom);
        // A read-only notebook offers only a copy request tagged with ownerUuid. An editable one
        // sends the pin toggle together with the current page, section and query.
        if (readOnly) {
            addRow(x, readOnlyProcedureButtonY, w, "Copy procedure", b -> ClientPlayNetworking.send(new ShareNotebookEntryC2SPayload(ownerUuid, ShareNotebookEntryC2SPayload.Kind.PROTOCOL, entry.id())));
        } else {
            addRow(x, readOnlyProcedureButtonY, w, entry.active() ? "Unpin procedure" : "Pin procedure", b -> ClientPlayNetworking.send(new SelectProtocolC2SPayload(entry.id(), pageInfo.page(), requestedSection(), query)));
        }
        addRightPageNote(y + 15, "BENCH CARD",
                List.of("Ratio  " + entry.ratio(), "Conditions  " + entry.conditions(),
                        entry.active() ? "Pinned beside the active experiment." : "Pin this card before setting up the bench."),
                0xFFFFE8C7);
        rowCounter = 1;
    }

    private void addReactionDetail(NotebookReactionEntry entry, int x, int y, int w) {
        int readOnlyReactionButtonY = pageBottom() - 58;
        int bottom = pageBottom() - 28;
        Object detailKey = List.of("reaction", entry.id());
        int fixedPage = detailSubPageFor(detailKey);
        DetailFlow flow = new DetailFlow(x, w, y, bottom - 2, fixedPage);
        flow.heading("REACTION RUN · " + entry.reaction().toUpperCase(Locale.ROOT));
        flow.wrapped("Balanced record: " + entry.equationSummary(ChemistryPresentation.getMode()));
        flow.wrapped("Measured amounts: " + entry.amounts());
        flow.wrapped("Run conditions: " + entry.conditions());
        flow.wrapped("Apparatus: " + entry.apparatus());
        flow.wrapped("Medium: " + entry.medium());
        flow.wrapped("Phase path: " + entry.phasePath());
        flow.heading("RECORDED STEPS");
        // Steps are numbered from 1 in their recorded order.
        for (int i = 0; i < entry.steps().size(); i++) flow.wrapped((i + 1) + ". " + entry.steps().get(i));
        renderDetailSubPageNav(detailKey, fixedPage, flow.pageCount(), x, w, bottom);
        // Reaction runs have no button in a read-only notebook. The local bookmark preference is
        // toggled before the server request is sent.
        if (!readOnly) {
            addRow(x, readOnlyReactionButtonY, w, entry.bookmarked() ? "Unpin reaction run" : "Pin reaction run", b -> {
                NotebookUiPreferences.toggle(ownerUuid, currentBookmark());
                ClientPlayNetworking.send(new ToggleReactionBookmarkC2SPayload(entry.id(), pageInfo.page(), requestedSection(), query));
            });
        }
        addRightPageNote(y + 15, "RUN RESULT",
                List.of("Recorded " + formatWorldTime(entry.worldTime()), entry.result(), entry.medium(),
                        entry.bookmarked() ? "Pinned for quick comparison." : "Pin this run to compare it later."),
                0xFFDDEEDB);
        rowCounter = 1;
    }

    private void addExperimentDetail(NotebookExperimentEntry entry, int x, int y, int w) {
        int readOnlyExperimentButtonY = pageBottom() - 58;
        int bottom = pageBottom() - 28;
        Object detailKey = List.of("experiment", experimentKey(entry));
        int fixedPage = detailSubPageFor(detailKey);
        DetailFlow flow = new DetailFlow(x, w, y, bottom - 2, fixedPage);
        flow.heading("EXPERIMENT ENTRY");
        // When the entry has spectrum peaks, the right-page note moves 103 pixels lower to leave
        // room for them. The note is placed before any flow text, so this offset is the only thing
        // that keeps them apart.
        int spectrumHeight = spectrumPeaks(entry).isEmpty() ? 0 : 103;
        addRightPageNote(y + 15 + spectrumHeight, entry.successful() ? "OBSERVATION FILED" : "REVIEW NEEDED",
                List.of("Recorded " + formatWorldTime(entry.worldTime()),
                        entry.successful() ? "Result retained in the research ledger." : "A failed run still records useful evidence."),
                entry.successful() ? 0xFFDDEEDB : 0xFFFFD7B5);
        // Only one layout is drawn, checked in order: unknown sample, reagent report, titration
        // report, spectrometer failure, then the generic entry. Each branch returns after
        // finishing pagination, so an observation that parses as a reagent report is never tried
        // as a titration.
        if (entry.unknown().isPresent()) {
            NotebookUnknownEntry unknown = entry.unknown().get();
            flow.wrapped(unknown.label() + " — unresolved sample");
            flow.wrapped("Dissolved source: " + unknown.sourceName());
            flow.wrapped("Successful solvent: " + unknown.solventSummary());
            if (unknown.observations().isEmpty()) {
                flow.wrapped("Measurements: none recorded yet");
            } else {
                flow.wrapped("Measurements and observations:");
                for (String observation : unknown.observations()) flow.wrapped("• " + observation);
            }
            flow.wrapped("Resolve this sample with chromatography, column separation, or a valid single-component Spectrometer run. This page will then move to the resulting Substance page under Sources & Methods.");
            flow.wrapped("Recorded: " + formatWorldTime(entry.worldTime()));
            finishPaginatedTextDetail(detailKey, fixedPage, flow, x, w, bottom, readOnlyExperimentButtonY);
            return;
        }
        var reagentReport = ReagentPreparationReport.fromNotebookObservation(entry.observation());
        if (reagentReport.isPresent()) {
            var report = reagentReport.get();
            flow.wrapped(report.summary());
            flow.wrapped("Lot: " + report.lotShort());
            flow.wrapped("Prepared volume: " + report.totalVolumeMb() + " mB");
            flow.wrapped("Nominal molarity: " + SolutionConcentration.formatMolarity(report.nominalConcentrationMicromolar()) + " M");
            flow.wrapped("Analyte equivalent density: " + ReagentPreparationReport.formatBasisPoints(report.equivalentDensityBasisPoints()));
            flow.wrapped("Solute purity: " + ReagentPreparationReport.formatBasisPoints(report.solutePurityBasisPoints()));
            flow.wrapped(report.reactionEquivalentStandard()
                    ? "Use: verified reaction-equivalent standard for titration or synthesis"
                    : "Use: verified stock; not a quantitative standard");
            flow.wrapped("Recorded: " + formatWorldTime(entry.worldTime()));
            finishPaginatedTextDetail(detailKey, fixedPage, flow, x, w, bottom, readOnlyExperimentButtonY);
            return;
        }
        var titrationReport = TitrationAnalysisReport.fromNotebookObservation(entry.observation());
        if (titrationReport.isPresent()) {
            var report = titrationReport.get();
            flow.wrapped(report.summary());
            flow.wrapped("Delivered: " + report.deliveredVolumeMb() + " mB");
            flow.wrapped("Endpoint pH: " + report.endpointPhText());
            flow.wrapped("Estimated starting capacity: " + report.estimatedAnalyteCapacityUnits() + " reaction-equivalent units");
            // The density line appears only when the report has a quantitative density.
            if (report.hasQuantitativeDensity()) {
                flow.wrapped("Calculated analyte equivalent density: " + report.analyteEquivalentDensityText()
                        + " from " + report.startingAnalyteVolumeMb() + " mB initial analyte");
            }
            // Zero overshoot units is reported as none detected instead of "0 equivalent units".
            flow.wrapped(report.overshootCapacityUnits() == 0L ? "Overshoot: none detected"
                    : "Overshoot: " + report.overshootCapacityUnits() + " equivalent units");
            flow.wrapped(report.standardSummary());
            flow.wrapped("Recorded: " + formatWorldTime(entry.worldTime()));
            finishPaginatedTextDetail(detailKey, fixedPage, flow, x, w, bottom, readOnlyExperimentButtonY);
            return;
        }
        // An observation that does not parse falls back to NONE, so it is treated as not a failure
        // and reaches the generic layout.
        var analysisFailure = SpectrometerAnalysisFailure.fromNotebookObservation(entry.observation())
                .orElse(SpectrometerAnalysisFailure.NONE);
        if (analysisFailure.isFailure()) {
            flow.wrapped("Spectrometer analysis failed — " + analysisFailure.title());
            flow.wrapped("Cause: " + analysisFailure.cause());
            flow.wrapped("Recommendation: " + analysisFailure.recommendation());
            flow.wrapped("Recorded: " + formatWorldTime(entry.worldTime()));
            finishPaginatedTextDetail(detailKey, fixedPage, flow, x, w, bottom, readOnlyExperimentButtonY);
            return;
        }
        flow.wrapped(entry.successful() ? "Successful experiment" : "Unsuccessful experiment");
        flow.wrapped("Observation: " + experimentObservation(entry));
        flow.wrapped("Recorded: " + formatWorldTime(entry.worldTime()));
        flow.wrapped("A permanent record of the conditions and result.");
        finishPaginatedTextDetail(detailKey, fixedPage, flow, x, w, bottom, readOnlyExperimentButtonY);
    }

}
