package com.selvora.immersivescience.client.screen;
import com.selvora.immersivescience.client.state.NotebookNavigationState;
import com.selvora.immersivescience.common.chemistry.element.PeriodicSlot;
import com.selvora.immersivescience.common.chemistry.presentation.ChemistryPresentation;
import com.selvora.immersivescience.common.component.ChromatogramComponent;
import com.selvora.immersivescience.common.component.SpectrographComponent;
import com.selvora.immersivescience.common.notebook.NotebookCatalogEntry;
import com.selvora.immersivescience.common.notebook.NotebookExperimentEntry;
import com.selvora.immersivescience.common.notebook.NotebookMoleculeEntry;
import com.selvora.immersivescience.common.notebook.NotebookProtocolEntry;
import com.selvora.immersivescience.common.notebook.NotebookReactionEntry;
import com.selvora.immersivescience.common.notebook.NotebookSpecimenEntry;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_5244;
import net.minecraft.class_5481;

import org.jetbrains.annotations.Nullable;

public final class LabNotebookScreen extends class_437 {
    private static final class_2960 NOTEBOOK_FONT = class_2960.method_60656("default");

    private final List<NotebookMoleculeEntry> molecules;
    private final List<NotebookSpecimenEntry> specimens;
    private final List<NotebookProtocolEntry> protocols;
    private final List<NotebookReactionEntry> reactions;
    private final List<NotebookExperimentEntry> experiments;
    private final List<NotebookCatalogEntry> catalog;

    private Tab tab = Tab.HOME;
    @Nullable
    private NotebookMoleculeEntry moleculeDetail;

    @Nullable
    private NotebookProtocolEntry procedureDetail;

    @Nullable
    private NotebookReactionEntry reactionDetail;
    @Nullable
    private NotebookExperimentEntry experimentDetail;

    @Nullable
    private NotebookCatalogEntry catalogDetail;

    @Nullable
    private NotebookSpecimenEntry specimenDetail;

    @Nullable
    private NotebookMoleculeEntry moleculeSourcesDetail;

    @Nullable
    private NotebookMoleculeEntry moleculeSdsDetail;

    @Nullable
    private NotebookMoleculeEntry moleculeAnalyticalDetail;

    @Nullable
    private NotebookMoleculeEntry moleculeReactionsDetail;

    @Nullable
    private AnalyticalFolder recordFolderDetail;

    private NotebookNavigationState.Detail catalogParentKind = NotebookNavigationState.Detail.NONE;

    @Nullable
    private NotebookMoleculeEntry catalogParentMolecule;

    private int rowCounter;

    private record ListSlot(int x, int y, int width) {
    }

    private record AnalyticalFolder(NotebookMoleculeEntry molecule, NotebookCatalogEntry.Category category) {
    }

    private static List<String> sourceProcedureSteps(String title, String detail) {
        // Matching is on the ROOT lower-case form, so the phrases are case-insensitive and do not
        // depend on locale.
        String lower = detail.toLowerCase(java.util.Locale.ROOT);
        List<String> steps = new ArrayList<>();
        steps.add("Measure the " + title + " sample and place it in a clean beaker.");
        // The first matching phrase wins. "oxidizing acidic digestion" is tested before "acidic
        // leach"; with neither a leach nor a digestion phrase, the water step is used.
        if (lower.contains("oxidizing acidic digestion"))
            steps.add("Add the filed oxidizing acidic solution slowly; keep pH at or below the recorded threshold.");
        else if (lower.contains("acidic leach"))
            steps.add("Add acidic solution until the source is covered; keep pH at or below the filed threshold.");
        else if (lower.contains("alkaline leach"))
            steps.add("Add basic solution until the source is covered; keep pH at or above the filed threshold.");
        else if (lower.contains("complexing-reagent leach"))
            steps.add("Cover the sample with the filed complexing-reagent solution and maintain that reagent during extraction.");
        else steps.add("Add measured deionized water until the source is fully covered.");
        steps.add(lower.contains("water solvation")
                ? "Crush if practical, stir continuously, and warm below boiling to improve mass transfer."
                : "Stir continuously and warm below boiling; replenish reactive capacity if extraction stops early.");
        steps.add("Continue until dissolved material no longer increases; record time, temperature, pH, and visible residue.");
        steps.add("Filter or decant residue, then transfer the extract to a labelled receiving vessel.");
        steps.add("Take an aliquot for analysis before assigning the recovered substance's identity.");
        return List.copyOf(steps);
    }

