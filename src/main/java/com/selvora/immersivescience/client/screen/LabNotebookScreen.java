/*
 * Presents one researcher's laboratory notebook as a two-leaf book whose widgets are all thrown
 * away and rebuilt whenever navigation changes. The constructor receives one page of each entry
 * kind plus NotebookPageInfo. Across rebuilds, NotebookNavigationState keeps the main page, the
 * detail sub-page, the open detail key and its parent. method_25426 reads that state back and
 * decides whether to ask for another server page or restore an open record. It then calls addRows,
 * which picks a home leaf, a bookmark index, a paged list or a detail laid out by DetailFlow or
 * SourceSpreadFlow. method_25394 draws instrument visuals over those widgets, and tab switches,
 * bookmark jumps, Enter in a text field and page turns end in either a local rebuild or a
 * RequestNotebookPageC2SPayload.
 */
package com.selvora.immersivescience.client.screen;
import com.mojang.blaze3d.systems.RenderSystem;
import com.selvora.immersivescience.client.item.tooltip.AtomicStructureTooltipComponent;
import com.selvora.immersivescience.client.item.tooltip.ChromatogramTooltipComponent;
import com.selvora.immersivescience.client.item.tooltip.InteractiveTooltipContext;
import com.selvora.immersivescience.client.item.tooltip.MoleculeTooltipComponent;
import com.selvora.immersivescience.client.item.tooltip.NotebookMolecularStructureTooltipComponent;
import com.selvora.immersivescience.client.item.tooltip.SpectrographTooltipComponent;
import com.selvora.immersivescience.client.item.tooltip.XrayCrystallographTooltipComponent;
import com.selvora.immersivescience.client.screen.widget.InkTextFieldWidget;
import com.selvora.immersivescience.client.state.ChemistryClientSettings;
import com.selvora.immersivescience.client.state.ClientWorldElementCache;
import com.selvora.immersivescience.client.state.NotebookLeafNavigation;
import com.selvora.immersivescience.client.state.NotebookNavigationState;
import com.selvora.immersivescience.client.state.NotebookUiPreferences;
import com.selvora.immersivescience.common.block.SpectrometerAnalysisFailure;
import com.selvora.immersivescience.common.cca.ChemistryResearchComponent;
import com.selvora.immersivescience.common.chemistry.analysis.ProvisionalDiffractionReport;
import com.selvora.immersivescience.common.chemistry.element.ElementCategory;
import com.selvora.immersivescience.common.chemistry.element.PeriodicSlot;
import com.selvora.immersivescience.common.chemistry.presentation.ChemistryDisplayMode;
import com.selvora.immersivescience.common.chemistry.presentation.ChemistryPresentation;
import com.selvora.immersivescience.common.chemistry.presentation.SubstanceDetailPresentation;
import com.selvora.immersivescience.common.chemistry.presentation.SubstanceNames;
import com.selvora.immersivescience.common.chemistry.properties.ChemicalDescriptorCalculator;
import com.selvora.immersivescience.common.chemistry.properties.PhaseBehavior;
import com.selvora.immersivescience.common.chemistry.properties.SolutionConcentration;
import com.selvora.immersivescience.common.chemistry.properties.TreatmentSignature;
import com.selvora.immersivescience.common.chemistry.reagent.ReagentPreparationReport;
import com.selvora.immersivescience.common.chemistry.vessel.TitrationAnalysisReport;
import com.selvora.immersivescience.common.component.ChromatogramComponent;
import com.selvora.immersivescience.common.component.SpectrographComponent;
import com.selvora.immersivescience.common.molecule.Molecule;
import com.selvora.immersivescience.common.network.AnalyzeSpectrographC2SPayload;
import com.selvora.immersivescience.common.network.ClearPinnedGuideC2SPayload;
import com.selvora.immersivescience.common.network.PinSourceGuideC2SPayload;
import com.selvora.immersivescience.common.network.RenameDiseaseC2SPayload;
import com.selvora.immersivescience.common.network.RenameMedicationC2SPayload;
import com.selvora.immersivescience.common.network.RenameMoleculeC2SPayload;
import com.selvora.immersivescience.common.network.RequestNotebookPageC2SPayload;
import com.selvora.immersivescience.common.network.SelectProtocolC2SPayload;
import com.selvora.immersivescience.common.network.ShareNotebookEntryC2SPayload;
import com.selvora.immersivescience.common.network.ToggleProtocolBookmarkC2SPayload;
import com.selvora.immersivescience.common.network.ToggleReactionBookmarkC2SPayload;
import com.selvora.immersivescience.common.notebook.NotebookAnalyticalPolicy;
import com.selvora.immersivescience.common.notebook.NotebookCatalogEntry;
import com.selvora.immersivescience.common.notebook.NotebookDiseaseEntry;
import com.selvora.immersivescience.common.notebook.NotebookExperimentEntry;
import com.selvora.immersivescience.common.notebook.NotebookMedicationEntry;
import com.selvora.immersivescience.common.notebook.NotebookMolecularStructure;
import com.selvora.immersivescience.common.notebook.NotebookMoleculeEntry;
import com.selvora.immersivescience.common.notebook.NotebookPageInfo;
import com.selvora.immersivescience.common.notebook.NotebookProtocolEntry;
import com.selvora.immersivescience.common.notebook.NotebookReactionEntry;
import com.selvora.immersivescience.common.notebook.NotebookReactionHint;
import com.selvora.immersivescience.common.notebook.NotebookReactionInsights;
import com.selvora.immersivescience.common.notebook.NotebookRecordFolders;
import com.selvora.immersivescience.common.notebook.NotebookSpecimenEntry;
import com.selvora.immersivescience.common.notebook.NotebookUnknownEntry;
import com.selvora.immersivescience.common.notebook.PeriodicTableLayout;
import com.selvora.immersivescience.common.notebook.ReactionProcedureGuidance;
import com.selvora.immersivescience.common.research.PhKnowledgeRecord;
import com.selvora.immersivescience.core.Mod;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.OptionalInt;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.IntUnaryOperator;
import java.util.function.ToIntFunction;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_3532;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_5244;
import net.minecraft.class_5481;
import net.minecraft.class_5684;
import net.minecraft.class_746;
import net.minecraft.class_7919;

import org.jetbrains.annotations.Nullable;
import org.lwjgl.glfw.GLFW;

/** Immersive classical notebook for substances, procedures, and samples. */
public final class LabNotebookScreen extends class_437 {

    /**
     * Pairs the structure visual drawn in the current frame with where and at what scale it was
     * drawn, so a left click can be mapped back to an atom; method_25394 sets this to null at the
     * start of each frame and drawMolecularStructure sets it again.
     */
    private record KnownAtomTarget(NotebookMolecularStructureTooltipComponent visual, VisualPlacement placement) {
        // Maps the mouse position back into the unscaled coordinate space of the rendered structure.
        private OptionalInt atomicNumberAt(double mouseX, double mouseY) {
            // The 0.001 floor keeps the divisions below finite if a placement ever arrives with a
            // zero scale.
            float visualScale = Math.max(0.001F, this.placement.scale());
            // Worked example: placement x 200, scale 0.5 and mouseX 250 give 200 + 50 / 0.5 = 300,
            // the point 100 unscaled pixels right of the visual's origin.
            int sampledMouseX = Math.round(this.placement.x() + (float)(mouseX - this.placement.x()) / visualScale);
            int sampledMouseY = Math.round(this.placement.y() + (float)(mouseY - this.placement.y()) / visualScale);
            // The visual is queried at its unscaled origin, which matches drawFittedVisual
            // translating back by -x, -y before it draws.
            return this.visual.atomicNumberAt(this.placement.x(), this.placement.y(), sampledMouseX, sampledMouseY);
        }
    }
    /**
     * Says what the rename field will rename: a molecule (uuid set, disease false), a disease
     * (uuid set, disease true) or a medication (medication set, uuid null). rename() checks
     * medication first and then the disease flag, and the pressed button is kept with the choice.
     */
    private record Selection(@Nullable UUID uuid, boolean disease, @Nullable NotebookMedicationEntry medication, class_4185 button) {
        static Selection molecule(UUID uuid, class_4185 button) { return new Selection(uuid, false, null, button); }
        static Selection disease(UUID uuid, class_4185 button) { return new Selection(uuid, true, null, button); }
        static Selection medication(NotebookMedicationEntry medication, class_4185 button) { return new Selection(null, false, medication, button); }
        public @Nullable UUID uuid() { return this.uuid; }
        public @Nullable NotebookMedicationEntry medication() { return this.medication; }
    }
    /**
     * Screen rectangle of one tinted atom-orb sprite; slotId is the atomic number whose hue
     * method_25394 reads from ClientWorldElementCache when it tints the sprite.
     */
    private record ElementOrb(int x, int y, int size, int slotId) {
    }
    /**
     * A molecule paired with one analytical record category; addRecordFolderDetail lists that
     * molecule's records of the category, and recordFolderKey turns the pair into the
     * "uuid|CATEGORY" key kept in the navigation state.
     */
    private record AnalyticalFolder(NotebookMoleculeEntry molecule, NotebookCatalogEntry.Category category) {
    }
    /**
     * Draws the "/N" total to the right of the page-jump field; it has an empty message and a
     * no-op press action, and field_22763 is cleared so it only serves as a label.
     */
    private static final class PageCountLabel extends class_4185 {
        private final int total;
        private PageCountLabel(int x, int y, int width, int height, int total) {
            super(x, y, width, height, class_5244.field_39003, button -> {
            }, class_4185.field_40754);
            this.total = total;
            this.field_22763 = false;
        }
        protected void method_48579(class_332 context, int mouseX, int mouseY, float delta) {
            class_327 textRenderer = class_310.method_1551().field_1772;
            class_2561 text = LabNotebookScreen.notebookText("/" + this.total);
            int textX = this.method_46426();
            // Centres a 9-pixel line of text in the label's height; with the height of 14 used
            // here the offset is (14 - 9) / 2 = 2.
            int textY = this.method_46427() + (this.method_25364() - 9) / 2;
            context.method_51439(textRenderer, text, textX, textY, -10656933, false);
        }
    }
    /**
     * Font id that notebookText applies to every string shown in the notebook.
     */
    private static final class_2960 NOTEBOOK_FONT = class_2960.method_60656("default");
    /**
     * contentPanelWidth, pageLeft, isWideLayout and visualColumnWidth use literal values equal to
     * these constants rather than reading them, so changing a constant here does not move those
     * layouts.
     */
    private static final int MAX_CONTENT_WIDTH = 748;
    private static final int TAB_RAIL_WIDTH = 62;
    private static final int TAB_WIDTH = 58;
    private static final int TAB_HEIGHT = 12;
    private static final int TAB_GAP = 2;
    private static final int LIST_ROWS_PER_COLUMN = 8;
    private static final int PAGE_GUTTER = 12;
    private static final int MIN_WIDE_LAYOUT = 475;
    private static final int MIN_VISUAL_COLUMN_WIDTH = 136;
    private static final int MAX_VISUAL_COLUMN_WIDTH = 320;
    /**
     * One page of entries per kind, as given to the constructor; the lists are only read, and list
     * views filter them again on the client through matches and its variants.
     */
    private final List<NotebookMoleculeEntry> molecules;
    private final List<NotebookSpecimenEntry> specimens;
    private final List<NotebookMedicationEntry> medications;
    private final List<NotebookProtocolEntry> protocols;
    private final List<NotebookReactionEntry> reactions;
    private final List<NotebookExperimentEntry> experiments;
    private final List<NotebookCatalogEntry> catalog;
    /**
     * Holds the server page index, the last page index, the section name the entries belong to and
     * the tab mask that hasTab tests against each Tab.bit.
     */
    private final NotebookPageInfo pageInfo;
    private final UUID ownerUuid;
    private final String ownerName;
    /**
     * True for another researcher's copy: the unpin button gets field_22764 false, pin actions
     * become Copy actions, renaming is refused, and clicks on procedure and reaction rows never
     * toggle bookmarks.
     */
    private final boolean readOnly;
    /**
     * Starts from the constructor argument; it is set false by the Unpin button and true by
     * PinSourceButton before their rebuilds, and it sets field_22763 on the Unpin button.
     */
    private boolean hasPinnedGuide;
    private Tab tab = Tab.HOME;
    /**
     * Current search text. It is forced empty on HOME, BOOKMARKS and PERIODIC_TABLE, and while it
     * is non-blank requestedSection asks the server for SEARCH instead of the tab's own section.
     */
    private String query = "";
    private @Nullable Selection selection;
    /**
     * These widget fields are recreated on every method_25426 pass, so any state set on them
     * (text, focus, field_22764) lasts only until the next rebuild.
     */
    private class_342 renameField;
    private class_4185 renameButton;
    private class_4185 pagePrevious;
    private class_4185 pageNext;
    private @Nullable class_342 pageJumpField;
    private @Nullable BookmarkStarButton bookmarkStar;
    private @Nullable class_4185 unpinGuideButton;
    private @Nullable class_342 searchField;
    /**
     * Opening paths call clearAllDetails before setting a field, so at most one of these is set at
     * a time. addRows tests them in a fixed order with moleculeDetail last, and inDetailView is
     * true when any of them is set.
     */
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
    /**
     * Records where a catalog record was opened from; set by openCatalogDetail and
     * restoreDetailFromState and put back to NONE by clearAllDetails.
     */
    private NotebookNavigationState.Detail catalogParentKind = NotebookNavigationState.Detail.NONE;
    /**
     * Set only when the parent is MOLECULE_ANALYTICAL; restoreDetailFromState falls back to a NONE
     * parent if that molecule is not on the current page.
     */
    private @Nullable NotebookMoleculeEntry catalogParentMolecule;
    /**
     * Cleared at the start of every addRows pass and filled only by addCatalogRows, so orbs never
     * outlive the rows they sit beside.
     */
    private final List<ElementOrb> elementOrbs = new ArrayList<>();
    private @Nullable KnownAtomTarget knownAtomTarget;
    private static final class_2960 ATOM_ORB_TEXTURE = Mod.id("molecule/atom_orb");
    /**
     * Overwritten in method_25426 before addRows runs: pageTop() + 29 = 36, or 36 + 25 = 61 when
     * the search field is shown.
     */
    private int contentTop = 46;
    /**
     * Counts rows placed during one addRows pass. nextRow hands out the current value and then
     * increments it, single-layout pages set it to 1 to suppress the empty-page line, and addRows
     * zeroes it at both ends of a pass.
     */
    private int rowCounter;

    /**
     * Stores the page data and chooses the opening tab; widgets are only built later by
     * method_25426.
     */
    public LabNotebookScreen(List<NotebookMoleculeEntry> molecules, List<NotebookSpecimenEntry> specimens,
            List<NotebookMedicationEntry> medications, List<NotebookProtocolEntry> protocols,
            List<NotebookReactionEntry> reactions, List<NotebookExperimentEntry> experiments,
            List<NotebookCatalogEntry> catalog, NotebookPageInfo pageInfo,
            UUID ownerUuid, String ownerName, boolean readOnly, boolean hasPinnedGuide) {
        super(class_2561.method_43471("container.immersive-science.lab_notebook.title"));
        this.molecules = molecules;
        this.specimens = specimens;
        this.medications = medications;
        this.protocols = protocols;
        this.reactions = reactions;
        this.experiments = experiments;
        this.catalog = catalog;
        this.pageInfo = pageInfo;
        this.ownerUuid = ownerUuid;
        this.ownerName = ownerName;
        this.readOnly = readOnly;
        this.hasPinnedGuide = hasPinnedGuide;
        // When selectOwner returns true, the list origin is reset to page 0 with the current
        // query, so a page remembered for another notebook is not reused for this one.
        boolean differentOwner = NotebookNavigationState.selectOwner(ownerUuid);
        // Starts from the globally saved search text; the tab chosen below may then clear it.
        this.query = ChemistryClientSettings.getNotebookSearch();
        if (differentOwner) NotebookNavigationState.setListOrigin(0, this.query);
        // The preferred tab is stored per owner as a name; a name that no Tab constant has makes
        // valueOf throw IllegalArgumentException, and the screen starts on HOME.
        try {
            this.tab = Tab.valueOf(NotebookUiPreferences.preferredTab(ownerUuid));
        } catch (IllegalArgumentException ignored) {
            this.tab = Tab.HOME;
        }
        // A remembered tab that this page's mask does not enable is replaced by the first
        // qualifying tab in declaration order. HOME is declared first and always visible, so this
        // fallback always yields HOME.
        if (!this.tab.alwaysVisible && !this.pageInfo.hasTab(this.tab.bit)) {
            this.tab = Arrays.stream(Tab.values())
                    .filter(candidate -> candidate.alwaysVisible || this.pageInfo.hasTab(candidate.bit))
                    .findFirst().orElse(Tab.HOME);
        }
        // These three tabs never show a search field, so any carried-over query is dropped before
        // the first page request is built from it.
        if (this.tab == Tab.HOME || this.tab == Tab.BOOKMARKS || this.tab == Tab.PERIODIC_TABLE) this.query = "";
    }

    /**
     * Builds every widget for the current state. rebuild calls this after method_37067, so widget
     * fields hold new objects after each pass and earlier references become stale.
     */
    @Override
    protected void method_25426() {
        // consumeRestore is called exactly once per pass, so its result belongs to this pass only.
        boolean restored = NotebookNavigationState.consumeRestore();
        boolean requestedSavedPage = false;
        // HOME and BOOKMARKS are paged on the client and never need a server page.
        boolean localOnly = this.tab == Tab.HOME || this.tab == Tab.BOOKMARKS;
        if (!localOnly) {
            // If the entries held here belong to another section than the tab and query now ask
            // for, the saved main page is requested instead. Detail restoration is skipped for
            // this pass, because these lists belong to the old section.
            if (!this.pageInfo.section().equals(this.requestedSection())) {
                this.sendPageRequest(NotebookNavigationState.mainPage());
                requestedSavedPage = true;
            } else {
                // Clamps the saved page to this section's last page and writes the clamped value
                // back; a saved page 7 with maximumPage 3 becomes 3.
                int restoredPage = Math.min(NotebookNavigationState.mainPage(), this.pageInfo.maximumPage());
                if (restoredPage != NotebookNavigationState.mainPage()) NotebookNavigationState.setMainPage(restoredPage);
                // Only a restore asks again for a saved page that differs from the one shown;
                // otherwise the page that was delivered is kept.
                if (restored && restoredPage != this.pageInfo.page()) {
                    this.sendPageRequest(restoredPage);
                    requestedSavedPage = true;
                }
            }
        }
        // Restores the open detail by looking its key up in the current lists; it is skipped when
        // a different page has just been requested.
        if (!requestedSavedPage) this.restoreDetailFromState();
        // Uses the same visibility rule as the constructor. Tab buttons sit on the rail to the
        // right of the book, 14 px apart (12 high plus a 2 px gap), starting at pageTop() + 28.
        List<Tab> tabs = Arrays.stream(Tab.values())
                .filter(candidate -> candidate.alwaysVisible || this.pageInfo.hasTab(candidate.bit))
                .toList();
        for (int index = 0; index < tabs.size(); index++) {
            Tab current = tabs.get(index);
            class_4185 button = this.method_37063(new SectionTabButton(this.pageRight() - 2,
                    this.pageTop() + 28 + index * (TAB_HEIGHT + TAB_GAP), TAB_WIDTH, TAB_HEIGHT, current,
                    current == this.tab, clicked -> this.switchTab(current)));
            // The current tab's button gets field_22763 false and every other tab's button gets
            // true.
            button.field_22763 = current != this.tab;
        }
        // With pageTop() fixed at 7, titleBottom is 36, so the max with 25 never changes it.
        int titleBottom = this.pageTop() + 29;
        int searchY = Math.max(25, titleBottom);
        // The search field appears only on list views of SUBSTANCES, SPECIMENS, PROCEDURES and
        // EXPERIMENT_LOG; detail views and the other four tabs lay content out from searchY.
        boolean search = !this.inDetailView() && this.tab != Tab.HOME && this.tab != Tab.BOOKMARKS
                && this.tab != Tab.REACTIONS && this.tab != Tab.PERIODIC_TABLE;
        this.contentTop = search ? searchY + 25 : searchY;
        this.searchField = null;
        if (search) {
            // The field is capped at 250 px and otherwise leaves 46 px of the left leaf for the
            // magnifier frame drawn in method_25420.
            int searchWidth = Math.min(250, this.readingPanelWidth() - 46);
            class_342 field = this.method_37063(new InkTextFieldWidget(this.field_22793, this.contentPanelX() + 23,
                    searchY, searchWidth, 18, class_2561.method_43471("container.immersive-science.lab_notebook.search")));
            this.searchField = field;
            field.method_1858(false);
            field.method_1868(0xFF263F3B);
            field.method_1860(0xFF6A756E);
            field.method_47404(notebookText(class_2561.method_43471("container.immersive-science.lab_notebook.search")));
            field.method_1854((text, cursor) -> LabNotebookScreen.notebookText(text).method_30937());
            field.method_1852(this.query);
            // Typing only stores the query and the saved preference; the server is asked for
            // results only when Enter is pressed, in method_25404.
            field.method_1863(value -> {
                if (!value.equals(this.query)) {
                    this.query = value;
                    ChemistryClientSettings.setNotebookPreferences(this.tab.name(), this.query);
                }
            });
            field.method_47400(class_7919.method_47407(notebookText("Type a term, then press Enter to search the notebook")));
        }
        // Clamps the local leaf to the range visibleViewport reports, so HOME stays within 0..2
        // and BOOKMARKS within its current count of leaves.
        if (localOnly) {
            NotebookNavigationState.setMainPage(class_3532.method_15340(
                    NotebookNavigationState.mainPage(), 0, this.visiblePageCount() - 1));
        }
        // Rows are added before the page arrows so that the pageNext check below reads the
        // detailSubPageCount this pass has just set.
        this.addRows();
        // The back arrow is left enabled even on the first leaf, because navigateBackward then
        // leaves the detail, the tab or the screen instead of turning a leaf.
        this.pagePrevious = this.method_37063(new PageEdgeButton(this.pageLeft() + 22, this.pageBottom() - 23,
                18, 15, false, clicked -> this.navigateBackward()));
        this.pagePrevious.field_22763 = true;
        this.pageNext = this.method_37063(new PageEdgeButton(this.pageRight() - 40, this.pageBottom() - 23,
                18, 15, true, clicked -> this.navigatePage(1)));
        // Forward is enabled only when a later leaf exists in the current viewport, whether detail
        // sub-pages, local leaves or server pages.
        this.pageNext.field_22763 = this.visiblePageIndex() < this.visiblePageCount() - 1;
        int visiblePages = this.visiblePageCount();
        int visiblePage = this.visiblePageIndex() + 1;
        // The field accepts as many characters as the page count has digits; 12 pages allow 2
        // characters.
        int pageDigits = Math.max(1, Integer.toString(visiblePages).length());
        int jumpDigits = Integer.toString(visiblePage).length();
        // The field starts as wide as the current page number's digits plus 1 px, so leaf 3 of 12
        // starts one digit wide.
        int jumpWidth = this.field_22793.method_1727("0".repeat(jumpDigits)) + 1;
        this.pageJumpField = this.method_37063(new InkTextFieldWidget(this.field_22793,
                this.pageLeft() + 22, this.pageTop() + 8, jumpWidth, 14,
                LabNotebookScreen.notebookText("Page")));
        this.pageJumpField.method_1880(pageDigits);
        // Only digits may be typed, and an empty field is allowed so the number can be erased and
        // retyped.
        this.pageJumpField.method_1890(value -> value.isEmpty() || value.chars().allMatch(Character::isDigit));
        this.pageJumpField.method_1854((text, cursor) -> LabNotebookScreen.notebookText(text).method_30937());
        this.pageJumpField.method_1858(false);
        this.pageJumpField.method_1852(Integer.toString(visiblePage));
        this.pageJumpField.method_1868(0xFFC18B35);
        this.pageJumpField.method_47400(class_7919.method_47407(LabNotebookScreen.notebookText("Type a leaf number and press Enter")));
        // The "/N" label is placed flush against the jump field and is moved by the listener below
        // as the field resizes.
        var pageCount = this.method_37063(new PageCountLabel(this.pageLeft() + 22 + jumpWidth, this.pageTop() + 8,
                this.field_22793.method_1727("/" + visiblePages), 14, visiblePages));
        // Resizes the field to the typed length capped at pageDigits and slides the "/N" label to
        // stay flush; an empty field keeps the width of the current page number.
        this.pageJumpField.method_1863(value -> {
            int lengthDigits = value.isEmpty() ? jumpDigits : Math.min(pageDigits, value.length());
            int width = this.field_22793.method_1727("0".repeat(Math.max(1, lengthDigits))) + 1;
            this.pageJumpField.method_25358(width);
            pageCount.method_46421(this.pageLeft() + 22 + width);
        });
        // Captured while building, so the star toggles the leaf as it stood in this pass; the
        // rebuild that follows redraws the star filled or empty.
        NotebookUiPreferences.Bookmark bookmark = this.currentBookmark();
        this.bookmarkStar = this.method_37063(new BookmarkStarButton(this.pageRight() - 27, this.pageTop() + 6,
                18, 18, NotebookUiPreferences.contains(this.ownerUuid, bookmark), clicked -> {
                    NotebookUiPreferences.toggle(this.ownerUuid, bookmark);
                    this.rebuild();
                }));
        // field_22764 on the star is false only on the BOOKMARKS tab.
        this.bookmarkStar.field_22764 = this.tab != Tab.BOOKMARKS;
        this.unpinGuideButton = this.method_37063(new UnpinGuideButton(this.pageRight() - 63, this.pageTop() + 8,
                32, 13, clicked -> {
                    this.hasPinnedGuide = false;
                    ClientPlayNetworking.send(new ClearPinnedGuideC2SPayload(this.pageInfo.page(), this.requestedSection(), this.query));
                    this.rebuild();
                }));
        // field_22764 follows readOnly and field_22763 follows the pinned flag, so an editable
        // notebook with nothing pinned keeps the button with field_22763 false.
        this.unpinGuideButton.field_22764 = !this.readOnly;
        this.unpinGuideButton.field_22763 = this.hasPinnedGuide;
        // The rename strip sits 42 px above the page bottom; its width leaves 91 px of the left
        // leaf for the pencil frame and the Save button but never drops below 92 px.
        this.renameField = this.method_37063(new InkTextFieldWidget(this.field_22793, this.contentPanelX() + 31,
                this.pageBottom() - 42, Math.max(92, this.readingPanelWidth() - 91), 16,
                class_2561.method_43471("container.immersive-science.lab_notebook.rename")));
        // The 50-character cap matches the length check in rename().
        this.renameField.method_1880(50);
        this.renameField.method_1854((text, cursor) -> LabNotebookScreen.notebookText(text).method_30937());
        this.renameField.method_1858(false);
        this.renameField.method_1868(0xFF314440);
        this.renameField.method_47404(notebookText("Write a field name..."));
        // Hidden until beginRename; method_25420 draws the rename frame only while
        // renameField.field_22764 is true.
        this.renameField.field_22764 = false;
        this.renameButton = this.method_37063(new NotebookButton(this.contentPanelX() + this.readingPanelWidth() - 55,
                this.pageBottom() - 42, 46, 16, LabNotebookScreen.notebookText("Save"), clicked -> this.rename()));
        this.renameButton.field_22764 = false;
    }

