package com.selvora.immersivescience.client.screen;
import com.selvora.immersivescience.client.state.ChemistryClientSettings;
import com.selvora.immersivescience.client.state.NotebookNavigationState;
import com.selvora.immersivescience.client.state.NotebookUiPreferences;
import com.selvora.immersivescience.common.chemistry.presentation.ChemistryPresentation;
import com.selvora.immersivescience.common.chemistry.presentation.SubstanceDetailPresentation;
import com.selvora.immersivescience.common.chemistry.presentation.SubstanceNames;
import com.selvora.immersivescience.common.chemistry.properties.ChemicalDescriptorCalculator;
import com.selvora.immersivescience.common.chemistry.properties.TreatmentSignature;
import com.selvora.immersivescience.common.molecule.Molecule;
import com.selvora.immersivescience.common.network.ShareNotebookEntryC2SPayload;
import com.selvora.immersivescience.common.notebook.NotebookCatalogEntry;
import com.selvora.immersivescience.common.notebook.NotebookExperimentEntry;
import com.selvora.immersivescience.common.notebook.NotebookMedicationEntry;
import com.selvora.immersivescience.common.notebook.NotebookMoleculeEntry;
import com.selvora.immersivescience.common.notebook.NotebookPageInfo;
import com.selvora.immersivescience.common.notebook.NotebookProtocolEntry;
import com.selvora.immersivescience.common.notebook.NotebookReactionEntry;
import com.selvora.immersivescience.common.notebook.NotebookSpecimenEntry;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2561;
import net.minecraft.class_3532;
import net.minecraft.class_4185;
import net.minecraft.class_437;

import org.jetbrains.annotations.Nullable;

/** Immersive classical notebook for substances, procedures, and samples. */
public final class LabNotebookScreen extends class_437 {

    private final List<NotebookMoleculeEntry> molecules;
    private final List<NotebookSpecimenEntry> specimens;
    private final List<NotebookProtocolEntry> protocols;
    private final List<NotebookReactionEntry> reactions;
    private final List<NotebookExperimentEntry> experiments;
    private final List<NotebookCatalogEntry> catalog;
    private final NotebookPageInfo pageInfo;
    private final UUID ownerUuid;
    private final String ownerName;
    private final boolean readOnly;
    private Tab tab = Tab.HOME;
    private String query = "";
    private @Nullable Selection selection;
    private @Nullable NotebookMoleculeEntry moleculeDetail;
    private @Nullable NotebookProtocolEntry procedureDetail;
    private @Nullable NotebookReactionEntry reactionDetail;
    private @Nullable NotebookExperimentEntry experimentDetail;
    private @Nullable NotebookCatalogEntry catalogDetail;
    private @Nullable NotebookSpecimenEntry specimenDetail;
    private @Nullable NotebookMoleculeEntry moleculeSourcesDetail;
    private @Nullable NotebookMoleculeEntry moleculeSdsDetail;
    private @Nullable NotebookMoleculeEntry moleculeAnalyticalDetail;
    private @Nullable NotebookMoleculeEntry moleculeReactionsDetail;
    private @Nullable AnalyticalFolder recordFolderDetail;
    private final List<ElementOrb> elementOrbs = new ArrayList<>();
    private int contentTop = 46;
    private int rowCounter;
    private int detailSubPageCount = 1;

    /** The entry a rename applies to, together with the button that started it. */
    private record Selection(@Nullable UUID uuid, boolean disease, @Nullable NotebookMedicationEntry medication,
            class_4185 button) {
        static Selection molecule(UUID uuid, class_4185 button) {
            return new Selection(uuid, false, null, button);
        }

        static Selection disease(UUID uuid, class_4185 button) {
            return new Selection(uuid, true, null, button);
        }

        static Selection medication(NotebookMedicationEntry medication, class_4185 button) {
            return new Selection(null, false, medication, button);
        }
    }