    private static List<String> sourceRecordedFacts(String detail) {
        // Keeps at most five ';'-separated parts that record run data, each ending in a period. A
        // blank detail splits to one empty part, which is filtered out, so the placeholder is
        // shown.
        List<String> facts = java.util.Arrays.stream(detail.split(";")).map(String::strip)
                .filter(part -> {
                    String lower = part.toLowerCase(java.util.Locale.ROOT);
                    return lower.startsWith("first successful") || lower.contains("ratio") || lower.contains("calculation") || lower.startsWith("recorded sample");
                })
                .map(part -> part.endsWith(".") ? part : part + ".").limit(5).toList();
        return facts.isEmpty() ? List.of("No quantitative run details have been filed yet.") : facts;
    }

    private static void addElementReferenceRows(DetailFlow flow, PeriodicSlot slot, String serverDetail) {
        int protons = slot.atomicNumber();
        // Clamped at zero so a representative mass number below the atomic number never prints
        // negative neutrons.
        int neutrons = Math.max(0, slot.representativeMassNumber() - protons);
        // Stored in milli-daltons: 55845 prints as "55.845 u". Zero or less prints "not
        // established". ROOT keeps '.' as the decimal mark.
        String mass = slot.atomicMassMilliDaltons() > 0
                ? String.format(java.util.Locale.ROOT, "%.3f u", slot.atomicMassMilliDaltons() / 1000.0) : "not established";
        flow.wrapped("Periodic position: period " + slot.period() + ", group " + slot.group() + ", "
                + slot.block().name().toLowerCase(java.util.Locale.ROOT) + "-block "
                + slot.category().name().toLowerCase(java.util.Locale.ROOT).replace('_', ' ') + ".");
        flow.wrapped("Reference state near 25 C and 1 atm: " + slot.standardState().name().toLowerCase(java.util.Locale.ROOT)
                + (slot.radioactive() ? "; radioactive" : "") + (slot.primarilySynthetic() ? "; primarily synthetic" : "") + ".");
        flow.wrapped("Neutral atom: " + protons + " protons, " + neutrons + " neutrons in representative mass-"
                + slot.representativeMassNumber() + ", and " + protons + " electrons. Standard atomic mass: " + mass + ".");
        flow.wrapped("Electron configuration: " + slot.electronConfiguration().notation()
                + ". Oxidation states: " + slot.oxidationStates().stream().map(String::valueOf).collect(java.util.stream.Collectors.joining(", ")) + ".");
        String trends = "Pauling electronegativity " + (slot.electronegativityPauling().isPresent()
                ? String.format(java.util.Locale.ROOT, "%.2f", slot.electronegativityPauling().getAsDouble()) : "not assigned")
                + "; first ionization energy " + (slot.firstIonizationEnergyKilojoulesPerMole().isPresent()
                ? String.format(java.util.Locale.ROOT, "%.1f kJ/mol", slot.firstIonizationEnergyKilojoulesPerMole().getAsDouble()) : "not assigned")
                + "; atomic radius " + (slot.atomicRadiusPicometers().isPresent()
                ? slot.atomicRadiusPicometers().getAsInt() + " pm" : "not assigned") + ".";
        flow.wrapped(trends);
        flow.wrapped("Reference provenance: " + slot.dataProvenance().name().toLowerCase(java.util.Locale.ROOT)
                + ". Calculated and predicted values are labeled because they carry model uncertainty.");
        // Blank server notes are omitted rather than printed as an empty "Filed notes:" line.
        if (!serverDetail.isBlank()) flow.wrapped("Filed notes: " + serverDetail);
        slot.minecraftTwist().ifPresent(note -> flow.wrapped("Immersive Science field note: " + note));
        flow.wrapped("Hover the nucleus, any shell, electron, or orbital row. The circular Bohr view is a shell-counting aid; the orbital boxes are the bonding-relevant occupancy model.");
    }

    private int nextRow() {
        return rowCounter++;
    }

    private int addListMasthead(int x, int y, int width, String title, String subtitle) {
        int leafWidth = Math.min(width, readingPanelWidth());
        this.method_37063(new HandwrittenHeading(x + 4, y + 2, leafWidth - 8, 16, title, tab.darkAccent));
        this.method_37063(new PencilCaption(x + 7, y + 17, leafWidth - 14, subtitle, tab.accent));
        // 34 clears the 16 px heading and the caption under it; callers place their first row
        // here.
        return y + 34;
    }