    /**
     * Page count of the detail laid out in the latest pass; addRows resets it to 1,
     * renderDetailSubPageNav sets it, and visibleViewport reads it to size the arrows and the jump
     * field.
     */
    private int detailSubPageCount = 1;

    private record ListSlot(int x, int y, int width) {}

    /**
     * Chooses one layout for the current state and adds its widgets. The checks run in order:
     * HOME, BOOKMARKS list, SEARCH list, each detail field, and finally the tab's own list.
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
        // HOME shows its introductory leaves whether or not a detail field is set.
        if (tab == Tab.HOME) {
            addHomePage(panelX, y, contentWidth);
        } else if (tab == Tab.BOOKMARKS && !inDetailView()) {
            addBookmarkRows(panelX, y, contentWidth);
        } else if (pageInfo.section().equals("SEARCH") && !inDetailView()) {
            // The masthead returns y + 34, the first row position, which every result slot is
            // measured from.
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
            // With moleculeDetail set, the SUBSTANCES branch runs whatever the tab is, so a
            // substance opened from search results on another tab still renders.
            Tab active = moleculeDetail == null ? tab : Tab.SUBSTANCES;
            switch (active) {
                case SUBSTANCES -> {
                    if (moleculeDetail != null) {
                        var entry = moleculeDetail;
                        Molecule molecule = entry.molecule().orElse(null);
                        TreatmentSignature signature = molecule == null ? null : ChemicalDescriptorCalculator.calculate(molecule);
                        int detailWidth = contentWidth;
                        SubstanceNames names = molecule == null ? null : names(entry);
                        // True only when a disclosed structure exists and every one of its sites
                        // carries an atomic number; a missing structure counts as unresolved.
                        boolean resolved = entry.disclosure().molecularStructure().map(structure -> structure.sites().stream().allMatch(site -> site.atomicNumber().isPresent())).orElse(false);
                        // Fixed bottom zone: with a screen height of 240, the action row sits at
                        // 173, the sub-page nav at 152 and the detail flow stops at 150.
                        int actionY = this.field_22790 - 67;
                        int subPageY = actionY - 21;
                        int detailBottom = subPageY - 2;
                        // Reads the shared sub-page index; the uuid argument does not change the
                        // result.
                        int activeDetailPage = detailSubPageFor(entry.uuid());
                        DetailFlow detail = new DetailFlow(panelX, detailWidth, y, detailBottom, activeDetailPage);
                        detail.heading(entry.identified() ? "SUBSTANCE \u00b7 " + primaryLabel(entry) : "UNRESOLVED SUBSTANCE \u00b7 " + primaryLabel(entry));
                        String formulaLabel = resolved ? "Molecular Formula: " : "Provisional Formula: ";
                        detail.wrapped(formulaLabel + entry.disclosure().formulaWithOrdinal(ChemistryPresentation.getMode()));
                        // Name rules: with no molecule (names null), a renamable entry offers its
                        // common name. With names, a given name is editable if renamable and
                        // otherwise shown as text, and a renamable entry with no given name gets
                        // an empty button labelled "Name this discovery".
                        if (names == null && entry.canRename()) {
                            String current = entry.commonName().orElse("");
                            detail.nameButton(current, button -> {
                                selection = Selection.molecule(entry.uuid(), button);
                                beginRename(current);
                            });
                        } else if (names != null && names.givenName().isPresent()) {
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
                            // Entries with diffraction data are asked for spectrograph and
                            // elemental evidence; entries without it are asked for structural
                            // analysis first.
                            detail.wrapped(entry.disclosure().diffraction().isPresent()
                                    ? "Evidence required: molecular spectrograph and elemental reports for unresolved sites."
                                    : "Evidence required: structural analysis.");
                        } else {
                            if (signature != null) {
                                detail.wrapped("Solubility: " + signature.solubilityBand().method_15434()
                                        + "  |  Polarity: " + signature.polarityBand().method_15434()
                                        + "  |  Hazard: " + signature.hazardLevel().method_15434());
                            } else {
                                // Reached when the entry is identified but carries no molecule, so
                                // no descriptor signature could be calculated.
                                detail.wrapped("Molecular connectivity resolved; unidentified atomic sites remain.");
                            }
                            if (molecule != null) {
                                detail.wrapped("Intrinsic acid/base: " + SubstanceDetailPresentation.formatIntrinsicAcidBase(molecule));
                            }
                        }
                        // Source routes are linked to this substance by moleculeUuid; the count
                        // shown on the button is taken from this filtered list.
                        var sources = catalog.stream()
                                .filter(item -> item.category() == NotebookCatalogEntry.Category.SOURCE)
                                .filter(item -> item.moleculeUuid().filter(entry.uuid()::equals).isPresent())
                                .toList();
                        if (!sources.isEmpty()) {
                            // Each sub-detail opened from here records MOLECULE as its parent, so
                            // back returns to this substance leaf instead of the list.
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
                        // Only offered when a molecule is present, because addMoleculeSdsDetail
                        // calls orElseThrow on it.
                        if (entry.molecule().isPresent()) {
                            detail.button("Safety Data Sheet",
                                    ignored -> openDetail(
                                            NotebookNavigationState.Detail.MOLECULE_SDS,
                                            entry.uuid().toString(),
                                            NotebookNavigationState.Detail.MOLECULE,
                                            entry.uuid().toString(),
                                            () -> moleculeSdsDetail = entry));
                        }
                        // The reaction button is always shown; the count is added only when hints
                        // exist.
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
                        // Set before the action rows so the empty-page line is never added to a
                        // substance leaf.
                        rowCounter = 1;
                        renderDetailSubPageNav(entry.uuid(), activeDetailPage, detail.pageCount(), panelX, detailWidth, subPageY);
                        if (readOnly) {
                            // A read-only copy offers to copy the discovery into the viewer's
                            // notebook, identified by owner, kind and molecule uuid.
                            addRow(panelX, actionY, detailWidth, "Copy discovery", ignored -> ClientPlayNetworking.send(new ShareNotebookEntryC2SPayload(
                                    ownerUuid, ShareNotebookEntryC2SPayload.Kind.MOLECULE, entry.uuid())));
                        }
                        // The margin note sits 132 px above the page bottom, just below the space
                        // visualPlacement leaves for the structure drawing (pageBottom() - 140).
                        addSubstanceMargin(entry, pageBottom() - 132);
                        break;
                    }
                    int row = addListMasthead(panelX, y, contentWidth, "SUBSTANCE LEDGER", "Discovery order \u00b7 unknowns keep their ?-number until identified");
                    // Substances take slots 0..n-1 and medications continue from n, so both share
                    // nextListSlot's two columns of eight rows.
                    molecules.stream().filter(this::matchesSubstance).forEach(entry -> {
                        var slot = nextListSlot(panelX, row, contentWidth);
                        addRow(slot.x(), slot.y(), slot.width(), catalogLabel(entry),
                                button -> openDetail(NotebookNavigationState.Detail.MOLECULE,
                                        entry.uuid().toString(),
                                        () -> moleculeDetail = entry));
                    });
                    // Known medications are paged with the substances; in an editable notebook a
                    // row opens the rename field on the medication's brand.
                    medications.stream().filter(entry -> matches(entry.name()) || matches(entry.moleculeName())).forEach(entry -> {
                        var slot = nextListSlot(panelX, row, contentWidth);
                        addRow(slot.x(), slot.y(), slot.width(), "Medication — " + entry.name() + " (" + entry.moleculeName() + ")", button -> {
                            // In a read-only copy a medication row does nothing when pressed.
                            if (readOnly) return;
                            selection = Selection.medication(entry, button);
                            beginRename(entry.name());
                        });
                    });
                }
                case SPECIMENS -> {
                    int row = addListMasthead(panelX, y, contentWidth, "SPECIMEN CABINET", "Collected material and culture observations");
                    // A specimen matches on its source, or on its organism's name or common name
                    // when an organism was detected.
                    specimens.stream().filter(entry -> matches(entry.source())
                            || entry.disease().filter(disease -> matches(disease.name()) || disease.commonName().filter(this::matches).isPresent()).isPresent()).forEach(entry -> {
                        var disease = entry.disease();
                        // The label reads "common — name" when a common name exists, otherwise
                        // just the name, and "No organism detected" when there is no disease.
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
                    // Experiments are numbered first and chromatograms continue the same count;
                    // with page index 2 the first entry is Log #9.
                    experiments.stream().filter(this::matchesExperiment).forEach(entry -> addExperimentLogEntry(
                            number[0]++,
                            row,
                            contentWidth,
                            experimentLogTitle(entry),
                            experimentLogDescription(entry),
                            ignored -> openDetail(NotebookNavigationState.Detail.EXPERIMENT, experimentKey(entry), () -> experimentDetail = entry)));
                    // Chromatogram catalog entries are shown as log entries too and open their
                    // catalog record instead of an experiment detail.
                    catalog.stream()
                            .filter(entry -> entry.category() == NotebookCatalogEntry.Category.CHROMATOGRAM)
                            .filter(entry -> matches(entry.immersiveTitle()) || matches(entry.detail()))
                            .forEach(entry -> addExperimentLogEntry(
                                    number[0]++, row, contentWidth, entry.immersiveTitle(), entry.detail(), ignored -> openCatalogDetail(entry)));
                }
                case REACTIONS -> {
                    int row = addListMasthead(panelX, y, contentWidth, "REACTION HISTORY", "Successful transformations recorded automatically at the bench");
                    // Reaction rows are not filtered by the search field, which this tab never
                    // shows; matchesReaction still reads the query carried into the tab.
                    reactions.stream().filter(this::matchesReaction).forEach(entry -> {
                        var slot = nextListSlot(panelX, row, contentWidth);
                        addReactionRow(entry, slot.x(), slot.y(), slot.width());
                    });
                }
                case BOOKMARKS -> {
                    protocols.stream().filter(NotebookProtocolEntry::bookmarked)
                            .filter(entry -> matches(entry.reaction()))
                            .forEach(entry -> addProtocolRow(entry, panelX, y + nextRow() * 19, contentWidth));
                }
                case PERIODIC_TABLE -> addPeriodicGrid(panelX, y, contentWidth);
            }
        }
        // Any layout that placed no row shows the no_entries line; list tabs with a masthead push
        // it 34 px down, below the masthead.
        if (rowCounter == 0) {
            int emptyY = inDetailView() || tab == Tab.HOME || tab == Tab.BOOKMARKS || tab == Tab.PERIODIC_TABLE ? y : y + 34;
            addInfoRow(panelX, emptyY, contentWidth, class_2561.method_43471("container.immersive-science.lab_notebook.no_entries").getString());
        }
        // Zeroed again so that the next pass, or a nextRow call outside addRows, starts from row
        // 0.
        rowCounter = 0;
    }



    /**
     * Shows one of three fixed leaves chosen by the main page clamped to 0..2, matching the count
     * of 3 that visibleViewport gives HOME. Leaf 0 introduces the notebook, leaf 1 explains the
     * evidence trail and leaf 2 explains navigation.
     */
    private void addHomePage(int panelX, int y, int width) {
        int main = class_3532.method_15340(NotebookNavigationState.mainPage(), 0, 2);
        int gutter = 12;
        // Splits the width into two columns with a 12 px gutter; a width of 400 gives a 194 px
        // left column and a right column starting at panelX + 206.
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
     * Lists the owner's locally saved bookmarks, two columns per leaf, with the leaf chosen by the
     * main page; an empty list shows a single explanatory note.
     */
    private void addBookmarkRows(int panelX, int y, int width) {
        List<NotebookUiPreferences.Bookmark> bookmarks = NotebookUiPreferences.bookmarks(ownerUuid);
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
        // Rows per column: a pageBottom of 231 and a first row at 70 give (231 - 70 - 31) / 20 = 6
        // rows, so 12 bookmarks per leaf. bookmarkPageCapacity reaches the same number from
        // contentTop, because row is contentTop + 34 and 34 + 31 = 65.
        int rowsPerColumn = Math.max(1, (pageBottom() - row - 31) / rowHeight);
        int pageSize = rowsPerColumn * 2;
        int page = NotebookNavigationState.mainPage();
        // Clamping the start keeps skip within the list if the leaf index is beyond the last full
        // leaf.
        int start = Math.min(bookmarks.size(), page * pageSize);
        List<NotebookUiPreferences.Bookmark> visible = bookmarks.stream().skip(start).limit(pageSize).toList();
        for (int i = 0; i < visible.size(); i++) {
            NotebookUiPreferences.Bookmark bookmark = visible.get(i);
            // The first rowsPerColumn bookmarks go in the left column and the rest in the right
            // column, each restarting at row 0.
            int x = i < rowsPerColumn ? panelX : rightX;
            int rowWidth = i < rowsPerColumn ? columnWidth : rightWidth;
            int rowIndex = i % rowsPerColumn;
            addRow(x, row + rowIndex * rowHeight, rowWidth, "\u2605 " + bookmark.label(), ignored -> openBookmark(bookmark));
        }
        rowCounter = 1;
    }

    /**
     * Restores every navigation field stored in the bookmark, then either rebuilds (local tabs) or
     * requests the recorded server page, whose rebuild restores the detail from the state set
     * here.
     */
    private void openBookmark(NotebookUiPreferences.Bookmark bookmark) {
        try {
            // A tab name that no Tab constant has falls back to SUBSTANCES.
            tab = Tab.valueOf(bookmark.tab());
        } catch (IllegalArgumentException ignored) {
            tab = Tab.SUBSTANCES;
        }
        query = bookmark.query();
        NotebookUiPreferences.setPreferredTab(ownerUuid, tab.name());
        ChemistryClientSettings.setNotebookPreferences(tab.name(), query);
        // Recording the origin before the request makes back from the restored detail return to
        // the same list page and query.
        NotebookNavigationState.setListOrigin(bookmark.serverPage(), query);
        try {
            // A detail name that no constant has, or NONE, leaves no detail open.
            NotebookNavigationState.Detail detail = NotebookNavigationState.Detail.valueOf(bookmark.detail());
            if (detail == NotebookNavigationState.Detail.NONE) {
                NotebookNavigationState.clearDetail();
            } else {
                NotebookNavigationState.setDetail(detail, bookmark.key());
            }
        } catch (IllegalArgumentException ignored) {
            NotebookNavigationState.clearDetail();
        }
        // The sub-page is restored as saved; renderDetailSubPageNav clamps it once the detail's
        // real page count is known.
        NotebookNavigationState.setSubPage(bookmark.subPage());
        if (tab == Tab.HOME || tab == Tab.BOOKMARKS) {
            rebuild();
        } else {
            sendPageRequest(bookmark.serverPage());
        }
    }

    private static final int PERIODIC_CAPTION_INK = 0xFF67746E;

    /**
     * Shows one of seven fixed step groups chosen by the server page index clamped to 0..6, with a
     * 1-based heading; page index 3 shows "Chemistry Fundamentals — 4/7".
     */
    private void addFundamentalsPage(int x, int y, int width) {
        String[][] pages = {
                {
                        "1. Wear the right PPE and keep one Notebook as your laboratory record.",
                        "2. Add water to clean glassware, then add a chemical source.",
                        "3. Grind a source for more surface area when extraction is slow."
                },
                {
                        "4. Swirl an Erlenmeyer Flask or use magnetic stirring; progress is saved.",
                        "5. Use pH Paper for a band, then a pH Meter for a precise reading; lower is acidic and higher is basic.",
                        "6. Distill ordinary water through a condenser, then use at least 25 mB of that DI water in a Petri Dish to develop spotted chromatography paper."
                },
                {
                        "7. DI-water screening reveals component count and coarse bands. A 15–45% small neutral polar alcohol modifier improves selectivity and records exact Rf, abundance, and polarity evidence.",
                        "8. Separate mixtures by filtration, phase separation, centrifugation, or a column.",
                        "9. Use the Diffractometer for a provisional crystal scaffold; only molecular analysis assigns chemical identity."
                },
                {
                        "10. Purity is not concentration: dilution changes strength, while separation removes impurities.",
                        "11. Each source names its own pH threshold. Prepare acid for acidic leaching or base for alkaline leaching from discovered substances; legacy ampoules are not progression.",
                        "12. A lower acid pH or higher base pH speeds leaching. Finite reagent capacity controls yield; ordinary water extraction spends 50 mB per source item."
                },
                {
                        "13. Store complete, known stocks in a named Reagent Bottle; labels never change chemical identity.",
                        "14. Reactions match functional groups and conditions, then create a deterministic named product.",
                        "15. Analyze the product and repeat a recorded Procedure to build a multi-step synthesis.",
                        "16. Volumetric Flask: add the measured stock or solute first, then add DI water only until the TOTAL reaches the 500 mB mark. Example: 125 mB stock needs 375 mB DI water.",
                        "17. Büchner Funnel: after cooling or precipitating a solution, use filter paper to recover the solid crystals while the mother liquor passes to the receiver."
                },
                {
                        "18. The synthesis engine edits the target molecule's saved structure; it is not a list of Apple-only scripted products.",
                        "19. Live families currently cover oxidation, reduction, hydration, dehydration/elimination, hydrogenation, and chloro-hydrolysis substitution. New mechanisms can register through the same balanced structure-rewrite system.",
                        "20. Measure the recorded equivalent ratio, maintain the recorded temperature, and stir. Heating may stay on to hold that window; for gas-fed routes, keep the metered gas feed running at the same time. A compatible reaction starts automatically when all conditions match.",
                        "21. Temperature, pH, stoichiometry, headspace, functional groups, and catalysts decide eligibility. Products and coproducts conserve atoms, can be isolated and analyzed, and can become targets in later steps."
                },
                {
                        "22. Fill a Beaker with at least 250 mB of only Water or DI Water, then hold an empty Eudiometer and Alt-right-click the Beaker to immerse it upside down. An Eudiometer neither samples freely in air nor places by itself.",
                        "23. Mount an empty receiving Eudiometer, install the Delivery Tube, and aim directly at its black lever. Plain scroll selects Sealed Source, Closed, or Ambient one detent at a time; Alt-scroll changes the target. Sealed alone collects queued reaction/source gas, Ambient alone samples room air, and either route moves 1 mB per tick before a fresh 60-tick target grace. With no receiver, the valve refuses to operate and queued gas is retained.",
                        "24. Spark the mounted H2/O2 sample with Flint and Steel. Water condenses into the bath; the Laboratory Record saves initial volume, final volume, contraction, and inferred O2 (contraction divided by three), while residual gas remains sealed.",
                        "25. Close the valve, finish collecting any queued gas, then Alt-right-click attachments in the shown teardown order. A filled tube is visibly plugged and can be stored in a Test Tube Rack or an empty Ring Stand clamp. The Spectrometer accepts it only after one gas remains; discard a portable sample only with its deliberate sneak-use-in-air gesture, never through a receiver-less valve or waste bin."
                }
        };
        int pageNumber = class_3532.method_15340(pageInfo.page(), 0, pages.length - 1);
        // Marks the page as non-empty before rows are added, so addRows does not add the
        // empty-page line.
        rowCounter = 1;
        int cursor = y;
        cursor += addWrappedInfoRow(x, cursor, width,
                "Chemistry Fundamentals — " + (pageNumber + 1) + "/" + pages.length) + 4;
        // Each step moves the cursor down by its wrapped block height plus a 4 px gap.
        for (String step : pages[pageNumber]) cursor += addWrappedInfoRow(x, cursor, width, step) + 4;
    }

    /**
     * Adds one 19 px row per catalog entry of a category whose display-mode title or detail
     * matches the query; element rows also get an atom orb at their left edge.
     */
    private void addCatalogRows(NotebookCatalogEntry.Category category, int x, int y, int width) {
        boolean realistic = ChemistryPresentation.getMode() == ChemistryDisplayMode.REALISTIC;
        catalog.stream()
                .filter(entry -> entry.category() == category)
                .filter(entry -> {
                    // The title shown and searched follows the global display mode, so the same
                    // entry can match in one mode and not in the other.
                    String title = realistic
                            ? entry.realisticTitle() : entry.immersiveTitle();
                    return matches(title) || matches(entry.detail());
                })
                .forEach(entry -> {
                    String title = realistic
                            ? entry.realisticTitle() : entry.immersiveTitle();
                    int rowY = y + nextRow() * 19;
                    if (category == NotebookCatalogEntry.Category.ELEMENT) {
                        // The orb is 10 px square at x + 5, rowY + 4, inside the row's left
                        // margin, and is tinted later by method_25394.
                        entry.atomicNumber().ifPresent(number -> elementOrbs.add(
                                new ElementOrb(x + 5, rowY + 4, 10, number)));
                    }
                    addRow(x, rowY, width, title + " — " + entry.detail(),
                            button -> openCatalogDetail(entry));
                });
    }

    /**
     * Non-bookmark results open as catalog details. BOOKMARK results carry a sourceId of the form
     * "notebook-search:KIND:id" pointing at an entry of this page; if it is found the row opens
     * that detail, otherwise the row is an inert info line.
     */
    private void addSearchResultRow(NotebookCatalogEntry entry, int x, int y, int width) {
        String title = ChemistryPresentation.getMode() == ChemistryDisplayMode.REALISTIC
                ? entry.realisticTitle() : entry.immersiveTitle();
        String label = title + " — " + entry.detail();
        if (entry.category() != NotebookCatalogEntry.Category.BOOKMARK) {
            addRow(x, y, width, label, button -> openCatalogDetail(entry));
            return;
        }
        String target = entry.sourceId().orElse("");
        if (target.startsWith("notebook-search:MOLECULE:")) {
            // For "notebook-search:MOLECULE:abc" the id is "abc", compared against each entry's
            // uuid string.
            String id = target.substring("notebook-search:MOLECULE:".length());
            NotebookMoleculeEntry found = findMolecule(id);
            if (found != null) {
                addRow(x, y, width, label,
                        button -> openDetail(NotebookNavigationState.Detail.MOLECULE,
                                id, () -> moleculeDetail = found));
                return;
            }
        } else if (target.startsWith("notebook-search:SPECIMEN:")) {
            String id = target.substring("notebook-search:SPECIMEN:".length());
            NotebookSpecimenEntry found = specimens.stream()
                    .filter(specimen -> specimen.id().toString().equals(id)).findFirst().orElse(null);
            if (found != null) {
                addRow(x, y, width, label,
                        button -> openDetail(NotebookNavigationState.Detail.SPECIMEN,
                                id, () -> specimenDetail = found));
                return;
            }
        } else if (target.startsWith("notebook-search:PROCEDURE:")) {
            String id = target.substring("notebook-search:PROCEDURE:".length());
            NotebookProtocolEntry found = protocols.stream()
                    .filter(protocol -> protocol.id().toString().equals(id)).findFirst().orElse(null);
            if (found != null) {
                addRow(x, y, width, label,
                        button -> openDetail(NotebookNavigationState.Detail.PROCEDURE,
                                id, () -> procedureDetail = found));
                return;
            }
        } else if (target.startsWith("notebook-search:EXPERIMENT:")) {
            String id = target.substring("notebook-search:EXPERIMENT:".length());
            // Experiments have no id, so the match uses experimentKey, the world time joined with
            // the full observation text.
            NotebookExperimentEntry found = experiments.stream()
                    .filter(experiment -> experimentKey(experiment).equals(id)).findFirst().orElse(null);
            if (found != null) {
                addRow(x, y, width, label,
                        button -> openDetail(NotebookNavigationState.Detail.EXPERIMENT,
                                id, () -> experimentDetail = found));
                return;
            }
        }
        // Reached for an unknown prefix or a target that is not among this page's entries; the
        // label is still shown but cannot be opened.
        addInfoRow(x, y, width, label);
    }

    /**
     * Draws the full 118-element table; cells whose element has an ELEMENT catalog entry are
     * marked discovered and open that entry when clicked.
     */
    private void addPeriodicGrid(int x, int y, int width) {
        // Indexed by atomic number, so slot 0 is never filled; a later entry with the same number
        // replaces an earlier one.
        NotebookCatalogEntry[] resources = new NotebookCatalogEntry[119];
        for (NotebookCatalogEntry resource : catalog) {
            if (resource.category() != NotebookCatalogEntry.Category.ELEMENT) {
                continue;
            }
            resource.atomicNumber().ifPresent(number -> resources[number] = resource);
        }

        int gridLeft = pageLeft() + 31;
        int gridRight = pageRight() - 25;
        int availableWidth = Math.max(18, gridRight - gridLeft);
        // Eighteen equal group columns; a 344 px span gives 19 px cells and a 342 px table, and
        // the leftover 2 px are split to centre the table.
        int cellWidth = availableWidth / 18;

        int headingY = y + 1;
        method_37063(new HandwrittenHeading(gridLeft, headingY, gridRight - gridLeft,
                16, "PERIODIC TABLE OF ELEMENTS", tab.darkAccent));

        int gridTop = headingY + 26;
        int availableHeight = Math.max(1, pageBottom() - gridTop - 50);
        // Start from the largest cell height that fits, then shrink until the whole table fits.
        int cellHeight = Math.max(12, Math.min(17, (availableHeight - 4) / 9));
        // The loop can shrink the height below the starting floor of 12, down to 8, when the
        // layout still does not fit.
        while (cellHeight > 8
                && (PeriodicTableLayout.totalHeight(cellHeight) > availableHeight)) {
            cellHeight--;
        }
        int tableWidth = cellWidth * 18;
        gridLeft += ((availableWidth - tableWidth) / 2);

        for (int group = 1; group <= 18; group++) {
            String groupLabel = Integer.toString(group);
            int labelX = gridLeft + (group - 1) * cellWidth;
            // Each group number sits 9 px above the first period that has an element in that
            // group, so groups 3-12 are labelled at period 4.
            int labelY = gridTop
                    + (PeriodicTableLayout.topPeriodForGroup(group) - 1) * cellHeight
                    - 9;
            method_37063(new PencilCaption(labelX, labelY, cellWidth, groupLabel,
                    PERIODIC_CAPTION_INK, true));
        }
        for (int period = 1; period <= 7; period++) {
            // Period numbers sit in a 12 px strip just left of the grid, 3 px below each row's
            // top.
            method_37063(new PencilCaption(gridLeft - 13,
                    gridTop + (period - 1) * cellHeight + 3,
                    12,
                    Integer.toString(period), PERIODIC_CAPTION_INK));
        }
        method_37063(new PencilCaption(gridLeft - 22,
                gridTop - 9, 20, "P/G",
                PERIODIC_CAPTION_INK));

        // The key is placed from column index 2 in the top rows of the grid.
        method_37063(new PeriodicKeyWidget(gridLeft + 2 * cellWidth, gridTop + 2,
                PeriodicTableLayout.keyWidth(cellWidth),
                PeriodicTableLayout.keyHeight(cellHeight)));

        // Cells are one pixel smaller than the column and row pitch, which leaves a 1 px gap
        // between neighbours.
        for (int number = 1; number <= 118; number++) {
            int group = PeriodicTableLayout.columnOf(number);
            int cellX = gridLeft + group * cellWidth;
            int cellY = gridTop + PeriodicTableLayout.yOffsetOf(number, cellHeight);
            NotebookCatalogEntry resource = resources[number];
            boolean discovered = resource != null;
            PeriodicCellButton cell = method_37063(new PeriodicCellButton(
                    cellX, cellY, cellWidth - 1, cellHeight - 1, number,
                    PeriodicSlot.byAtomicNumber(number).category(), discovered,
                    ignored -> openCatalogDetail(resource)));
            // An undiscovered cell gets field_22763 false, and its press action would receive a
            // null resource.
            cell.field_22763 = discovered;
        }
        // Adds the two detached f-block placeholders in the main table, anchored at atomic numbers
        // 57 and 89.
        addPeriodicFBlockMarker(gridLeft, gridTop, cellWidth, cellHeight,
                57, "57–71");
        addPeriodicFBlockMarker(gridLeft, gridTop, cellWidth, cellHeight,
                89, "89–103");
        // The legend starts 7 px below the table's full height, including the detached rows.
        addPeriodicLegend(gridLeft, gridTop + PeriodicTableLayout.totalHeight(cellHeight)
                + 7, tableWidth);
        rowCounter = 1;
    }

    /**
     * Lays out every ElementCategory in rows of five, 11 px apart; ten categories give two rows.
     */
    private void addPeriodicLegend(int x, int y, int width) {
        ElementCategory[] categories = ElementCategory.values();
        int columns = 5;
        int itemWidth = Math.max(1, width / columns);
        for (int i = 0; i < categories.length; i++) {
            ElementCategory category = categories[i];
            method_37063(new PeriodicLegendEntry(x + (i % columns) * itemWidth,
                    y + (i / columns) * 11, itemWidth - 2, periodicCategoryLabel(category),
                    periodicCategoryColor(category)));
        }
    }

    /**
     * The switch covers each ElementCategory constant, so adding a constant requires a new label
     * here.
     */
    private static String periodicCategoryLabel(ElementCategory category) {
        return switch (category) {
            case ALKALI_METAL -> "Alkali metal";
            case ALKALINE_EARTH_METAL -> "Alkaline earth";
            case TRANSITION_METAL -> "Transition metal";
            case LANTHANIDE -> "Lanthanide";
            case ACTINIDE -> "Actinide";
            case POST_TRANSITION_METAL -> "Post-transition";
            case METALLOID -> "Metalloid";
            case REACTIVE_NONMETAL -> "Nonmetal";
            case HALOGEN -> "Halogen";
            case NOBLE_GAS -> "Noble gas";
        };
    }

    /**
     * The same colour is used for cell outlines and fills through blend, the legend swatches and
     * the key's accent.
     */
    private static int periodicCategoryColor(ElementCategory category) {
        return switch (category) {
            case ALKALI_METAL -> 0xFFD7A629;
            case ALKALINE_EARTH_METAL -> 0xFFD78439;
            case TRANSITION_METAL -> 0xFF477FA2;
            case LANTHANIDE -> 0xFFD85F50;
            case ACTINIDE -> 0xFF64A85D;
            case POST_TRANSITION_METAL -> 0xFF5A6E82;
            case METALLOID -> 0xFF77837F;
            case REACTIVE_NONMETAL -> 0xFFC34B70;
            case HALOGEN -> 0xFF51A3B7;
            case NOBLE_GAS -> 0xFF84609B;
        };
    }

    /**
     * Always placed in column index 2, at the main-table row markerRowFor gives the anchor, and
     * joined by a line down to the anchor's detached row; a 19 px cell gives a 14 px wide marker
     * offset 2 px in.
     */
    private void addPeriodicFBlockMarker(int gridLeft, int gridTop, int cellWidth,
                                         int cellHeight, int anchorAtomicNumber,
                                         String label) {
        int group = 2;
        int gridX = gridLeft + group * cellWidth;
        int markerWidth = Math.max(5, cellWidth - 5);
        int markerHeight = Math.max(5, cellHeight - 3);
        int markerX = gridX + (cellWidth - markerWidth) / 2;
        int markerY = gridTop
                + PeriodicTableLayout.markerRowFor(anchorAtomicNumber) * cellHeight
                + (cellHeight - markerHeight) / 2;
        int lineX = gridX;
        int lineBottom = gridTop + PeriodicTableLayout.yOffsetOf(anchorAtomicNumber, cellHeight);
        method_37063(new FBlockConnectorMarker(markerX, markerY, markerWidth,
                markerHeight, lineX, lineBottom, label));
    }

    /**
     * Inactive placeholder in the main table for a detached f-block row, drawn with a
     * connector line running down to the start of that row.
     */
    private static final class FBlockConnectorMarker extends class_4185 {
        /**
         * x position and end y of the connector line drawn from the marker's bottom edge down to
         * the detached row.
         */
        private final int lineX;
        private final int lineBottom;

        private FBlockConnectorMarker(int x, int y, int width, int height, int lineX,
                                      int lineBottom, String value) {
            super(x, y, width, height, notebookText(value),
                    ignored -> {}, field_40754);
            this.lineX = lineX;
            this.lineBottom = lineBottom;
            this.field_22763 = false;
        }

        @Override
        protected void method_48579(class_332 graphics, int mouseX, int mouseY,
                                    float partialTick) {
            graphics.method_25294(method_46426(), method_46427(), method_46426() + method_25368(),
                    method_46427() + method_25364(), 0xFF8BA49A);
            graphics.method_25294(method_46426() + 1, method_46427() + 1, method_46426() + method_25368() - 1,
                    method_46427() + method_25364() - 1, 0xFFE4DCC0);

            class_327 font = class_310.method_1551().field_1772;
            class_2561 text = method_25369();
            // The label shrinks to the box width minus 2 and never exceeds 0.66; a 14 px box and
            // 30 px of text give 12 / 30 = 0.4.
            float scale = Math.min(0.66F, (float) (method_25368() - 2)
                    / Math.max(1, font.method_27525(text)));
            int textWidth = Math.round(font.method_27525(text) * scale);
            graphics.method_51448().method_22903();
            graphics.method_51448().method_46416(method_46426() + Math.max(1, (method_25368() - textWidth) / 2),
                    method_46427() + method_25364() / 2 - 3, 0.0F);
            graphics.method_51448().method_22905(scale, scale, 1.0F);
            graphics.method_51439(font, text, 0, 0, 0xFF5A6A62, false);
            graphics.method_51448().method_22909();

            // The connector is a short horizontal stub along the marker's bottom edge followed by
            // a vertical line down to lineBottom.
            int overlayTop = method_46427() + method_25364();
            graphics.method_25294(lineX, overlayTop - 1, method_46426() + 1, overlayTop, 0xFF8BA49A);
            graphics.method_25294(lineX, overlayTop, lineX + 1, lineBottom, 0xFF8BA49A);
        }
    }

    /**
     * Lists the source routes filed for one substance as numbered methods over a two-column
     * spread, each opening its source record with MOLECULE_SOURCES as parent.
     */
    private void addMoleculeSourcesDetail(NotebookMoleculeEntry molecule, int x, int y, int width) {
        // Keep the heading text clear of the page border.
        int textInset = 6;
        int textX = x + textInset;
        int textWidth = width - textInset * 2;
        addDetailHeading(textX, y, textWidth, "SOURCES & METHODS", displayLabel(molecule));

        List<NotebookCatalogEntry> sources = catalog.stream()
                .filter(entry -> entry.category() == NotebookCatalogEntry.Category.SOURCE)
                .filter(entry -> entry.moleculeUuid().filter(molecule.uuid()::equals).isPresent())
                .toList();
        int flowTop = y + 38;
        int subPageNavY = pageBottom() - 28;
        int flowBottom = subPageNavY - 2;
        // The owner key identifies this view when it is passed to the sub-page helpers.
        Object owner = List.of("sources", molecule.uuid());
        int page = detailSubPageFor(owner);
        SourceSpreadFlow flow = new SourceSpreadFlow(flowTop, flowBottom, page);
        if (sources.isEmpty()) {
            flow.wrapped("No extraction route has been discovered yet.");
        } else {
            for (int index = 0; index < sources.size(); index++) {
                NotebookCatalogEntry entry = sources.get(index);
                int number = index + 1;
                // Methods are numbered by position in the filtered list, starting at 1, and
                // labelled from keywords in the entry's detail text.
                flow.folderButton("METHOD " + number + " · " + sourceMethodLabel(entry.detail()),
                        button -> openCatalogDetail(entry,
                                NotebookNavigationState.Detail.MOLECULE_SOURCES,
                                molecule.uuid().toString()));
                flow.caption("Source sample: " + sourceDisplayTitle(entry));
            }
        }
        // The index note is added after the methods, so it follows them in the spread's column
        // flow.
        flow.note("METHOD INDEX", List.of(
                sources.size() + (sources.size() == 1 ? " documented method." : " documented methods."),
                "Open a method for apparatus, ordered steps, and recorded extraction conditions.",
                "Pin its first spread when you are ready to work at the bench."), 0xFFFFE8C7);
        rowCounter = 1;
        // The navigation spans the whole panel width because a spread uses both leaves.
        renderDetailSubPageNav(owner, page, flow.pageCount(),
                x, contentPanelWidth(), subPageNavY);
    }

    /**
     * Builds the safety sheet from descriptors calculated for the substance's molecule. The
     * molecule must be present, which the Safety Data Sheet button ensures by being added only in
     * that case.
     */
    private void addMoleculeSdsDetail(NotebookMoleculeEntry molecule, int x, int y, int width) {
        TreatmentSignature treatment = ChemicalDescriptorCalculator.calculate(
                molecule.molecule().orElseThrow());
        String hazard = treatment.hazardLevel().method_15434();
        // MODERATE and higher hazard levels switch the PPE, first-aid text and margin note to the
        // caution wording.
        boolean caution = switch (treatment.hazardLevel()) {
            case MODERATE, HIGH, EXTREME -> true;
            default -> false;
        };
        int flowLeft = x;
        int flowWidth = width;
        int flowRight = flowLeft + flowWidth;
        int flowTop = y;
        int subPageNavY = pageBottom() - 28;
        int flowBottom = subPageNavY - 2;
        Object owner = List.of("sds", molecule.uuid());
        int page = detailSubPageFor(owner);
        DetailFlow flow = new DetailFlow(flowLeft, flowWidth, flowTop, flowBottom, page);
        flow.heading("SAFETY DATA · " + displayLabel(molecule));
        flow.wrapped("Hazard classification: " + hazard);
        flow.wrapped("Properties: "
                + treatment.polarityBand().method_15434() + " polarity; "
                + treatment.solubilityBand().method_15434() + " solubility");
        flow.wrapped(phaseBehaviorSummary(treatment.phaseBehavior()));
        flow.wrapped(phKnowledgeSummary(molecule.uuid()));
        flow.wrapped(caution
                ? "Handling/PPE: goggles, gloves, and controlled ventilation."
                : "Handling/PPE: standard laboratory gloves and goggles.");
        flow.wrapped(caution
                ? "First aid: flush exposed area with water and leave the work zone."
                : "First aid: rinse exposed skin or eyes thoroughly with water.");
        flow.wrapped("Storage: sealed, labelled glassware away from incompatible reagents.");
        flow.wrapped("Disposal: transfer residue to the Biohazard Waste Bin.");
        renderDetailSubPageNav(owner, page, flow.pageCount(), flowLeft, flowRight - flowLeft,
                subPageNavY);
        // The right-page note repeats the handling level, coloured by caution.
        addRightPageNote(y + 15,
                caution ? "CAUTION" : "ROUTINE HANDLING",
                List.of(caution ? "Goggles · gloves · ventilation"
                        : "Gloves · goggles · clean bench", "Label the vessel before storage.",
                        "Record the sample pH at its measured concentration."),
                caution ? 0xFFFFD7B5 : 0xFFDDEEDB);
        rowCounter = 1;
    }

    /**
     * Sublimating substances show only a melting point; for others both melting and boiling points
     * are listed.
     */
    private static String phaseBehaviorSummary(PhaseBehavior behavior) {
        return behavior.sublimes()
                ? "States of matter: solid below " + behavior.meltingPointCelsius()
                + " C, sublimes directly to gas above it - no stable liquid phase"
                : "States of matter: melts at " + behavior.meltingPointCelsius()
                + " C, boils at " + behavior.boilingPointCelsius() + " C";
    }

    /**
     * Reads the local player's first pH measurement of a substance; with no player it is treated
     * as unmeasured.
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
        if (record.precise()) {
            int value = record.phTimesTen();
            // A precise reading is kept in tenths: 72 prints "7.2" and 105 prints "10.5".
            return "First sample pH (concentration unrecorded): " + value / 10 + "." + Math.abs(value % 10);
        }
        class_2561 band = class_2561.method_43471(phBandTranslationKey(record.phTimesTen()));
        return "First sample pH (concentration unrecorded): " + band.getString() + " - use a pH Meter for the exact value";
    }

    /**
     * Band thresholds in tenths of pH: below 4.0 strongly acidic, 4.0-6.4 acidic, 6.5-7.5 neutral,
     * 7.6-10.0 basic, above 10.0 strongly basic.
     */
    private static String phBandTranslationKey(int phTimesTen) {
        if (phTimesTen < 40) return "chemistry.immersive-science.ph.strongly_acidic";
        if (phTimesTen < 65) return "chemistry.immersive-science.ph.acidic";
        if (phTimesTen <= 75) return "chemistry.immersive-science.ph.neutral";
        if (phTimesTen <= 100) return "chemistry.immersive-science.ph.basic";
        return "chemistry.immersive-science.ph.strongly_basic";
    }

    /**
     * Collects the five analytical record categories linked to a molecule, either by moleculeUuid
     * or by a chromatogram band carrying the molecule's uuid, in catalog order.
     */
    private List<NotebookCatalogEntry> analyticalResources(NotebookMoleculeEntry molecule) {
        return catalog.stream().filter(entry -> entry.category() == NotebookCatalogEntry.Category.CHROMATOGRAM || entry.category() == NotebookCatalogEntry.Category.SPECTROGRAPH || entry.category() == NotebookCatalogEntry.Category.XRAY_CRYSTALLOGRAPHY || entry.category() == NotebookCatalogEntry.Category.REAGENT_PREPARATION || entry.category() == NotebookCatalogEntry.Category.TITRATION)
                .filter(entry -> entry.moleculeUuid().filter(molecule.uuid()::equals).isPresent()
                        || entry.chromatogram().map(report -> report.bands().stream().anyMatch(band -> band.uuid().equals(molecule.uuid()))).orElse(false))
                .toList();
    }

    /**
     * Finds the substance a catalog record refers to among this page's molecules; it is empty when
     * the record has no uuid or the substance is not on this page.
     */
    private Optional<NotebookMoleculeEntry> reportMolecule(NotebookCatalogEntry entry) {
        return entry.moleculeUuid().flatMap(uuid -> molecules.stream().filter(molecule -> molecule.uuid().equals(uuid)).findFirst());
    }

    /**
     * Shows a substance's laboratory records, grouped by NotebookRecordFolders: groups that are
     * folders open a per-category list, and single records open directly with MOLECULE_ANALYTICAL
     * as parent so back returns here.
     */
    private void addMoleculeAnalyticalDetail(NotebookMoleculeEntry molecule, int x, int y, int w) {
        addDetailHeading(x, y, w, "LABORATORY RECORDS", displayLabel(molecule));
        List<NotebookCatalogEntry> resources = analyticalResources(molecule);
        int bottom = pageBottom() - 28;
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
                    // A group that is not a folder is opened through its first record.
                    NotebookCatalogEntry resource = group.records().getFirst();
                    String title = ChemistryPresentation.getMode() == ChemistryDisplayMode.REALISTIC
                            ? resource.realisticTitle() : resource.immersiveTitle();
                    flow.button(title, button -> openCatalogDetail(resource,
                            NotebookNavigationState.Detail.MOLECULE_ANALYTICAL, molecule.uuid().toString()));
                }
            }
        }
        rowCounter = 1;
        renderDetailSubPageNav(detailKey, fixedPage, flow.pageCount(), x, w, bottom);
        addRightPageNote(y + 15, "FILED EVIDENCE",
                List.of(resources.size() + (resources.size() == 1 ? " laboratory slip" : " laboratory slips"),
                        "Open a folder to compare repeated runs.", "Hover a graph mark to inspect its recorded meaning."), 0xFFFFEDB7);
    }

    /**
     * Shows reaction hints for a substance in two passes: the first only counts pages, the second
     * adds the widgets for the chosen page.
     */
    private void addMoleculeReactionDetail(NotebookMoleculeEntry molecule, int x, int y, int w) {
        addDetailHeading(x, y, w, "REACTION POSSIBILITIES", displayLabel(molecule));
        int bottom = pageBottom() - 28;
        Object detailKey = List.of("reaction-possibilities", molecule.uuid());

        // First pass only measures how many sub-pages the content needs.
        DetailFlow measurement = new DetailFlow(x, w, y + 19, bottom - 2, Integer.MAX_VALUE);
        // The measurement flow targets Integer.MAX_VALUE, a page it never reaches, so it only
        // advances its page counter.
        populateMoleculeReactionDetail(measurement, molecule);
        int pageCount = measurement.pageCount();
        // The saved sub-page is clamped to the measured count and written back, so
        // renderDetailSubPageNav never needs its deferred rebuild here; a saved page 5 with 3
        // pages becomes 2.
        int fixedPage = class_3532.method_15340(detailSubPageFor(detailKey), 0, Math.max(0, pageCount - 1));
        if (fixedPage != NotebookNavigationState.subPage()) {
            NotebookNavigationState.setSubPage(fixedPage);
        }

        DetailFlow flow = new DetailFlow(x, w, y + 19, bottom - 2, fixedPage);
        populateMoleculeReactionDetail(flow, molecule);
        rowCounter = 1;
        renderDetailSubPageNav(detailKey, fixedPage, pageCount, x, w, bottom);
    }

    /**
     * Fills a flow with the hints text, stopping early when evidence is missing or when no
     * partners have been discovered, and otherwise listing one heading and three lines per hint.
     */
    private void populateMoleculeReactionDetail(DetailFlow flow, NotebookMoleculeEntry molecule) {
        NotebookReactionInsights insights = molecule.reactionInsights();
        flow.heading("HOW TO USE THIS PAGE");
        flow.wrapped("These are evidence-based hints, not recipe gates. A compatible mixture still reacts when its real conditions are met, even before this page reveals it.");

        if (!insights.profileComplete()) {
            flow.heading("MORE EVIDENCE NEEDED");
            Optional<NotebookMolecularStructure> disclosedStructure = molecule.disclosure().molecularStructure();
            if (disclosedStructure.isEmpty()) {
                flow.wrapped(molecule.disclosure().diffraction().isPresent()
                        ? "Current lead: diffraction has revealed a provisional scaffold and composition, but not the bond pattern or reactive motifs. Complete Molecular Analysis to turn that observation into a reaction-property profile."
                        : "Current lead: this is a distinct discovered substance, but its reactive structure is still unresolved. Complete Molecular Analysis to reveal bond patterns and structural annotations.");
            } else {
                // Feature names follow the display mode and are de-duplicated, so repeated
                // annotations are listed once.
                List<String> disclosedFeatures = disclosedStructure.orElseThrow().annotations().stream()
                        .map(annotation -> ChemistryPresentation.getMode() == ChemistryDisplayMode.REALISTIC
                                ? annotation.realisticName() : annotation.immersiveName())
                        .distinct()
                        .toList();
                flow.wrapped(disclosedFeatures.isEmpty()
                        ? "Current lead: the revealed connectivity and bond pattern can be compared with the reaction types in the Textbook."
                        : "Current structural lead: " + String.join(", ", disclosedFeatures)
                                + ". Compare these already-revealed features with the reaction types in the Textbook.");
                long unidentifiedSites = disclosedStructure.orElseThrow().sites().stream()
                        .filter(site -> site.atomicNumber().isEmpty())
                        .count();
                // An unidentified-site count of 1 gets the singular wording.
                if (unidentifiedSites > 0L) {
                    flow.wrapped("Finish the filed element reports for " + unidentifiedSites
                            + (unidentifiedSites == 1L ? " unidentified site" : " unidentified sites")
                            + " before exact partner and reaction names are compared.");
                }
            }
            flow.wrapped("Exact partner and reaction names remain hidden until this profile and the partner's profile are complete; no hidden chemistry is required for the reaction itself to occur.");
            return;
        }

        if (insights.discoveredPartnerCount() == 0) {
            flow.heading("NO PARTNERS DISCOVERED");
            flow.wrapped("Discover another substance, then analyze it fully to compare the two property profiles.");
            return;
        }

        // The pending note is added without returning, so hints for partners that are already
        // analyzed still follow it.
        if (insights.pendingPartnerAnalysisCount() > 0) {
            flow.heading("ANALYSIS IN PROGRESS");
            flow.wrapped(insights.pendingPartnerAnalysisCount()
                    + " discovered partner profile(s) still need complete molecular and elemental analysis before their possible pairings can be assessed here.");
        }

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

    /**
     * Lists one category of a substance's records, each opening with RECORD_FOLDER as parent and
     * this folder's key, so back returns to the folder.
     */
    private void addRecordFolderDetail(AnalyticalFolder folder, int x, int y, int w) {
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
            flow.button(title, button -> openCatalogDetail(record, NotebookNavigationState.Detail.RECORD_FOLDER, detailKey));
        }
        rowCounter = 1;
        renderDetailSubPageNav(detailKey, fixedPage, flow.pageCount(), x, w, bottom);
        addRightPageNote(y + 15, "COMPARE RUNS",
                List.of("Repeated reports stay separate.",
                        "Look for shifts in position, intensity, purity, and conditions before drawing a conclusion."),
                0xFFE3E9F4);
    }

    /**
     * Shows a procedure card on the left leaf, a bench summary on the right and a fixed action row
     * 58 px above the page bottom.
     */
    private void addProcedureDetail(NotebookProtocolEntry entry, int x, int y, int w) {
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
        // A blank equation summary is left out instead of printing an empty label.
        if (!summary.isBlank()) flow.wrapped("Balanced equation: " + summary);
        flow.wrapped("Steps: " + ReactionProcedureGuidance.steps(entry.reaction()));
        flow.wrapped("Run conditions together: maintain the recorded temperature and stirring while any required metered gas feed is active. Heating may remain on to hold the target window.");
        flow.wrapped(ReactionProcedureGuidance.stoichiometryNote());
        // The isolation note is triggered by substrings, so "precipitat" matches both precipitate
        // and precipitation.
        if (entry.conditions().toLowerCase(Locale.ROOT).contains("precipitat")
                || entry.result().toLowerCase(Locale.ROOT).contains("solid")
                || entry.result().toLowerCase(Locale.ROOT).contains("crystal")) {
            flow.wrapped("Isolation note: cool or adjust pH until the sample turns cloudy. Fit clean filter paper to a Büchner Funnel and leave receiver space; the solid cake stays on the paper while mother liquor drains.");
        }
        renderDetailSubPageNav(detailKey, fixedPage, flow.pageCount(), x, w, bottom);
        if (readOnly) {
            addRow(x, readOnlyProcedureButtonY, w, "Copy procedure", b -> ClientPlayNetworking.send(new ShareNotebookEntryC2SPayload(ownerUuid, ShareNotebookEntryC2SPayload.Kind.PROTOCOL, entry.id())));
        } else {
            // The button wording follows the active flag, and the server receives the page,
            // section and query along with the protocol id.
            addRow(x, readOnlyProcedureButtonY, w, entry.active() ? "Unpin procedure" : "Pin procedure", b -> ClientPlayNetworking.send(new SelectProtocolC2SPayload(entry.id(), pageInfo.page(), requestedSection(), query)));
        }
        addRightPageNote(y + 15, "BENCH CARD",
                List.of("Ratio  " + entry.ratio(), "Conditions  " + entry.conditions(),
                        entry.active() ? "Pinned beside the active experiment." : "Pin this card before setting up the bench."),
                0xFFFFE8C7);
        rowCounter = 1;
    }

    /**
     * Shows one recorded reaction run with its numbered steps and a result note; an editable
     * notebook also gets a pin toggle.
     */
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
        // Steps are numbered from 1 in recorded order.
        for (int i = 0; i < entry.steps().size(); i++) flow.wrapped((i + 1) + ". " + entry.steps().get(i));
        renderDetailSubPageNav(detailKey, fixedPage, flow.pageCount(), x, w, bottom);
        if (!readOnly) {
            addRow(x, readOnlyReactionButtonY, w, entry.bookmarked() ? "Unpin reaction run" : "Pin reaction run", b -> {
                // currentBookmark() is read at click time, after this pass set the navigation
                // state to this run, so the local bookmark points at this run's leaf.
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

    /**
     * Picks the first matching layout in this order: unresolved sample, reagent preparation
     * report, titration report, spectrometer failure, plain observation; each branch ends through
     * finishPaginatedTextDetail.
     */
    private void addExperimentDetail(NotebookExperimentEntry entry, int x, int y, int w) {
        int readOnlyExperimentButtonY = pageBottom() - 58;
        int bottom = pageBottom() - 28;
        Object detailKey = List.of("experiment", experimentKey(entry));
        int fixedPage = detailSubPageFor(detailKey);
        DetailFlow flow = new DetailFlow(x, w, y, bottom - 2, fixedPage);
        flow.heading("EXPERIMENT ENTRY");
        // When a spectrum exists the note moves down 103 px to clear the graph renderSpectrum
        // draws from contentTop + 19 (at most 86 px tall plus a 5 px frame).
        int spectrumHeight = spectrumPeaks(entry).isEmpty() ? 0 : 103;
        addRightPageNote(y + 15 + spectrumHeight, entry.successful() ? "OBSERVATION FILED" : "REVIEW NEEDED",
                List.of("Recorded " + formatWorldTime(entry.worldTime()),
                        entry.successful() ? "Result retained in the research ledger." : "A failed run still records useful evidence."),
                entry.successful() ? 0xFFDDEEDB : 0xFFFFD7B5);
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
            if (report.hasQuantitativeDensity()) {
                flow.wrapped("Calculated analyte equivalent density: " + report.analyteEquivalentDensityText()
                        + " from " + report.startingAnalyteVolumeMb() + " mB initial analyte");
            }
            // A zero overshoot is reported as none detected instead of "0 equivalent units".
            flow.wrapped(report.overshootCapacityUnits() == 0L ? "Overshoot: none detected"
                    : "Overshoot: " + report.overshootCapacityUnits() + " equivalent units");
            flow.wrapped(report.standardSummary());
            flow.wrapped("Recorded: " + formatWorldTime(entry.worldTime()));
            finishPaginatedTextDetail(detailKey, fixedPage, flow, x, w, bottom, readOnlyExperimentButtonY);
            return;
        }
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

	/**
	 * Records the flow's page count for the arrows and marks the page non-empty.
	 */
	private void finishPaginatedTextDetail(Object owner, int targetPage, DetailFlow flow, int x, int width,
	                                       int subPageNavY, int fixedActionY) {
		this.renderDetailSubPageNav(owner, targetPage, flow.pageCount(), x, width, subPageNavY);
		this.rowCounter = 1;
	}

	// Strips the embedded spectrum data that may follow the readable observation text.
	private static String experimentObservation(NotebookExperimentEntry entry) {
		// "Dissolved cleanly.|spectrum=10,40" yields "Dissolved cleanly."; text without the marker
		// is returned whole.
		int marker = entry.observation().indexOf("|spectrum=");
		return marker < 0 ? entry.observation() : entry.observation().substring(0, marker);
	}

	/**
	 * Builds the label used for bookmarks: "?" for unresolved samples, a check or cross for
	 * reports and plain observations, checking the same report kinds in the same order as
	 * addExperimentDetail.
	 */
	private static String experimentListLabel(NotebookExperimentEntry entry) {
		if (entry.unknown().isPresent()) {
			var unknown = entry.unknown().get();
			return "? " + unknown.label() + " — " + unknown.sourceName();
		}
		var reagent = ReagentPreparationReport.fromNotebookObservation(entry.observation());
		if (reagent.isPresent()) {
			var report = reagent.get();
			return "✓ " + report.summary() + " · Nominal molarity: "
					+ SolutionConcentration.formatMolarity(report.nominalConcentrationMicromolar()) + " M";
		}
		var titration = TitrationAnalysisReport.fromNotebookObservation(entry.observation());
		if (titration.isPresent()) {
			return "✓ " + titration.get().summary();
		}
		return SpectrometerAnalysisFailure.fromNotebookObservation(entry.observation())
				.map(failure -> "✗ Spectrometer analysis failed — " + failure.title())
				.orElseGet(() -> (entry.successful() ? "✓ " : "✗ ") + entry.observation());
	}

	/**
	 * Log card title: the report summary when one parses, otherwise the observation's first
	 * sentence.
	 */
	private static String experimentLogTitle(NotebookExperimentEntry entry) {
		if (entry.unknown().isPresent()) {
			var unknown = entry.unknown().get();
			return unknown.label() + " — " + unknown.sourceName();
		}
		var reagent = ReagentPreparationReport.fromNotebookObservation(entry.observation());
		if (reagent.isPresent()) {
			return reagent.get().summary();
		}
		var titration = TitrationAnalysisReport.fromNotebookObservation(entry.observation());
		if (titration.isPresent()) {
			return titration.get().summary();
		}
		SpectrometerAnalysisFailure failure = SpectrometerAnalysisFailure
				.fromNotebookObservation(entry.observation())
				.orElse(SpectrometerAnalysisFailure.NONE);
		if (failure.isFailure()) {
			return "Spectrometer analysis failed — " + failure.title();
		}
		String observation = experimentObservation(entry);
		int sentenceEnd = observation.indexOf('.');
		// The cut is after the first period only when it is not the first character, so "Boiled
		// water. Gas evolved." becomes "Boiled water." and ".5 g" stays whole.
		return sentenceEnd > 0 ? observation.substring(0, sentenceEnd + 1) : observation;
	}

	/**
	 * Log card body text; when no report parses, it falls back to the observation without its
	 * spectrum suffix.
	 */
	private static String experimentLogDescription(NotebookExperimentEntry entry) {
		var reagent = ReagentPreparationReport.fromNotebookObservation(entry.observation());
		if (reagent.isPresent()) {
			var report = reagent.get();
			return "Nominal molarity: " + SolutionConcentration.formatMolarity(report.nominalConcentrationMicromolar())
					+ " M · Equivalent density: "
					+ ReagentPreparationReport.formatBasisPoints(report.equivalentDensityBasisPoints())
					+ " · Purity: "
					+ ReagentPreparationReport.formatBasisPoints(report.solutePurityBasisPoints());
		}
		var titration = TitrationAnalysisReport.fromNotebookObservation(entry.observation());
		if (titration.isPresent()) {
			var report = titration.get();
			return "Endpoint pH " + report.endpointPhText() + " · Delivered " + report.deliveredVolumeMb() + " mB";
		}
		SpectrometerAnalysisFailure failure = SpectrometerAnalysisFailure
				.fromNotebookObservation(entry.observation())
				.orElse(SpectrometerAnalysisFailure.NONE);
		if (failure.isFailure()) {
			return failure.cause();
		}
		return experimentObservation(entry);
	}

	/**
	 * Searches the raw observation, spectrum suffix included, and for unresolved samples also the
	 * label, source, solvent and each observation line.
	 */
	private boolean matchesExperiment(NotebookExperimentEntry entry) {
		if (matches(entry.observation())) {
			return true;
		}
		return entry.unknown().map(unknown -> matches(unknown.label())
				|| matches(unknown.sourceName())
				|| matches(unknown.solventSummary())
				|| unknown.observations().stream().anyMatch(this::matches)).orElse(false);
	}

	/**
	 * Shows a specimen's collection time and, when an organism was detected, its traits as
	 * percentages, with a rename action when the organism allows it.
	 */
	private void addSpecimenDetail(NotebookSpecimenEntry entry, int x, int y, int w) {
		NotebookDiseaseEntry disease = entry.disease().orElse(null);
		int fixedActionY = this.pageBottom() - 58;
		int subPageNavY = this.pageBottom() - 28;
		Object owner = List.of("specimen", entry.id());
		int targetPage = this.detailSubPageFor(owner);
		var flow = new DetailFlow(x, w, y, subPageNavY - 2, targetPage);
		flow.heading((entry.cultured() ? "CULTURE · " : "SPECIMEN · ") + entry.source());
		// World time 0 is shown as "Before records began" rather than as the start of day 1.
		flow.wrapped("Collected: " + (entry.worldTime() == 0
				? "Before records began" : formatWorldTime(entry.worldTime())));
		if (disease == null) {
			flow.wrapped("Result: No organism detected");
			flow.wrapped("This negative result remains part of the specimen record.");
			finishPaginatedTextDetail(owner, targetPage, flow, x, w, subPageNavY, fixedActionY);
			return;
		}
		flow.wrapped((disease.artificial() ? "Modified organism: " : "Associated organism: ")
				+ disease.commonName().map(common -> common + " — ").orElse("") + disease.name());
		flow.wrapped("Transmission: " + disease.transmission());
		// Traits are fractions shown as whole percentages with Locale.ROOT, so 0.456 prints as
		// "46%".
		flow.wrapped(String.format(Locale.ROOT, "Strength %.0f%%  •  Spread %.0f%%",
				disease.strength() * 100F, disease.transmissibility() * 100F));
		flow.wrapped(String.format(Locale.ROOT, "Stability %.0f%%  •  Latency %.0f%%",
				disease.stability() * 100F, disease.latency() * 100F));
		this.renderDetailSubPageNav(owner, targetPage, flow.pageCount(), x, w, subPageNavY);
		if (disease.canRename()) {
			this.addRow(x, fixedActionY, w, "✎ Name this observation", button -> {
				this.selection = Selection.disease(disease.uuid(), button);
				this.beginRename(disease.commonName().orElse(""));
			});
		}
		this.addRightPageNote(y + 15, "FIELD SAMPLE", List.of(
				entry.cultured() ? "Cultured material" : "Direct specimen",
				"Collected " + (entry.worldTime() == 0
						? "before records began" : formatWorldTime(entry.worldTime())),
				disease.artificial()
						? "Modified culture — handle as a controlled sample."
						: "Keep the observation tied to its source."), 0xFFDDEEDB);
		this.rowCounter = 1;
	}

	/**
	 * Shows a disease as fixed 19 px info rows instead of a paginated flow, with the rename row 83
	 * px below the top.
	 */
	private void addLegacyDiseaseDetail(NotebookDiseaseEntry entry, int x, int y, int w) {
		String name = entry.commonName().map(common -> common + " — ").orElse("") + entry.name();
		this.addInfoRow(x, y, w,
				(entry.artificial() ? "Modified culture: " : "Associated disease: ") + name);
		this.addInfoRow(x, y + 19, w, "Transmission: " + entry.transmission());
		this.addInfoRow(x, y + 38, w, String.format(Locale.ROOT, "Strength %.0f%%  •  Spread %.0f%%",
				entry.strength() * 100F, entry.transmissibility() * 100F));
		this.addInfoRow(x, y + 57, w, String.format(Locale.ROOT, "Stability %.0f%%  •  Latency %.0f%%",
				entry.stability() * 100F, entry.latency() * 100F));
		int actionY = y + 83;
		if (entry.canRename()) {
			this.addRow(x, actionY, w, "✎ Name this observation", button -> {
				this.selection = Selection.disease(entry.uuid(), button);
				this.beginRename(entry.commonName().orElse(""));
			});
		}
		this.rowCounter = 1;
	}

	// World time 0 is 06:00 on day 1.
	private static String formatWorldTime(long worldTime) {
		// Worked example: worldTime 30500 gives day 2 and clock (30500 + 6000) % 24000 = 12500, so
		// hour 12 and minute 500 * 60 / 1000 = 30, "Day 2, 12:30". The day number advances at
		// multiples of 24000, which show as 06:00.
		long day = worldTime / 24_000L + 1L;
		long clock = (worldTime + 6_000L) % 24_000L;
		long hour = clock / 1_000L;
		long minute = clock % 1_000L * 60L / 1_000L;
		return String.format(Locale.ROOT, "Day %d, %02d:%02d", day, hour, minute);
	}

	/**
	 * Shows any non-source catalog record: a text flow on the left leaf and, unless an instrument
	 * or element visual is drawn there by method_25394, a margin note on the right; source records
	 * go to addSourceCatalogDetail.
	 */
	private void addCatalogDetail(NotebookCatalogEntry entry, int x, int y, int w) {
		if (entry.category() == NotebookCatalogEntry.Category.SOURCE) {
			this.addSourceCatalogDetail(entry, x, y, w);
			return;
		}
		Optional<NotebookMoleculeEntry> reportMolecule = this.reportMolecule(entry);
		boolean hasXrayVisual = entry.category() == NotebookCatalogEntry.Category.XRAY_CRYSTALLOGRAPHY
				&& entry.diffraction().isPresent();
		boolean hasElementVisual = entry.category() == NotebookCatalogEntry.Category.ELEMENT
				&& entry.atomicNumber().isPresent();
		// When any visual is drawn, the right leaf is left free for it and no margin note is
		// added.
		boolean hasReportVisual = entry.chromatogram().isPresent() || entry.spectrograph().isPresent()
				|| hasXrayVisual || hasElementVisual;
		int contentWidth = w;
		String title = ChemistryPresentation.getMode() == ChemistryDisplayMode.REALISTIC
				? entry.realisticTitle() : entry.immersiveTitle();
		int fixedActionY = this.pageBottom() - 58;
		int subPageNavY = this.pageBottom() - 28;
		Object owner = List.of("catalog", catalogKey(entry));
		int targetPage = this.detailSubPageFor(owner);
		var flow = new DetailFlow(x, contentWidth, y, subPageNavY - 2, targetPage);
		flow.heading(title.toUpperCase(Locale.ROOT));
		String recordType = switch (entry.category()) {
			case ELEMENT -> "Filed elemental analysis";
			case SOURCE -> "Extraction route";
			case REAGENT_PREPARATION -> "Reagent preparation";
			case TITRATION -> "Titration assay";
			case XRAY_CRYSTALLOGRAPHY -> "Powder diffraction reference";
			default -> "Analytical reference";
		};
		flow.wrapped(recordType);
		if (hasElementVisual) {
			PeriodicSlot slot = PeriodicSlot.byAtomicNumber(entry.atomicNumber().orElseThrow());
			addElementReferenceRows(flow, slot, entry.detail());
		} else {
			flow.wrapped("Properties: " + entry.detail());
			if (entry.category() == NotebookCatalogEntry.Category.TITRATION) {
				flow.wrapped("Filed with the assayed substance's laboratory history.");
			}
		}
		if (!hasReportVisual) {
			String marginTitle = switch (entry.category()) {
				case SOURCE -> "PINNED WORKFLOW";
				case REAGENT_PREPARATION -> "REAGENT CARD";
				case TITRATION -> "ASSAY NOTE";
				default -> "FILED OBSERVATION";
			};
			List<String> marginLines = switch (entry.category()) {
				case SOURCE -> List.of("Follow the written order.", "Pin this card while assembling the apparatus.", "Record yield and failed conditions separately.");
				case REAGENT_PREPARATION -> List.of("Check concentration before use.", "Label the receiving vessel.", "Discard or revise an uncertain preparation.");
				case TITRATION -> List.of("Read at eye level.", "Approach the endpoint dropwise.", "Repeat concordant trials before trusting the result.");
				default -> List.of("Compare this record with another technique.", "One observation is evidence, not an identity.");
			};
			this.addRightPageNote(y + 34, marginTitle,
					marginLines,
					entry.category() == NotebookCatalogEntry.Category.SOURCE ? 0xFFFFE9B8 : 0xFFDDEBE4);
		}
		this.renderDetailSubPageNav(owner, targetPage, flow.pageCount(), x, contentWidth, subPageNavY);
		// The ponder action is allowed only for a record whose substance is on this page, as
		// decided by NotebookAnalyticalPolicy from its analysis state and the read-only flag.
		boolean canPonder = reportMolecule.map(found -> NotebookAnalyticalPolicy.canPonderSpectrograph(
				entry, found.uuid(), found.fullyAnalyzed(), this.readOnly)).orElse(false);
		// Pinning a source needs an editable notebook and a linked substance; the source id falls
		// back to the immersive title.
		if (entry.category() == NotebookCatalogEntry.Category.SOURCE && !this.readOnly
				&& entry.moleculeUuid().isPresent()) {
			this.addRow(x, fixedActionY, contentWidth, "Pin source guide",
					ignored -> ClientPlayNetworking.send(new PinSourceGuideC2SPayload(
							entry.moleculeUuid().get(), entry.sourceId().orElse(entry.immersiveTitle()),
							this.pageInfo.page(), this.requestedSection(), this.query)));
		} else if (canPonder) {
			NotebookMoleculeEntry molecule = reportMolecule.orElseThrow();
			// Builds the same spectrograph visual method_25394 draws, so this placement matches
			// the drawn graph; canPonder being true is taken to mean a spectrograph is present.
			VisualPlacement placement = this.visualPlacement(
					new SpectrographTooltipComponent(entry.spectrograph().orElseThrow()));
			// The ponder row sits 4 px under the graph but never lower than the fixed action row.
			int ponderY = Math.min(placement.y() + placement.height() + 4, fixedActionY);
			this.addRow(placement.x(), ponderY, placement.width(),
					"Ponder spectrograph · reveal functional groups",
					ignored -> ClientPlayNetworking.send(new AnalyzeSpectrographC2SPayload(
							molecule.uuid(), this.pageInfo.page(), this.requestedSection(), this.query)));
		}
		this.rowCounter = 1;
	}

	/**
	 * Lays a source method out as a two-column spread: purpose, materials, filed run data,
	 * numbered steps and a record-keeping note, with a Pin button on the first spread only.
	 */
	private void addSourceCatalogDetail(NotebookCatalogEntry entry, int x, int y, int width) {
		String title = sourceDisplayTitle(entry);
		String method = sourceMethodLabel(entry.detail());
		int leafMargin = 6;
		int safeX = x + leafMargin;
		int safeWidth = Math.max(40, width - leafMargin * 2);
		int subPageNavY = this.pageBottom() - 28;
		Object owner = List.of("source-method", catalogKey(entry));
		int targetPage = this.detailSubPageFor(owner);
		// On the first spread the heading is 60 px narrower, leaving room for the 48 px Pin button
		// placed 51 px from the right edge.
		this.method_37063(new HandwrittenHeading(safeX + 3, y + 2, Math.max(40, safeWidth - (targetPage == 0 ? 60 : 6)), 16,
				targetPage == 0 ? "METHOD · " + method.toUpperCase(Locale.ROOT) : "METHOD - CONTINUED",
				this.tab.darkAccent));
		this.method_37063(new PencilCaption(safeX + 7, y + 17, safeWidth - 14,
				"Source sample: " + title, this.tab.accent));
		if (targetPage == 0 && !this.readOnly && entry.moleculeUuid().isPresent()) {
			// Pinning sets the local flag and rebuilds at once, so the Unpin button gets
			// field_22763 true in the same pass.
			this.method_37063(new PinSourceButton(safeX + safeWidth - 51, y + 1, 48, 16, ignored -> {
				ClientPlayNetworking.send(new PinSourceGuideC2SPayload(
						entry.moleculeUuid().orElseThrow(),
						entry.sourceId().orElse(entry.immersiveTitle()),
						this.pageInfo.page(), this.requestedSection(), this.query));
				this.hasPinnedGuide = true;
				this.rebuild();
			}));
		}

		var flow = new SourceSpreadFlow(y + 39, subPageNavY - 2, targetPage);
		flow.heading("PURPOSE");
		flow.wrapped("Recover the filed substance with a repeatable " + method.toLowerCase(Locale.ROOT) + " workflow.");
		flow.wrapped("Source sample: " + title + ".");
		flow.wrapped("Filed conditions: " + sourceRouteDetail(entry.detail()) + ".");
		flow.heading("MATERIALS & SETUP");
		for (String material : sourceMaterials(title, entry.detail())) {
			flow.wrapped("- " + material);
		}
		flow.note("FILED RUN DATA", sourceRecordedFacts(entry.detail()), 0xFFFFE8C7);
		flow.heading("PROCEDURE");
		List<String> steps = sourceProcedureSteps(title, entry.detail());
		for (int index = 0; index < steps.size(); index++) {
			flow.wrapped((index + 1) + ". " + steps.get(index));
		}
		flow.note("RECORD EACH ATTEMPT", List.of(
				"Source amount and solvent volume.",
				"pH, temperature, and time.",
				"Recovered volume or mass and any residue.",
				"Instrument record used to confirm the product."), 0xFFDDEBE4);

		this.renderDetailSubPageNav(owner, targetPage, flow.pageCount(), x, this.contentPanelWidth(), subPageNavY);

		this.rowCounter = 1;
	}

	private static String sourceDisplayTitle(NotebookCatalogEntry entry) {
		return ChemistryPresentation.getMode() == ChemistryDisplayMode.REALISTIC
				? entry.realisticTitle() : entry.immersiveTitle();
	}

	/**
	 * Keywords are tested in this order, so a detail naming several routes takes the first listed
	 * label; text with none becomes "Filed extraction".
	 */
	private static String sourceMethodLabel(String detail) {
		String lower = detail.toLowerCase(Locale.ROOT);
		if (lower.contains("oxidizing acidic digestion")) return "Oxidative acid extraction";
		if (lower.contains("acidic leach")) return "Acid extraction";
		if (lower.contains("alkaline leach")) return "Alkaline extraction";
		if (lower.contains("complexing-reagent leach")) return "Complexation extraction";
		if (lower.contains("water solvation")) return "Aqueous extraction";
		return "Filed extraction";
	}

	/**
	 * Keeps at most the first two semicolon-separated parts that name a route or start with
	 * "spends "; "Acidic leach at pH 3; spends 50 mB; first successful run" gives "Acidic leach at
	 * pH 3; spends 50 mB".
	 */
	private static String sourceRouteDetail(String detail) {
		List<String> parts = Arrays.stream(detail.split(";"))
				.map(String::strip)
				.filter(part -> {
					String lower = part.toLowerCase(Locale.ROOT);
					return lower.contains("water solvation") || lower.contains("acidic leach")
							|| lower.contains("alkaline leach") || lower.contains("oxidizing acidic digestion")
							|| lower.contains("complexing-reagent leach") || lower.startsWith("spends ");
				})
				.limit(2)
				.toList();
		return parts.isEmpty() ? sourceMethodLabel(detail) : String.join("; ", parts);
	}

	/**
	 * Chooses the solvent line from keywords, with any "oxidizing" checked first; the other three
	 * lines are always the same.
	 */
	private static List<String> sourceMaterials(String title, String detail) {
		List<String> materials = new ArrayList<>();
		materials.add(title + " sample and a clean beaker");
		String lower = detail.toLowerCase(Locale.ROOT);
		if (lower.contains("oxidizing")) {
			materials.add("Acidic oxidizing solution and pH measurement");
		} else if (lower.contains("acidic leach")) {
			materials.add("Acidic solution and pH measurement");
		} else if (lower.contains("alkaline leach")) {
			materials.add("Basic solution and pH measurement");
		} else if (lower.contains("complexing")) {
			materials.add("Compatible complexing reagent in solution");
		} else {
			materials.add("Deionized water measured for the extraction");
		}
		materials.add("Stirring rod; Hotplate if controlled warming is needed");
		materials.add("Labelled receiving vessel; filter setup if residue remains");
		return List.copyOf(materials);
	}

	/**
	 * Where a fitted visual is drawn and how much it was scaled; width and height are already
	 * multiplied by scale.
	 */
	private record VisualPlacement(int x, int y, int width, int height, float scale) {}

    /**
     * Builds the numbered steps: a fixed opening, a reagent step chosen by keyword, a stirring
     * step that differs for water solvation, and three fixed closing steps.
     */
    private static List<String> sourceProcedureSteps(String title, String detail) {
        String lower = detail.toLowerCase(java.util.Locale.ROOT);
        List<String> steps = new ArrayList<>();
        steps.add("Measure the " + title + " sample and place it in a clean beaker.");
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

    /**
     * Keeps up to five semicolon-separated parts about first runs, ratios, calculations or
     * recorded samples, each ending in a period; none gives a single placeholder line.
     */
    private static List<String> sourceRecordedFacts(String detail) {
        List<String> facts = java.util.Arrays.stream(detail.split(";")).map(String::strip)
                .filter(part -> {
                    String lower = part.toLowerCase(java.util.Locale.ROOT);
                    return lower.startsWith("first successful") || lower.contains("ratio") || lower.contains("calculation") || lower.startsWith("recorded sample");
                })
                .map(part -> part.endsWith(".") ? part : part + ".").limit(5).toList();
        return facts.isEmpty() ? List.of("No quantitative run details have been filed yet.") : facts;
    }

    /**
     * Adds element reference lines from PeriodicSlot, then any server note and field note, ending
     * with hover guidance for the atom visual.
     */
    private static void addElementReferenceRows(DetailFlow flow, PeriodicSlot slot, String serverDetail) {
        int protons = slot.atomicNumber();
        // Neutrons are the representative mass number minus protons, floored at 0; mass number 12
        // with 6 protons gives 6.
        int neutrons = Math.max(0, slot.representativeMassNumber() - protons);
        // Mass is stored in milli-daltons, so 12011 prints as "12.011 u"; zero or less prints "not
        // established".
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
        if (!serverDetail.isBlank()) flow.wrapped("Filed notes: " + serverDetail);
        slot.minecraftTwist().ifPresent(note -> flow.wrapped("Immersive Science field note: " + note));
        flow.wrapped("Hover the nucleus, any shell, electron, or orbital row. The circular Bohr view is a shell-counting aid; the orbital boxes are the bonding-relevant occupancy model.");
    }

    /**
     * Returns the current count and then increments it, so the first caller in a pass gets 0.
     */
    private int nextRow() {
        return rowCounter++;
    }

    /**
     * Returns y + 34, the first row position under the heading and subtitle.
     */
    private int addListMasthead(int x, int y, int width, String title, String subtitle) {
        int leafWidth = Math.min(width, readingPanelWidth());
        this.method_37063(new HandwrittenHeading(x + 4, y + 2, leafWidth - 8, 16, title, tab.darkAccent));
        this.method_37063(new PencilCaption(x + 7, y + 17, leafWidth - 14, subtitle, tab.accent));
        return y + 34;
    }

    private void addDetailHeading(int x, int y, int width, String title, String subtitle) {
        this.method_37063(new HandwrittenHeading(x + 3, y + 2, width - 6, 16, title, tab.darkAccent));
        this.method_37063(new PencilCaption(x + 7, y + 17, width - 14, subtitle, tab.accent));
    }

    /**
     * The right leaf starts 12 px past the reading width; the note is inset 12 px on each side and
     * capped at 96 px tall, otherwise ending 35 px above the page bottom.
     */
    private void addRightPageNote(int y, String title, List<String> lines, int paper) {
        int rightX = this.contentPanelX() + this.readingPanelWidth() + 12;
        int rightWidth = Math.max(80, this.contentPanelWidth() - this.readingPanelWidth() - 12);
        this.method_37063(new PinnedNoteWidget(rightX + 12, y, rightWidth - 24,
                Math.min(96, this.pageBottom() - y - 35), notebookText(title), lines, paper));
    }

    /**
     * The margin shows the first 8 characters of the uuid in upper case as a record key, with
     * wording and paper colour chosen by the analysis state.
     */
    private void addSubstanceMargin(NotebookMoleculeEntry entry, int y) {
        String status = entry.fullyAnalyzed() ? "FULL ANALYSIS" : "UNRESOLVED";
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
     * Slots 0-7 fill the left column and slots from 8 the right column, at row index % 8.
     */
    private ListSlot nextListSlot(int x, int y, int width) {
        int index = this.nextRow();
        int leftWidth = Math.max(90, (width - 12) / 2);
        int rightX = x + leftWidth + 12;
        boolean rightLeaf = index >= 8;
        int row = index % 8;
        // Row spacing is clamped to 18-21 px; a pageBottom of 231 and y of 70 give 131 / 8 = 16,
        // raised to 18.
        int rowStride = Math.max(18, Math.min(21, (this.pageBottom() - y - 30) / 8));
        return new ListSlot(rightLeaf ? rightX : x, y + row * rowStride,
                rightLeaf ? Math.max(80, width - leftWidth - 12) : leftWidth);
    }

    private void addRow(int x, int y, int width, String label, Consumer<class_4185> action) {
        this.method_37063(new NotebookButton(x, y, width, 18, notebookText(label), action::accept));
    }

    /**
     * Places log cards two per column: indices 0-1 go to the left leaf, 2-3 to the right, and the
     * column parity repeats after that.
     */
    private void addExperimentLogEntry(int logNumber, int listY, int width, String title, String description, Consumer<class_4185> action) {
        int index = this.nextRow();
        int leftWidth = Math.max(90, (width - 12) / 2);
        int rightX = this.contentPanelX() + leftWidth + 12;
        int column = index / 2;
        int row = index % 2;
        // Two cards fill the height under the masthead, each at least 54 px tall, with a 3 px gap.
        int entryHeight = Math.max(54, (this.pageBottom() - listY - 29) / 2);
        int columnX = (column & 1) == 0 ? this.contentPanelX() : rightX;
        int columnWidth = (column & 1) == 0 ? leftWidth : Math.max(80, width - leftWidth - 12);
        int entryY = listY + row * (entryHeight + 3);
        this.method_37063(new ExperimentLogEntryButton(columnX, entryY, columnWidth, entryHeight,
                logNumber, title, description, action::accept));
    }

    /**
     * Same row style as addRow, but field_22763 is cleared and the press action does nothing.
     */
    private void addInfoRow(int x, int y, int width, String label) {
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

    /**
     * Wraps the label to width - 10 and returns the block's height, which wrappedHeight calculates
     * the same way.
     */
    private int addWrappedInfoRow(int x, int y, int width, String label) {
        List<class_5481> lines = this.field_22793.method_1728(notebookText(label), Math.max(8, width - 10));
        NotebookInfoBlock block = this.method_37063(new NotebookInfoBlock(x, y, width, lines, noteStyle(label)));
        return block.method_25364();
    }

    /**
     * Wraps to the full width and returns PlainNotebookText's height, which plainTextHeight
     * reproduces.
     */
    private int addNoteText(int x, int y, int width, String label) {
        List<class_5481> lines = this.field_22793.method_1728(notebookText(label), Math.max(8, width));
        PlainNotebookText block = this.method_37063(new PlainNotebookText(x, y, width, lines));
        return block.method_25364();
    }

    /**
     * Prefixes pick a taped slip for instrument output and a sticky note for causes,
     * recommendations or any text containing "failed"; the rest are ruled ink lines.
     */
    private NoteStyle noteStyle(String label) {
        String lower = label.toLowerCase(java.util.Locale.ROOT);
        if (lower.startsWith("report slip:") || lower.startsWith("instrument printout:")) return NoteStyle.TAPED_SLIP;
        if (lower.startsWith("recommendation:") || lower.startsWith("cause:") || lower.contains("failed")) return NoteStyle.STICKY_NOTE;
        return NoteStyle.RULED_INK;
    }

    /**
     * Must stay equal to NotebookInfoBlock.heightFor after wrapping at width - 10, because
     * DetailFlow reserves this height before adding the block.
     */
    private int wrappedHeight(int width, String label) {
        int lines = this.field_22793.method_1728(notebookText(label), Math.max(8, width - 10)).size();
        return Math.max(18, lines * 10 + 8);
    }

    private static class_2561 notebookText(String value) {
        return class_2561.method_43470(value).method_27694(style -> style.method_27704(NOTEBOOK_FONT));
    }

    private static class_2561 notebookText(class_2561 value) {
        return value.method_27661().method_27694(style -> style.method_27704(NOTEBOOK_FONT));
    }
    /**
     * Keeps at most one deferred clamp rebuild pending; it is cleared when that rebuild runs.
     */
    private boolean detailClampRebuildQueued;

    private static final class PlainNotebookText extends class_4185 {
        private static final int LINE_HEIGHT = 11;

        private final List<class_5481> lines;

        private PlainNotebookText(int x, int y, int width, List<class_5481> lines) {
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

    /**
     * Clears every detail field and the catalog parent but not the navigation state; callers
     * update that themselves.
     */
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
        catalogParentKind = NotebookNavigationState.Detail.NONE;
        catalogParentMolecule = null;
    }

    /**
     * Clears first and applies second, so the field set by apply is not wiped; the state is
     * updated before the rebuild reads it.
     */
    private void openDetail(NotebookNavigationState.Detail kind, String key, Runnable apply) {
        clearAllDetails();
        apply.run();
        NotebookNavigationState.setDetail(kind, key);
        rebuild();
    }

    /**
     * Stores a parent so NotebookNavigationState.returnToParent can lead back from this detail to
     * the view it was opened from.
     */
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
     * Works only on a substance leaf; a clicked atom opens its element record with the substance
     * as parent, and false lets the click fall through.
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

    /**
     * Returns the filed element record, or builds a record with empty detail when some molecule on
     * this page discloses that element at a site; otherwise null.
     */
    @Nullable
    private NotebookCatalogEntry knownElementEntry(int atomicNumber) {
        NotebookCatalogEntry filed = catalog.stream()
                .filter(entry -> entry.category() == NotebookCatalogEntry.Category.ELEMENT)
                .filter(entry -> entry.atomicNumber().filter(number -> number == atomicNumber).isPresent())
                .findFirst().orElse(null);
        if (filed != null) return filed;

        boolean disclosedHere = molecules.stream()
                .flatMap(molecule -> molecule.disclosure().molecularStructure().stream())
                .flatMap(structure -> structure.sites().stream())
                .anyMatch(site -> site.atomicNumber().filter(number -> number == atomicNumber).isPresent());
        if (!disclosedHere) return null;
        PeriodicSlot slot = PeriodicSlot.byAtomicNumber(atomicNumber);
        return new NotebookCatalogEntry(NotebookCatalogEntry.Category.ELEMENT,
                ChemistryPresentation.nameForSlot(atomicNumber) + " (" + ChemistryPresentation.symbolForSlot(atomicNumber) + ")",
                slot.realName() + " (" + slot.symbol() + ")", "", atomicNumber);
    }

    /**
     * Like openDetail, but also keeps the parent locally; the parent molecule is looked up only
     * for MOLECULE_ANALYTICAL.
     */
    private void openCatalogDetail(NotebookCatalogEntry resource, NotebookNavigationState.Detail parentKind, String parentKey) {
        clearAllDetails();
        catalogDetail = resource;
        catalogParentKind = parentKind;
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

    /**
     * Joins uuid and category name with "|", which findRecordFolder splits at the last "|".
     */
    private static String recordFolderKey(NotebookMoleculeEntry molecule, NotebookCatalogEntry.Category category) {
        return molecule.uuid() + "|" + category.name();
    }

    /**
     * Rebuilds a folder from its key; it returns null for an empty half, an unknown molecule or
     * category, or a category with no records left for that molecule.
     */
    @Nullable
    private AnalyticalFolder findRecordFolder(String key) {
        int separator = key.lastIndexOf('|');
        if (separator <= 0 || separator == key.length() - 1) return null;
        NotebookMoleculeEntry molecule = findMolecule(key.substring(0, separator));
        if (molecule == null) return null;
        try {
            NotebookCatalogEntry.Category category = NotebookCatalogEntry.Category.valueOf(key.substring(separator + 1));
            return analyticalResources(molecule).stream().anyMatch(record -> record.category() == category)
                    ? new AnalyticalFolder(molecule, category) : null;
        } catch (IllegalArgumentException ignored) {
            return null;
        }
    }

    /**
     * Closes any detail and clears the stored detail so the rebuild shows the list again.
     */
    private void closeDetail() {
        clearAllDetails();
        NotebookNavigationState.clearDetail();
        rebuild();
    }

    // Prefers instrument fingerprints, then the element number, then molecule and source ids.
    private static String catalogKey(NotebookCatalogEntry entry) {
        // An element record without instrument data gets a key such as "ELEMENT|element:26", which
        // restoreDetailFromState can parse back into an atomic number.
        String stableIdentity = entry.chromatogram().map(ChromatogramComponent::fingerprint)
                .or(() -> entry.spectrograph().map(SpectrographComponent::fingerprint))
                .orElseGet(() -> entry.atomicNumber().map(number -> "element:" + number)
                        .orElseGet(() -> entry.moleculeUuid().map(UUID::toString).orElse("") + "|" + entry.sourceId().orElse("")));
        return entry.category().name() + "|" + stableIdentity;
    }

    /**
     * Experiments have no id, so two with the same world time and observation share a key and
     * lookups take the first.
     */
    private static String experimentKey(NotebookExperimentEntry entry) {
        return entry.worldTime() + "|" + entry.observation();
    }

    /**
     * Finds the stored detail key in this page's lists and sets the matching field; when nothing
     * is found the stored detail is cleared at the end.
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
                // An element that is not filed but is disclosed in a structure is rebuilt from its
                // key; NumberFormatException is an IllegalArgumentException, so a bad number lands
                // in the catch.
                if (catalogDetail == null && key.startsWith("ELEMENT|element:")) {
                    try {
                        catalogDetail = knownElementEntry(Integer.parseInt(key.substring("ELEMENT|element:".length())));
                    } catch (IllegalArgumentException ignored) {
                        catalogDetail = null;
                    }
                }
                // The parent is restored only for a record that was found; a missing parent
                // molecule downgrades it to NONE.
                if (catalogDetail != null && NotebookNavigationState.parentDetail() != NotebookNavigationState.Detail.NONE) {
                    catalogParentKind = NotebookNavigationState.parentDetail();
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
        if (!this.inDetailView()) NotebookNavigationState.clearDetail();
    }

    private enum NoteStyle {
        RULED_INK,
        STICKY_NOTE,
        TAPED_SLIP
    }

    /**
     * Compares uuid strings, so a key that is not a valid uuid simply finds nothing.
     */
    private @Nullable NotebookMoleculeEntry findMolecule(String key) {
        return molecules.stream()
                .filter(entry -> entry.uuid().toString().equals(key))
                .findFirst().orElse(null);
    }

    /**
     * Every detail reads the same shared sub-page index; the owner argument does not change the
     * result.
     */
    private int detailSubPageFor(Object owner) {
        return NotebookNavigationState.subPage();
    }

    /**
     * Records the detail page count and clamps the current subpage to it,
     * queuing a single rebuild when the subpage was out of range.
     */
    private void renderDetailSubPageNav(Object owner, int page, int pageCount, int x, int width, int y) {
        // The count is stored first, since visibleViewport reads it to size the arrows and the
        // jump field.
        detailSubPageCount = pageCount;
        if (NotebookNavigationState.subPage() >= pageCount) {
            NotebookNavigationState.setSubPage(Math.max(0, pageCount - 1));
            if (!detailClampRebuildQueued && field_22787 != null) {
                detailClampRebuildQueued = true;
                // The rebuild is deferred through field_22787.execute instead of calling
                // method_25426 again while this pass is still adding widgets, and it runs only if
                // this screen is still field_22787.field_1755 and a detail is still open.
                field_22787.execute(() -> {
                    detailClampRebuildQueued = false;
                    if (field_22787.field_1755 == this && inDetailView()) rebuild();
                });
            }
        }
    }

    /**
     * Asks NotebookLeafNavigation which leaf a turn leads to and applies it: going back, a detail
     * sub-page, a local leaf or a server page request.
     */
    private void navigatePage(int delta) {
        boolean detailView = inDetailView();
        boolean localReaderTab = tab == Tab.HOME || tab == Tab.BOOKMARKS;
        NotebookLeafNavigation.Move move = NotebookLeafNavigation.turn(
                detailView, localReaderTab, visibleViewport(), delta);

        switch (move.kind()) {
            case BACK -> navigateBack();
            case DETAIL -> {
                NotebookNavigationState.setSubPage(move.targetIndex());
                rebuild();
            }
            case LOCAL -> {
                NotebookNavigationState.setMainPage(move.targetIndex());
                rebuild();
            }
            // requestPage ignores targets outside 0..maximumPage.
            case SERVER -> requestPage(move.targetIndex());
            default -> {}
        }
    }

    /**
     * On the first leaf, "back" leaves the current view instead of turning.
     */
    private void navigateBackward() {
        if (visiblePageIndex() > 0) {
            navigatePage(-1);
        } else {
            navigateBack();
        }
    }

    private NotebookLeafNavigation.View visibleViewport() {
        boolean localReaderTab = tab == Tab.HOME || tab == Tab.BOOKMARKS;
        // HOME has 3 leaves. BOOKMARKS has at least one, rounded up from capacity: 13 bookmarks at
        // 12 per leaf give (13 + 11) / 12 = 2. Other tabs count server pages instead.
        int localCount = tab == Tab.HOME
                ? 3
                : tab == Tab.BOOKMARKS
                ? Math.max(1, (NotebookUiPreferences.bookmarks(ownerUuid).size()
                        + bookmarkPageCapacity() - 1) / bookmarkPageCapacity())
                : 1;
        return NotebookLeafNavigation.select(
                inDetailView(), NotebookNavigationState.subPage(), detailSubPageCount,
                localReaderTab, NotebookNavigationState.mainPage(), localCount,
                pageInfo.page(), pageInfo.maximumPage() + 1);
    }

    private int visiblePageIndex() {
        return visibleViewport().index();
    }

    private int visiblePageCount() {
        return visibleViewport().count();
    }

    /**
     * Uses the same per-column row count addBookmarkRows computes, times its two columns.
     */
    private int bookmarkPageCapacity() {
        int rows = Math.max(1, (pageBottom() - contentTop - 65) / 20);
        return rows * 2;
    }

    /**
     * Reads a 1-based leaf number; input outside the visible range is ignored, and the server is
     * asked only for a page other than the current one.
     */
    private void submitPageJump() {
        if (pageJumpField == null) return;
        try {
            int requested = Integer.parseInt(pageJumpField.method_1882()) - 1;
            if (requested < 0 || requested >= visiblePageCount()) return;
            if (inDetailView()) {
                if (requested != NotebookNavigationState.subPage()) {
                    NotebookNavigationState.setSubPage(requested);
                    rebuild();
                }
            } else if (tab == Tab.HOME || tab == Tab.BOOKMARKS) {
                NotebookNavigationState.setMainPage(requested);
                rebuild();
            } else if (requested != pageInfo.page()) {
                sendPageRequest(requested);
            }
        } catch (NumberFormatException ignored) {
        }
    }

    /**
     * Flows blocks down one column and starts a new page whenever the next block would cross
     * bottomLimit, adding widgets only for the block on targetPage. Running the same sequence with
     * another targetPage gives the same breaks, so pageCount is valid only after every block has
     * been added.
     */
    private final class DetailFlow {
        private final int x, width, startY, bottomLimit, targetPage;
        private int y, page;

        DetailFlow(int x, int width, int startY, int bottomLimit, int targetPage) {
            this.x = x;
            this.width = width;
            this.startY = startY;
            // The floor keeps at least one 18 px row per page even when bottomLimit is above
            // startY.
            this.bottomLimit = Math.max(startY + 18, bottomLimit);
            y = startY;
            page = 0;
            this.targetPage = Math.max(0, targetPage);
        }

        void wrapped(String label) {
            // Text taller than a whole page is first split into chunks that each fit, so no block
            // is taller than a page.
            int availableHeight = bottomLimit - startY;
            for (String chunk : splitTextForHeight(label,
                    text -> wrappedHeight(width, text), availableHeight)) {
                int height = wrappedHeight(width, chunk);
                reserve(height);
                if (page == targetPage) addWrappedInfoRow(x, y, width, chunk);
                y += height + 2;
            }
        }

        /**
         * Headings take 18 px plus a 2 px gap and may break onto a new page like any other block.
         */
        void heading(String label) {
            int height = 18;
            reserve(height);
            if (page == targetPage) {
                method_37063(new HandwrittenHeading(x + 3, y + 2, width - 6, 16, label, tab.darkAccent));
            }
            y += height + 2;
        }

        void nameButton(String name, Consumer<class_4185> action) {
            int height = 20;
            reserve(height);
            if (page == targetPage) {
                method_37063(new NameDiscoveryButton(x, y, width,
                        name.isBlank() ? "Name this discovery" : name, !name.isBlank(), action::accept));
            }
            y += height + 2;
        }

        void button(String label, Consumer<class_4185> action) {
            reserve(19);
            if (page == targetPage) addRow(x, y, width, label, action);
            y += 19;
        }

        void folderButton(String label, Consumer<class_4185> action) {
            reserve(19);
            if (page == targetPage) addFolderRow(x, y, width, label, action);
            y += 19;
        }

        void custom(int height, Runnable renderIfVisible) {
            reserve(height);
            if (page == targetPage) renderIfVisible.run();
            y += height;
        }

        /**
         * A block at the top of a page never forces a break, so an oversize block stays put
         * instead of producing empty pages.
         */
        private void reserve(int height) {
            if (y != startY && y + height > bottomLimit) {
                page++;
                y = startY;
            }
        }

        int pageCount() {
            return page + 1;
        }

        int cursorY() {
            return y;
        }
    }

    /**
     * Lays content out down the left and then the right column of a spread,
     * moving on to the next spread once both columns are full.
     */
    private final class SourceSpreadFlow {
        /**
         * Column geometry of the two leaves of a spread, each inset 6 px; the right column starts
         * 12 px past the reading width.
         */
        private final int leftX, leftWidth, rightX, rightWidth, startY, bottomLimit, targetSpread;
        private int column, y, spread;

        SourceSpreadFlow(int startY, int bottomLimit, int targetSpread) {
            int leafMargin = 6;
            int fullLeftWidth = readingPanelWidth();
            int fullRightWidth = Math.max(40, contentPanelWidth() - fullLeftWidth - 12);
            leftX = contentPanelX() + leafMargin;
            leftWidth = Math.max(40, fullLeftWidth - leafMargin * 2);
            rightX = contentPanelX() + fullLeftWidth + 12 + leafMargin;
            rightWidth = Math.max(40, fullRightWidth - leafMargin * 2);
            this.startY = startY;
            this.bottomLimit = Math.max(startY + 18, bottomLimit);
            this.targetSpread = Math.max(0, targetSpread);
            y = startY;
        }

        void wrapped(String label) {
            int fullColumnHeight = bottomLimit - startY;
            // Text is split using the narrower column, so each chunk fits whichever column it
            // lands in.
            int narrowWidth = Math.min(leftWidth, rightWidth);
            for (String chunk : splitTextForHeight(label,
                    text -> wrappedHeight(narrowWidth, text), fullColumnHeight)) {
                int height = reserve(width -> wrappedHeight(width, chunk));
                if (visible()) addWrappedInfoRow(x(), y, width(), chunk);
                y += height + 2;
            }
        }

        void caption(String label) {
            int fullColumnHeight = bottomLimit - startY;
            int narrowWidth = Math.min(leftWidth, rightWidth) - 10;
            for (String chunk : splitTextForHeight(label,
                    text -> plainTextHeight(narrowWidth, text), fullColumnHeight)) {
                // Captions are inset 5 px each side and are measured at the column width less 10.
                int height = reserve(width -> plainTextHeight(width - 10, chunk));
                if (visible()) addNoteText(x() + 5, y, width() - 10, chunk);
                y += height + 3;
            }
        }

        void heading(String label) {
            int height = reserve(ignored -> 18);
            if (visible()) {
                method_37063(new HandwrittenHeading(x() + 3, y + 2, width() - 6, 16, label, tab.darkAccent));
            }
            y += height + 2;
        }

        void folderButton(String label, Consumer<class_4185> action) {
            int height = reserve(ignored -> 19);
            if (visible()) addFolderRow(x(), y, width(), label, action);
            y += height;
        }

        void note(String title, List<String> paragraphs, int paper) {
            // Paragraphs are first cut to fit one column, then grouped into
            // notes that each fit a column; later notes get a " - CONT." title.
            int fullColumnHeight = bottomLimit - startY;
            List<String> chunk = new ArrayList<>();
            int part = 1;
            for (String paragraph : paragraphs) {
                for (String boundedParagraph : splitTextForHeight(
                        paragraph,
                        text -> sourceNoteHeight(Math.min(leftWidth, rightWidth) - 12, List.of(text)),
                        fullColumnHeight)) {
                    List<String> candidate = new ArrayList<>(chunk);
                    candidate.add(boundedParagraph);
                    // The first paragraph of a chunk is always accepted, so an emitted chunk is
                    // never empty.
                    if (!chunk.isEmpty() && sourceNoteHeight(
                            Math.min(leftWidth, rightWidth) - 12, candidate) > fullColumnHeight) {
                        noteChunk(part == 1 ? title : title + " - CONT.", chunk, paper);
                        chunk.clear();
                        part++;
                    }
                    chunk.add(boundedParagraph);
                }
            }
            if (!chunk.isEmpty()) {
                noteChunk(part == 1 ? title : title + " - CONT.", chunk, paper);
            }
        }

        private void noteChunk(String title, List<String> paragraphs, int paper) {
            List<String> immutableParagraphs = List.copyOf(paragraphs);
            // The height is taken at the current column's width and taken again if reserve moves
            // to the other column.
            int height = reserve(width -> sourceNoteHeight(width - 12, immutableParagraphs));
            if (visible()) {
                method_37063(new PinnedNoteWidget(
                        x() + 6, y, width() - 12, height,
                        notebookText(title), immutableParagraphs, paper));
            }
            y += height + 5;
        }

        /**
         * Measures again after advancing, because the left and right columns can differ in width.
         */
        private int reserve(IntUnaryOperator heightForWidth) {
            int height = heightForWidth.applyAsInt(width());
            if (y != startY && y + height > bottomLimit) {
                advanceColumn();
                height = heightForWidth.applyAsInt(width());
            }
            return height;
        }

        /**
         * Left moves to right on the same spread; right wraps to the left column of the next
         * spread.
         */
        private void advanceColumn() {
            if (column == 0) {
                column = 1;
            } else {
                column = 0;
                spread++;
            }
            y = startY;
        }

        private boolean visible() {
            return spread == targetSpread;
        }

        private int x() {
            return column == 0 ? leftX : rightX;
        }

        private int width() {
            return column == 0 ? leftWidth : rightWidth;
        }

        int pageCount() {
            return spread + 1;
        }
    }

    /**
     * Must stay equal to PlainNotebookText's height: 11 px per line plus 2, at least 12.
     */
    private int plainTextHeight(int width, String label) {
        int lines = field_22793.method_1728(notebookText(label), Math.max(8, width)).size();
        return Math.max(12, lines * 11 + 2);
    }

    /**
     * Matches PinnedNoteWidget: 26 px for the heading and border, then 10 px per wrapped line plus
     * a 3 px gap per paragraph, wrapped 16 px narrower than the note.
     */
    private int sourceNoteHeight(int width, List<String> paragraphs) {
        int height = 26;
        for (String paragraph : paragraphs) {
            height += field_22793.method_1728(
                    notebookText(paragraph), Math.max(8, width - 16)).size() * 10 + 3;
        }
        return height;
    }

    /**
     * Packs words greedily into chunks no taller than maximumHeight; a single word that is too
     * tall still gets its own chunk. Chunks join words with single spaces, so runs of whitespace
     * collapse.
     */
    private List<String> splitTextForHeight(
            String label, ToIntFunction<String> measuredHeight, int maximumHeight) {
        if (measuredHeight.applyAsInt(label) <= maximumHeight) return List.of(label);

        List<String> chunks = new ArrayList<>();
        StringBuilder current = new StringBuilder();
        for (String word : label.strip().split("\\s+")) {
            String candidate = current.isEmpty() ? word : current + " " + word;
            if (!current.isEmpty() && measuredHeight.applyAsInt(candidate) > maximumHeight) {
                chunks.add(current.toString());
                current.setLength(0);
            }
            if (!current.isEmpty()) current.append(' ');
            current.append(word);
        }
        if (!current.isEmpty()) chunks.add(current.toString());
        return chunks.isEmpty() ? List.of(label) : List.copyOf(chunks);
    }

    /**
     * An active procedure is marked "▶" ahead of a bookmarked "★"; the row shows reaction, ratio
     * and result.
     */
    private void addProtocolRow(NotebookProtocolEntry entry, int x, int y, int width) {
        String prefix = entry.active() ? "▶ " : entry.bookmarked() ? "★ " : "";
        addRow(x, y, width, prefix + entry.reaction() + "  " + entry.ratio() + "  " + entry.result(),
                ignored -> {
                    // When class_437.method_25442() returns true and the notebook is editable, a
                    // click toggles the bookmark on the server instead of opening the card.
                    if (class_437.method_25442() && !readOnly) {
                        ClientPlayNetworking.send(new ToggleProtocolBookmarkC2SPayload(
                                entry.id(), pageInfo.page(), requestedSection(), query));
                    } else {
                        openDetail(NotebookNavigationState.Detail.PROCEDURE, entry.id().toString(),
                                () -> procedureDetail = entry);
                    }
                });
    }

    /**
     * Rows show the world time and the balanced equation; the click rule is the same as for
     * procedures.
     */
    private void addReactionRow(NotebookReactionEntry entry, int x, int y, int width) {
        String prefix = entry.bookmarked() ? "★ " : "";
        String equation = entry.equationSummary(ChemistryPresentation.getMode());
        addRow(x, y, width,
                prefix + formatWorldTime(entry.worldTime()) + " · " + equation,
                ignored -> {
                    if (class_437.method_25442() && !readOnly) {
                        ClientPlayNetworking.send(new ToggleReactionBookmarkC2SPayload(
                                entry.id(), pageInfo.page(), requestedSection(), query));
                    } else {
                        openDetail(NotebookNavigationState.Detail.REACTION, entry.id().toString(),
                                () -> reactionDetail = entry);
                    }
                });
    }

    private boolean matchesReaction(NotebookReactionEntry entry) {
        return matches(entry.reaction())
                || matches(entry.equationSummary(ChemistryPresentation.getMode()))
                || matches(entry.medium())
                || matches(entry.result());
    }

    /**
     * Case-insensitive substring test under Locale.ROOT; a blank query matches everything.
     */
    private boolean matches(String value) {
        return query.isBlank() || value.toLowerCase(Locale.ROOT)
                .contains(query.toLowerCase(Locale.ROOT));
    }

    /**
     * The ordinal comes from the disclosure when positive, else from the name label, else it is
     * calculated. The molecule must be present; each caller checks that first.
     */
    private static SubstanceNames names(NotebookMoleculeEntry entry) {
        OptionalInt ordinal = entry.disclosure().discoveryOrdinal() > 0
                ? OptionalInt.of(entry.disclosure().discoveryOrdinal())
                : ChemistryPresentation.discoveryOrdinalFromPresentationLabel(entry.name());
        if (ordinal.isEmpty()) {
            ordinal = ChemistryPresentation.discoveryOrdinal(entry.uuid(), entry.molecule().orElseThrow());
        }
        return ChemistryPresentation.names(
                entry.molecule().orElseThrow(), ChemistryPresentation.getMode(),
                entry.commonName(), ordinal, true);
    }

    private static String primaryLabel(NotebookMoleculeEntry entry) {
        return entry.disclosure().formulaWithOrdinal(ChemistryPresentation.getMode());
    }

    /**
     * Prefers the notebook's own label for the substance; otherwise the disclosed formula with
     * "-ordinal" appended when the ordinal is positive (e.g. "C2H6O-3"), and finally a provisional
     * label from the diffraction report.
     */
    private String catalogIdentityLabel(NotebookCatalogEntry entry, ProvisionalDiffractionReport report) {
        Optional<String> notebookIdentity = entry.moleculeUuid().flatMap(uuid -> molecules.stream()
                .filter(molecule -> molecule.uuid().equals(uuid))
                .findFirst()
                .map(molecule -> molecule.disclosure().formulaWithOrdinal(ChemistryPresentation.getMode())));
        if (notebookIdentity.isPresent()) {
            return notebookIdentity.get();
        }
        return entry.disclosedFormula().map(formula -> {
            String raw = formula.forMode(ChemistryPresentation.getMode());
            int ordinal = entry.moleculeUuid()
                    .map(ChemistryPresentation::resolvedSubstanceOrderOf)
                    .orElse(-1);
            return ordinal > 0 ? raw + "-" + ordinal : raw;
        }).orElseGet(() -> ChemistryPresentation.provisionalFormulaLabel(report));
    }

    /**
     * Shows "alias | formula" when a preferred or common name exists, otherwise the formula label
     * alone.
     */
    private static String catalogLabel(NotebookMoleculeEntry entry) {
        String primary = primaryLabel(entry);
        if (entry.molecule().isPresent()) {
            SubstanceNames names = names(entry);
            return names.preferredName().map(alias -> alias + " | " + primary).orElse(primary);
        }
        return entry.commonName().map(alias -> alias + " | " + primary).orElse(primary);
    }

    /**
     * Substances without a molecule are matched on their name, both formula forms and their common
     * name; the systematic name is searched only once the substance is identified.
     */
    private boolean matchesSubstance(NotebookMoleculeEntry entry) {
        if (entry.molecule().isEmpty()) {
            return matches(entry.name()) || matches(entry.disclosure().formula().immersive())
                    || matches(entry.disclosure().formula().realistic())
                    || entry.commonName().filter(this::matches).isPresent();
        }
        SubstanceNames names = names(entry);
        return matches(catalogLabel(entry)) || matches(primaryLabel(entry))
                || names.givenName().filter(this::matches).isPresent()
                || names.commonName().filter(this::matches).isPresent()
                || entry.identified() && matches(names.systematicName());
    }

    private static String displayLabel(NotebookMoleculeEntry entry) {
        return primaryLabel(entry);
    }

    /**
     * Clears the selection and any open detail, saves the tab, then shows leaf 0 of a local tab or
     * asks the server for page 0.
     */
    private void switchTab(Tab tab) {
        this.tab = tab;
        if (tab == Tab.HOME || tab == Tab.BOOKMARKS || tab == Tab.PERIODIC_TABLE) query = "";
        selection = null;
        clearAllDetails();
        NotebookNavigationState.clearDetail();
        ChemistryClientSettings.setNotebookPreferences(this.tab.name(), query);
        NotebookUiPreferences.setPreferredTab(ownerUuid, this.tab.name());
        if (tab == Tab.HOME || tab == Tab.BOOKMARKS) {
            NotebookNavigationState.setMainPage(0);
            rebuild();
        } else {
            sendPageRequest(0);
        }
    }

    /**
     * Runs method_37067 and then method_25426, so every widget and widget field is recreated from
     * the current state.
     */
    private void rebuild() {
        method_37067();
        method_25426();
    }

    private void requestPage(int page) {
        if (page >= 0 && page <= pageInfo.maximumPage()) sendPageRequest(page);
    }

    /**
     * The origin is recorded before sending, so back from a later detail returns to this page and
     * query.
     */
    private void sendPageRequest(int page) {
        NotebookNavigationState.setListOrigin(page, query);
        ClientPlayNetworking.send(new RequestNotebookPageC2SPayload(
                page, requestedSection(), query, ownerUuid, readOnly));
    }

    /**
     * HOME and BOOKMARKS ask for SUBSTANCES and REACTIONS ignores the query; otherwise a non-blank
     * query turns the request into SEARCH, so SPECIMENS with "soil" asks for "SEARCH".
     */
    private String requestedSection() {
        if (tab == Tab.HOME || tab == Tab.BOOKMARKS) return "SUBSTANCES";
        if (tab == Tab.REACTIONS) return "REACTIONS";
        return query.isBlank() ? tab.name() : "SEARCH";
    }

    /**
     * Local tabs store the leaf, other tabs the server page; the stable identity is built from
     * tab, page, detail, key, sub-page and query, so the label does not affect matching.
     */
    private NotebookUiPreferences.Bookmark currentBookmark() {
        String detail = NotebookNavigationState.detail().name();
        String key = NotebookNavigationState.key();
        String label = currentBookmarkLabel();
        int page = tab == Tab.HOME || tab == Tab.BOOKMARKS
                ? NotebookNavigationState.mainPage() : pageInfo.page();
        int subPage = NotebookNavigationState.subPage();
        String stable = NotebookUiPreferences.Bookmark.stableIdentity(
                tab.name(), page, detail, key, subPage, query);
        return new NotebookUiPreferences.Bookmark(tab.name(), page, detail, key, subPage, query, label, stable);
    }

	/**
	 * The most specific open detail wins, checked in this order; with nothing open the label names
	 * the home leaf or the tab and its page.
	 */
	private String currentBookmarkLabel() {
		if (this.moleculeDetail != null) return "Substance - " + displayLabel(this.moleculeDetail);
		if (this.moleculeSourcesDetail != null) return "Sources - " + displayLabel(this.moleculeSourcesDetail);
		if (this.moleculeSdsDetail != null) return "Safety - " + displayLabel(this.moleculeSdsDetail);
		if (this.moleculeAnalyticalDetail != null) return "Laboratory records - " + displayLabel(this.moleculeAnalyticalDetail);
		if (this.moleculeReactionsDetail != null) return "Reaction possibilities - " + displayLabel(this.moleculeReactionsDetail);
		if (this.recordFolderDetail != null) return NotebookRecordFolders.pluralTitle(this.recordFolderDetail.category())
			+ " - " + displayLabel(this.recordFolderDetail.molecule());
		if (this.procedureDetail != null) return "Procedure - " + this.procedureDetail.reaction();
		if (this.reactionDetail != null) return "Reaction run - "
			+ this.reactionDetail.equationSummary(ChemistryPresentation.getMode());
		if (this.experimentDetail != null) return "Experiment - " + experimentListLabel(this.experimentDetail);
		if (this.catalogDetail != null) return ChemistryPresentation.getMode() == ChemistryDisplayMode.REALISTIC
			? this.catalogDetail.realisticTitle() : this.catalogDetail.immersiveTitle();
		if (this.specimenDetail != null) return "Specimen - " + this.specimenDetail.source();
		if (this.tab == Tab.HOME) return this.ownerName + "'s Lab Notebook - leaf "
			+ (NotebookNavigationState.mainPage() + 1);
		return class_2561.method_43471(this.tab.translationKey).getString() + " - page " + (this.pageInfo.page() + 1);
	}

	/**
	 * Worked example for a 480 px wide screen: panel width 376, book width 406, pageLeft 6,
	 * pageRight 412, content x 21 and reading width 182; the 62 px reserve is the tab rail right
	 * of the book.
	 */
	private int contentPanelWidth() { return Math.min(748, Math.max(180, this.field_22789 - 62 - 42)); }
	private int contentPanelX() { return this.pageLeft() + 15; }
	private int bookWidth() { return this.contentPanelWidth() + 30; }
	private int pageLeft() { return Math.max(5, (this.field_22789 - 62 - this.bookWidth()) / 2); }
	private int pageRight() { return this.pageLeft() + this.bookWidth(); }
	private int pageTop() { return 7; }
	private int pageBottom() { return this.field_22790 - 9; }
	/**
	 * At 475 px or more visuals go on the right leaf; narrower screens place them under the text.
	 */
	private boolean isWideLayout() { return this.field_22789 >= 475; }
	/**
	 * Half the panel width less the gutter, kept between 136 and 320 px.
	 */
	private int visualColumnWidth(int panelWidth) { return Math.min(320, Math.max(136, (panelWidth - 12) / 2)); }
	private int readingPanelWidth() { return Math.max(90, (this.contentPanelWidth() - 12) / 2); }

	/**
	 * Shows and focuses the rename strip and sets field_22764 false on the page arrows;
	 * method_25401 also stops turning leaves while the strip is shown.
	 */
	private void beginRename(String currentName) {
		this.renameField.field_22764 = true;
		this.renameField.method_1852(currentName);
		this.renameField.method_25365(true);
		this.method_25395(this.renameField);
		this.renameButton.field_22764 = true;
		this.renameButton.field_22763 = true;
		this.pagePrevious.field_22764 = false;
		this.pageNext.field_22764 = false;
	}

	/**
	 * Sends the rename for the current selection when the text is 1-50 characters, hides the strip
	 * and asks for the current page again so the new name appears.
	 */
	private void rename() {
		if (this.selection == null || !this.renameField.field_22764) return;
		String name = this.renameField.method_1882();
		if (name.isEmpty() || name.length() > 50) return;
		if (this.selection.medication != null) {
			ClientPlayNetworking.send(new RenameMedicationC2SPayload(this.selection.medication.key(), name));
		} else if (this.selection.disease) {
			ClientPlayNetworking.send(new RenameDiseaseC2SPayload(this.selection.uuid, name));
		} else {
			ClientPlayNetworking.send(new RenameMoleculeC2SPayload(this.selection.uuid, name));
		}
		this.renameField.field_22764 = false;
		this.renameButton.field_22764 = false;
		this.requestPage(this.pageInfo.page());
	}

	/**
	 * Clears the atom target before drawing, so a click only hits a structure drawn in the latest
	 * frame; visuals are drawn after the widgets, over them.
	 */
	@Override
	public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
		this.knownAtomTarget = null;
		super.method_25394(context, mouseX, mouseY, delta);
		// These checks are independent, so a record with both a chromatogram and a spectrograph
		// draws both at the same placement.
		if (this.catalogDetail != null && this.catalogDetail.chromatogram().isPresent()) {
			this.drawFittedVisual(context, new ChromatogramTooltipComponent(this.catalogDetail.chromatogram().get()),
				mouseX, mouseY);
		}
		if (this.catalogDetail != null && this.catalogDetail.spectrograph().isPresent()) {
			this.drawFittedVisual(context, new SpectrographTooltipComponent(this.catalogDetail.spectrograph().get()),
				mouseX, mouseY);
		}
		if (this.catalogDetail != null && this.catalogDetail.category() == NotebookCatalogEntry.Category.XRAY_CRYSTALLOGRAPHY) {
			this.catalogDetail.diffraction().ifPresent(report -> this.drawFittedVisual(context,
				new XrayCrystallographTooltipComponent(report, this.catalogIdentityLabel(this.catalogDetail, report)),
				mouseX, mouseY));
		}
		if (this.catalogDetail != null && this.catalogDetail.category() == NotebookCatalogEntry.Category.ELEMENT) {
			this.catalogDetail.atomicNumber().ifPresent(atomicNumber -> this.drawFittedVisual(context,
				new AtomicStructureTooltipComponent(atomicNumber), mouseX, mouseY));
		}
		if (this.moleculeDetail != null) {
			// Prefer the disclosed structure; fall back to a provisional one built from diffraction data.
			this.moleculeDetail.disclosure().molecularStructure().ifPresentOrElse(
				structure -> this.drawMolecularStructure(context, structure, true, mouseX, mouseY),
				() -> this.moleculeDetail.disclosure().diffraction().ifPresent(report -> this.drawMolecularStructure(
					context, NotebookMolecularStructure.provisional(report), false, mouseX, mouseY)));
		}
		if (this.experimentDetail != null && !spectrumPeaks(this.experimentDetail).isEmpty()) {
			this.renderSpectrum(context, this.experimentDetail);
		}
		for (ElementOrb orb : this.elementOrbs) {
			// The hue is 0xRRGGBB split into shader channels; 0xFF8800 gives 1.0, about 0.53 and
			// 0. The colour is reset after each orb so later drawing is not tinted.
			int hue = ClientWorldElementCache.getHue(orb.slotId);
			RenderSystem.setShaderColor((hue >> 16 & 0xff) / 255.0F, (hue >> 8 & 0xff) / 255.0F, (hue & 0xff) / 255.0F, 1.0F);
			context.method_52706(ATOM_ORB_TEXTURE, orb.x, orb.y, orb.size, orb.size);
			RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
		}
	}

	/**
	 * Fits a visual into the free area and returns its placement; scale only ever shrinks, so
	 * 240x100 in a 180x120 area gives min(0.75, 1.2) = 0.75 and 180x75.
	 */
	private VisualPlacement visualPlacement(class_5684 visual) {
		int panelWidth = this.contentPanelWidth();
		int panelX = this.contentPanelX();
		int rawWidth = visual.method_32664(this.field_22793);
		int rawHeight = visual.method_32661();
		boolean wide = this.isWideLayout();
		int availableWidth = wide ? this.visualColumnWidth(panelWidth) : panelWidth;
		// Wide layouts draw just below the content top on the right leaf; narrow layouts start 96
		// px lower, below the opening text.
		int top = wide ? this.contentTop + 12 : this.contentTop + 96;
		// Substance leaves stop 140 px above the bottom, 8 px above the margin note
		// addSubstanceMargin places at pageBottom() - 132.
		int visualBottom = this.moleculeDetail != null ? this.pageBottom() - 140 : this.pageBottom() - 38;
		int availableHeight = Math.max(40, visualBottom - top);
		// Size-dependent visuals are measured again after being told the space they get.
		if (visual instanceof MoleculeTooltipComponent moleculeVisual) {
			moleculeVisual.zine$cacheDimensions(this.field_22793, availableWidth, availableHeight);
			rawWidth = visual.method_32664(this.field_22793);
			rawHeight = visual.method_32661();
		} else if (visual instanceof NotebookMolecularStructureTooltipComponent disclosedVisual) {
			disclosedVisual.cacheDimensions(this.field_22793, availableWidth, availableHeight);
			rawWidth = visual.method_32664(this.field_22793);
			rawHeight = visual.method_32661();
		}
		// Math.max(1, ...) keeps a zero-sized visual from dividing by zero.
		float scale = Math.min(1.0F, Math.min((float) availableWidth / Math.max(1, rawWidth),
			(float) availableHeight / Math.max(1, rawHeight)));
		int drawnWidth = Math.round(rawWidth * scale);
		int drawnHeight = Math.round(rawHeight * scale);
		int rightPageX = panelX + this.readingPanelWidth() + 12;
		int rightPageWidth = Math.max(40, panelWidth - this.readingPanelWidth() - 12);
		int visualX = wide ? rightPageX + Math.max(0, (rightPageWidth - drawnWidth) / 2)
			: panelX + (panelWidth - drawnWidth) / 2;
		return new VisualPlacement(visualX, top, drawnWidth, drawnHeight, scale);
	}

	/**
	 * Draws a structure and remembers where it went, so a later click can be mapped to an atom.
	 */
	private void drawMolecularStructure(class_332 context, NotebookMolecularStructure structure,
			boolean showAnnotations, int mouseX, int mouseY) {
		NotebookMolecularStructureTooltipComponent visual = new NotebookMolecularStructureTooltipComponent(structure,
			showAnnotations);
		VisualPlacement placement = this.drawFittedVisual(context, visual, mouseX, mouseY);
		this.knownAtomTarget = new KnownAtomTarget(visual, placement);
	}

	/**
	 * Draws a visual scaled about its own origin: translate to the placement, scale, translate
	 * back, so the visual still draws at placement.x and placement.y.
	 */
	private VisualPlacement drawFittedVisual(class_332 context, class_5684 visual, int mouseX, int mouseY) {
		VisualPlacement placement = this.visualPlacement(visual);
		float scale = placement.scale();
		// Catalog records get a paper card with a tape strip behind the visual.
		if (this.catalogDetail != null) {
			// Paper card with a strip of tape on top.
			context.method_25294(placement.x() - 3, placement.y() - 3, placement.x() + placement.width() + 3,
				placement.y() + placement.height() + 3, -132888);
			int tapeWidth = Math.min(40, Math.max(18, placement.width() / 4));
			int tapeX = placement.x() + (placement.width() - tapeWidth) / 2;
			context.method_25294(tapeX, placement.y() - 6, tapeX + tapeWidth, placement.y() - 1, -1596405083);
		}
		// Mouse position in the visual's unscaled coordinates.
		int localMouseX = Math.round(placement.x() + (mouseX - placement.x()) / scale);
		// Mouse coordinates are converted like this so the visual's own hover checks work in
		// unscaled space.
		int localMouseY = Math.round(placement.y() + (mouseY - placement.y()) / scale);
		context.method_51448().method_22903();
		context.method_51448().method_46416(placement.x(), placement.y(), 0.0F);
		context.method_51448().method_22905(scale, scale, 1.0F);
		context.method_51448().method_46416(-placement.x(), -placement.y(), 0.0F);
		InteractiveTooltipContext.begin(localMouseX, localMouseY, mouseX, mouseY);
		// The finally block pops the transform before flushing the interactive card, so the card
		// is drawn unscaled, and end() runs even if drawing throws.
		try {
			visual.method_32666(this.field_22793, placement.x(), placement.y(), context);
		} finally {
			context.method_51448().method_22909();
			InteractiveTooltipContext.flushCard(context, this.field_22793);
			InteractiveTooltipContext.end();
		}
		return placement;
	}

	/**
	 * Draws the spectrum strip as a taped card on the right leaf, one bar per peak, using sizes
	 * derived from the page height.
	 */
	private void renderSpectrum(class_332 context, NotebookExperimentEntry entry) {
		List<Integer> peaks = spectrumPeaks(entry);
		if (peaks.isEmpty()) return;
		int panelWidth = this.contentPanelWidth();
		int leftPageWidth = this.readingPanelWidth();
		int rightPageX = this.contentPanelX() + leftPageWidth + 12;
		int rightPageWidth = Math.max(92, panelWidth - leftPageWidth - 12);
		int graphWidth = Math.min(184, rightPageWidth - 18);
		// Graph height stays between 64 and 86 px; the plot area has 18 px at the top and 12 at
		// the bottom for captions.
		int graphHeight = Math.min(86, Math.max(64, this.pageBottom() - this.contentTop - 90));
		int x = rightPageX + (rightPageWidth - graphWidth) / 2;
		int y = this.contentTop + 19;
		context.method_25294(x - 4, y - 5, x + graphWidth + 5, y + graphHeight + 5, -7231582);
		context.method_25294(x - 2, y - 3, x + graphWidth + 3, y + graphHeight + 3, -132888);
		int tapeWidth = Math.min(42, Math.max(22, graphWidth / 4));
		int tapeX = x + (graphWidth - tapeWidth) / 2;
		context.method_25294(tapeX, y - 7, tapeX + tapeWidth, y - 1, -1596405083);
		context.method_51439(this.field_22793, notebookText("Spectral fingerprint"), x + 7, y + 5, -11708844, false);
		int plotTop = y + 18;
		int plotBottom = y + graphHeight - 12;
		context.method_25294(x + 8, plotTop, x + 9, plotBottom + 1, -11708844);
		context.method_25294(x + 8, plotBottom, x + graphWidth - 6, plotBottom + 1, -11708844);
		for (int peak : peaks) {
			// Peaks 0-100 span graphWidth - 19 px; with a 184 px graph, peak 50 sits 10 + 82 px
			// in.
			int peakX = x + 10 + peak * (graphWidth - 19) / 100;
			// Bar height is derived from the peak position so the same spectrum always looks the same.
			int height = 10 + Math.floorMod(peak * 31, Math.max(12, graphHeight - 37));
			// With graphHeight 86 the modulus is 49, so peak 50 gives 1550 % 49 = 31 and a 41 px
			// bar, capped 2 px below the plot top.
			context.method_25294(peakX, Math.max(plotTop + 2, plotBottom - height), peakX + 2, plotBottom, -14254726);
		}
		context.method_51439(this.field_22793, notebookText("relative position"), x + graphWidth - 76, plotBottom + 4,
			-9932177, false);
	}

	/** Reads the comma-separated peak positions (0-100) stored after "|spectrum=" in the observation. */
	private static List<Integer> spectrumPeaks(NotebookExperimentEntry entry) {
		// The marker is 10 characters, so parsing starts right after it and stops at the next "|".
		int marker = entry.observation().indexOf("|spectrum=");
		if (marker < 0) return List.of();
		// "ok|spectrum=10,abc,150|more" gives [10, 100]: "abc" is skipped and 150 is clamped to
		// 100.
		String encoded = entry.observation().substring(marker + 10).split("\\|", 2)[0];
		List<Integer> peaks = new ArrayList<>();
		for (String value : encoded.split(",")) {
			try {
				peaks.add(class_3532.method_15340(Integer.parseInt(value.trim()), 0, 100));
			} catch (NumberFormatException e) {
				// malformed values are skipped
			}
		}
		return List.copyOf(peaks);
	}

	/**
	 * Draws the book behind the widgets: dimmed backdrop, leather cover with stitches, gridded
	 * paper, binder rings, corner plates, and the search and rename frames.
	 */
	@Override
	public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
		context.method_25294(0, 0, this.field_22789, this.field_22790, -1341648877);
		int panelX = this.contentPanelX();
		int panelWidth = this.contentPanelWidth();
		int left = this.pageLeft();
		int right = this.pageRight();
		int top = this.pageTop();
		int bottom = this.pageBottom();
		// Leather cover.
		context.method_25294(left, top, right, bottom, -16447736);
		context.method_25294(left + 2, top + 2, right - 2, bottom - 2, -15197411);
		context.method_25294(left + 5, top + 5, right - 5, bottom - 5, -16316150);
		context.method_25294(left + 7, top + 7, right - 7, bottom - 7, -14341845);
		drawStitches(context, left + 10, top + 9, right - 10, bottom - 9);
		// Paper with shadow and grid.
		int paperLeft = left + 18;
		int paperRight = right - 13;
		int paperTop = top + 7;
		int paperBottom = bottom - 7;
		context.method_25294(paperLeft + 4, paperTop + 5, paperRight + 5, paperBottom + 5, -4609662);
		context.method_25294(paperLeft + 2, paperTop + 3, paperRight + 3, paperBottom + 3, -1779272);
		context.method_25294(paperLeft, paperTop, paperRight, paperBottom, -462375);
		context.method_25294(paperLeft + 2, paperTop + 2, paperRight - 2, paperTop + 4, -1304);
		for (int gridX = paperLeft + 12; gridX < paperRight - 4; gridX += 16) {
			// Lines fall every 16 px, and every fifth one (each 80 px) uses the darker colour.
			int color = (gridX - paperLeft - 12) % 80 == 0 ? 626567073 : 341354401;
			context.method_25294(gridX, paperTop + 5, gridX + 1, paperBottom - 3, color);
		}
		for (int gridY = paperTop + 8; gridY < paperBottom - 3; gridY += 16) {
			int color = (gridY - paperTop - 8) % 80 == 0 ? 626567073 : 341354401;
			context.method_25294(paperLeft + 3, gridY, paperRight - 3, gridY + 1, color);
		}
		context.method_25294(panelX - 9, paperTop + 5, panelX - 7, paperBottom - 3, 1355377250);
		// The periodic table spans both leaves, so the centre fold is not drawn under it.
		if (this.tab != Tab.PERIODIC_TABLE) {
			// Centre fold between the two pages.
			int foldX = panelX + panelWidth / 2;
			context.method_25294(foldX - 3, paperTop + 2, foldX - 1, paperBottom - 2, 413308019);
			context.method_25294(foldX - 1, paperTop + 2, foldX + 1, paperBottom - 2, 779578196);
			context.method_25294(foldX + 1, paperTop + 2, foldX + 3, paperBottom - 2, 352321535);
		}
		// Binder rings.
		for (int ringY = paperTop + 18; ringY < paperBottom - 8; ringY += 20) {
			context.method_25294(panelX - 18, ringY, panelX - 10, ringY + 7, -13029846);
			context.method_25294(panelX - 20, ringY + 1, panelX - 9, ringY + 3, -4672601);
			context.method_25294(panelX - 20, ringY + 4, panelX - 9, ringY + 6, -8948113);
			context.method_25294(panelX - 9, ringY + 2, panelX - 6, ringY + 5, -9610423);
		}
		drawCornerPlate(context, left + 2, top + 2, false, false);
		drawCornerPlate(context, right - 9, top + 2, true, false);
		drawCornerPlate(context, left + 2, bottom - 9, false, true);
		drawCornerPlate(context, right - 9, bottom - 9, true, true);
		// The search frame extends 20 px left of the field to hold the magnifier icon.
		if (this.searchField != null && this.searchField.field_22764) {
			int searchX = this.searchField.method_46426();
			int searchY = this.searchField.method_46427();
			int searchRight = searchX + this.searchField.method_25368();
			int searchBoxLeft = searchX - 20;
			context.method_25294(searchBoxLeft, searchY - 3, searchRight + 3, searchY + 19, this.tab.darkAccent);
			context.method_25294(searchBoxLeft + 2, searchY - 1, searchRight + 1, searchY + 17, -133148);
			drawMagnifier(context, searchBoxLeft + 6, searchY + 4, this.tab.accent);
		}
		if (this.renameField != null && this.renameField.field_22764) {
			int x = this.renameField.method_46426() - 27;
			int y = this.renameField.method_46427() - 5;
			// The rename frame runs 27 px left of the field, for the pencil, and 4 px past the
			// Save button.
			int renameRight = this.renameButton.method_46426() + this.renameButton.method_25368() + 4;
			context.method_25294(x, y, renameRight, y + 22, -4683203);
			context.method_25294(x + 2, y + 2, renameRight - 2, y + 20, -4681);
			NameDiscoveryButton.drawPencil(context, x + 7, y + 6, -12615043);
		}
	}

	/**
	 * Dashes are 4 px long every 8 px along each edge, clipped at the corners.
	 */
	private static void drawStitches(class_332 context, int left, int top, int right, int bottom) {
		for (int x = left; x < right; x += 8) {
			context.method_25294(x, top, Math.min(x + 4, right), top + 1, -6642522);
			context.method_25294(x, bottom - 1, Math.min(x + 4, right), bottom, -6642522);
		}
		for (int y = top; y < bottom; y += 8) {
			context.method_25294(left, y, left + 1, Math.min(y + 4, bottom), -6642522);
			context.method_25294(right - 1, y, right, Math.min(y + 4, bottom), -6642522);
		}
	}

	/**
	 * The flags mirror the highlight so each plate catches light on its outer edge.
	 */
	private static void drawCornerPlate(class_332 context, int x, int y, boolean right, boolean bottom) {
		int highlight = -2695714;
		int brass = -9405827;
		context.method_25294(x, y, x + 7, y + 7, brass);
		context.method_25294(x + (right ? 1 : 0), y + (bottom ? 1 : 0), x + 6, y + 2, highlight);
		context.method_25294(x + (right ? 5 : 1), y + 1, x + (right ? 7 : 2), y + 6, highlight);
		context.method_25294(x + 2, y + 2, x + 5, y + 5, -13617608);
	}

	private static void drawMagnifier(class_332 g, int x, int y, int color) {
		g.method_25294(x + 1, y, x + 6, y + 1, color);
		g.method_25294(x, y + 1, x + 1, y + 6, color);
		g.method_25294(x + 6, y + 1, x + 7, y + 6, color);
		g.method_25294(x + 1, y + 6, x + 6, y + 7, color);
		g.method_25294(x + 6, y + 6, x + 9, y + 9, color);
	}

	public boolean method_25421() {return false;}

	/**
	 * A left click (button 0) on an atom of the drawn structure opens that element if it is known;
	 * other clicks go to the widgets.
	 */
	public boolean method_25402(double mouseX, double mouseY, int button) {
		if (button == 0 && knownAtomTarget != null) {
			var atom = knownAtomTarget.atomicNumberAt(mouseX, mouseY);
			if (atom.isPresent() && openKnownElementFromMolecule(atom.getAsInt())) return true;
		}
		return super.method_25402(mouseX, mouseY, button);
	}

	public boolean method_25401(double x, double y, double horizontal, double vertical) {
		// Scrolling turns pages, except while the rename field is shown or the page-jump field has focus.
		if (vertical != 0.0 && renameField != null && !renameField.field_22764
				&& (pageJumpField == null || !pageJumpField.method_25370())) {
			// Wheel down (a negative amount) turns forward and wheel up turns back.
			int direction = vertical < 0.0 ? 1 : -1;
			navigatePage(direction);
			return true;
		}
		return super.method_25401(x, y, horizontal, vertical);
	}

	/**
	 * Escape is handled first and closes the screen; Enter is used by whichever text field has
	 * focus, and E goes back unless a text widget has focus.
	 */
	public boolean method_25404(int keyCode, int scanCode, int modifiers) {
		if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
			method_25419();
			return true;
		}
		boolean textEntryFocused = method_25399() instanceof class_342;
		if ((keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER)
				&& pageJumpField != null && pageJumpField.method_25370()) {
			submitPageJump();
			return true;
		}
		if ((keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER)
				&& searchField != null && searchField.method_25370()) {
			// Enter in the search field requests page 0, in the SEARCH section when the query is
			// non-blank or the tab's section when blank.
			sendPageRequest(0);
			return true;
		}
		if (keyCode == GLFW.GLFW_KEY_E && !textEntryFocused) {
			navigateBackward();
			return true;
		}
		return super.method_25404(keyCode, scanCode, modifiers);
	}

	/**
	 * Back order: return to a recorded parent, then close the detail and restore its list query,
	 * then turn to the previous leaf, then go to HOME, and finally close the screen.
	 */
	private void navigateBack() {
		if (inDetailView() && NotebookNavigationState.returnToParent()) {
			clearAllDetails();
			rebuild();
			return;
		}
		if (inDetailView()) {
			query = NotebookNavigationState.listQuery();
			closeDetail();
		} else if (visiblePageIndex() > 0) navigatePage(-1);
		else if (tab != Tab.HOME) switchTab(Tab.HOME);
		else method_25419();
	}

	/**
	 * Saves the tab and query when the screen is removed, so the next opening starts where this
	 * one left off.
	 */
	public void method_25432() {
		ChemistryClientSettings.setNotebookPreferences(tab.name(), query);
		NotebookUiPreferences.setPreferredTab(ownerUuid, tab.name());
		super.method_25432();
	}

	/**
	 * Each tab has a translation key, a bit tested against the page's tab mask, three colours and
	 * whether it is always shown. HOME and BOOKMARKS have bit 0 and depend on the always-visible
	 * flag.
	 */
	private enum Tab {
		HOME("container.immersive-science.lab_notebook.home", 0, -13411491, -14928585, -4595747, true),
		SUBSTANCES("container.immersive-science.lab_notebook.substances", 1, -13987448, -15380147, -7479081, false),
		SPECIMENS("container.immersive-science.lab_notebook.specimens", 2, -10776989, -13347526, -4859479, false),
		PROCEDURES("container.immersive-science.lab_notebook.procedures", 4, -12681562, -14398104, -5318934, false),
		EXPERIMENT_LOG("container.immersive-science.lab_notebook.experiment_log", 8, -4094921, -9418978, -867210, false),
		REACTIONS("container.immersive-science.lab_notebook.reactions", 64, -4829624, -9688793, -18521, false),
		BOOKMARKS("container.immersive-science.lab_notebook.bookmarks", 0, -6005646, -10078904, -1004608, true),
		PERIODIC_TABLE("container.immersive-science.lab_notebook.periodic_table", 32, -8885595, -12174487, -3490582, true);

		private final String translationKey;
		private final int bit;
		private final int accent;
		private final int darkAccent;
		private final int lightInk;
		private final boolean alwaysVisible;

		Tab(String translationKey, int bit, int accent, int darkAccent, int lightInk, boolean alwaysVisible) {
			this.translationKey = translationKey;
			this.bit = bit;
			this.accent = accent;
			this.darkAccent = darkAccent;
			this.lightInk = lightInk;
			this.alwaysVisible = alwaysVisible;
		}
	}

	/**
	 * Draws a coloured index tab with a pixel icon and its label scaled to fit.
	 */
	private static final class SectionTabButton extends class_4185 {
		private final Tab tab;
		private final boolean selected;

		private SectionTabButton(int x, int y, int width, int height, Tab tab, boolean selected,
				class_4185.class_4241 action) {
			super(x, y, width, height, notebookText(class_2561.method_43471(tab.translationKey)), action, field_40754);
			this.tab = tab;
			this.selected = selected;
		}

		protected void method_48579(class_332 g, int mouseX, int mouseY, float partialTick) {
			int left = method_46426(), top = method_46427(), right = left + method_25368(),
					bottom = top + method_25364();
			// The outline uses the dark accent only when the tab is neither selected nor returned
			// true by method_49606.
			int outline = !selected && !method_49606() ? tab.darkAccent : tab.lightInk;
			int body = selected ? tab.accent : method_49606() ? -923700 : -2568524;
			g.method_25294(left, top + 1, right, bottom - 1, outline);
			g.method_25294(left + 2, top + 2, right - 2, bottom - 2, body);
			g.method_25294(left, top + 4, left + 7, bottom - 4, tab.darkAccent);
			g.method_25294(left + 7, top + 3, right - 3, top + 4, selected ? tab.lightInk : -2130708514);
			int mark = selected ? -2859 : tab.darkAccent;
			drawSectionMark(g, tab, left + 8, top + 3, mark);
			class_327 font = class_310.method_1551().field_1772;
			String label = method_25369().getString();
			int naturalWidth = Math.max(1, font.method_1727(label));
			int availableWidth = Math.max(5, method_25368() - 25);
			// The label shrinks to the width left after the icon (25 px) and is capped at 0.68.
			float scale = Math.min(0.68F, (float) availableWidth / naturalWidth);
			int ink = selected ? -2859 : -13619671;
			g.method_51448().method_22903();
			g.method_51448().method_46416(left + 20, top + (method_25364() - 8.0F * scale) / 2.0F, 0.0F);
			g.method_51448().method_22905(scale, scale, 1.0F);
			g.method_51439(font, method_25369(), 0, 0, ink, false);
			g.method_51448().method_22909();
		}

		/**
		 * Each case draws a small pixel-rectangle icon for its tab; some also use the tab's accent
		 * colour for detail.
		 */
		private static void drawSectionMark(class_332 g, Tab tab, int x, int y, int ink) {
			switch (tab) {
				case HOME -> {
					g.method_25294(x + 1, y + 4, x + 8, y + 8, ink);
					g.method_25294(x + 2, y + 3, x + 7, y + 7, ink);
					g.method_25294(x + 4, y + 1, x + 5, y + 3, ink);
				}
				case SUBSTANCES -> {
					g.method_25294(x + 3, y, x + 6, y + 1, ink);
					g.method_25294(x + 4, y + 1, x + 5, y + 4, ink);
					g.method_25294(x + 2, y + 4, x + 7, y + 5, ink);
					g.method_25294(x + 1, y + 5, x + 8, y + 8, ink);
				}
				case SPECIMENS -> {
					g.method_25294(x + 1, y + 5, x + 8, y + 6, ink);
					g.method_25294(x + 3, y + 3, x + 8, y + 5, ink);
					g.method_25294(x + 5, y + 1, x + 8, y + 3, ink);
					g.method_25294(x + 2, y + 6, x + 3, y + 8, ink);
				}
				case PROCEDURES -> {
					g.method_25294(x + 1, y + 1, x + 8, y + 8, ink);
					g.method_25294(x + 3, y, x + 6, y + 2, ink);
					g.method_25294(x + 3, y + 3, x + 7, y + 4, tab.accent);
					g.method_25294(x + 3, y + 5, x + 7, y + 6, tab.accent);
				}
				case EXPERIMENT_LOG -> {
					g.method_25294(x, y + 4, x + 2, y + 5, ink);
					g.method_25294(x + 2, y + 2, x + 3, y + 7, ink);
					g.method_25294(x + 3, y + 4, x + 5, y + 5, ink);
					g.method_25294(x + 5, y + 1, x + 6, y + 8, ink);
					g.method_25294(x + 6, y + 4, x + 9, y + 5, ink);
				}
				case REACTIONS -> {
					g.method_25294(x + 1, y + 1, x + 3, y + 8, ink);
					g.method_25294(x + 3, y + 3, x + 6, y + 5, ink);
					g.method_25294(x + 6, y + 1, x + 8, y + 8, ink);
					g.method_25294(x + 2, y + 4, x + 7, y + 5, tab.accent);
				}
				case BOOKMARKS -> {
					g.method_25294(x + 2, y, x + 8, y + 8, ink);
					g.method_25294(x + 3, y + 6, x + 5, y + 8, tab.accent);
					g.method_25294(x + 5, y + 6, x + 7, y + 8, tab.accent);
				}
				case PERIODIC_TABLE -> {
					for (int column = 0; column < 3; column++) for (int row = 0; row < 3; row++)
						g.method_25294(x + column * 3, y + row * 3, x + column * 3 + 2, y + row * 3 + 2, ink);
				}
			}
		}
	}

	/**
	 * Standard notebook row. Its accent is chosen from the label text: "Safety" or "SDS" gets the
	 * hazard colour, "Sources" or "Methods" the source colour, and folders their own colour with a
	 * tab on top.
	 */
	private static final class NotebookButton extends class_4185 {
		private final boolean folder;

		private NotebookButton(
				int x, int y, int width, int height, class_2561 message, class_4185.class_4241 pressAction
		) {
			this(x, y, width, height, message, pressAction, false);
		}

		private NotebookButton(
				int x, int y, int width, int height, class_2561 message, class_4185.class_4241 pressAction,
				boolean folder
		) {
			super(x, y, width, height, notebookText(message), pressAction, field_40754);
			this.folder = folder;
		}

		protected void method_48579(class_332 g, int mouseX, int mouseY, float partialTick) {
			String labelText = method_25369().getString();
			// Because the colour comes from the label, a row such as "Safety Data Sheet" changes
			// colour if its wording changes.
			boolean hazard = labelText.contains("Safety") || labelText.contains("SDS");
			boolean source = labelText.contains("Sources") || labelText.contains("Methods");
			int accent = folder ? -4683203 : hazard ? -5673362 : source ? -10055768 : -12615043;
			int outline = field_22763 ? method_49606() ? -11753569 : accent : 1888199834;
			int body = folder ? method_49606() ? -5438 : -3633 : method_49606() ? 950259396 :
					150994943;

			int rectLeft = method_46426(), rectTop = method_46427(), rectRight = rectLeft + method_25368(),
					rectBottom = rectTop + method_25364();
			g.method_25294(rectLeft, rectTop, rectRight, rectBottom, body);
			g.method_25294(rectLeft + 3, rectBottom - 2, rectRight - 3, rectBottom - 1, outline);
			g.method_25294(rectLeft + 4, rectTop + 3, rectLeft + 6, rectBottom - 3, accent);
			if (folder) {
				g.method_25294(rectLeft + 7, rectTop, Math.min(rectRight - 6, rectLeft + 39), rectTop + 3, accent);
				g.method_25294(rectLeft + 7, rectTop + 3, rectRight - 2, rectTop + 4, 1220053565);
			} else if (field_22763 && method_25368() > 70) g.method_25294(
					rectRight - 9, rectTop + 7, rectRight - 5, rectTop + 10, method_49606() ? -8861762 : accent
			);

			int ink = field_22763 ? -14205639 : -11904428;
			class_327 font = class_310.method_1551().field_1772;
			// Rows 70 px or narrower, and the "<" and ">" glyphs, are centred with small padding;
			// wider rows are left-aligned and keep 17 px free on the right for the arrow mark.
			boolean glyph = method_25368() <= 70 || labelText.equals("<") || labelText.equals(">");
			int horizontalPadding = glyph ? 5 : 10;
			int rightPadding = glyph ? 5 : 17;
			int availableWidth = Math.max(4, method_25368() - horizontalPadding - rightPadding);
			int naturalWidth = Math.max(1, font.method_27525(method_25369()));
			// Text only shrinks to fit, never grows.
			float scale = Math.min(1.0F, (float) availableWidth / naturalWidth);
			float drawnWidth = naturalWidth * scale;
			float textX = glyph ? rectLeft + (method_25368() - drawnWidth) / 2.0F :
					rectLeft + horizontalPadding;
			g.method_51448().method_22903();
			g.method_51448().method_46416(textX, rectTop + (method_25364() - 8.0F * scale) / 2.0F,
					0.0F
			);
			g.method_51448().method_22905(scale, scale, 1.0F);
			g.method_51439(font, method_25369(), 0, 0, ink, false);
			g.method_51448().method_22909();
		}
	}

	/**
	 * Log card: a "Log #n" badge, up to two title lines beside it, and description lines until 4
	 * px above the bottom.
	 */
	private static final class ExperimentLogEntryButton extends class_4185 {
		private final int logNumber;
		private final class_2561 title;
		private final class_2561 description;

		private ExperimentLogEntryButton(
				int x, int y, int width, int height, int logNumber, String title, String description,
				class_4185.class_4241 pressAction
		) {
			super(x, y, width, height, notebookText("Log #" + logNumber), pressAction, field_40754);
			this.logNumber = logNumber;
			this.title = notebookText(title);
			this.description = notebookText(description);
			method_47400(class_7919.method_47407(notebookText("Open Log #" + logNumber)));
		}

		protected void method_48579(class_332 g, int mouseX, int mouseY, float partialTick) {
			int left = method_46426(), top = method_46427(), right = left + method_25368(),
					bottom = top + method_25364();
			int ink = method_49606() ? -14716564 : -14669786;
			class_327 font = class_310.method_1551().field_1772;

			g.method_25294(left + 2, top, right - 2, top + 1, -14341335);
			g.method_25294(left + 2, bottom - 1, right - 2, bottom, -14341335);
			class_2561 badge = notebookText("Log #" + logNumber);
			g.method_51439(font, badge, left + 5, top + 5, ink, false);
			int titleX = left + 12 + font.method_27525(badge);
			int titleWidth = Math.max(8, right - titleX - 5);
			List<class_5481> titleLines = font.method_1728(title, titleWidth);
			int titleLineCount = Math.min(2, titleLines.size());
			for (int index = 0; index < titleLineCount; index++)
				g.method_51430(font, titleLines.get(index), titleX, top + 5 + index * 10, -13417151,
						false
				);

			// The description starts below the title, 10 px lower for a second title line.
			int cursorY = top + 17 + Math.max(0, titleLineCount - 1) * 10;
			int textWidth = Math.max(8, method_25368() - 12);
			for (class_5481 line : font.method_1728(description, textWidth)) {
				if (cursorY + font.field_2000 >= bottom - 4) break;
				g.method_51430(font, line, left + 6, cursorY, -13417151, false);
				cursorY += 10;
			}
		}
	}

	/**
	 * Periodic cell: undiscovered elements draw only a pale fill; discovered ones show a scaled
	 * atomic number, a coloured symbol and, when method_49606 returns true, a name and mass
	 * tooltip.
	 */
	private static final class PeriodicCellButton extends class_4185 {
		private static final float NUMBER_SCALE = 0.60F;
		private final int atomicNumber;
		private final ElementCategory category;
		private final boolean discovered;

		private PeriodicCellButton(
				int x, int y, int width, int height, int atomicNumber, ElementCategory category, boolean discovered,
				class_4185.class_4241 pressAction
		) {
			super(x, y, width, height, notebookText(discovered ?
							ChemistryPresentation.symbolForSlot(atomicNumber) : ""), pressAction,
					field_40754
			);
			this.atomicNumber = atomicNumber;
			this.category = category;
			this.discovered = discovered;
		}

		protected void method_48579(class_332 g, int mouseX, int mouseY, float partialTick) {
			int base = LabNotebookScreen.periodicCategoryColor(category);
			int outline = method_49606() && discovered ? -13987448 : base;
			// Fills mix the category colour toward the paper colour, 78% for discovered elements
			// and 91% for undiscovered ones, so undiscovered cells look paler.
			int fill = discovered ? blend(base, -462375, 78) : blend(base, -462375, 91);
			g.method_25294(method_46426(), method_46427(), method_46426() + method_25368(),
					method_46427() + method_25364(), outline
			);
			g.method_25294(method_46426() + 1, method_46427() + 1, method_46426() + method_25368() - 1,
					method_46427() + method_25364() - 1, fill
			);
			if (!discovered) return;

			class_327 font = class_310.method_1551().field_1772;
			String number = String.valueOf(atomicNumber);
			class_2561 atomicNumberText = notebookText(number);
			g.method_51448().method_22903();
			g.method_51448().method_46416(method_46426() + 2, method_46427() + 1, 0.0F);
			g.method_51448().method_22905(NUMBER_SCALE, NUMBER_SCALE, 1.0F);
			g.method_51439(font, atomicNumberText, 0, 0, -10851742, false);
			g.method_51448().method_22909();

			class_2561 symbol = method_25369();
			int elementHue = ClientWorldElementCache.getHue(atomicNumber);
			// A hue of -1 from the cache falls back to the standard ink.
			int symbolColor = elementHue == -1 ? -14205639 : elementHue;
			int symbolWidth = font.method_27525(symbol);
			int scaledNumberWidth = Math.round(font.method_27525(atomicNumberText) * NUMBER_SCALE);
			int scaledNumberHeight = Math.round(font.field_2000 * NUMBER_SCALE);
			int[] offset = PeriodicTableLayout.symbolOffset(
					method_25368(), method_25364(), symbolWidth, 8, scaledNumberWidth, scaledNumberHeight
			);
			g.method_51439(font, symbol, method_46426() + offset[0], method_46427() + offset[1],
					symbolColor, false
			);
			if (method_49606()) {
				var slot = PeriodicSlot.byAtomicNumber(atomicNumber);
				// Mass is stored in milli-daltons, so 12011 shows as "12.011 u".
				var mass = slot.atomicMassMilliDaltons() / 1_000.0F;
				g.method_51434(font, List.of(
						notebookText(ChemistryPresentation.nameForSlot(atomicNumber)).method_27661().method_54663(
								symbolColor),
						notebookText(String.format(Locale.ROOT, "Atomic mass: %.3f u", mass)).method_27661()
								.method_27692(class_124.field_1080)
				), mouseX, mouseY);
			}
		}

		/**
		 * Integer mix by percentage with full alpha; red and white at weight 78 give red (255*22 +
		 * 255*78) / 100 = 255 and green 255 * 78 / 100 = 198.
		 */
		private static int blend(int first, int second, int secondWeight) {
			int firstWeight = 100 - secondWeight;
			int red = ((first >> 16 & 0xFF) * firstWeight + (second >> 16 & 0xFF) * secondWeight) / 100;
			int green = ((first >> 8 & 0xFF) * firstWeight + (second >> 8 & 0xFF) * secondWeight) / 100;
			int blue = ((first & 0xFF) * firstWeight + (second & 0xFF) * secondWeight) / 100;
			return (255 << 24) | (red << 16) | (green << 8) | blue;
		}
	}

	/**
	 * Legend row: a 6 px colour swatch and a label shrunk to the remaining width; field_22763 is
	 * false.
	 */
	private static final class PeriodicLegendEntry extends class_4185 {
		private final int categoryColor;

		private PeriodicLegendEntry(int x, int y, int width, String label, int categoryColor) {
			super(x, y, width, 10, notebookText(label), ignored -> {}, field_40754);
			this.categoryColor = categoryColor;
			field_22763 = false;
		}

		protected void method_48579(class_332 g, int mouseX, int mouseY, float partialTick) {
			g.method_25294(method_46426(), method_46427() + 2, method_46426() + 6,
					method_46427() + 8, categoryColor
			);
			class_327 font = class_310.method_1551().field_1772;
			int available = Math.max(1, method_25368() - 9);
			float scale = Math.min(1.0F, (float) available / Math.max(1, font.method_27525(method_25369())));
			g.method_51448().method_22903();
			g.method_51448().method_46416(method_46426() + 9,
					method_46427() + (10.0F - 8.0F * scale) / 2.0F, 0.0F
			);
			g.method_51448().method_22905(scale, scale, 1.0F);
			g.method_51439(font, method_25369(), 0, 0, -11905198, false);
			g.method_51448().method_22909();
		}
	}

    /**
     * Sample cell that explains the cell layout with a fixed number and symbol, plus a two-line
     * caption that shrinks or switches to short wording to fit.
     */
    private static final class PeriodicKeyWidget extends class_4185 {
        private PeriodicKeyWidget(int x, int y, int w, int h) {
            super(x, y, w, h, class_5244.field_39003, b -> {}, field_40754);
            this.field_22763 = false; //Display only.
        }

        @Override
        protected void method_48579(class_332 g, int mx, int my, float pt) {
            int cellX = method_46426();
            int cellY = method_46427();
            // The sample cell is at most 20 px, 3 px less than the widget height and no wider than
            // the widget.
            int cellSize = Math.max(1, Math.min(Math.min(method_25364() - 3, 20), Math.max(1, method_25368())));
            int accent = periodicCategoryColor(ElementCategory.REACTIVE_NONMETAL);

            g.method_25294(cellX, cellY, cellX + cellSize, cellY + cellSize, accent);
            g.method_25294(cellX + 1, cellY + 1, cellX + cellSize - 1, cellY + cellSize - 1, 0xFFF5E7D6);
            class_327 font = class_310.method_1551().field_1772;
            g.method_51448().method_22903();
            g.method_51448().method_46416(cellX + 2.0F, cellY + 1.0F, 0.0F);
            g.method_51448().method_22905(0.55F, 0.55F, 1.0F); //Keeps the atomic number tucked into the corner.
            g.method_51439(font, notebookText("6"), 0, 0, 0xFF5A6A62, false);
            g.method_51448().method_22909();
            class_2561 symbol = notebookText("C");
            g.method_51439(font, symbol,
                    cellX + PeriodicTableLayout.centeredOffset(cellSize, font.method_27525(symbol)),
                    cellY + PeriodicTableLayout.centeredOffset(cellSize, 9), 0xFF314440, false);

            int textX = cellX + cellSize + 5;
            int availableWidth = cellX + method_25368() - textX;
            if (availableWidth <= 0) return;
            //Prefer the full two-line label when it fits at a readable scale, otherwise fall back to the compact one.
            class_2561 fullAtomicLabel = notebookText("corner: atomic number");
            class_2561 fullCategoryLabel = notebookText("symbol · click for name + mass");
            class_2561 compactAtomicLabel = notebookText("number");
            class_2561 compactCategoryLabel = notebookText("symbol");
            float availableHeight = method_25364() - 2;
            float neededHeight = 9 + 10.0F;
            float heightScale = Math.max(0.0F, availableHeight / neededHeight);
            int fullTwoLineWidth = Math.max(font.method_27525(fullAtomicLabel), font.method_27525(fullCategoryLabel));
            float fullScale = Math.min(1.0F, Math.min(
                    availableWidth / (float) Math.max(1, fullTwoLineWidth), heightScale));
            class_2561 atomicLabel = fullScale >= 0.72F ? fullAtomicLabel : compactAtomicLabel;
            class_2561 categoryLabel = fullScale >= 0.72F ? fullCategoryLabel : compactCategoryLabel;
            int width = Math.max(font.method_27525(atomicLabel), font.method_27525(categoryLabel));
            float scale = Math.min(1.0F, Math.min(availableWidth / (float) Math.max(1, width), heightScale));
            // 0.55 is the smallest scale at which the caption is drawn at all.
            if (scale < 0.55F) return; //Too small to read: skip the label.
            g.method_51448().method_22903();
            g.method_51448().method_46416(textX, cellY + 1.0F, 0.0F);
            g.method_51448().method_22905(scale, scale, 1.0F);
            g.method_51439(font, atomicLabel, 0, 0, 0xFF53635D, false);
            g.method_51439(font, categoryLabel, 0, 10, 0xFF53635D, false);
            g.method_51448().method_22909();
        }
    }

    /**
     * Wrapped text block drawn as ruled ink, a sticky note or a taped slip, according to
     * NoteStyle.
     */
    private static final class NotebookInfoBlock extends class_4185 {
        private static final int LINE_HEIGHT = 10;
        private final List<class_5481> lines;
        private final NoteStyle style;

        private NotebookInfoBlock(int x, int y, int width, List<class_5481> lines, NoteStyle style) {
            super(x, y, width, heightFor(lines), class_5244.field_39003, b -> {}, field_40754);
            this.lines = lines;
            this.style = style;
            this.field_22763 = false;
        }

        /**
         * Must stay equal to wrappedHeight: 10 px per line plus 8, at least 18.
         */
        private static int heightFor(List<class_5481> lines) {
            return Math.max(18, lines.size() * LINE_HEIGHT + 8);
        }

        @Override
        protected void method_48579(class_332 g, int mx, int my, float pt) {
            int left = method_46426();
            int top = method_46427();
            int right = left + method_25368();
            int bottom = top + method_25364();
            if (style == NoteStyle.RULED_INK) {
                g.method_25294(left + 3, bottom - 2, right - 3, bottom - 1, 0x356B9E9A); // ruled line
                g.method_25294(left + 4, top + 1, left + 6, bottom - 2, 0x40C96A62); // margin line
            } else {
                int noteColor = style == NoteStyle.STICKY_NOTE ? 0xFFFFEDAD : 0xFFFFF9E6;
                int edge = style == NoteStyle.STICKY_NOTE ? 0xFFCDAF56 : 0xFF91A7A2;
                g.method_25294(left, top, right, bottom, edge);
                g.method_25294(left + 2, top + 2, right - 2, bottom - 2, noteColor);
                if (style == NoteStyle.TAPED_SLIP) {
                    int tapeWidth = Math.min(32, Math.max(16, method_25368() / 5));
                    g.method_25294(left + (method_25368() - tapeWidth) / 2, top - 2, left + (method_25368() + tapeWidth) / 2, top + 2, 0xA0D8CAA5);
                }
            }
            class_327 font = class_310.method_1551().field_1772;
            int lineY = top + 5;
            for (class_5481 line : lines) {
                g.method_51430(font, line, left + 9, lineY, 0xFF354542, false);
                lineY += LINE_HEIGHT;
            }
        }
    }

    /**
     * One-line caption shrunk to its width and optionally centred; field_22763 is false.
     */
    private static final class PencilCaption extends class_4185 {
        private final int color;
        private final boolean centered;

        private PencilCaption(int x, int y, int width, String text, int color) {
            this(x, y, width, text, color, false);
        }

        private PencilCaption(int x, int y, int width, String text, int color, boolean centered) {
            super(x, y, width, 12, notebookText(text), b -> {}, field_40754);
            this.color = color;
            this.centered = centered;
            this.field_22763 = false;
        }

        @Override
        protected void method_48579(class_332 g, int mx, int my, float pt) {
            class_327 font = class_310.method_1551().field_1772;
            float scale = Math.min(1.0F, method_25368() / (float) Math.max(1, font.method_27525(method_25369())));
            float scaledWidth = font.method_27525(method_25369()) * scale;
            float xOffset = centered ? Math.max(0.0F, (method_25368() - scaledWidth) / 2.0F) : 0.0F;
            g.method_51448().method_22903();
            // The vertical offset keeps shrunken text centred in an 8 px line.
            g.method_51448().method_46416(method_46426() + xOffset, method_46427() + (8.0F - 8.0F * scale) / 2.0F, 0.0F);
            g.method_51448().method_22905(scale, scale, 1.0F);
            g.method_51439(font, method_25369(), 0, 0, color, false);
            g.method_51448().method_22909();
        }
    }

    /**
     * Name line with a pencil icon: a blank name shows "Name this discovery", otherwise "Field
     * name: ..." with a second pencil at the right end.
     */
    private static final class NameDiscoveryButton extends class_4185 {
        private final boolean editing;

        private NameDiscoveryButton(int x, int y, int width, String label, boolean editing, class_4185.class_4241 action) {
            super(x, y, width, 19, notebookText(label), action, field_40754);
            this.editing = editing;
            method_47400(class_7919.method_47407(notebookText(editing ? "Edit the field name" : "Write a field name for this discovery")));
        }

        @Override
        protected void method_48579(class_332 g, int mx, int my, float pt) {
            int left = method_46426();
            int top = method_46427();
            int right = left + method_25368();
            int ink = method_49606() ? 0xFF258B82 : 0xFF3F827D;
            g.method_25294(left + 4, top + 16, right - 3, top + 17, ink);
            drawPencil(g, left + 5, top + 5, ink);

            class_327 font = class_310.method_1551().field_1772;
            String base = editing ? "Field name: " : "Name this discovery";
            String fullLabel = editing ? base + method_25369().getString() : base;
            int reservedAfterPencil = editing ? 15 : 0;
            class_2561 shown = notebookText(fullLabel);
            // 23 px are kept for the left pencil and margin, plus 15 px when the second pencil is
            // drawn.
            int availableWidth = Math.max(8, method_25368() - 23 - reservedAfterPencil);
            float scale = Math.min(1.0F, availableWidth / (float) Math.max(1, font.method_27525(shown)));

            g.method_51448().method_22903();
            g.method_51448().method_46416(left + 18, top + 5 + (8.0F - 8.0F * scale) / 2.0F, 0.0F);
            g.method_51448().method_22905(scale, scale, 1.0F);
            g.method_51439(font, shown, 0, 0, 0xFF314440, false);
            g.method_51448().method_22909();

            if (editing) drawPencil(g, right - 12, top + 5, ink);
        }

        private static void drawPencil(class_332 g, int x, int y, int tip) {
            g.method_25294(x, y + 6, x + 2, y + 8, 0xFF4A3B2B); //eraser
            g.method_25294(x + 2, y + 4, x + 4, y + 7, 0xFFE4BB53); // wood casing
            g.method_25294(x + 4, y + 2, x + 7, y + 5, 0xFFE4BB53);
            g.method_25294(x + 6, y + 1, x + 8, y + 3, tip); // pencil lead/tip
        }
    }

    /**
     * Heading text shrunk to fit its width, with an underline in the same colour.
     */
    private static final class HandwrittenHeading extends class_4185 {
        private final int color;

        private HandwrittenHeading(int x, int y, int width, int height, String text, int color) {
            super(x, y, width, height, notebookText(text), b -> {}, field_40754);
            this.color = color;
            this.field_22763 = false;
        }

        @Override
        protected void method_48579(class_332 g, int mx, int my, float pt) {
            class_327 font = class_310.method_1551().field_1772;
            class_2561 text = method_25369();
            float scale = Math.min(1.0F, method_25368() / (float) Math.max(1, font.method_27525(text)));
            g.method_51448().method_22903();
            g.method_51448().method_46416(method_46426(), method_46427() + (8.0F - 8.0F * scale) / 2.0F, 0.0F);
            g.method_51448().method_22905(scale, scale, 1.0F);
            g.method_51439(font, text, 0, 0, color, false);
            g.method_51448().method_22909();
            //Underline follows the scaled text width, capped at the widget width.
            int underlineWidth = Math.min(method_25368(), Math.round(font.method_27525(text) * scale) + 10);
            // Masking with 0x70FFFFFF keeps the RGB and reduces an opaque alpha of 0xFF to 0x70.
            g.method_25294(method_46426(), method_46427() + 12, method_46426() + underlineWidth, method_46427() + 13, color & 0x70FFFFFF);
        }
    }

    /**
     * Note card with a heading and wrapped paragraphs; lines that would pass 3 px above the bottom
     * are not drawn, so overflow is cut off without a marker.
     */
    private static final class PinnedNoteWidget extends class_4185 {
        private final class_2561 heading;
        private final List<String> paragraphs;
        private final int paper;

        private PinnedNoteWidget(int x, int y, int width, int height, class_2561 heading,
                                 List<String> paragraphs, int paper) {
            super(x, y, width, height, class_5244.field_39003, b -> {}, field_40754);
            this.heading = notebookText(heading);
            this.paragraphs = paragraphs;
            this.paper = paper;
            this.field_22763 = false;
        }

        @Override
        protected void method_48579(class_332 g, int mx, int my, float partialTick) {
            int left = method_46426();
            int top = method_46427();
            int right = left + method_25368();
            int bottom = top + method_25364();
            g.method_25294(left, top, right, bottom, 0xFFC6A755);
            g.method_25294(left + 2, top + 2, right - 2, bottom - 2, paper);

            class_327 font = class_310.method_1551().field_1772;
            g.method_51439(font, heading, left + 8, top + 7, 0xFF745A2D, false);
            int lineY = top + 20;
            for (String paragraph : paragraphs) {
                for (class_5481 line : font.method_1728(notebookText(paragraph), Math.max(8, method_25368() - 16))) {
                    if (lineY + 9 >= bottom - 3) return;
                    g.method_51430(font, line, left + 8, lineY, 0xFF463F31, false);
                    lineY += 10;
                }
                lineY += 3;
            }
        }
    }

    /**
     * Arrow drawn from rectangles, pointing right when forward and left otherwise.
     */
    private static final class PageEdgeButton extends class_4185 {
        private final boolean forward;

        private PageEdgeButton(int x, int y, int width, int height, boolean forward, class_4185.class_4241 press) {
            super(x, y, width, height, class_5244.field_39003, press, field_40754);
            this.forward = forward;
            method_47400(class_7919.method_47407(notebookText(forward ? "Turn forward" : "Turn back")));
        }

        @Override
        protected void method_48579(class_332 g, int mouseX, int mouseY, float pt) {
            //Disabled buttons are drawn in a faint translucent ink.
            int hoverColor = field_22763 ? (method_49606() ? 0xFF2A9188 : 0xFF526F6B) : 0x608BA49A;
            int x = method_46426();
            int centerY = method_46427() + method_25364() / 2;
            if (forward) {
                g.method_25294(x + 3, centerY - 1, x + 12, centerY + 1, hoverColor);
                g.method_25294(x + 10, centerY - 4, x + 12, centerY - 2, hoverColor);
                g.method_25294(x + 12, centerY - 2, x + 14, centerY, hoverColor);
                g.method_25294(x + 12, centerY, x + 14, centerY + 2, hoverColor);
                g.method_25294(x + 10, centerY + 2, x + 12, centerY + 4, hoverColor);
            } else {
                g.method_25294(x + 6, centerY - 1, x + 15, centerY + 1, hoverColor);
                g.method_25294(x + 6, centerY - 4, x + 8, centerY - 2, hoverColor);
                g.method_25294(x + 4, centerY - 2, x + 6, centerY, hoverColor);
                g.method_25294(x + 4, centerY, x + 6, centerY + 2, hoverColor);
                g.method_25294(x + 6, centerY + 2, x + 8, centerY + 4, hoverColor);
            }
        }
    }

    /**
     * Star drawn filled or hollow from the flag captured when the button was built; a rebuild is
     * needed for it to change.
     */
    private static final class BookmarkStarButton extends class_4185 {
        private final boolean filled;

        private BookmarkStarButton(int x, int y, int width, int height, boolean filled, class_4185.class_4241 press) {
            super(x, y, width, height, notebookText(filled ? "Bookmarked" : "Bookmark"),
                    press, field_40754);
            this.filled = filled;
            method_47400(class_7919.method_47407(notebookText(filled
                    ? "Remove this leaf from Bookmarks" : "Save this leaf to Bookmarks")));
        }

        @Override
        protected void method_48579(class_332 g, int mx, int my, float pt) {
            int ink = filled ? 0xFFFFC34D : method_49606() ? 0xFFFFD98A : 0xFF777C76;
            class_327 font = class_310.method_1551().field_1772;
            class_2561 star = notebookText(filled ? "★" : "☆");
            int textX = method_46426() + (method_25368() - font.method_27525(star)) / 2;
            g.method_51439(font, star, textX, method_46427() + (method_25364() - 9) / 2, ink, false);
        }
    }

    /**
     * Small "Unpin" text link with a tack mark, drawn grey when field_22763 is false.
     */
    private static final class UnpinGuideButton extends class_4185 {
        private UnpinGuideButton(int x, int y, int width, int height, class_4185.class_4241 press) {
            super(x, y, width, height, notebookText("Unpin"), press, field_40754);
            method_47400(class_7919.method_47407(notebookText("Remove the pinned bench guide")));
        }

        @Override
        protected void method_48579(class_332 g, int mx, int my, float pt) {
            class_327 font = class_310.method_1551().field_1772;
            int ink = !field_22763 ? 0xFF9B9D95 : method_49606() ? 0xFF2A9188 : 0xFF4C6965;
            //Light underline rule.
            g.method_25294(method_46426(), method_46427() + method_25364() - 2, method_46426() + method_25368(), method_46427() + method_25364() - 1,
                    ink & 0x70FFFFFF);
            //Small thumb-tack mark.
            int pinX = method_46426() + 1;
            int pinY = method_46427() + 4;
            g.method_25294(pinX, pinY, pinX + 4, pinY + 2, ink);
            g.method_25294(pinX + 1, pinY + 2, pinX + 2, pinY + 5, ink);
            g.method_51448().method_22903();
            g.method_51448().method_46416(method_46426() + 7, method_46427() + 4, 0.0F);
            g.method_51448().method_22905(0.72F, 0.72F, 1.0F);
            g.method_51439(font, method_25369(), 0, 0, ink, false);
            g.method_51448().method_22909();
        }
    }

    /**
     * Small "Pin" text link with a tack mark shown on the first spread of a source method.
     */
    private static final class PinSourceButton extends class_4185 {
        private PinSourceButton(int x, int y, int width, int height, class_4185.class_4241 press) {
            super(x, y, width, height, notebookText("Pin"), press, field_40754);
            method_47400(class_7919.method_47407(notebookText("Pin this procedure beside the closed notebook")));
        }

        @Override
        protected void method_48579(class_332 g, int mx, int my, float pt) {
            class_327 font = class_310.method_1551().field_1772;
            int ink = method_49606() ? 0xFF217F76 : 0xFF4C6965;
            //Small tack mark, light underline and caption.
            int pinX = method_46426() + 2;
            int pinY = method_46427() + 3;
            g.method_25294(pinX, pinY, pinX + 6, pinY + 2, ink);
            g.method_25294(pinX + 1, pinY + 2, pinX + 5, pinY + 4, ink);
            g.method_25294(pinX + 3, pinY + 4, pinX + 4, pinY + 9, ink);
            g.method_25294(method_46426(), method_46427() + method_25364() - 2, method_46426() + method_25368(), method_46427() + method_25364() - 1,
                    ink & 0x70FFFFFF);
            g.method_51439(font, method_25369(), method_46426() + 11, method_46427() + (method_25364() - 9) / 2, ink, false);
        }
    }
}