    /**
     * Position and width of one list row, as handed out by nextListSlot.
     */
    private record ListSlot(int x, int y, int width) {}

    /**
     * Rebuilds every row for the current tab or detail. rowCounter, the element orbs and the
     * sub-page count start from zero each time, and rowCounter is left at zero afterwards.
     */
    private void addRows() {
        rowCounter = 0;
        elementOrbs.clear();
        detailSubPageCount = 1;
        int y = contentTop;
        int panelWidth = contentPanelWidth();
        int panelX = contentPanelX();
        // Detail pages use the reading width; lists use the full panel.
        int contentWidth = inDetailView() ? readingPanelWidth() : panelWidth;
        // The branches are tried in order. HOME always wins, and Bookmarks and Search lists give
        // way to an open detail. If several detail fields are set, the first one in this chain is
        // drawn.
        if (tab == Tab.HOME) {
            addHomePage(panelX, y, contentWidth);
        } else if (tab == Tab.BOOKMARKS && !inDetailView()) {
            addBookmarkRows(panelX, y, contentWidth);
        } else if (pageInfo.section().equals("SEARCH") && !inDetailView()) {
            // Search results list every catalog entry the page holds, with no further filtering by
            // query. The query only appears in the subtitle.
            int row = addListMasthead(panelX, y, contentWidth, "SEARCH RESULTS", "Filed matches for \"" + query + "\"");
            catalog.forEach(entry -> {
                var slot = nextListSlot(panelX, row, contentWidth);
                addSearchResultRow(entry, slot.x(), slot.y(), slot.width());
            });
        } else if (procedureDetail != null) {
            addProcedureDetail(procedureDetail, panelX, y, contentWidth);
        } else if (reactionDetail != null) {
            addReactionDetail(reactionDetail, panelX, y, contentWidth);
        } else if (experimentDetail != null) {
            addExperimentDetail(experimentDetail, panelX, y, contentWidth);
        } else if (catalogDetail != null) {
            addCatalogDetail(catalogDetail, panelX, y, contentWidth);
        } else if (specimenDetail != null) {
            addSpecimenDetail(specimenDetail, panelX, y, contentWidth);
        } else if (moleculeSourcesDetail != null) {
            addMoleculeSourcesDetail(moleculeSourcesDetail, panelX, y, contentWidth);
        } else if (moleculeSdsDetail != null) {
            addMoleculeSdsDetail(moleculeSdsDetail, panelX, y, contentWidth);
        } else if (moleculeAnalyticalDetail != null) {
            addMoleculeAnalyticalDetail(moleculeAnalyticalDetail, panelX, y, contentWidth);
        } else if (moleculeReactionsDetail != null) {
            addMoleculeReactionDetail(moleculeReactionsDetail, panelX, y, contentWidth);
        } else if (recordFolderDetail != null) {
            addRecordFolderDetail(recordFolderDetail, panelX, y, contentWidth);
        } else {
            // An open substance detail is drawn on the Substances layout whatever tab is active.
            Tab active = moleculeDetail == null ? tab : Tab.SUBSTANCES;
            switch (active) {
                case SUBSTANCES -> {
                    if (moleculeDetail != null) {
                        var entry = moleculeDetail;
                        Molecule molecule = entry.molecule().orElse(null);
                        TreatmentSignature signature = molecule == null ? null : ChemicalDescriptorCalculator.calculate(molecule);
                        int detailWidth = contentWidth;
                        SubstanceNames names = molecule == null ? null : names(entry);
                        // Counts as resolved only when a structure exists and every site has an
                        // atomic number. No structure gives false, while a structure with no sites
                        // gives true.
                        boolean resolved = entry.disclosure().molecularStructure().map(structure -> structure.sites().stream().allMatch(site -> site.atomicNumber().isPresent())).orElse(false);
                        // The action row sits 67 above this.field_22790, the sub-page arrows 21
                        // above that, and detail text stops 2 above the arrows. For example, 240
                        // gives 173, 152 and 150.
                        int actionY = this.field_22790 - 67;
                        int subPageY = actionY - 21;
                        int detailBottom = subPageY - 2;
                        int activeDetailPage = detailSubPageFor(entry.uuid());
                        DetailFlow detail = new DetailFlow(panelX, detailWidth, y, detailBottom, activeDetailPage);
                        detail.heading(entry.identified() ? "SUBSTANCE \u00b7 " + primaryLabel(entry) : "UNRESOLVED SUBSTANCE \u00b7 " + primaryLabel(entry));
                        String formulaLabel = resolved ? "Molecular Formula: " : "Provisional Formula: ";
                        detail.wrapped(formulaLabel + entry.disclosure().formulaWithOrdinal(ChemistryPresentation.getMode()));
                        // Without a molecule, names is null. A renamable entry then gets a name
                        // button seeded with its common name, or with an empty string.
                        if (names == null && entry.canRename()) {
                            String current = entry.commonName().orElse("");
                            detail.nameButton(current, button -> {
                                selection = Selection.molecule(entry.uuid(), button);
                                beginRename(current);
                            });
                        } else if (names != null && names.givenName().isPresent()) {
                            // An entry that cannot be renamed shows its given name as plain text
                            // instead of a button.
                            if (entry.canRename()) {
                                detail.nameButton(names.givenName().get(), button -> {
                                    selection = Selection.molecule(entry.uuid(), button);
                                    beginRename(names.givenName().get());
                                });
                            } else {
                                detail.wrapped("Given / discovered name: " + names.givenName().get());
                            }
                        } else if (names != null && entry.canRename()) {
                            detail.nameButton("", button -> {
                                selection = Selection.molecule(entry.uuid(), button);
                                beginRename("");
                            });
                        }
                        if (names != null && names.commonName().isPresent()) {
                            detail.wrapped("Common Name: " + names.commonName().get());
                        }
                        if (entry.identified() && names != null) {
                            detail.wrapped("Systematic Name: " + names.systematicName());
                        }
                        if (!entry.identified()) {
                            detail.wrapped("Identity status: unresolved.");
                            detail.wrapped(entry.disclosure().diffraction().isPresent()
                                    ? "Evidence required: molecular spectrograph and elemental reports for unresolved sites."
                                    : "Evidence required: structural analysis.");
                        } else {
                            // An entry can be identified while having no molecule. In that case no
                            // signature exists and the connectivity note is shown instead.
                            if (signature != null) {
                                detail.wrapped("Solubility: " + signature.solubilityBand().method_15434()
                                        + "  |  Polarity: " + signature.polarityBand().method_15434()
                                        + "  |  Hazard: " + signature.hazardLevel().method_15434());
                            } else {
                                detail.wrapped("Molecular connectivity resolved; unidentified atomic sites remain.");
                            }
                            if (molecule != null) {
                                detail.wrapped("Intrinsic acid/base: " + SubstanceDetailPresentation.formatIntrinsicAcidBase(molecule));
                            }
                        }
                        // Sources are catalog rows of category SOURCE whose molecule uuid matches
                        // this entry. The button appears only when at least one exists.
                        var sources = catalog.stream()
                                .filter(item -> item.category() == NotebookCatalogEntry.Category.SOURCE)
                                .filter(item -> item.moleculeUuid().filter(entry.uuid()::equals).isPresent())
                                .toList();
                        if (!sources.isEmpty()) {
                            detail.button("Sources & Methods (" + sources.size() + ")",
                                    ignored -> openDetail(
                                            NotebookNavigationState.Detail.MOLECULE_SOURCES,
                                            entry.uuid().toString(),
                                            NotebookNavigationState.Detail.MOLECULE,
                                            entry.uuid().toString(),
                                            () -> moleculeSourcesDetail = entry));
                        }
                        var analytical = analyticalResources(entry);
                        if (!analytical.isEmpty()) {
                            detail.button("Laboratory Records (" + analytical.size() + ")",
                                    ignored -> openDetail(
                                            NotebookNavigationState.Detail.MOLECULE_ANALYTICAL,
                                            entry.uuid().toString(),
                                            NotebookNavigationState.Detail.MOLECULE,
                                            entry.uuid().toString(),
                                            () -> moleculeAnalyticalDetail = entry));
                        }
                        // The safety sheet needs a molecule, so entries without one get no SDS
                        // button.
                        if (entry.molecule().isPresent()) {
                            detail.button("Safety Data Sheet",
                                    ignored -> openDetail(
                                            NotebookNavigationState.Detail.MOLECULE_SDS,
                                            entry.uuid().toString(),
                                            NotebookNavigationState.Detail.MOLECULE,
                                            entry.uuid().toString(),
                                            () -> moleculeSdsDetail = entry));
                        }
                        // The reaction button is always offered. The count is appended only when
                        // there are hints, so "(0)" never appears.
                        String reactionTitle = entry.reactionInsights().hints().isEmpty()
                                ? "Reaction Possibilities"
                                : "Reaction Possibilities (" + entry.reactionInsights().hints().size() + ")";
                        detail.button(reactionTitle,
                                ignored -> openDetail(
                                        NotebookNavigationState.Detail.MOLECULE_REACTIONS,
                                        entry.uuid().toString(),
                                        NotebookNavigationState.Detail.MOLECULE,
                                        entry.uuid().toString(),
                                        () -> moleculeReactionsDetail = entry));
                        // Marks the page as filled so the "no entries" note at the end is skipped
                        // for a detail page.
                        rowCounter = 1;
                        renderDetailSubPageNav(entry.uuid(), activeDetailPage, detail.pageCount(), panelX, detailWidth, subPageY);
                        // In a read-only copy the share payload names the notebook's owner, not
                        // the viewer, together with this entry's uuid.
                        if (readOnly) {
                            addRow(panelX, actionY, detailWidth, "Copy discovery", ignored -> ClientPlayNetworking.send(new ShareNotebookEntryC2SPayload(
                                    ownerUuid, ShareNotebookEntryC2SPayload.Kind.MOLECULE, entry.uuid())));
                        }
                        addSubstanceMargin(entry, pageBottom() - 132);
                        // Leaves the case here, so the substance ledger below is built only when
                        // no detail is open.
                        break;
                    }
                    int row = addListMasthead(panelX, y, contentWidth, "SUBSTANCE LEDGER", "Discovery order \u00b7 unknowns keep their ?-number until identified");
                    molecules.stream().filter(this::matchesSubstance).forEach(entry -> {
                        var slot = nextListSlot(panelX, row, contentWidth);
                        addRow(slot.x(), slot.y(), slot.width(), catalogLabel(entry),
                                button -> openDetail(NotebookNavigationState.Detail.MOLECULE,
                                        entry.uuid().toString(),
                                        () -> moleculeDetail = entry));
                    });
                }
                case SPECIMENS -> {
                    int row = addListMasthead(panelX, y, contentWidth, "SPECIMEN CABINET", "Collected material and culture observations");
                    specimens.stream().filter(entry -> matches(entry.source())
                            || entry.disease().filter(disease -> matches(disease.name()) || disease.commonName().filter(this::matches).isPresent()).isPresent()).forEach(entry -> {
                        var disease = entry.disease();
                        // Shows "common — scientific" when a common name exists, otherwise the
                        // name alone.
                        String organism = disease.map(found -> found.commonName().map(name -> name + " — ").orElse("") + found.name())
                                .orElse("No organism detected");
                        String organismVerb = entry.cultured() ? "Culture" : "Sample";
                        String description = organismVerb + " from " + entry.source() + " — " + organism;
                        var slot = nextListSlot(panelX, row, contentWidth);
                        addRow(
                                slot.x(),
                                slot.y(),
                                slot.width(),
                                (entry.artificial() ? "Modified culture — " : "Specimen — ") + description,
                                button -> openDetail(NotebookNavigationState.Detail.SPECIMEN,
                                        entry.id().toString(), () -> specimenDetail = entry));
                    });
                }
                case PROCEDURES -> {
                    int row = addListMasthead(panelX, y, contentWidth, "PROCEDURE CARDS", "Repeatable ratios, conditions, and expected results");
                    protocols.stream().filter(entry -> matches(entry.reaction())).forEach(entry -> {
                        var slot = nextListSlot(panelX, row, contentWidth);
                        addProtocolRow(entry, slot.x(), slot.y(), slot.width());
                    });
                }
                case EXPERIMENT_LOG -> {
                    int row = addListMasthead(panelX, y, contentWidth, "EXPERIMENT LOG", "Newest observations and instrument output");
                    // Log numbers continue from earlier server pages, four entries per page.
                    int[] number = {pageInfo.page() * 4 + 1};
                    experiments.stream().filter(this::matchesExperiment).forEach(entry -> addExperimentLogEntry(
                            number[0]++,
                            row,
                            contentWidth,
                            experimentLogTitle(entry),
                            experimentLogDescription(entry),
                            ignored -> openDetail(NotebookNavigationState.Detail.EXPERIMENT, experimentKey(entry), () -> experimentDetail = entry)));
                    // Chromatogram slips are numbered after the experiments, continuing the same
                    // counter.
                    catalog.stream()
                            .filter(entry -> entry.category() == NotebookCatalogEntry.Category.CHROMATOGRAM)
                            .filter(entry -> matches(entry.immersiveTitle()) || matches(entry.detail()))
                            .forEach(entry -> addExperimentLogEntry(
                                    number[0]++, row, contentWidth, entry.immersiveTitle(), entry.detail(), ignored -> openCatalogDetail(entry)));
                }
                case REACTIONS -> {
                    int row = addListMasthead(panelX, y, contentWidth, "REACTION HISTORY", "Successful transformations recorded automatically at the bench");
                    reactions.stream().filter(this::matchesReaction).forEach(entry -> {
                        var slot = nextListSlot(panelX, row, contentWidth);
                        addReactionRow(entry, slot.x(), slot.y(), slot.width());
                    });
                }
                case BOOKMARKS -> {
                    // Reached only when the tab is BOOKMARKS, inDetailView() holds and no detail
                    // field is set. Rows stack 19 apart via nextRow rather than list slots.
                    protocols.stream().filter(NotebookProtocolEntry::bookmarked)
                            .filter(entry -> matches(entry.reaction()))
                            .forEach(entry -> addProtocolRow(entry, panelX, y + nextRow() * 19, contentWidth));
                }
                case PERIODIC_TABLE -> addPeriodicGrid(panelX, y, contentWidth);
            }
        }
        if (rowCounter == 0) {
            // List tabs drop the note 34 below the top to clear their masthead. Detail views,
            // Home, Bookmarks and the periodic table place it at the top.
            int emptyY = inDetailView() || tab == Tab.HOME || tab == Tab.BOOKMARKS || tab == Tab.PERIODIC_TABLE ? y : y + 34;
            addInfoRow(panelX, emptyY, contentWidth, class_2561.method_43471("container.immersive-science.lab_notebook.no_entries").getString());
        }
        rowCounter = 0;
    }