    private void addDetailHeading(int x, int y, int width, String title, String subtitle) {
        this.method_37063(new HandwrittenHeading(x + 3, y + 2, width - 6, 16, title, tab.darkAccent));
        this.method_37063(new PencilCaption(x + 7, y + 17, width - 14, subtitle, tab.accent));
    }

    /**
     * The right page starts after the reading panel plus a 12 px gutter and is at least 80 wide.
     * The note is at most 96 tall and shrinks as y nears the page bottom.
     */
    private void addRightPageNote(int y, String title, List<String> lines, int paper) {
        int rightX = this.contentPanelX() + this.readingPanelWidth() + 12;
        int rightWidth = Math.max(80, this.contentPanelWidth() - this.readingPanelWidth() - 12);
        this.method_37063(new PinnedNoteWidget(rightX + 12, y, rightWidth - 24,
                Math.min(96, this.pageBottom() - y - 35), notebookText(title), lines, paper));
    }

    private void addSubstanceMargin(NotebookMoleculeEntry entry, int y) {
        String status = entry.fullyAnalyzed() ? "FULL ANALYSIS" : "UNRESOLVED";
        // The record key is the first eight hex characters of the UUID, in upper case. The paper
        // colour is opaque ARGB: green when fully analyzed, amber otherwise.
        this.addRightPageNote(y, status, List.of(
                "Record key · " + entry.uuid().toString().substring(0, 8).toUpperCase(java.util.Locale.ROOT),
                entry.fullyAnalyzed()
                        ? "Structure and analytical annotations confirmed."
                        : "More instrument evidence is needed.",
                entry.canRename()
                        ? "Use the pencil beside its field name to revise it."
                        : "Filed from another researcher's record."),
                entry.fullyAnalyzed() ? 0xFFDDEEDB : 0xFFFFE8C7);
    }

    /**
     * Rows 0 to 7 go down the left leaf and later rows go to the right leaf. Row stride is held
     * between 18 and 21. Example: width 300 gives a left width of 144 and a right leaf at x + 156.
     * With 150 px below y after the 30 px margin, the stride is 150 / 8 = 18.
     */
    private ListSlot nextListSlot(int x, int y, int width) {
        int index = this.nextRow();
        int leftWidth = Math.max(90, (width - 12) / 2);
        int rightX = x + leftWidth + 12;
        boolean rightLeaf = index >= 8;
        int row = index % 8;
        int rowStride = Math.max(18, Math.min(21, (this.pageBottom() - y - 30) / 8));
        return new ListSlot(rightLeaf ? rightX : x, y + row * rowStride,
                rightLeaf ? Math.max(80, width - leftWidth - 12) : leftWidth);
    }

    private void addRow(int x, int y, int width, String label, Consumer<class_4185> action) {
        this.method_37063(new NotebookButton(x, y, width, 18, notebookText(label), action::accept));
    }

    /**
     * Shares rowCounter with list slots. Each column holds two entries, and even columns sit on
     * the left leaf, odd ones on the right. Both leaves align to contentPanelX rather than the x
     * of the list.
     */
    private void addExperimentLogEntry(int logNumber, int listY, int width, String title, String description, Consumer<class_4185> action) {
        int index = this.nextRow();
        int leftWidth = Math.max(90, (width - 12) / 2);
        int rightX = this.contentPanelX() + leftWidth + 12;
        int column = index / 2;
        int row = index % 2;
        // Two entries fill the page height, but each is never shorter than 54.
        int entryHeight = Math.max(54, (this.pageBottom() - listY - 29) / 2);
        int columnX = (column & 1) == 0 ? this.contentPanelX() : rightX;
        int columnWidth = (column & 1) == 0 ? leftWidth : Math.max(80, width - leftWidth - 12);
        int entryY = listY + row * (entryHeight + 3);
        this.method_37063(new ExperimentLogEntryButton(columnX, entryY, columnWidth, entryHeight,
                logNumber, title, description, action::accept));
    }

    private void addInfoRow(int x, int y, int width, String label) {
        // The press action does nothing, and field_22763 is cleared as for the other display-only
        // rows here.
        class_4185 row = this.method_37063(new NotebookButton(x, y, width, 18, notebookText(label), ignored -> {
        }));
        row.field_22763 = false;
    }

    private void addFolderRow(int x, int y, int width, String label, Consumer<class_4185> action) {
        this.method_37063(new NotebookButton(x, y, width, 18, notebookText(label), action::accept, true));
    }

