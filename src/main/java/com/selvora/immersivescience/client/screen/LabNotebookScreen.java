package com.selvora.immersivescience.client.screen;
import com.selvora.immersivescience.client.item.tooltip.NotebookMolecularStructureTooltipComponent;
import com.selvora.immersivescience.client.screen.widget.InkTextFieldWidget;
import com.selvora.immersivescience.client.state.ChemistryClientSettings;
import com.selvora.immersivescience.client.state.NotebookNavigationState;
import com.selvora.immersivescience.client.state.NotebookUiPreferences;
import com.selvora.immersivescience.common.network.ClearPinnedGuideC2SPayload;
import com.selvora.immersivescience.common.notebook.NotebookCatalogEntry;
import com.selvora.immersivescience.common.notebook.NotebookExperimentEntry;
import com.selvora.immersivescience.common.notebook.NotebookMedicationEntry;
import com.selvora.immersivescience.common.notebook.NotebookMoleculeEntry;
import com.selvora.immersivescience.common.notebook.NotebookPageInfo;
import com.selvora.immersivescience.common.notebook.NotebookProtocolEntry;
import com.selvora.immersivescience.common.notebook.NotebookReactionEntry;
import com.selvora.immersivescience.common.notebook.NotebookSpecimenEntry;
import com.selvora.immersivescience.core.Mod;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.OptionalInt;
import java.util.UUID;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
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
import net.minecraft.class_7919;

import org.jetbrains.annotations.Nullable;