    /**
     * Draws one of three leaves of the notebook's front matter in two columns. Every leaf sets
     * rowCounter so the empty note never shows.
     */
    private void addHomePage(int panelX, int y, int width) {
        // The page number is clamped to 0..2. Anything other than 1 or 2 after clamping falls
        // through to the cover leaf.
        int main = class_3532.method_15340(NotebookNavigationState.mainPage(), 0, 2);
        int gutter = 12;
        // With width 300, the left column is 144, the right column starts 156 in, and it is 144
        // wide. The 90 and 80 minimums mean narrow panels can make the columns together exceed
        // width: 150 gives 90 + 12 + 80.
        int columnWidth = Math.max(90, (width - gutter) / 2);
        int rightX = panelX + columnWidth + gutter;
        int rightWidth = Math.max(80, width - columnWidth - gutter);
        if (main == 1) {
            method_37063(new HandwrittenHeading(panelX + 6, y + 14, columnWidth - 12, 20,
                    "How this notebook grows", tab.darkAccent));
            addNoteText(panelX + 8, y + 42, columnWidth - 16,
                    "New substances begin as evidence. Separation, identification, safety measurements, "
                            + "and repeatable routes are filed beneath the same substance as they are discovered.");
            addNoteText(panelX + 8, y + 104, columnWidth - 16,
                    "Spectra and chromatograms appear as inserted laboratory slips. Hover their marks "
                            + "to read the recorded evidence without changing the sample.");
            // The note is at most 112 tall and shrinks when the page bottom is within 167 of y.
            method_37063(new PinnedNoteWidget(rightX + 8, y + 18, rightWidth - 16,
                    Math.min(112, pageBottom() - y - 55), notebookText("EVIDENCE TRAIL"),
                    List.of("Observation -> separation", "Separation -> analytical record",
                            "Analytical record -> identity", "Identity -> reusable procedure"), 0xFFFFE8C7));
            rowCounter = 1;
        } else if (main == 2) {
            method_37063(new HandwrittenHeading(panelX + 6, y + 14, columnWidth - 12, 20,
                    "Reading the field book", tab.darkAccent));
            addNoteText(panelX + 8, y + 42, columnWidth - 16,
                    "Turn a leaf with the mouse wheel or corner arrows. Type a known leaf number in the top-left box "
                            + "and press Enter to jump directly there.");
            addNoteText(panelX + 8, y + 100, columnWidth - 16,
                    "Search filters the active record list. It disappears inside a record so the page stays focused "
                            + "on the evidence you opened.");
            method_37063(new PinnedNoteWidget(rightX + 8, y + 18, rightWidth - 16,
                    Math.min(104, pageBottom() - y - 55), notebookText("FAVORITES"),
                    List.of("Use the star at the upper-right.", "The Bookmarks divider files favorites alphabetically.",
                            "A favorite returns to its exact record leaf."), 0xFFFFEDB7));
            rowCounter = 1;
        } else {
            method_37063(new HandwrittenHeading(panelX + 6, y + 14, columnWidth - 12, 20,
                    ownerName + "'s Lab Notebook", tab.darkAccent));
            int noteY = y + 42;
            addNoteText(panelX + 8, noteY, columnWidth - 16, readOnly
                    ? "A read-only field copy. Discoveries, procedures, samples, and measurements remain filed under their edge tabs."
                    : "A working record of substances, methods, samples, and evidence gathered in the laboratory.");
            addNoteText(panelX + 8, noteY + 48, columnWidth - 16,
                    "Use the colored edge tabs to browse. Turn leaves with the wheel or corner arrows; "
                            + "star any useful leaf for the Bookmarks divider.");
            method_37063(new PinnedNoteWidget(rightX + 8, y + 18, rightWidth - 16,
                    Math.min(106, pageBottom() - y - 55), notebookText("FIELD HABITS"),
                    List.of("Record evidence before naming a substance.", "Compare chromatograms and spectra, not just labels.",
                            "Keep one repeatable procedure pinned while you work."), 0xFFFFEDB7));
            rowCounter = 1;
        }
    }