    private void addFolderInfoRow(int x, int y, int width, String label) {
        class_4185 row = this.method_37063(new NotebookButton(x, y, width, 18, notebookText(label),
                ignored -> {
                }, true));
        row.field_22763 = false;
    }

    private int addWrappedInfoRow(int x, int y, int width, String label) {
        // Wraps 10 px inside the block width, the same as wrappedHeight, so the measured line
        // count matches. The width never drops below 8.
        List<class_5481> lines = this.field_22793.method_1728(notebookText(label), Math.max(8, width - 10));
        NotebookInfoBlock block = this.method_37063(new NotebookInfoBlock(x, y, width, lines, noteStyle(label)));
        return block.method_25364();
    }

    private int addNoteText(int x, int y, int width, String label) {
        // Unlike the info rows, plain note text wraps at the full width because it draws without
        // padding.
        List<class_5481> lines = this.field_22793.method_1728(notebookText(label), Math.max(8, width));
        PlainNotebookText block = this.method_37063(new PlainNotebookText(x, y, width, lines));
        return block.method_25364();
    }

    private NoteStyle noteStyle(String label) {
        String lower = label.toLowerCase(java.util.Locale.ROOT);
        // Slip prefixes are checked first, so "Report slip: run failed" stays a taped slip and is
        // not shown as a sticky note.
        if (lower.startsWith("report slip:") || lower.startsWith("instrument printout:")) return NoteStyle.TAPED_SLIP;
        if (lower.startsWith("recommendation:") || lower.startsWith("cause:") || lower.contains("failed")) return NoteStyle.STICKY_NOTE;
        return NoteStyle.RULED_INK;
    }

    private int wrappedHeight(int width, String label) {
        int lines = this.field_22793.method_1728(notebookText(label), Math.max(8, width - 10)).size();
        // 10 px per line plus 8, and never below the 18 px row height. Example: 3 lines give 38.
        return Math.max(18, lines * 10 + 8);
    }

    private static class_2561 notebookText(String value) {
        return class_2561.method_43470(value).method_27694(style -> style.method_27704(NOTEBOOK_FONT));
    }

    private static class_2561 notebookText(class_2561 value) {
        return value.method_27661().method_27694(style -> style.method_27704(NOTEBOOK_FONT));
    }

    private int detailSubPageCount = 1;
    private boolean detailClampRebuildQueued;

    private static final class PlainNotebookText extends class_4185 {
        private static final int LINE_HEIGHT = 11;

        private final List<class_5481> lines;

        private PlainNotebookText(int x, int y, int width, List<class_5481> lines) {
            // Height is 11 px per line plus 2, at least 12. Example: 3 lines give 35, and an empty
            // list gives 12.
            super(x, y, width, Math.max(12, lines.size() * LINE_HEIGHT + 2), class_5244.field_39003, ignored -> {
            }, field_40754);
            this.lines = lines;
            this.field_22763 = false;
        }

        @Override
        protected void method_48579(class_332 context, int mouseX, int mouseY, float delta) {
            class_327 renderer = class_310.method_1551().field_1772;
            int lineY = this.method_46427();
            for (class_5481 line : lines) {
                context.method_51430(renderer, line, this.method_46426(), lineY, 0xFF334541, false);
                lineY += LINE_HEIGHT;
            }
        }
    }

    private boolean inDetailView() {
        return moleculeDetail != null
                || procedureDetail != null
                || reactionDetail != null
                || experimentDetail != null
                || catalogDetail != null
                || specimenDetail != null
                || moleculeSourcesDetail != null
                || moleculeSdsDetail != null
                || moleculeAnalyticalDetail != null
                || moleculeReactionsDetail != null
                || recordFolderDetail != null;
    }

    private void clearAllDetails() {
        moleculeDetail = null;
        procedureDetail = null;
        reactionDetail = null;
        experimentDetail = null;
        catalogDetail = null;
        specimenDetail = null;
        moleculeSourcesDetail = null;
        moleculeSdsDetail = null;
        moleculeAnalyticalDetail = null;
        moleculeReactionsDetail = null;
        recordFolderDetail = null;
        // Parent links are reset too, so a new detail never inherits a stale back target.
        catalogParentKind = NotebookNavigationState.Detail.NONE;
        catalogParentMolecule = null;
    }

    /**
     * Clearing first leaves exactly one detail field set. The field is then applied before rebuild
     * so the new layout sees it, and the state records the same kind and key for restore.
     */
    private void openDetail(NotebookNavigationState.Detail kind, String key, Runnable apply) {
        clearAllDetails();
        apply.run();
        NotebookNavigationState.setDetail(kind, key);
        rebuild();
    }