public final class LabNotebookScreen extends class_437 {
    private record KnownAtomTarget(NotebookMolecularStructureTooltipComponent visual, VisualPlacement placement) {
        // Maps the mouse position back into the unscaled coordinate space of the rendered structure.
        private OptionalInt atomicNumberAt(double mouseX, double mouseY) {
            // A zero or negative scale becomes 0.001 so the division below can never divide by
            // zero.
            float visualScale = Math.max(0.001F, this.placement.scale());
            // This undoes the scaling around the structure's origin. With x = 100, scale 2 and
            // mouseX 140, the sampled x is 100 + 40 / 2 = 120.
            int sampledMouseX = Math.round(this.placement.x() + (float)(mouseX - this.placement.x()) / visualScale);
            int sampledMouseY = Math.round(this.placement.y() + (float)(mouseY - this.placement.y()) / visualScale);
            return this.visual.atomicNumberAt(this.placement.x(), this.placement.y(), sampledMouseX, sampledMouseY);
        }
    }
    /**
     * Each factory sets exactly one target. Molecule and disease selections carry a uuid, told
     * apart by the disease flag, while medication selections have a null uuid and carry the entry
     * instead.
     */
    private record Selection(@Nullable UUID uuid, boolean disease, @Nullable NotebookMedicationEntry medication, class_4185 button) {
        static Selection molecule(UUID uuid, class_4185 button) { return new Selection(uuid, false, null, button); }
        static Selection disease(UUID uuid, class_4185 button) { return new Selection(uuid, true, null, button); }
        static Selection medication(NotebookMedicationEntry medication, class_4185 button) { return new Selection(null, false, medication, button); }
        public @Nullable UUID uuid() { return this.uuid; }
        public @Nullable NotebookMedicationEntry medication() { return this.medication; }
    }
    private record ElementOrb(int x, int y, int size, int slotId) {
    }
    private record AnalyticalFolder(NotebookMoleculeEntry molecule, NotebookCatalogEntry.Category category) {
    }
    private static final class PageCountLabel extends class_4185 {
        private final int total;
        private PageCountLabel(int x, int y, int width, int height, int total) {
            super(x, y, width, height, class_5244.field_39003, button -> {
            }, class_4185.field_40754);
            this.total = total;
            // This label only shows "/total" and cannot be clicked.
            this.field_22763 = false;
        }
        protected void method_48579(class_332 context, int mouseX, int mouseY, float delta) {
            class_327 textRenderer = class_310.method_1551().field_1772;
            class_2561 text = LabNotebookScreen.notebookText("/" + this.total);
            int textX = this.method_46426();
            // The text is centred as a 9-pixel line. At a height of 14 it is offset by 2.
            int textY = this.method_46427() + (this.method_25364() - 9) / 2;
            context.method_51439(textRenderer, text, textX, textY, -10656933, false);
        }
    }
    private static final class_2960 NOTEBOOK_FONT = class_2960.method_60656("default");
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
    private final List<NotebookMoleculeEntry> molecules;
    private final List<NotebookSpecimenEntry> specimens;
    private final List<NotebookMedicationEntry> medications;
    private final List<NotebookProtocolEntry> protocols;
    private final List<NotebookReactionEntry> reactions;
    private final List<NotebookExperimentEntry> experiments;
    private final List<NotebookCatalogEntry> catalog;
    private final NotebookPageInfo pageInfo;
    private final UUID ownerUuid;
    private final String ownerName;
    private final boolean readOnly;
    private boolean hasPinnedGuide;
    private Tab tab = Tab.HOME;
    private String query = "";
    private @Nullable Selection selection;
    private class_342 renameField;
    private class_4185 renameButton;
    private class_4185 pagePrevious;
    private class_4185 pageNext;
    private @Nullable class_342 pageJumpField;
    private @Nullable BookmarkStarButton bookmarkStar;
    private @Nullable class_4185 unpinGuideButton;
    private @Nullable class_342 searchField;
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
    private NotebookNavigationState.Detail catalogParentKind = NotebookNavigationState.Detail.NONE;
    private @Nullable NotebookMoleculeEntry catalogParentMolecule;
    private final List<ElementOrb> elementOrbs = new ArrayList<>();
    private @Nullable KnownAtomTarget knownAtomTarget;
    private static final class_2960 ATOM_ORB_TEXTURE = Mod.id("molecule/atom_orb");
    private int contentTop = 46;
    private int rowCounter;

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
        // selectOwner reports whether the notebook owner changed. On a change the list origin
        // resets to page 0 with the current search, so another player's page position is not
        // reused.
        boolean differentOwner = NotebookNavigationState.selectOwner(ownerUuid);
        this.query = ChemistryClientSettings.getNotebookSearch();
        if (differentOwner) NotebookNavigationState.setListOrigin(0, this.query);
        // A stored tab name that matches no constant throws IllegalArgumentException and falls
        // back to HOME.
        try {
            this.tab = Tab.valueOf(NotebookUiPreferences.preferredTab(ownerUuid));
        } catch (IllegalArgumentException ignored) {
            this.tab = Tab.HOME;
        }
        // If the preferred tab is not enabled in the page bits, the first visible tab in enum
        // order is used instead, or HOME if none is visible.
        if (!this.tab.alwaysVisible && !this.pageInfo.hasTab(this.tab.bit)) {
            this.tab = Arrays.stream(Tab.values())
                    .filter(candidate -> candidate.alwaysVisible || this.pageInfo.hasTab(candidate.bit))
                    .findFirst().orElse(Tab.HOME);
        }
        // These tabs never filter by the saved search, so it is cleared for them.
        if (this.tab == Tab.HOME || this.tab == Tab.BOOKMARKS || this.tab == Tab.PERIODIC_TABLE) this.query = "";
    }

    @Override
    protected void method_25426() {
        // The restore flag is consumed here, so only the first init after it was set acts on it.
        boolean restored = NotebookNavigationState.consumeRestore();
        boolean requestedSavedPage = false;
        boolean localOnly = this.tab == Tab.HOME || this.tab == Tab.BOOKMARKS;
        if (!localOnly) {
            // The loaded page belongs to another section, so the saved page is requested instead.
            // Restoring the detail view then waits for that reply and is skipped below.
            if (!this.pageInfo.section().equals(this.requestedSection())) {
                this.sendPageRequest(NotebookNavigationState.mainPage());
                requestedSavedPage = true;
            } else {
                // The saved page is clamped to the section's last page and written back when it
                // was reduced.
                int restoredPage = Math.min(NotebookNavigationState.mainPage(), this.pageInfo.maximumPage());
                if (restoredPage != NotebookNavigationState.mainPage()) NotebookNavigationState.setMainPage(restoredPage);
                // A page request is sent only while restoring and only when the loaded page
                // differs from the saved one.
                if (restored && restoredPage != this.pageInfo.page()) {
                    this.sendPageRequest(restoredPage);
                    requestedSavedPage = true;
                }
            }
        }
        if (!requestedSavedPage) this.restoreDetailFromState();
        List<Tab> tabs = Arrays.stream(Tab.values())
                .filter(candidate -> candidate.alwaysVisible || this.pageInfo.hasTab(candidate.bit))
                .toList();
        // Tabs stack down the rail with a stride of TAB_HEIGHT + TAB_GAP = 14. For example, the
        // fourth tab (index 3) sits at pageTop + 28 + 42.
        for (int index = 0; index < tabs.size(); index++) {
            Tab current = tabs.get(index);
            class_4185 button = this.method_37063(new SectionTabButton(this.pageRight() - 2,
                    this.pageTop() + 28 + index * (TAB_HEIGHT + TAB_GAP), TAB_WIDTH, TAB_HEIGHT, current,
                    current == this.tab, clicked -> this.switchTab(current)));
            // The button for the open tab is disabled, so clicking it cannot switch to the same
            // tab.
            button.field_22763 = current != this.tab;
        }
        int titleBottom = this.pageTop() + 29;
        int searchY = Math.max(25, titleBottom);
        // The search field appears only on list views, and never on the home, bookmarks, reactions
        // or periodic table tabs.
        boolean search = !this.inDetailView() && this.tab != Tab.HOME && this.tab != Tab.BOOKMARKS
                && this.tab != Tab.REACTIONS && this.tab != Tab.PERIODIC_TABLE;
        // Rows start 25 pixels lower when the search field takes that space.
        this.contentTop = search ? searchY + 25 : searchY;
        this.searchField = null;
        if (search) {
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
            field.method_1863(value -> {
                // The preference is saved only when the text actually changed.
                if (!value.equals(this.query)) {
                    this.query = value;
                    ChemistryClientSettings.setNotebookPreferences(this.tab.name(), this.query);
                }
            });
            field.method_47400(class_7919.method_47407(notebookText("Type a term, then press Enter to search the notebook")));
        }
        // Local tabs have no server paging, so the page is clamped into [0, visiblePageCount - 1]
        // before the rows are added.
        if (localOnly) {
            NotebookNavigationState.setMainPage(class_3532.method_15340(
                    NotebookNavigationState.mainPage(), 0, this.visiblePageCount() - 1));
        }
        this.addRows();
        this.pagePrevious = this.method_37063(new PageEdgeButton(this.pageLeft() + 22, this.pageBottom() - 23,
                18, 15, false, clicked -> this.navigateBackward()));
        // Previous stays enabled even on the first page, because it calls navigateBackward rather
        // than a plain page step.
        this.pagePrevious.field_22763 = true;
        this.pageNext = this.method_37063(new PageEdgeButton(this.pageRight() - 40, this.pageBottom() - 23,
                18, 15, true, clicked -> this.navigatePage(1)));
        // Next is enabled only when a later page exists.
        this.pageNext.field_22763 = this.visiblePageIndex() < this.visiblePageCount() - 1;
        int visiblePages = this.visiblePageCount();
        int visiblePage = this.visiblePageIndex() + 1;
        // The jump field accepts as many digits as the page total has and starts as wide as the
        // current page number. With 12 pages on page 3, it accepts 2 digits and starts at
        // width("0") + 1.
        int pageDigits = Math.max(1, Integer.toString(visiblePages).length());
        int jumpDigits = Integer.toString(visiblePage).length();
        int jumpWidth = this.field_22793.method_1727("0".repeat(jumpDigits)) + 1;
        this.pageJumpField = this.method_37063(new InkTextFieldWidget(this.field_22793,
                this.pageLeft() + 22, this.pageTop() + 8, jumpWidth, 14,
                LabNotebookScreen.notebookText("Page")));
        this.pageJumpField.method_1880(pageDigits);
        // Only digits or an empty string can be typed.
        this.pageJumpField.method_1890(value -> value.isEmpty() || value.chars().allMatch(Character::isDigit));
        this.pageJumpField.method_1854((text, cursor) -> LabNotebookScreen.notebookText(text).method_30937());
        this.pageJumpField.method_1852(Integer.toString(visiblePage));
        this.pageJumpField.method_1858(false);
        this.pageJumpField.method_1868(0xFFC18B35);
        this.pageJumpField.method_47400(class_7919.method_47407(LabNotebookScreen.notebookText("Type a leaf number and press Enter")));
        var pageCount = this.method_37063(new PageCountLabel(this.pageLeft() + 22 + jumpWidth, this.pageTop() + 8,
                this.field_22793.method_1727("/" + visiblePages), 14, visiblePages));
        // The field resizes while typing and the "/N" label moves to follow it. Typing "12" widens
        // it to width("00") + 1, and an empty field falls back to the starting digit count.
        this.pageJumpField.method_1863(value -> {
            int lengthDigits = value.isEmpty() ? jumpDigits : Math.min(pageDigits, value.length());
            int width = this.field_22793.method_1727("0".repeat(Math.max(1, lengthDigits))) + 1;
            this.pageJumpField.method_25358(width);
            pageCount.method_46421(this.pageLeft() + 22 + width);
        });
        // The bookmark is captured once per init. Toggling rebuilds the screen so the star shows
        // the new state.
        NotebookUiPreferences.Bookmark bookmark = this.currentBookmark();
        this.bookmarkStar = this.method_37063(new BookmarkStarButton(this.pageRight() - 27, this.pageTop() + 6,
                18, 18, NotebookUiPreferences.contains(this.ownerUuid, bookmark), clicked -> {
                    NotebookUiPreferences.toggle(this.ownerUuid, bookmark);
                    this.rebuild();
                }));
        // The star is hidden on the bookmarks tab.
        this.bookmarkStar.field_22764 = this.tab != Tab.BOOKMARKS;
        this.unpinGuideButton = this.method_37063(new UnpinGuideButton(this.pageRight() - 63, this.pageTop() + 8,
                32, 13, clicked -> {
                    // The flag is cleared before the rebuild so the recreated button comes back
                    // disabled.
                    this.hasPinnedGuide = false;
                    ClientPlayNetworking.send(new ClearPinnedGuideC2SPayload(this.pageInfo.page(), this.requestedSection(), this.query));
                    this.rebuild();
                }));
        // The unpin button is hidden for read-only notebooks and enabled only while a guide is
        // pinned.
        this.unpinGuideButton.field_22764 = !this.readOnly;
        this.unpinGuideButton.field_22763 = this.hasPinnedGuide;
        this.renameField = this.method_37063(new InkTextFieldWidget(this.field_22793, this.contentPanelX() + 31,
                this.pageBottom() - 42, Math.max(92, this.readingPanelWidth() - 91), 16,
                class_2561.method_43471("container.immersive-science.lab_notebook.rename")));
        // Field names are limited to 50 characters. The field and its Save button start hidden.
        this.renameField.method_1880(50);
        this.renameField.method_1854((text, cursor) -> LabNotebookScreen.notebookText(text).method_30937());
        this.renameField.method_1858(false);
        this.renameField.method_1868(0xFF314440);
        this.renameField.method_47404(notebookText("Write a field name..."));
        this.renameField.field_22764 = false;
        this.renameButton = this.method_37063(new NotebookButton(this.contentPanelX() + this.readingPanelWidth() - 55,
                this.pageBottom() - 42, 46, 16, LabNotebookScreen.notebookText("Save"), clicked -> this.rename()));
        this.renameButton.field_22764 = false;
    }
}