    /**
     * Lays out saved bookmarks in two columns of fixed-height rows, paged by the main page number.
     * The left column fills before the right.
     */
    private void addBookmarkRows(int panelX, int y, int width) {
        List<NotebookUiPreferences.Bookmark> bookmarks = NotebookUiPreferences.bookmarks(ownerUuid);
        // With no bookmarks, a hint note is shown instead. rowCounter still suppresses the generic
        // empty message.
        if (bookmarks.isEmpty()) {
            method_37063(new PinnedNoteWidget(panelX + 12, y + 20, Math.min(width - 24, 270), 68,
                    notebookText("BOOKMARKS"),
                    List.of("Star a leaf or laboratory record.", "Saved entries are filed here alphabetically."), 0xFFFFE8C7));
            rowCounter = 1;
            return;
        }
        int gutter = 12;
        int columnWidth = Math.max(90, (width - gutter) / 2);
        int rightX = panelX + columnWidth + gutter;
        int rightWidth = Math.max(80, width - columnWidth - gutter);
        int row = addListMasthead(panelX, y, width, "BOOKMARKS", "Alphabetical index of saved leaves and records");
        int rowHeight = 20;
        // At least one row per column. For example, 130 free pixels give 6 rows, so 12 bookmarks
        // per page and page 1 starts at index 12.
        int rowsPerColumn = Math.max(1, (pageBottom() - row - 31) / rowHeight);
        int pageSize = rowsPerColumn * 2;
        int page = NotebookNavigationState.mainPage();
        // A page past the end is clamped to the list size, giving no rows rather than an error.
        // rowCounter is still set, so the page is simply blank.
        int start = Math.min(bookmarks.size(), page * pageSize);
        List<NotebookUiPreferences.Bookmark> visible = bookmarks.stream().skip(start).limit(pageSize).toList();
        for (int i = 0; i < visible.size(); i++) {
            NotebookUiPreferences.Bookmark bookmark = visible.get(i);
            int x = i < rowsPerColumn ? panelX : rightX;
            int rowWidth = i < rowsPerColumn ? columnWidth : rightWidth;
            // The row index restarts in the right column, so both columns start level.
            int r = i % rowsPerColumn;
            addRow(x, row + r * rowHeight, rowWidth, "\u2605 " + bookmark.label(), ignored -> openBookmark(bookmark));
        }
        rowCounter = 1;
    }