    private void openDetail(NotebookNavigationState.Detail kind, String key,
                            NotebookNavigationState.Detail parentKind, String parentKey,
                            Runnable apply) {
        clearAllDetails();
        apply.run();
        NotebookNavigationState.setDetail(kind, key, parentKind, parentKey);
        rebuild();
    }

    private void openCatalogDetail(NotebookCatalogEntry resource) {
        openDetail(NotebookNavigationState.Detail.CATALOG, catalogKey(resource), () -> catalogDetail = resource);
    }

    /**
     * Returns false without navigating when no molecule is open or the element is neither filed
     * nor disclosed.
     */
    private boolean openKnownElementFromMolecule(int atomicNumber) {
        if (moleculeDetail == null) return false;
        NotebookCatalogEntry element = knownElementEntry(atomicNumber);
        if (element == null) return false;
        String moleculeKey = moleculeDetail.uuid().toString();
        openDetail(NotebookNavigationState.Detail.CATALOG, catalogKey(element),
                NotebookNavigationState.Detail.MOLECULE, moleculeKey,
                () -> catalogDetail = element);
        return true;
    }

    @Nullable
    private NotebookCatalogEntry knownElementEntry(int atomicNumber) {
        // A filed catalog entry takes priority over a synthesized one.
        NotebookCatalogEntry filed = catalog.stream()
                .filter(entry -> entry.category() == NotebookCatalogEntry.Category.ELEMENT)
                .filter(entry -> entry.atomicNumber().filter(number -> number == atomicNumber).isPresent())
                .findFirst().orElse(null);
        if (filed != null) return filed;

        // Without a filed entry, an element is offered only if some molecule's disclosed structure
        // has a site with that atomic number.
        boolean disclosedHere = molecules.stream()
                .flatMap(molecule -> molecule.disclosure().molecularStructure().stream())
                .flatMap(structure -> structure.sites().stream())
                .anyMatch(site -> site.atomicNumber().filter(number -> number == atomicNumber).isPresent());
        if (!disclosedHere) return null;
        PeriodicSlot slot = PeriodicSlot.byAtomicNumber(atomicNumber);
        // Synthesized entries carry an empty detail string, so no filed notes line is added for
        // them.
        return new NotebookCatalogEntry(NotebookCatalogEntry.Category.ELEMENT,
                ChemistryPresentation.nameForSlot(atomicNumber) + " (" + ChemistryPresentation.symbolForSlot(atomicNumber) + ")",
                slot.realName() + " (" + slot.symbol() + ")", "", atomicNumber);
    }

    private void openCatalogDetail(NotebookCatalogEntry resource, NotebookNavigationState.Detail parentKind, String parentKey) {
        clearAllDetails();
        catalogDetail = resource;
        catalogParentKind = parentKind;
        // Only an analytical parent needs its molecule resolved. Other parent kinds keep just the
        // kind.
        catalogParentMolecule = parentKind == NotebookNavigationState.Detail.MOLECULE_ANALYTICAL ? findMolecule(parentKey) : null;
        NotebookNavigationState.setDetail(NotebookNavigationState.Detail.CATALOG, catalogKey(resource), parentKind, parentKey);
        rebuild();
    }

    private void openRecordFolder(NotebookMoleculeEntry molecule, NotebookCatalogEntry.Category category) {
        String key = recordFolderKey(molecule, category);
        openDetail(NotebookNavigationState.Detail.RECORD_FOLDER, key,
                NotebookNavigationState.Detail.MOLECULE_ANALYTICAL, molecule.uuid().toString(),
                () -> recordFolderDetail = new AnalyticalFolder(molecule, category));
    }

    private static String recordFolderKey(NotebookMoleculeEntry molecule, NotebookCatalogEntry.Category category) {
        return molecule.uuid() + "|" + category.name();
    }

    @Nullable
    private AnalyticalFolder findRecordFolder(String key) {
        // The molecule part is a UUID, which holds no '|', so the last separator splits
        // "uuid|CATEGORY". Index 0 means an empty molecule part; the last index means an empty
        // category.
        int separator = key.lastIndexOf('|');
        if (separator <= 0 || separator == key.length() - 1) return null;
        NotebookMoleculeEntry molecule = findMolecule(key.substring(0, separator));
        if (molecule == null) return null;
        try {
            NotebookCatalogEntry.Category category = NotebookCatalogEntry.Category.valueOf(key.substring(separator + 1));
            // The folder resolves only while the molecule still has a record in that category, so
            // a folder emptied since it was stored reopens as nothing.
            return analyticalResources(molecule).stream().anyMatch(record -> record.category() == category)
                    ? new AnalyticalFolder(molecule, category) : null;
        } catch (IllegalArgumentException ignored) {
            return null;
        }
    }

    private void closeDetail() {
        clearAllDetails();
        NotebookNavigationState.clearDetail();
        rebuild();
    }

    // Prefers instrument fingerprints, then the element number, then molecule and source ids.
    private static String catalogKey(NotebookCatalogEntry entry) {
        String stableIdentity = entry.chromatogram().map(ChromatogramComponent::fingerprint)
                .or(() -> entry.spectrograph().map(SpectrographComponent::fingerprint))
                .orElseGet(() -> entry.atomicNumber().map(number -> "element:" + number)
                        .orElseGet(() -> entry.moleculeUuid().map(UUID::toString).orElse("") + "|" + entry.sourceId().orElse("")));
        // The category prefix keeps equal identities in different categories apart. With no
        // fingerprint, atomic number, molecule id or source id, the identity is just "|".
        return entry.category().name() + "|" + stableIdentity;
    }

    private static String experimentKey(NotebookExperimentEntry entry) {
        // Two entries with the same world time and observation share a key, and restore picks the
        // first.
        return entry.worldTime() + "|" + entry.observation();
    }

    /**
     * Rebuilds the open detail from the persisted navigation key after the screen is rebuilt. Each
     * case resolves its key against the current lists, so an entry that no longer exists leaves
     * its field null.
     */
    private void restoreDetailFromState() {
        String key = NotebookNavigationState.key();
        switch (NotebookNavigationState.detail()) {
            case MOLECULE -> moleculeDetail = findMolecule(key);
            case MOLECULE_SOURCES -> moleculeSourcesDetail = findMolecule(key);
            case MOLECULE_SDS -> moleculeSdsDetail = findMolecule(key);
            case MOLECULE_ANALYTICAL -> moleculeAnalyticalDetail = findMolecule(key);
            case MOLECULE_REACTIONS -> moleculeReactionsDetail = findMolecule(key);
            case RECORD_FOLDER -> recordFolderDetail = findRecordFolder(key);
            case CATALOG -> {
                catalogDetail = catalog.stream().filter(entry -> catalogKey(entry).equals(key)).findFirst().orElse(null);
                // A synthesized element entry is never in the catalog list, so its key, for
                // example "ELEMENT|element:26", is parsed back to an atomic number and looked up
                // again.
                if (catalogDetail == null && key.startsWith("ELEMENT|element:")) {
                    try {
                        catalogDetail = knownElementEntry(Integer.parseInt(key.substring("ELEMENT|element:".length())));
                    } catch (IllegalArgumentException ignored) {
                        catalogDetail = null;
                    }
                }
                if (catalogDetail != null && NotebookNavigationState.parentDetail() != NotebookNavigationState.Detail.NONE) {
                    catalogParentKind = NotebookNavigationState.parentDetail();
                    // Only an analytical parent carries a molecule; if that molecule is gone the
                    // parent link is dropped, while the catalog entry stays open.
                    if (catalogParentKind == NotebookNavigationState.Detail.MOLECULE_ANALYTICAL) {
                        catalogParentMolecule = findMolecule(NotebookNavigationState.parentKey());
                        if (catalogParentMolecule == null) catalogParentKind = NotebookNavigationState.Detail.NONE;
                    }
                }
            }
            case SPECIMEN -> specimenDetail = specimens.stream().filter(entry -> entry.id().toString().equals(key)).findFirst().orElse(null);
            case PROCEDURE -> procedureDetail = protocols.stream().filter(entry -> entry.id().toString().equals(key)).findFirst().orElse(null);
            case REACTION -> reactionDetail = reactions.stream().filter(entry -> entry.id().toString().equals(key)).findFirst().orElse(null);
            case EXPERIMENT -> experimentDetail = experiments.stream().filter(entry -> experimentKey(entry).equals(key)).findFirst().orElse(null);
            default -> {
            }
        }
        // If no detail could be resolved, the stored state is cleared so a later rebuild does not
        // keep retrying a key that no longer matches anything.
        if (!this.inDetailView()) NotebookNavigationState.clearDetail();
    }

    private enum NoteStyle {
        RULED_INK,
        STICKY_NOTE,
        TAPED_SLIP
    }
}