    /**
     * Restores a bookmark's tab, query, list origin, detail and sub-page in that order, then
     * redraws.
     */
    private void openBookmark(NotebookUiPreferences.Bookmark bookmark) {
        try {
            // A stored tab name that is no longer a Tab value falls back to Substances.
            tab = Tab.valueOf(bookmark.tab());
        } catch (IllegalArgumentException ignored) {
            tab = Tab.SUBSTANCES;
        }
        query = bookmark.query();
        // The restored tab and query are also saved as the owner's preferred view.
        NotebookUiPreferences.setPreferredTab(ownerUuid, tab.name());
        ChemistryClientSettings.setNotebookPreferences(tab.name(), query);
        NotebookNavigationState.setListOrigin(bookmark.serverPage(), query);
        try {
            // NONE and unknown detail names both leave no detail open.
            NotebookNavigationState.Detail detail = NotebookNavigationState.Detail.valueOf(bookmark.detail());
            if (detail == NotebookNavigationState.Detail.NONE) {
                NotebookNavigationState.clearDetail();
            } else {
                NotebookNavigationState.setDetail(detail, bookmark.key());
            }
        } catch (IllegalArgumentException ignored) {
            NotebookNavigationState.clearDetail();
        }
        NotebookNavigationState.setSubPage(bookmark.subPage());
        // Home and Bookmarks are built from local state and are redrawn in place. Every other tab
        // asks the server for the bookmarked page.
        if (tab == Tab.HOME || tab == Tab.BOOKMARKS) {
            rebuild();
        } else {
            sendPageRequest(bookmark.serverPage());
        }
    }

}
