/*
 * Draws a two-page chemistry textbook with chapter tabs down its right edge, a bookmarks tab, a
 * page-number jump field and a search field, taking all content from ChemistryTextbookCatalog.
 * Each draw pass recalculates the layout from the screen size and clears the lists of clickable
 * rectangles. It then draws the tabs and one of three view modes, recording each clickable row as
 * a PageTarget or ChapterTarget that the mouse handler tests later, so a click can only hit what
 * the previous pass drew. Reading pages are laid out by SpreadFlow, which fills the left page,
 * then the right page, and then stops. Static fields keep the chapter, page, view mode, search
 * text and list offset between screen instances, and starred pages are loaded from and saved
 * through a per-player TextbookBookmarkStore.
 */
package com.selvora.immersivescience.client.screen;

import com.selvora.immersivescience.client.item.tooltip.AtomicStructureTooltipComponent;
import com.selvora.immersivescience.client.item.tooltip.ChromatogramTooltipComponent;
import com.selvora.immersivescience.client.item.tooltip.InteractiveTooltipContext;
import com.selvora.immersivescience.client.item.tooltip.XrayCrystallographTooltipComponent;
import com.selvora.immersivescience.client.screen.widget.InkTextFieldWidget;
import com.selvora.immersivescience.common.chemistry.analysis.ProvisionalDiffractionReport;
import com.selvora.immersivescience.common.chemistry.analysis.SpectralSignature;
import com.selvora.immersivescience.common.chemistry.properties.PolarityBand;
import com.selvora.immersivescience.common.chemistry.separation.PaperChromatography;
import com.selvora.immersivescience.common.component.ChromatogramComponent;
import com.selvora.immersivescience.common.textbook.ChemistryTextbookCatalog;
import com.selvora.immersivescience.common.textbook.TextbookModeText;
import com.selvora.immersivescience.core.Mod;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Stream;

import net.minecraft.class_124;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_3532;
import net.minecraft.class_437;
import net.minecraft.class_5250;
import net.minecraft.class_5481;
import net.minecraft.class_5684;
import net.minecraft.class_7923;

/** Two-page textbook screen with chapter tabs, bookmarks, and a searchable index. */
public final class ChemistryTextbookScreen extends class_437 {
    /**
     * Colour constants are packed ARGB ints passed straight to the fill and text calls; fills
     * built from chapterColor, brighten or darken OR in 0xFF000000 because those values carry no
     * alpha byte.
     */
    private static final int INK = -14271686;
    private static final int MUTED_INK = -9931925;
    private static final int PAPER = -726065;
    private static final int PAPER_DARK = -1582408;
    private static final int COVER = -14069936;
    private static final int COVER_DARK = -15321288;
    private static final int GOLD = -3894717;
    /**
     * Width of the side tabs; calculateLayout reserves it beside the book, and the hover and click
     * tests widen it by 3 pixels on the left to cover the selected tab's extension.
     */
    private static final int SIDE_TAB_WIDTH = 70;
    /**
     * Sentinel passed to openTab for the bookmarks tab; openTab checks for it before treating the
     * id as a catalog chapter id.
     */
    private static final String BOOKMARKS_TAB = "bookmarks";
    /**
     * These statics outlive the screen so reopening it returns to the same place; the constructor
     * checks the chapter and page against the catalog before using them, and the search text is
     * written back into the search field during setup.
     */
    private static String rememberedChapter = "home";
    private static String rememberedPage = "welcome";
    private static String rememberedSearch = "";
    private static ViewMode rememberedViewMode = ViewMode.READING;
    /**
     * Restored only when the screen reopens in a list mode; the constructor starts reading mode at
     * offset 0.
     */
    private static int rememberedListOffset;

    /**
     * Page ids the player has starred: loaded once from the store, pruned of ids the catalog no
     * longer has, and written back in full on every toggle.
     */
    private final Set<String> bookmarks = new HashSet<>();
    /**
     * Rebuilt on every draw pass; method_25402 tests clicks against whatever the last pass
     * recorded, so a row becomes clickable only after it has been drawn once.
     */
    private final List<PageTarget> pageTargets = new ArrayList<>();
    /**
     * Chapter headings in the index outline that open their chapter when clicked; filled by
     * drawIndexChapters and cleared with pageTargets.
     */
    private final List<ChapterTarget> chapterTargets = new ArrayList<>();

    private ViewMode viewMode = ViewMode.READING;
    private String chapterId;
    private String pageId;
    private TextbookBookmarkStore bookmarkStore;
    private class_342 search;
    private class_342 pageJump;
    /**
     * Index of the first row of the right-page list; clamped by drawPageButtonList against the
     * list it is drawing, so a value left over from a longer list is corrected on the next pass.
     */
    private int listOffset;
    private int listMaxOffset;
    private int listPageSize = 1;
    /**
     * Offset for which listPageSize and listMaxOffset were last computed; Integer.MIN_VALUE marks
     * them stale so ensureListMetricsCurrent recomputes before the next wheel scroll.
     */
    private int renderedListOffset = Integer.MIN_VALUE;
    /**
     * Book geometry, recomputed from the screen size by calculateLayout at setup and again on
     * every draw pass.
     */
    private int bookX;
    private int bookY;
    private int bookWidth;
    private int bookHeight;
    private int leftX;
    private int rightX;
    private int pageWidth;
    /**
     * Reset to empty at the start of each pass; whichever hover check sets it last during the pass
     * wins, and it is drawn after all page content.
     */
    private List<class_2561> hoverTooltip = List.of();

    /**
     * Restores the remembered chapter and page when the catalog still has them, otherwise falls
     * back to "home" and "welcome". In reading mode the chapter is taken from the page so the
     * highlighted tab matches it; a remembered category home for "home" becomes reading mode,
     * since openTab("home") opens a page rather than a category home.
     */
    public ChemistryTextbookScreen(int unlockedMask) {
        super(class_2561.method_43471("screen.immersive-science.chemistry_textbook.title"));
        this.chapterId = ChemistryTextbookCatalog.CHAPTERS.stream()
                .anyMatch(chapter -> chapter.id().equals(rememberedChapter))
                        ? rememberedChapter
                        : "home";
        this.pageId = ChemistryTextbookCatalog.PAGES.stream()
                .anyMatch(page -> page.id().equals(rememberedPage))
                        ? rememberedPage
                        : "welcome";
        this.viewMode = rememberedViewMode;
        if (viewMode == ViewMode.READING) {
            chapterId = ChemistryTextbookCatalog.pageById(pageId).chapterId();
        } else if (viewMode == ViewMode.CATEGORY_HOME && "home".equals(chapterId)) {
            viewMode = ViewMode.READING;
        }
        // Example: reopening in BOOKMARKS with rememberedListOffset 4 starts the list at 4, a
        // negative value starts at 0, and reading mode always starts at 0.
        listOffset = viewMode == ViewMode.READING ? 0 : Math.max(0, rememberedListOffset);
    }

    /**
     * Lays out the book, loads bookmarks once, creates the page-jump and search fields, and
     * positions them through updateWidgetLayout.
     */
    @Override
    protected void method_25426() {
        calculateLayout();

        // The null guard keeps the store and bookmark set from being loaded again if this method
        // runs again on the same instance.
        if (bookmarkStore == null) {
            // Bookmarks are stored under the player's UUID string when a player exists, and under
            // the fixed "local-player" key otherwise.
            String playerKey = field_22787 != null && field_22787.field_1724 != null
                    ? field_22787.field_1724.method_5667().toString()
                    : "local-player";
            bookmarkStore = new TextbookBookmarkStore(field_22787.field_1697.toPath(), playerKey);
            bookmarks.addAll(bookmarkStore.load());
            // Drops saved ids that no longer name a catalog page, so the bookmark list and its
            // count only cover pages that can be opened.
            bookmarks.removeIf(id -> ChemistryTextbookCatalog.PAGES.stream()
                    .noneMatch(page -> page.id().equals(id)));
        }

        // Inline digits are painted on the page edge; the text field supplies caret, selection, and input filtering.
        pageJump = method_37063(new InkTextFieldWidget(
                field_22793, leftX + 14, bookY + 15, pageJumpWidth(), 13,
                printed("Page number")));
        pageJump.method_1858(false);
        pageJump.method_1868(GOLD);
        pageJump.method_1860(GOLD);
        // The maximum length is the digit count of the page total, for example 3 for 137 pages, so
        // a typed number always fits in an int.
        pageJump.method_1880(pageDigitCapacity());
        // Only empty or all-digit input is accepted, so parsing in jumpToPageNumber can only fail
        // on an empty field; for example "12a" is refused as it is typed.
        pageJump.method_1890(value -> value.isEmpty() || value.chars().allMatch(Character::isDigit));
        pageJump.method_1854((value, offset) -> printed(value).method_30937());
        // Each edit resizes the field so its width follows the typed digit count and the "/total"
        // label drawn right after it stays adjacent.
        pageJump.method_1863(value -> updatePageFractionWidth());

        // One search field serves both the welcome page and the index pages.
        search = method_37063(new InkTextFieldWidget(
                field_22793, leftX + 14, bookY + 63, pageWidth - 28, 17,
                class_2561.method_43471("screen.immersive-science.chemistry_textbook.search")));
        search.method_1858(false);
        search.method_1868(INK);
        search.method_1860(MUTED_INK);
        search.method_47404(printed("Search the index..."));
        search.method_1880(60);
        search.method_1854((value, offset) -> printed(value).method_30937());
        // Restores the remembered query, and the listener below keeps rememberedSearch in step
        // with every edit so the query survives closing the screen.
        search.method_1852(rememberedSearch);
        search.method_1863(value -> rememberedSearch = value);

        updateWidgetLayout();
    }

    /**
     * Fits the book beside the tab column: the width is clamped to 250..900 after reserving
     * SIDE_TAB_WIDTH and an 18-pixel margin, the height to 185..510, and both are centred. Each
     * page is half the book less 28 pixels, leaving 8 pixels around the spine.
     */
    private void calculateLayout() {
        // Example at 480x270: availableWidth 392, bookWidth 392, bookHeight 252, bookX 9, bookY 9,
        // pageWidth 182, leftX 19, rightX 209, so the pages span 19..201 and 209..391 with the
        // spine at 205.
        int availableWidth = Math.max(250, field_22789 - SIDE_TAB_WIDTH - 18);
        bookWidth = Math.max(250, Math.min(900, availableWidth));
        bookHeight = Math.max(185, Math.min(510, field_22790 - 18));
        bookX = Math.max(4, (field_22789 - bookWidth - SIDE_TAB_WIDTH) / 2);
        bookY = Math.max(7, (field_22790 - bookHeight) / 2);
        // Page content widths elsewhere subtract 28 or 29 from pageWidth, so the text columns sit
        // about 14 pixels inside each paper edge.
        pageWidth = (bookWidth - 28) / 2;
        leftX = bookX + 10;
        rightX = bookX + 18 + pageWidth;
    }

    /**
     * Re-anchors both fields to the current layout; the draw pass calls this after calculateLayout
     * each time, so a resized window moves the fields with the book.
     */
    private void updateWidgetLayout() {
        if (pageJump != null) {
            pageJump.method_46421(leftX + 14);
            pageJump.method_46419(bookY + 15);
            updatePageFractionWidth();
            // The placeholder shows the indicated page number, so an empty field still reads as a
            // fraction together with the "/total" drawn by drawPageSelector.
            pageJump.method_47404(printed(Integer.toString(indicatedPageNumber())).method_27692(class_124.field_1065));
            pageJump.field_22764 = true;
        }
        if (search != null) {
            search.method_46421(leftX + 14);
            // On the welcome page the search field sits at the top of the content band inside
            // drawHomeSearchFrame; on index pages it sits at bookY+63, inside the frame drawn by
            // drawWrittenIndex.
            search.method_46419(isWelcomePage() ? contentTop() + 1 : bookY + 63);
            search.method_25358(Math.max(55, pageWidth - 28));
            search.method_47404(printed(isWelcomePage() ? "Search the textbook..." : "Search the index..."));
            // The search field is shown only while reading the welcome page or an index page; the
            // page-jump field above is shown in every mode.
            search.field_22764 = viewMode == ViewMode.READING && (isIndexPage() || isWelcomePage());
        }
    }

    /**
     * Layout and widget positions are refreshed before drawing, and targets and the tooltip are
     * cleared so only this pass's rows remain clickable. The view mode then draws its content, and
     * the star, arrows and text fields follow so they paint over it; the tooltip is drawn last.
     */
    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        method_25420(graphics, mouseX, mouseY, partialTick);
        calculateLayout();
        updateWidgetLayout();
        hoverTooltip = List.of();
        pageTargets.clear();
        chapterTargets.clear();

        drawCoverAndPages(graphics);
        drawPageSelector(graphics);
        drawChapterTabs(graphics, mouseX, mouseY);

        switch (viewMode) {
            case CATEGORY_HOME -> drawCategoryHome(graphics, mouseX, mouseY);
            case READING -> drawReadingSpread(graphics, mouseX, mouseY);
            case BOOKMARKS -> drawBookmarksHome(graphics, mouseX, mouseY);
        }

        // The star and arrows are drawn after the view content so they stay visible over any page
        // text that reaches the corners.
        drawBookmarkStar(graphics, mouseX, mouseY);
        drawPageArrows(graphics, mouseX, mouseY);

        // Fields are drawn after the page content so they appear on top of the search frames the
        // views paint beneath them.
        if (search != null && search.field_22764) {
            search.method_25394(graphics, mouseX, mouseY, partialTick);
        }
        if (pageJump != null && pageJump.field_22764) {
            pageJump.method_25394(graphics, mouseX, mouseY, partialTick);
        }
        // Optional.empty() means no item tooltip image is attached; only the text lines gathered
        // during this pass are shown.
        if (!hoverTooltip.isEmpty()) {
            graphics.method_51437(field_22793, hoverTooltip, Optional.empty(), mouseX, mouseY);
        }
    }

    /**
     * Draws the dark cover rim, the cover, both paper pages and the shaded spine, then the running
     * headers, fitted to the page widths by drawFittedText.
     */
    private void drawCoverAndPages(class_332 graphics) {
        graphics.method_25294(bookX - 5, bookY - 5, bookX + bookWidth + 5, bookY + bookHeight + 5, COVER_DARK);
        graphics.method_25294(bookX, bookY, bookX + bookWidth, bookY + bookHeight, COVER);

        graphics.method_25294(leftX, bookY + 7, leftX + pageWidth, bookY + bookHeight - 7, PAPER);
        graphics.method_25294(rightX, bookY + 7, rightX + pageWidth, bookY + bookHeight - 7, PAPER);
        int spineX = bookX + bookWidth / 2;
        graphics.method_25294(spineX - 6, bookY + 8, spineX + 6, bookY + bookHeight - 8, PAPER_DARK);
        graphics.method_25294(spineX - 1, bookY + 9, spineX + 1, bookY + bookHeight - 9, 1432769604);
        graphics.method_25294(leftX + 7, bookY + 13, leftX + 9, bookY + bookHeight - 14, 861775776);

        drawFittedText(graphics, "CHEMISTRY TEXTBOOK", leftX + 68, bookY + 18, pageWidth - 82, INK);
        drawFittedText(graphics, "MATTER / EVIDENCE / CHANGE", rightX + 13, bookY + 18, pageWidth - 48, MUTED_INK);
    }

    /**
     * Draws "/N" right after the page-jump field, centred on its height for 9-pixel glyphs;
     * because the field's width follows its digit count, field and label read as one fraction such
     * as "12/137".
     */
    private void drawPageSelector(class_332 graphics) {
        if (pageJump == null) return;
        int slashX = pageJump.method_46426() + pageJump.method_25368();
        int baseline = pageJump.method_46427() + (pageJump.method_25364() - 9) / 2;
        graphics.method_51439(field_22793, printed("/" + ChemistryTextbookCatalog.PAGES.size()), slashX, baseline, MUTED_INK, false);
    }

    /**
     * Stacks one tab per catalog chapter plus the bookmarks tab from bookY+17 with 2-pixel gaps;
     * method_25402 repeats this geometry for hit testing, so both must change together.
     */
    private void drawChapterTabs(class_332 graphics, int mouseX, int mouseY) {
        int tabCount = ChemistryTextbookCatalog.CHAPTERS.size() + 1;
        // Example: bookHeight 252 with 7 chapters gives 8 tabs and (252-30)/8 = 27, clamped to 23;
        // very short books clamp up to 16 and the stack may run past the book.
        int tabHeight = Math.max(16, Math.min(23, (bookHeight - 30) / tabCount));
        int x = bookX + bookWidth - 2;
        int y = bookY + 17;

        for (ChemistryTextbookCatalog.Chapter chapter : ChemistryTextbookCatalog.CHAPTERS) {
            // In bookmarks mode no chapter tab is marked selected, so only the bookmarks tab shows
            // as open.
            boolean selected = viewMode != ViewMode.BOOKMARKS && chapter.id().equals(chapterId);
            drawTab(graphics, chapter.title(), chapter.accentColor(), selected, x, y, tabHeight, mouseX, mouseY);
            y += tabHeight + 2;
        }
        drawTab(graphics, "Bookmarks", GOLD, viewMode == ViewMode.BOOKMARKS, x, y, tabHeight, mouseX, mouseY);
    }

    /**
     * Draws one tab: a dark outline with an inner fill, and the label fitted to the tab width.
     */
    private void drawTab(
            class_332 graphics, String label, int color, boolean selected,
            int x, int y, int height, int mouseX, int mouseY) {
        // The hover area starts 3 pixels left of the tab, matching the click test and covering the
        // selected tab's extension.
        boolean hovered = inside(mouseX, mouseY, x - 3, y, SIDE_TAB_WIDTH + 3, height);
        // Selected tabs use the accent colour as given, hovered ones a brighter shade and the rest
        // a darker one; the OR with 0xFF000000 restores the alpha that brighten and darken drop.
        // The selected tab also reaches 3 pixels left, onto the book edge.
        int fill = selected ? color : hovered ? brighten(color) : darken(color);
        int reach = selected ? 3 : 0;
        graphics.method_25294(x - reach, y, x + SIDE_TAB_WIDTH, y + height, -15258066);
        graphics.method_25294(x - reach + 1, y + 1, x + SIDE_TAB_WIDTH - 1, y + height - 1, 0xFF000000 | fill);
        drawFittedText(graphics, label, x + 5 - reach, y + (height - 8) / 2, SIDE_TAB_WIDTH - 10, -529198);
    }

    /**
     * Category home: the left page describes the chapter and the right page lists the chapter's
     * root pages as scrollable buttons.
     */
    private void drawCategoryHome(class_332 graphics, int mouseX, int mouseY) {
        ChemistryTextbookCatalog.Chapter chapter = currentChapter();
        int left = leftX + 15;
        int right = rightX + 14;
        int width = pageWidth - 29;
        int top = contentTop();
        int bottom = contentBottom();

        // Left page: solely category framing. The right page supplies the directly selectable leaves.
        drawFittedText(graphics, chapter.title().toUpperCase(Locale.ROOT), left, top, width, chapterColor(chapter.id()));
        int y = top + 17;
        // drawWrappedText returns the y below its last line, so each block starts under the
        // previous block's actual wrapped height; the added 10 and 12 are spacing.
        y = drawWrappedText(graphics, chapter.overview(), left, y, width, INK, 10) + 10;
        graphics.method_51439(field_22793, printed("IN THIS PART"), left, y, GOLD, false);
        y = drawWrappedText(graphics, chapter.scope(), left, y + 15, width, MUTED_INK, 10) + 12;
        graphics.method_51439(field_22793, printed("READING PATH"), left, y, chapterColor(chapter.id()), false);
        drawWrappedText(graphics,
                "Choose a chapter from the facing page. Its complete text, figures, tables, and continuations then use both pages of the book.",
                left, y + 15, width, INK, 10);

        drawFittedText(graphics, chapter.title().toUpperCase(Locale.ROOT) + " CHAPTERS", right, top, width, INK);
        // Only root pages are listed; continuation pages are reached from their root page and are
        // counted in each row's "n pages" note.
        List<ChemistryTextbookCatalog.Page> roots = ChemistryTextbookCatalog.rootPagesForChapter(chapter.id());
        drawPageButtonList(graphics, roots, right, top + 18, width, bottom, mouseX, mouseY);
    }

    /**
     * Bookmarks mode: the left page explains bookmarks and shows the count, and the right page
     * lists the saved pages.
     */
    private void drawBookmarksHome(class_332 graphics, int mouseX, int mouseY) {
        int left = leftX + 15;
        int right = rightX + 14;
        int width = pageWidth - 29;
        int top = contentTop();
        int bottom = contentBottom();

        graphics.method_51439(field_22793, printed("BOOKMARKS"), left, top, GOLD, false);
        int y = drawWrappedText(graphics,
                "Star any chapter leaf from its upper-right corner. Saved leaves stay with this player and are collected here in alphabetical order.",
                left, top + 18, width, INK, 10) + 12;
        // Example: one bookmark prints "1 saved leaf", three print "3 saved leafs".
        graphics.method_51439(field_22793, printed(bookmarks.size() + " saved leaf" + (bookmarks.size() == 1 ? "" : "s")), left, y, MUTED_INK, false);

        graphics.method_51439(field_22793, printed("SAVED CHAPTERS"), right, top, INK, false);
        // The HashSet has no order, so ids are mapped to pages and sorted by title ignoring case;
        // ensureListMetricsCurrent builds the same list so its scroll metrics match what is drawn.
        List<ChemistryTextbookCatalog.Page> saved = bookmarks.stream()
                .map(ChemistryTextbookCatalog::pageById)
                .sorted(Comparator.comparing(ChemistryTextbookCatalog.Page::title, String.CASE_INSENSITIVE_ORDER))
                .toList();
        drawPageButtonList(graphics, saved, right, top + 18, width, bottom, mouseX, mouseY);
        // With no bookmarks the message is drawn where the first row would have been.
        if (saved.isEmpty()) {
            drawWrappedText(graphics, "No bookmarks yet. Open a chapter leaf and select its star.",
                    right, top + 24, width, MUTED_INK, 10);
        }
    }

    /**
     * Draws as many whole rows as fit from listOffset, records each row as a PageTarget, stores
     * the paging metrics used by wheel scrolling, and adds a footer when the list does not fit in
     * one view.
     */
    private void drawPageButtonList(
            class_332 graphics, List<ChemistryTextbookCatalog.Page> pages, int x, int top,
            int width, int bottom, int mouseX, int mouseY) {
        // The bottom 13 pixels are kept for the "LIST a-b / n" footer drawn at bottom-10.
        int footerHeight = 13;
        int listBottom = bottom - footerHeight;
        int visibleHeight = Math.max(0, listBottom - top);

        // Rows are drawn whole or not at all; find the last offset whose rows still fit.
        int usedFromEnd = 0;
        // Starts at the list size so an empty list yields 0. Example: visibleHeight 150 and row
        // heights 22, 22, 32, 22, 40, 50 from the scan's end: 50, 40, 22 and 32 fit (144) and 22
        // more would not, so the maximum offset is 2.
        int possibleMaxOffset = pages.size();
        for (int index = pages.size() - 1; index >= 0; index--) {
            int rowHeight = chapterRowHeight(pages.get(index), width);
            if (usedFromEnd > 0 && usedFromEnd + rowHeight > visibleHeight) {
                break;
            }
            usedFromEnd += rowHeight;
            // The first row counted from the end is always accepted, so a single row taller than
            // the view still gets its own offset instead of being unreachable.
            possibleMaxOffset = index;
        }
        possibleMaxOffset = Math.max(0, possibleMaxOffset);
        // Clamps an offset left from a longer list, a different mode or a smaller window before
        // any row is drawn.
        listOffset = class_3532.method_15340(listOffset, 0, possibleMaxOffset);

        int y = top;
        int end = listOffset;
        for (int index = listOffset; index < pages.size(); index++) {
            ChemistryTextbookCatalog.Page page = pages.get(index);
            int continuationCount = ChemistryTextbookCatalog.pagesForTopic(page.id()).size();
            String count = continuationCount > 1 ? continuationCount + " pages" : "";
            // The title wraps at width-14, the same width chapterRowHeight measures, so the
            // reserved height matches the lines drawn.
            List<class_5481> titleLines = field_22793.method_1728(printed(page.title()), Math.max(12, width - 14));
            int rowHeight = chapterRowHeight(page, width);
            if (y + rowHeight > listBottom) break;

            // The hover box and the PageTarget use rowHeight-3, so the 3-pixel gap between rows
            // belongs to neither row.
            boolean hovered = inside(mouseX, mouseY, x, y, width, rowHeight - 3);
            int accent = chapterColor(page.chapterId());
            graphics.method_25294(x, y, x + width, y + rowHeight - 3, 0xFF000000 | (hovered ? brighten(accent) : accent));
            graphics.method_25294(x + 2, y + 2, x + width - 2, y + rowHeight - 5, PAPER);
            int textY = y + 5;
            for (class_5481 line : titleLines) {
                graphics.method_51430(field_22793, line, x + 7, textY, INK, false);
                textY += 10;
            }
            if (!count.isEmpty()) {
                graphics.method_51439(field_22793, printed(count), x + 7, textY, MUTED_INK, false);
            }
            // Recorded only for rows actually drawn, so rows below the fold cannot be clicked.
            pageTargets.add(new PageTarget(x, y, width, rowHeight - 3, page.id()));
            y += rowHeight;
            end = index + 1;
        }

        // listPageSize is the count of rows drawn, at least 1, so one wheel step moves by a
        // visible page; for example rows 0-3 from offset 0 give end 4 and a page size of 4.
        listPageSize = Math.max(1, end - listOffset);
        listMaxOffset = possibleMaxOffset;
        renderedListOffset = listOffset;
        // The footer appears only when the list does not fit or has been scrolled; it shows
        // 1-based first and last drawn rows, so offset 4 with end 8 of 11 reads "LIST 5-8 / 11".
        if (pages.size() > listPageSize || listOffset > 0) {
            String label = "LIST " + (pages.isEmpty() ? 0 : listOffset + 1) + "-" + end + " / "
                    + pages.size() + " - WHEEL TO SCROLL";
            drawFittedText(graphics, label, x, bottom - 10, width, MUTED_INK);
        }
    }

    /**
     * Row height: title lines at 10 pixels, 9 more when the topic has more than one page, plus 8
     * padding, at least 22. Example: a two-line title in a three-page topic gives 20+9+8 = 37; a
     * one-line single page gives 22.
     */
    private int chapterRowHeight(ChemistryTextbookCatalog.Page page, int width) {
        int continuationCount = ChemistryTextbookCatalog.pagesForTopic(page.id()).size();
        int lineCount = field_22793.method_1728(printed(page.title()), Math.max(12, width - 14)).size();
        return Math.max(22, lineCount * 10 + (continuationCount > 1 ? 9 : 0) + 8);
    }

    /**
     * Reading mode: index pages are handed to drawWrittenIndex; other pages flow heading, figure,
     * prose, tables and related links through one SpreadFlow across both pages.
     */
    private void drawReadingSpread(class_332 graphics, int mouseX, int mouseY) {
        ChemistryTextbookCatalog.Page page = ChemistryTextbookCatalog.pageById(pageId);
        if (isIndexPage()) {
            drawWrittenIndex(graphics, mouseX, mouseY);
            return;
        }
        // On the welcome page the flow starts 29 pixels lower to leave room for the search field
        // and its frame.
        int flowTop = isWelcomePage() ? contentTop() + 29 : contentTop();
        if (isWelcomePage()) drawHomeSearchFrame(graphics);

        SpreadFlow flow = new SpreadFlow(graphics, flowTop, contentBottom());

        // A continuation page names its parent page above the title, for example "PARENT TITLE /
        // CONTINUED"; root pages pass an empty kicker, which pageHeading skips.
        String kicker = page.isSubpage()
                ? ChemistryTextbookCatalog.pageById(page.parentId()).title().toUpperCase(Locale.ROOT) + " / CONTINUED"
                : "";
        flow.pageHeading(kicker, page.title(), page.subtitle(), chapterColor(page.chapterId()));

        // The figure precedes the explanation; atom reports get a taller frame.
        int diagramHeight = page.diagram() == ChemistryTextbookCatalog.Diagram.ATOM_REPORT ? 148 : 90;
        // NONE, INDEX and ITEMS pages have no figure; ITEMS pages show icons beside their sections
        // instead. If the figure does not fit on the left page ensure moves it to the right page,
        // and skips it when even a fresh page cannot hold it.
        if (page.diagram() != ChemistryTextbookCatalog.Diagram.NONE
                && page.diagram() != ChemistryTextbookCatalog.Diagram.INDEX
                && page.diagram() != ChemistryTextbookCatalog.Diagram.ITEMS
                && flow.ensure(diagramHeight + 6)) {
            // advance is used instead of gap because ensure has already reserved the figure height
            // plus its 6-pixel gap.
            drawDiagram(graphics, page, flow.x(), flow.y(), flow.width(), diagramHeight, mouseX, mouseY);
            flow.advance(diagramHeight + 6);
        }
        // Transform chapter leaves start their text on the facing page.
        if ("transform".equals(page.chapterId())) flow.startFacingLeaf();
        // IR and NMR pages with tables show the tables before the prose; every other page puts
        // prose first.
        boolean spectralTableFirst = isSpectralTableLeaf(page);
        if (spectralTableFirst) {
            drawPageTables(flow, page);
            drawPageSections(flow, page, mouseX, mouseY);
        } else {
            drawPageSections(flow, page, mouseX, mouseY);
            drawPageTables(flow, page);
        }
        // Related links are added only when the flow still has room, so a full spread ends with
        // its last section or table.
        if (!flow.exhausted()) {
            drawRelatedLinks(flow, page, mouseX, mouseY);
        }
    }

    /**
     * True only for pages that have tables and whose id starts with "ir_" or "nmr_".
     */
    private static boolean isSpectralTableLeaf(ChemistryTextbookCatalog.Page page) {
        return !page.tables().isEmpty()
                && (page.id().startsWith("ir_") || page.id().startsWith("nmr_"));
    }

    /**
     * Stops at the first section that cannot be placed, so a later, shorter section never fills
     * leftover space out of order.
     */
    private void drawPageSections(
            SpreadFlow flow, ChemistryTextbookCatalog.Page page, int mouseX, int mouseY) {
        for (ChemistryTextbookCatalog.Section section : page.sections()) {
            if (flow.exhausted()) return;
            // Equipment pages pair each section with the item its heading names.
            String itemId = page.diagram() == ChemistryTextbookCatalog.Diagram.ITEMS
                    ? equipmentForSection(page, section)
                    : null;
            // On ITEMS pages itemId may still be null when no equipment name appears in the
            // heading; that section then flows as plain text.
            if (!flow.section(section.heading(), section.body(),
                    chapterColor(page.chapterId()), itemId, mouseX, mouseY)) {
                return;
            }
        }
    }

    /**
     * Each table is followed by a 7-pixel gap, which ensure may carry onto the right page.
     */
    private void drawPageTables(
            SpreadFlow flow, ChemistryTextbookCatalog.Page page) {
        for (ChemistryTextbookCatalog.ReferenceTable table : page.tables()) {
            if (flow.exhausted()) return;
            drawReferenceTable(flow, table, page.chapterId());
            flow.gap(7);
        }
    }

    /**
     * Index layout: the left page lists glossary definitions and the right page either the chapter
     * outline, when no query is typed, or the pages matching the query.
     */
    private void drawWrittenIndex(class_332 graphics, int mouseX, int mouseY) {
        int left = leftX + 14;
        int right = rightX + 14;
        int width = pageWidth - 28;
        int top = contentTop();
        int bottom = contentBottom();
        String query = searchText();
        graphics.method_51439(field_22793, printed("GLOSSARY AND INDEX"), left, top, INK, false);
        graphics.method_51439(field_22793, printed(query.isBlank() ? "CATEGORY OUTLINE" : "CHAPTER RESULTS"),
                right, top, INK, false);

        // This framed band, top+20 to top+42, surrounds the search field that updateWidgetLayout
        // places at bookY+63, which is top+21.
        graphics.method_25294(left - 2, top + 20, left + width + 2, top + 42, -4613538);
        graphics.method_25294(left, top + 22, left + width, top + 40, -2345);
        int leftTop = top + 49;
        int rightTop = top + 18;
        // Definitions start below the search band; the clip top equals the start y, so the clip
        // only limits how far down the list may draw.
        drawGlossaryDefinitions(graphics, glossarySections(query), left, leftTop, width,
                leftTop, bottom, query.isBlank() ? "CHEMISTRY TERMS" : "MATCHING DEFINITIONS");

        // A blank query shows the outline for this index page's group of chapters; any other query
        // lists matching pages.
        if (query.isBlank()) {
            drawIndexChapters(graphics, indexChapters(), right, rightTop, width, rightTop, bottom, mouseX, mouseY);
        } else {
            List<ChemistryTextbookCatalog.Page> results = indexResults(query);
            drawIndexResults(graphics, results, right, rightTop, width, rightTop, bottom, mouseX, mouseY);
        }
    }

    /**
     * Frames the welcome-page search field, which sits at contentTop()+1 and is 17 pixels tall,
     * with a 2-pixel margin on each side.
     */
    private void drawHomeSearchFrame(class_332 graphics) {
        int left = leftX + 14;
        int top = contentTop();
        int width = pageWidth - 28;
        graphics.method_25294(left - 2, top - 1, left + width + 2, top + 21, -4613538);
        graphics.method_25294(left, top + 1, left + width, top + 19, -2345);
    }

    /**
     * With no query, returns every section of the current index page. With a query, searches all
     * pages of the "glossary_index" topic and keeps sections whose heading or body contains the
     * query ignoring case, so "Mole" matches "mole fraction".
     */
    private List<ChemistryTextbookCatalog.Section> glossarySections(String query) {
        Stream<ChemistryTextbookCatalog.Section> source = query.isBlank()
                ? ChemistryTextbookCatalog.pageById(pageId).sections().stream()
                : ChemistryTextbookCatalog.pagesForTopic("glossary_index").stream()
                        .flatMap(page -> page.sections().stream());
        return source
                .filter(section -> query.isBlank()
                        || section.heading().toLowerCase(Locale.ROOT).contains(query.toLowerCase(Locale.ROOT))
                        || section.body().toLowerCase(Locale.ROOT).contains(query.toLowerCase(Locale.ROOT)))
                .toList();
    }

    /**
     * Draws a heading and then whole definitions while they fit above clipBottom; the first one
     * that does not fit is replaced by a note telling the reader to refine the search. Returns the
     * height used.
     */
    private int drawGlossaryDefinitions(
            class_332 graphics, List<ChemistryTextbookCatalog.Section> definitions, int x, int y,
            int width, int clipTop, int clipBottom, String heading) {
        int start = y;
        if (y + 10 >= clipTop && y < clipBottom) {
            graphics.method_51439(field_22793, printed(heading), x, y, GOLD, false);
        }
        y += 15;
        // An empty list shows one line and reports its height, so callers can still stack content
        // below it.
        if (definitions.isEmpty()) {
            if (y + 9 >= clipTop && y < clipBottom) {
                graphics.method_51439(field_22793, printed("No matching definition."), x + 2, y, MUTED_INK, false);
            }
            return (y + 10) - start;
        }

        for (ChemistryTextbookCatalog.Section definition : definitions) {
            List<class_5481> title = field_22793.method_1728(printed(definition.heading()), width - 2);
            List<class_5481> body = field_22793.method_1728(printed(definition.body()), width - 8);
            // Example: a one-line title and a three-line body need 10+2+30+8 = 50 pixels; the
            // definition is drawn only if all 50 fit.
            int required = title.size() * 10 + 2 + body.size() * 10 + 8;
            if (y + required > clipBottom) {
                List<class_5481> note = field_22793.method_1728(printed("Refine the search to narrow these terms."), width);
                // The note is raised so its last line ends at clipBottom when it would otherwise
                // run past it.
                int noteY = Math.min(y, clipBottom - note.size() * 10);
                for (class_5481 line : note) {
                    if (noteY >= clipTop && noteY < clipBottom) graphics.method_51430(field_22793, line, x, noteY, MUTED_INK, false);
                    noteY += 10;
                }
                break;
            }
            for (class_5481 line : title) {
                if (y + 9 >= clipTop && y < clipBottom) {
                    graphics.method_51430(field_22793, line, x, y, chapterColor("home"), false);
                }
                y += 10;
            }
            y += 2;
            for (class_5481 line : body) {
                if (y + 9 >= clipTop && y < clipBottom) {
                    graphics.method_51430(field_22793, line, x + 4, y, INK, false);
                }
                y += 10;
            }
            y += 8;
        }
        return y - start;
    }

    /**
     * Draws each chapter as one block: a clickable title with underline, its wrapped scope, and a
     * link for each root page. A chapter whose block does not fit ends the list, so no chapter is
     * shown half drawn. Returns the height used.
     */
    private int drawIndexChapters(
            class_332 graphics, List<ChemistryTextbookCatalog.Chapter> chapters, int x, int y,
            int width, int clipTop, int clipBottom, int mouseX, int mouseY) {
        int start = y;
        for (ChemistryTextbookCatalog.Chapter chapter : chapters) {
            List<class_5481> scope = field_22793.method_1728(printed(chapter.scope()), width - 4);
            List<ChemistryTextbookCatalog.Page> roots = ChemistryTextbookCatalog.rootPagesForChapter(chapter.id());

            // Hide a partial category rather than letting later leaves overdraw it.
            List<List<class_5481>> rootLines = roots.stream()
                    .map(rootPage -> field_22793.method_1728(printed("- " + rootPage.title()), width - 8))
                    .toList();
            // Example: a 2-line scope and three one-line roots need 13+20+3*12+8 = 77 pixels.
            int required = 13 + scope.size() * 10 + rootLines.stream().mapToInt(rootLineList -> rootLineList.size() * 10 + 2).sum() + 8;
            if (y + required > clipBottom) break;

            // The chapter title and its ChapterTarget are drawn only when the title lies below
            // clipTop.
            if (y + 10 >= clipTop) {
                boolean hovered = inside(mouseX, mouseY, x, y, width, 10);
                graphics.method_51439(field_22793, printed(chapter.title().toUpperCase(Locale.ROOT)),
                        x, y, hovered ? brighten(chapter.accentColor()) : chapter.accentColor(), false);
                graphics.method_25294(x, y + 9, x + Math.min(width, field_22793.method_27525(printed(chapter.title()))), y + 10,
                        0xFF000000 | chapter.accentColor());
                chapterTargets.add(new ChapterTarget(x, y, width, 10, chapter.id()));
            }
            y += 13;
            for (class_5481 line : scope) {
                graphics.method_51430(field_22793, line, x + 2, y, MUTED_INK, false);
                y += 10;
            }

            for (int rootIndex = 0; rootIndex < roots.size(); rootIndex++) {
                ChemistryTextbookCatalog.Page page = roots.get(rootIndex);
                List<class_5481> lines = rootLines.get(rootIndex);
                int linkHeight = lines.size() * 10;
                boolean hovered = inside(mouseX, mouseY, x + 4, y, width - 4, linkHeight);
                for (class_5481 line : lines) {
                    graphics.method_51430(field_22793, line, x + 4, y, hovered ? brighten(chapter.accentColor()) : INK, false);
                    y += 10;
                }
                if (hovered) graphics.method_25294(x + 10, y - 1, x + width - 4, y, 0x66000000 | chapter.accentColor());
                // The target starts at y-linkHeight because y has already moved past the link's
                // lines.
                pageTargets.add(new PageTarget(x + 4, y - linkHeight, width - 4, linkHeight, page.id()));
                y += 2;
            }
            y += 8;
        }
        return y - start;
    }

    /**
     * Lists matching pages as an accent-coloured title with a muted subtitle; when a row no longer
     * fits, a note asking for a more specific term replaces the rest. Returns the height used.
     */
    private int drawIndexResults(
            class_332 graphics, List<ChemistryTextbookCatalog.Page> pages, int x, int y,
            int width, int clipTop, int clipBottom, int mouseX, int mouseY) {
        int start = y;
        // An empty result shows one line and reports a fixed 12-pixel height.
        if (pages.isEmpty()) {
            if (y >= clipTop && y < clipBottom) {
                graphics.method_51439(field_22793, printed("No matching chapter."), x, y, MUTED_INK, false);
            }
            return 12;
        }
        for (ChemistryTextbookCatalog.Page page : pages) {
            List<class_5481> titleLines = field_22793.method_1728(printed(page.title()), width - 4);
            List<class_5481> subtitleLines = field_22793.method_1728(printed(page.subtitle()), width - 8);
            // Example: a one-line title and a two-line subtitle make a 34-pixel row.
            int rowHeight = titleLines.size() * 10 + subtitleLines.size() * 10 + 4;
            if (y + rowHeight > clipBottom) {
                List<class_5481> note = field_22793.method_1728(printed("More matches - enter a more specific term."), width);
                int noteY = Math.min(y, clipBottom - note.size() * 10);
                for (class_5481 line : note) {
                    if (noteY >= clipTop && noteY < clipBottom) graphics.method_51430(field_22793, line, x, noteY, MUTED_INK, false);
                    noteY += 10;
                }
                break;
            }
            // A row lying wholly above clipTop is skipped by advancing y, so rows below it keep
            // their positions.
            if (y + rowHeight >= clipTop) {
                int rowTop = y;
                boolean hovered = inside(mouseX, mouseY, x, rowTop, width, rowHeight);
                int accent = chapterColor(page.chapterId());
                for (class_5481 line : titleLines) {
                    graphics.method_51430(field_22793, line, x, y, hovered ? brighten(accent) : accent, false);
                    y += 10;
                }
                for (class_5481 line : subtitleLines) {
                    graphics.method_51430(field_22793, line, x + 4, y, MUTED_INK, false);
                    y += 10;
                }
                pageTargets.add(new PageTarget(x, rowTop, width, rowHeight, page.id()));
                y += 4;
            } else {
                y += rowHeight;
            }
        }
        return y - start;
    }

    /**
     * Searches every page except index pages, matching either the page itself or its chapter's
     * text, sorted by title ignoring case.
     */
    private List<ChemistryTextbookCatalog.Page> indexResults(String query) {
        return ChemistryTextbookCatalog.PAGES.stream()
                .filter(page -> page.diagram() != ChemistryTextbookCatalog.Diagram.INDEX)
                .filter(page -> page.matches(query) || chapterMatches(page.chapterId(), query))
                .sorted(Comparator.comparing(ChemistryTextbookCatalog.Page::title, String.CASE_INSENSITIVE_ORDER))
                .toList();
    }

    /**
     * Because chapter text is tested per page, a query found in a chapter's title, overview or
     * scope returns every page of that chapter; an id that names no chapter gives false.
     */
    private boolean chapterMatches(String chapterId, String query) {
        String normalized = query.toLowerCase(Locale.ROOT);
        return ChemistryTextbookCatalog.CHAPTERS.stream()
                .filter(chapter -> chapter.id().equals(chapterId))
                .anyMatch(chapter -> chapter.title().toLowerCase(Locale.ROOT).contains(normalized)
                        || chapter.overview().toLowerCase(Locale.ROOT).contains(normalized)
                        || chapter.scope().toLowerCase(Locale.ROOT).contains(normalized));
    }

    /**
     * Draws a table title and header row that must land together on one page, then each body row
     * on its own, so a long table can continue on the right page and stop when the flow is full.
     */
    private void drawReferenceTable(
            SpreadFlow flow, ChemistryTextbookCatalog.ReferenceTable table, String chapterId) {
        // Keep the title and the header row together.
        int divider = Math.max(54, flow.width() * 36 / 100);
        // Example: a flow width of 153 gives a divider at 153*36/100 = 55, above the 54-pixel
        // minimum; narrow flows keep 54.
        int titleLines = field_22793.method_1728(printed(table.title()), flow.width()).size();
        int openingHeight = titleLines * 12
                + tableRowHeight(table.leftHeading(), table.rightHeading(), divider, flow.width());
        // If the title and header cannot fit even on a fresh right page, the whole table is
        // skipped.
        if (!flow.ensure(openingHeight)) return;
        flow.text(table.title(), GOLD, 12);
        drawTableRow(flow, table.leftHeading(), table.rightHeading(), true, chapterId);
        // Each row checks space through drawTableRow, so rows stop at the end of the spread
        // without drawing partial rows.
        for (ChemistryTextbookCatalog.ReferenceTable.Row row : table.rows()) {
            if (flow.exhausted()) return;
            drawTableRow(flow, row.left(), row.right(), false, chapterId);
        }
    }

    /**
     * Row height from the taller wrapped column at 10 pixels a line plus 4, at least 14; for
     * example one left line and three right lines give 34. It uses the same wrap widths as
     * drawTableRow so the reserved space matches.
     */
    private int tableRowHeight(String leftText, String rightText, int divider, int width) {
        int leftLines = field_22793.method_1728(printed(leftText), divider - 8).size();
        int rightLines = field_22793.method_1728(printed(rightText), width - divider - 8).size();
        return Math.max(14, Math.max(leftLines, rightLines) * 10 + 4);
    }

    /**
     * Draws one row: a chapter-coloured border, a lighter fill for headers, a vertical divider at
     * the same 36% split, and text inset 4 pixels in each column.
     */
    private void drawTableRow(
            SpreadFlow flow, String leftText, String rightText, boolean header, String chapterId) {
        int divider = Math.max(54, flow.width() * 36 / 100);
        List<class_5481> leftLines = field_22793.method_1728(printed(leftText), divider - 8);
        List<class_5481> rightLines = field_22793.method_1728(printed(rightText), flow.width() - divider - 8);
        int rowHeight = Math.max(14, Math.max(leftLines.size(), rightLines.size()) * 10 + 4);
        if (!flow.ensure(rowHeight)) return;
        int x = flow.x();
        int y = flow.y();
        int fill = header ? -1977163 : -462890;
        // The border fill covers the whole row and the inner fill leaves a 1-pixel edge, which
        // forms the outline.
        flow.graphics().method_25294(x, y, x + flow.width(), y + rowHeight, 0xFF000000 | chapterColor(chapterId));
        flow.graphics().method_25294(x + 1, y + 1, x + flow.width() - 1, y + rowHeight - 1, fill);
        flow.graphics().method_25294(x + divider, y, x + divider + 1, y + rowHeight,
                0xFF000000 | chapterColor(chapterId));
        int color = header ? chapterColor(chapterId) : INK;
        for (int i = 0; i < leftLines.size(); i++) {
            flow.graphics().method_51430(field_22793, leftLines.get(i), x + 4, y + 3 + i * 10, color, false);
        }
        for (int i = 0; i < rightLines.size(); i++) {
            flow.graphics().method_51430(field_22793, rightLines.get(i), x + divider + 4, y + 3 + i * 10, color, false);
        }
        flow.advance(rowHeight);
    }

    /**
     * Shows links to the previous and next pages of this page's topic under a heading, stopping at
     * the first link that does not fit.
     */
    private void drawRelatedLinks(
            SpreadFlow flow, ChemistryTextbookCatalog.Page page, int mouseX, int mouseY) {
        List<ChemistryTextbookCatalog.Page> related = relatedPages(page);
        // 13 pixels is checked before the 12-pixel heading so that the heading is not placed on a
        // page with no room left.
        if (related.isEmpty() || !flow.ensure(13)) return;
        flow.text("CONTINUE THIS CHAPTER", GOLD, 12);
        for (ChemistryTextbookCatalog.Page candidate : related) {
            List<class_5481> lines = field_22793.method_1728(printed("> " + candidate.title()), flow.width() - 4);
            // Each link reserves its lines plus 3 pixels for the underline drawn below its last
            // line.
            int linkHeight = lines.size() * 10 + 3;
            if (!flow.ensure(linkHeight)) return;
            int x = flow.x();
            int y = flow.y();
            boolean hovered = inside(mouseX, mouseY, x, y, flow.width(), linkHeight);
            int color = hovered ? brighten(chapterColor(candidate.chapterId())) : chapterColor(candidate.chapterId());
            int lineY = y;
            for (class_5481 line : lines) {
                flow.graphics().method_51430(field_22793, line, x, lineY, color, false);
                lineY += 10;
            }
            // The underline is translucent and starts 6 pixels in, past the "> " marker.
            flow.graphics().method_25294(x + 6, lineY - 1, x + flow.width(), lineY, 0x66000000 | color);
            pageTargets.add(new PageTarget(x, y, flow.width(), linkHeight, candidate.id()));
            flow.advance(linkHeight);
        }
    }

    /**
     * Chooses the figure for a page: IR and NMR traces, a chromatogram example, a diffraction
     * example and an atom report draw their own frames and return. Other kinds get a plain frame,
     * then a workflow plate or titration curve, then the cursor readout and hotspot pins.
     */
    private void drawDiagram(
            class_332 graphics, ChemistryTextbookCatalog.Page page, int x, int y,
            int width, int height, int mouseX, int mouseY) {
        int accent = chapterColor(page.chapterId());
        // The diagram kind picks which SpectralSignature spectrum the trace is drawn for.
        if (page.diagram() == ChemistryTextbookCatalog.Diagram.IR_SPECTRUM
                || page.diagram() == ChemistryTextbookCatalog.Diagram.NMR_SPECTRUM) {
            drawReferenceSpectrum(graphics, x, y, width, height, mouseX, mouseY,
                    page.diagram() == ChemistryTextbookCatalog.Diagram.IR_SPECTRUM
                            ? SpectralSignature.Spectrum.IR : SpectralSignature.Spectrum.NMR);
            return;
        } else if (page.diagram() == ChemistryTextbookCatalog.Diagram.CHROMATOGRAM) {
            drawFiledExample(graphics, textbookChromatogram(), x, y, width, height, mouseX, mouseY);
            return;
        } else if (page.diagram() == ChemistryTextbookCatalog.Diagram.DIFFRACTION) {
            drawFiledExample(graphics, textbookCrystallograph(), x, y, width, height, mouseX, mouseY);
            return;
        } else if (page.diagram() == ChemistryTextbookCatalog.Diagram.ATOM_REPORT) {
            drawFiledExample(graphics, new AtomicStructureTooltipComponent(8),
                    x, y, width, height, mouseX, mouseY);
            return;
        }
        // Frame for the remaining kinds: an outer fill with a paler inner fill inset by 2 pixels.
        graphics.method_25294(x, y, x + width, y + height, -2238788);
        graphics.method_25294(x + 2, y + 2, x + width - 2, y + height - 2, -396839);

        switch (page.diagram()) {
            case WORKFLOW -> drawWorkflowPlate(graphics, page, x, y, width, height, mouseX, mouseY);
            case TITRATION -> drawTitrationCurve(graphics, x, y, width, height, accent);
            default -> {
            }
        }
        drawGraphCursor(graphics, page, x, y, width, height, mouseX, mouseY);
        drawHotspots(graphics, page, x, y, width, height, mouseX, mouseY, accent);
    }

    /**
     * Draws an item-tooltip visual inside a framed box, scaled down to fit but never enlarged,
     * centred, with the mouse mapped into the visual's own coordinates for its interactive parts.
     */
    private void drawFiledExample(
            class_332 graphics, class_5684 visual, int x, int y,
            int width, int height, int mouseX, int mouseY) {
        graphics.method_25294(x, y, x + width, y + height, -2238788);
        graphics.method_25294(x + 2, y + 2, x + width - 2, y + height - 2, -396839);
        int naturalWidth = Math.max(1, visual.method_32664(field_22793));
        int naturalHeight = Math.max(1, visual.method_32661());
        // Example: a 200x120 visual in a 153x90 box gives min(1, 145/200, 82/120) = 0.683, drawn
        // as 137x82 and centred at x+8, y+4.
        float scale = Math.min(1f, Math.min((width - 8f) / naturalWidth, (height - 8f) / naturalHeight));
        int drawnWidth = Math.max(1, Math.round(naturalWidth * scale));
        int drawnHeight = Math.max(1, Math.round(naturalHeight * scale));
        int drawX = x + (width - drawnWidth) / 2;
        int drawY = y + (height - drawnHeight) / 2;

        // The matrix scales around the visual's corner, so the mouse is mapped back as drawX +
        // (mouse - drawX) / scale; 10 pixels right of drawX at scale 0.5 becomes 20 pixels in the
        // visual's space.
        int localMouseX = Math.round(drawX + (mouseX - drawX) / scale);
        int localMouseY = Math.round(drawY + (mouseY - drawY) / scale);
        // Push, translate to the corner, scale, translate back: the visual draws at drawX, drawY
        // as usual and shrinks around that corner.
        graphics.method_51448().method_22903();
        graphics.method_51448().method_46416(drawX, drawY, 0);
        graphics.method_51448().method_22905(scale, scale, 1f);
        graphics.method_51448().method_46416(-drawX, -drawY, 0);
        // The context receives both the mapped and the screen mouse positions; begin and end
        // bracket the draw.
        InteractiveTooltipContext.begin(localMouseX, localMouseY, mouseX, mouseY);
        // The finally block pops the matrix before flushCard, so anything flushCard draws uses the
        // unscaled pose, and the context is ended even if the visual throws.
        try {
            visual.method_32666(field_22793, drawX, drawY, graphics);
        } finally {
            graphics.method_51448().method_22909();
            InteractiveTooltipContext.flushCard(graphics, field_22793);
            InteractiveTooltipContext.end();
        }
    }

    /**
     * Builds the chromatogram figure from three fixed bands with constant UUIDs, so the example
     * looks the same on every pass.
     */
    private static class_5684 textbookChromatogram() {
        return new ChromatogramTooltipComponent(new ChromatogramComponent(List.of(
                new ChromatogramComponent.Band(new UUID(0L, 101L), Optional.of("Reference A"),
                        Optional.of("Reference A"), -4894133, 2_300, 3_100, PolarityBand.NONPOLAR),
                new ChromatogramComponent.Band(new UUID(0L, 102L), Optional.of("Reference B"),
                        Optional.of("Reference B"), -13009307, 5_200, 4_300, PolarityBand.POLAR),
                new ChromatogramComponent.Band(new UUID(0L, 103L), Optional.of("Reference C"),
                        Optional.of("Reference C"), -9806204, 8_100, 2_600, PolarityBand.IONIC)),
                "TEXTBOOK", PaperChromatography.Quality.HIGH_RESOLUTION));
    }

    /**
     * Six sites whose neighbour lists mirror each other (1 lists 2 and 3, 2 lists 1 and 4, and so
     * on), passed to a diffraction report for the crystallograph figure.
     */
    private static class_5684 textbookCrystallograph() {
        List<ProvisionalDiffractionReport.Site> sites = List.of(
                new ProvisionalDiffractionReport.Site(1, 1, 0, 0, List.of(2, 3)),
                new ProvisionalDiffractionReport.Site(2, 2, 1, 0, List.of(1, 4)),
                new ProvisionalDiffractionReport.Site(3, 1, 0, 1, List.of(1, 4, 5)),
                new ProvisionalDiffractionReport.Site(4, 1, 1, 1, List.of(2, 3, 6)),
                new ProvisionalDiffractionReport.Site(5, 2, 0, 2, List.of(3, 6)),
                new ProvisionalDiffractionReport.Site(6, 1, 1, 2, List.of(4, 5)));
        ProvisionalDiffractionReport report = new ProvisionalDiffractionReport(
                new UUID(0L, 201L), sites, List.of(2, 1),
                ProvisionalDiffractionReport.SymmetryHint.MIRROR_AND_TWO_FOLD, List.of(), List.of());
        return new XrayCrystallographTooltipComponent(report, "I\u2082II");
    }

    /**
     * Draws up to three workflow steps as large item icons with captions, joined by arrows; the
     * "column_chromatography" page uses its own plate instead.
     */
    private void drawWorkflowPlate(
            class_332 graphics, ChemistryTextbookCatalog.Page page, int x, int y,
            int width, int height, int mouseX, int mouseY) {
        if (page.id().equals("column_chromatography")) {
            drawPackedColumnPlate(graphics, page, x, y, width, height, mouseX, mouseY);
            return;
        }
        List<WorkflowStep> steps = workflowSteps(page);
        // Only the first three steps are shown; a page with no steps draws nothing.
        int count = Math.min(3, steps.size());
        if (count == 0) return;
        // Example: a 153-pixel figure gives cells of (153-18)/3 = 45 pixels with icon centres at
        // x+31, x+76 and x+121.
        int cellWidth = Math.max(1, (width - 18) / count);
        int iconTop = y + 14;
        for (int index = 0; index < count; index++) {
            WorkflowStep step = steps.get(index);
            String id = step.itemId();
            // Items are looked up by Mod.id; a step whose stack is empty is skipped entirely,
            // including its caption, hover and outgoing arrow.
            class_1799 stack = class_7923.field_41178.method_10223(Mod.id(id)).method_7854();
            if (stack.method_7960()) continue;
            int centerX = x + 9 + cellWidth * index + cellWidth / 2;
            int iconX = centerX - 12;
            graphics.method_25294(centerX - 16, iconTop - 4, centerX + 16, iconTop + 28, 1439877292);
            graphics.method_51448().method_22903();
            graphics.method_51448().method_46416(iconX, iconTop, 0);
            // Icons are drawn at 1.5 scale, and the hover test below uses a 24-pixel box to match.
            graphics.method_51448().method_22905(1.5f, 1.5f, 1f);
            graphics.method_51427(stack, 0, 0);
            graphics.method_51448().method_22909();
            List<class_5481> captions = field_22793.method_1728(printed(step.action()), Math.max(12, cellWidth - 6));
            int captionY = y + height - 5 - captions.size() * 10;
            for (class_5481 caption : captions) {
                drawCenteredText(graphics, caption, centerX, captionY, INK);
                captionY += 10;
            }
            if (inside(mouseX, mouseY, iconX, iconTop, 24, 24)) {
                setHoverTooltip(stack.method_7964().method_27661(),
                        printed(step.action()).method_27692(class_124.field_1080));
            }
            // The arrow runs from 18 pixels right of this centre to 18 pixels left of the next;
            // drawProcessArrow skips it unless cells are wider than 39 pixels.
            if (index + 1 < count) {
                int nextCenter = x + 9 + cellWidth * (index + 1) + cellWidth / 2;
                int arrowY = iconTop + 12;
                drawProcessArrow(graphics, centerX + 18, nextCenter - 18, arrowY,
                        chapterColor(page.chapterId()));
            }
        }
    }

    /**
     * Fixed plate for column chromatography: resin on the left and stopcock on the right, both
     * with arrows pointing into the burette in the middle, and a stem with a narrowing tip down to
     * the graduated cylinder below.
     */
    private void drawPackedColumnPlate(
            class_332 graphics, ChemistryTextbookCatalog.Page page, int x, int y,
            int width, int height, int mouseX, int mouseY) {
        int accent = chapterColor(page.chapterId());
        int columnCenter = x + width / 2;
        // Side items sit a fifth of the width in from each edge, but at least 42 pixels, so narrow
        // figures keep room for their labels.
        int leftCenter = x + Math.max(42, width / 5);
        int rightCenter = x + width - Math.max(42, width / 5);
        drawPlateItem(graphics, "chromatography_resin", leftCenter - 10, y + 12, mouseX, mouseY,
                "Pack the stationary phase");
        drawPlateItem(graphics, "burette", columnCenter - 10, y + 6, mouseX, mouseY,
                "Mounted packed column");
        drawPlateItem(graphics, "automatic_stopcock", rightCenter - 10, y + 12, mouseX, mouseY,
                "Control a fraction boundary");
        drawPlateItem(graphics, "graduated_cylinder", columnCenter - 10, y + 45, mouseX, mouseY,
                "Collect one fraction");
        drawProcessArrow(graphics, leftCenter + 13, columnCenter - 14, y + 22, accent);
        drawReverseProcessArrow(graphics, columnCenter + 14, rightCenter - 13, y + 22, accent);
        graphics.method_25294(columnCenter - 1, y + 30, columnCenter + 1, y + 44, 0xFF000000 | accent);
        // Five 1-pixel rows narrow by 2 pixels each, from 9 pixels wide to 1, forming a downward
        // tip at the stem's end.
        for (int row = 0; row < 5; row++) {
            graphics.method_25294(columnCenter - 4 + row, y + 40 + row, columnCenter + 5 - row, y + 41 + row,
                    0xFF000000 | accent);
        }
        drawCenteredText(graphics, printed("PACK").method_30937(),
                leftCenter, y + height - 13, INK);
        drawCenteredText(graphics, printed("CONTROL").method_30937(),
                rightCenter, y + height - 13, INK);
    }

    /**
     * Draws a registered item at 1.25 scale with a 20-pixel hover box showing its name and the
     * action; unregistered items draw nothing.
     */
    private void drawPlateItem(
            class_332 graphics, String itemId, int x, int y, int mouseX, int mouseY,
            String action) {
        class_1799 stack = class_7923.field_41178.method_10223(Mod.id(itemId)).method_7854();
        if (stack.method_7960()) return;
        graphics.method_51448().method_22903();
        graphics.method_51448().method_46416(x, y, 0);
        graphics.method_51448().method_22905(1.25f, 1.25f, 1f);
        graphics.method_51427(stack, 0, 0);
        graphics.method_51448().method_22909();
        if (inside(mouseX, mouseY, x, y, 20, 20)) {
            setHoverTooltip(stack.method_7964().method_27661(),
                    printed(action).method_27692(class_124.field_1080));
        }
    }

    /**
     * Draws a reference IR or NMR trace: peak positions on a 0-100 scale are spread across the
     * plot, the peak nearest the mouse is highlighted, and its value and assignments appear in the
     * tooltip.
     */
    private void drawReferenceSpectrum(
            class_332 graphics, int x, int y, int width, int height, int mouseX, int mouseY,
            SpectralSignature.Spectrum spectrum) {
        graphics.method_25294(x, y, x + width, y + height, -2238788);
        graphics.method_25294(x + 2, y + 2, x + width - 2, y + height - 2, -396839);

        int left = x + 18;
        int right = x + width - 11;
        int plotTop = y + 16;
        int plotBottom = y + height - 24;
        // IR bars hang down from a baseline near the top; NMR bars rise from a baseline at the
        // bottom.
        int baseline = spectrum == SpectralSignature.Spectrum.IR ? plotTop + 2 : plotBottom;
        graphics.method_51439(field_22793, printed(spectrum == SpectralSignature.Spectrum.IR
                ? "IR absorption" : "1H NMR"), x + 7, y + 6, INK, false);
        graphics.method_25294(left, baseline, right, baseline + 1, MUTED_INK);

        // referencePeaks positions are read as percentages of the plot width by the mapping below.
        List<Integer> peaks = SpectralSignature.referencePeaks(spectrum);
        Integer hoveredPeak = null;
        // Starting at 5 with a strict comparison picks the nearest peak no more than 4 pixels
        // away, and only while the mouse is within the plot height.
        int closest = 5;
        if (mouseY >= plotTop && mouseY <= plotBottom) {
            for (int peak : peaks) {
                // Example: a 153-pixel figure gives a 120-pixel span from left to right, so peak
                // 50 lands at left + 2 + 58 = left + 60.
                int peakX = left + 2 + peak * Math.max(1, right - left - 4) / 100;
                int distance = Math.abs(mouseX - peakX);
                if (distance < closest) {
                    closest = distance;
                    hoveredPeak = peak;
                }
            }
        }
        for (int index = 0; index < peaks.size(); index++) {
            int peak = peaks.get(index);
            int peakX = left + 2 + peak * Math.max(1, right - left - 4) / 100;
            // Absorbances are downward, NMR peaks are upward; both have deterministic local variation.
            int availableDepth = spectrum == SpectralSignature.Spectrum.IR
                    ? plotBottom - baseline - 2 : baseline - plotTop - 2;
            // Bar length is 7 plus a repeatable remainder below availableDepth-6. Example: the
            // 90-pixel IR frame has depth 46, so peak 30 at index 2 gives 7 + (232 mod 40) = 39.
            int magnitude = 7 + Math.floorMod(peak * 7 + index * 11, Math.max(1, availableDepth - 6));
            int color = hoveredPeak != null && hoveredPeak == peak
                    ? GOLD : chapterColor("analyze");
            if (spectrum == SpectralSignature.Spectrum.IR) {
                // IR peaks are five 1-pixel columns centred on peakX; a magnitude of 39 gives
                // depths 9, 26, 39, 26, 9.
                int[] shoulderDepths = {magnitude / 4, magnitude * 2 / 3, magnitude, magnitude * 2 / 3, magnitude / 4};
                for (int shoulder = 0; shoulder < shoulderDepths.length; shoulder++) {
                    int columnX = peakX + shoulder - 2;
                    graphics.method_25294(columnX, baseline, columnX + 1, baseline + shoulderDepths[shoulder],
                            0xFF000000 | color);
                }
            } else {
                graphics.method_25294(peakX, baseline - magnitude, peakX + 2, baseline, 0xFF000000 | color);
            }
        }

        int numbersY = y + height - 20;
        int axisY = y + height - 10;
        if (spectrum == SpectralSignature.Spectrum.IR) {
            graphics.method_51439(field_22793, printed("4000"), left - 2, numbersY, MUTED_INK, false);
            graphics.method_51439(field_22793, printed("500"), right - 18, numbersY, MUTED_INK, false);
            drawCenteredFittedText(graphics, "wavenumber (cm^-1)", (left + right) / 2,
                    axisY, right - left - 8, MUTED_INK);
        } else {
            graphics.method_51439(field_22793, printed("13"), left - 1, numbersY, MUTED_INK, false);
            graphics.method_51439(field_22793, printed("0"), right - 4, numbersY, MUTED_INK, false);
            drawCenteredFittedText(graphics, "chemical shift (ppm)", (left + right) / 2,
                    axisY, right - left - 8, MUTED_INK);
        }

        if (hoveredPeak != null) {
            // Converts the position back to axis units matching the printed labels: IR peak 30
            // reads 2950 cm^-1 and peak 100 reads 500; NMR peak 25 reads 9.75 ppm and peak 0 reads
            // 13.
            float display = spectrum == SpectralSignature.Spectrum.IR
                    ? 4000.0f - hoveredPeak * 35.0f
                    : 13.0f * (1f - hoveredPeak / 100f);
            List<class_2561> lines = new ArrayList<>();
            lines.add(printed(spectrum == SpectralSignature.Spectrum.IR
                    ? Math.round(display) + " cm^-1"
                    : String.format(Locale.ROOT, "%.2f ppm", display))
                    .method_27692(class_124.field_1075));
            // At most three catalog assignments are listed for the hovered peak.
            ChemistryTextbookCatalog.textbookSpectralAssignments(spectrum, hoveredPeak)
                    .stream().limit(3).map(assignment -> printed(assignment)
                            .method_27692(class_124.field_1054))
                    .forEach(lines::add);
            lines.add(printed("Compare the whole trace before assigning structure.")
                    .method_27692(class_124.field_1080));
            // Assigned directly, so this replaces any tooltip set earlier in the pass.
            hoverTooltip = List.copyOf(lines);
        }
    }

    /**
     * Pins each hotspot at a fractional position in the figure box and shows its label while
     * hovered.
     */
    private void drawHotspots(
            class_332 graphics, ChemistryTextbookCatalog.Page page, int x, int y,
            int width, int height, int mouseX, int mouseY, int accent) {
        for (ChemistryTextbookCatalog.Hotspot hotspot : page.hotspots()) {
            // Example: a hotspot at (0.5, 0.25) in a 153x90 box lands at x+77, y+23 after
            // rounding.
            int pointX = x + Math.round(hotspot.x() * width);
            int pointY = y + Math.round(hotspot.y() * height);
            // The 9-pixel hover box is centred on the point; while hovered the pin grows from
            // radius 3 to 4.
            boolean hovered = inside(mouseX, mouseY, pointX - 4, pointY - 4, 9, 9);
            int radius = hovered ? 4 : 3;
            // Compact pushpins annotate the illustration instead of competing with the prose.
            graphics.method_25294(pointX - radius, pointY - radius, pointX + radius + 1, pointY + radius + 1,
                    0xFF000000 | (hovered ? brighten(accent) : accent));
            graphics.method_25294(pointX - 1, pointY - 1, pointX + 2, pointY + 2, -3124);
            if (hovered) setHoverTooltip(printed(hotspot.label()));
        }
    }

    private void drawGraphCursor(
            class_332 graphics, ChemistryTextbookCatalog.Page page, int x, int y,
            int width, int height, int mouseX, int mouseY) {
        // Show a cursor readout only for the quantities the figure carries.
        if (!inside(mouseX, mouseY, x + 5, y + 5, width - 10, height - 10)) return;
        String label = null;
        if (page.diagram() == ChemistryTextbookCatalog.Diagram.DIFFRACTION) {
            float fraction = class_3532.method_15363((mouseX - x - 8f) / Math.max(1f, width - 16f), 0f, 1f);
            label = String.format(Locale.ROOT, "Cursor: 2-theta %.1f degrees - compare position and intensity",
                    10f + fraction * 70f);
            graphics.method_25294(mouseX, y + 16, mouseX + 1, y + height - 25, -1715170749);
        } else if (page.diagram() == ChemistryTextbookCatalog.Diagram.CHROMATOGRAM) {
            int paperLeft = x + width / 2 - 25;
            int paperRight = x + width / 2 + 25;
            int solventFront = y + 13;
            int baseline = y + height - 13;
            if (!inside(mouseX, mouseY, paperLeft, solventFront, paperRight - paperLeft, baseline - solventFront + 1)) {
                return;
            }
            float rf = class_3532.method_15363((float) (baseline - mouseY) / Math.max(1, baseline - solventFront), 0f, 1f);
            label = String.format(Locale.ROOT, "Cursor: Rf %.2f - spot distance / solvent-front distance", rf);
            graphics.method_25294(paperLeft, mouseY, paperRight, mouseY + 1, -1715170749);
        }
        if (label != null) setHoverTooltip(printed(label));
    }

    private static void drawChromatogram(class_332 graphics, int x, int y, int width, int height, int accent) {
        int paperLeft = x + width / 2 - 25;
        int paperRight = x + width / 2 + 25;
        int paperTop = y + 6;
        int paperBottom = y + height - 6;
        graphics.method_25294(paperLeft, paperTop, paperRight, paperBottom, -1450044);
        graphics.method_25294(paperLeft, paperTop, paperRight, paperTop + 1, -7437203);
        graphics.method_25294(paperLeft, paperBottom - 1, paperRight, paperBottom, -7437203);
        graphics.method_25294(paperLeft, paperTop, paperLeft + 1, paperBottom, -7437203);
        graphics.method_25294(paperRight - 1, paperTop, paperRight, paperBottom, -7437203);
        int laneX = x + width / 2 - 4;
        int baseline = paperBottom - 7;
        graphics.method_25294(paperLeft + 4, baseline, paperRight - 4, baseline + 1, -7437203);
        graphics.method_25294(paperLeft + 4, paperTop + 7, paperRight - 4, paperTop + 8, -1717859214);
        int[] positions = {24, 52, 77};
        int[] colors = {-4894133, -13009307, -9806204};
        int segmentFloor = baseline;
        for (int index = 0; index < positions.length; index++) {
            int segmentCeiling = baseline - (baseline - paperTop - 10) * positions[index] / 100;
            graphics.method_25294(laneX - 4, segmentCeiling, laneX + 4, segmentFloor, colors[index]);
            segmentFloor = segmentCeiling;
        }
        graphics.method_25294(laneX - 3, baseline - 1, laneX + 4, baseline + 2, -12962260);
    }

    /**
     * Plots a logistic curve sampled every 3 pixels, steepness 18 and midpoint at 52% of the
     * width, above an L-shaped axis.
     */
    private static void drawTitrationCurve(class_332 graphics, int x, int y, int width, int height, int accent) {
        int left = x + 13;
        int bottom = y + height - 11;
        graphics.method_25294(left, y + 8, left + 1, bottom, INK);
        graphics.method_25294(left, bottom, x + width - 8, bottom + 1, INK);
        for (int step = 0; step < width - 28; step += 3) {
            float fraction = (float) step / Math.max(1, width - 28);
            // At fraction 0.52 the curve is 0.5, so in a 90-pixel frame the dot sits 5+33 pixels
            // above the axis; near fraction 0 it is almost 0.
            float curve = 1.0f / (1.0f + (float) Math.exp(-18.0f * (fraction - 0.52f)));
            int py = bottom - 5 - Math.round(curve * (height - 24));
            graphics.method_25294(left + 5 + step, py, left + 7 + step, py + 2, 0xFF000000 | accent);
        }
    }

    private static void drawDiffraction(class_332 graphics, int x, int y, int width, int height, int accent) {
        int left = x + 17;
        int bottom = y + height - 25;
        graphics.method_51439(class_310.method_1551().field_1772, printed("Powder XRD"), x + 6, y + 5, INK, false);
        graphics.method_25294(left, y + 16, left + 1, bottom, MUTED_INK);
        graphics.method_25294(left, bottom, x + width - 8, bottom + 1, INK);
        int[] peakX = {14, 27, 45, 51, 67, 78, 90};
        int[] peakHeight = {20, 35, 58, 29, 42, 24, 18};
        for (int index = 0; index < peakX.length; index++) {
            int px = left + (width - 22) * peakX[index] / 100;
            int size = Math.min(Math.max(3, bottom - y - 17), peakHeight[index]);
            int color = 0xFF000000 | accent;
            graphics.method_25294(px, bottom - size, px + 2, bottom, color);
        }
        class_327 renderer = class_310.method_1551().field_1772;
        graphics.method_51439(renderer, printed("10"), left - 1, bottom + 3, MUTED_INK, false);
        graphics.method_51439(renderer, printed("80 deg"), x + width - 35, bottom + 3, MUTED_INK, false);
        int axisWidth = renderer.method_27525(printed("2-theta"));
        graphics.method_51439(renderer, printed("2-theta"),
                x + (width - axisWidth) / 2, bottom + 12, MUTED_INK, false);
    }

    /**
     * Only in reading mode; the star is filled when the current page is bookmarked, and its
     * 18-pixel box is the same one method_25402 tests.
     */
    private void drawBookmarkStar(class_332 graphics, int mouseX, int mouseY) {
        if (viewMode != ViewMode.READING) return;
        int x = starX();
        int y = starY();
        boolean hovered = inside(mouseX, mouseY, x, y, 18, 18);
        boolean filled = bookmarks.contains(pageId);
        graphics.method_25294(x, y, x + 18, y + 18, hovered ? PAPER_DARK : PAPER);
        drawCenteredText(graphics, printed(filled ? "\u2605" : "\u2606").method_30937(),
                x + 9, y + 5, filled ? GOLD : MUTED_INK);
        if (hovered) setHoverTooltip(printed(filled ? "Remove bookmark" : "Bookmark this page"));
    }

    /**
     * Arrows are drawn in every mode at the positions method_25402 tests: the left one goes back
     * and the right one moves forward.
     */
    private void drawPageArrows(class_332 graphics, int mouseX, int mouseY) {
        int y = bookY + bookHeight - 27;
        int left = leftX + 13;
        int right = rightX + pageWidth - 27;
        boolean leftHovered = inside(mouseX, mouseY, left, y, 16, 16);
        boolean rightHovered = inside(mouseX, mouseY, right, y, 16, 16);
        drawChevron(graphics, left, y, false, leftHovered ? GOLD : MUTED_INK);
        drawChevron(graphics, right, y, true, rightHovered ? GOLD : MUTED_INK);
    }

    /**
     * Each chevron is a shaft plus four 2-pixel blocks forming the head, on the right for forward
     * and mirrored for back.
     */
    private void drawChevron(class_332 graphics, int x, int y, boolean forward, int color) {
        int centerY = y + 8;
        if (forward) {
            graphics.method_25294(x + 3, centerY - 1, x + 12, centerY + 1, color);
            graphics.method_25294(x + 10, centerY - 4, x + 12, centerY - 2, color);
            graphics.method_25294(x + 12, centerY - 2, x + 14, centerY, color);
            graphics.method_25294(x + 12, centerY, x + 14, centerY + 2, color);
            graphics.method_25294(x + 10, centerY + 2, x + 12, centerY + 4, color);
        } else {
            graphics.method_25294(x + 6, centerY - 1, x + 15, centerY + 1, color);
            graphics.method_25294(x + 6, centerY - 4, x + 8, centerY - 2, color);
            graphics.method_25294(x + 4, centerY - 2, x + 6, centerY, color);
            graphics.method_25294(x + 4, centerY, x + 6, centerY + 2, color);
            graphics.method_25294(x + 6, centerY + 2, x + 8, centerY + 4, color);
        }
    }

    /**
     * Handles left clicks in priority order: tabs, star, arrows, index chapter titles, then page
     * rows; the last two use the targets recorded by the previous draw pass.
     */
    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // A click the superclass handler consumes is not tested against the book's own areas.
        if (super.method_25402(mouseX, mouseY, button)) return true;
        // Only button 0 is handled; other buttons report the click as unhandled.
        if (button != 0) return false;

        // Repeats drawChapterTabs' tab geometry so clicks match the drawn tabs; the tab after the
        // last chapter is the bookmarks tab.
        int tabCount = ChemistryTextbookCatalog.CHAPTERS.size() + 1;
        int tabHeight = Math.max(16, Math.min(23, (bookHeight - 30) / tabCount));
        int tabX = bookX + bookWidth - 2;
        int tabY = bookY + 17;
        for (ChemistryTextbookCatalog.Chapter chapter : ChemistryTextbookCatalog.CHAPTERS) {
            if (inside(mouseX, mouseY, tabX - 3, tabY, SIDE_TAB_WIDTH + 3, tabHeight)) {
                openTab(chapter.id());
                return true;
            }
            tabY += tabHeight + 2;
        }
        if (inside(mouseX, mouseY, tabX - 3, tabY, SIDE_TAB_WIDTH + 3, tabHeight)) {
            openTab(BOOKMARKS_TAB);
            return true;
        }

        // The star is clickable only in reading mode, the only mode that draws it.
        if (viewMode == ViewMode.READING
                && inside(mouseX, mouseY, starX(), starY(), 18, 18)) {
            toggleBookmark();
            return true;
        }

        // Back runs navigateBack, and forward runs cyclePage(1), which in list modes scrolls
        // instead of turning.
        int arrowY = bookY + bookHeight - 27;
        if (inside(mouseX, mouseY, leftX + 13, arrowY, 16, 16)) {
            navigateBack();
            return true;
        }
        if (inside(mouseX, mouseY, rightX + pageWidth - 27, arrowY, 16, 16)) {
            cyclePage(1);
            return true;
        }

        // Chapter titles are tested before page rows, so where both were recorded the chapter
        // opens.
        for (ChapterTarget target : chapterTargets) {
            if (inside(mouseX, mouseY, target.x(), target.y(), target.width(), target.height())) {
                openTab(target.chapterId());
                return true;
            }
        }
        for (PageTarget target : pageTargets) {
            if (inside(mouseX, mouseY, target.x(), target.y(), target.width(), target.height())) {
                selectPage(target.pageId());
                return true;
            }
        }
        return false;
    }

    /**
     * Escape closes, Enter in a focused field submits that field, E goes back unless a text field
     * has focus, and other keys go to the superclass.
     */
    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // 256 = Escape, 257 = Enter, 335 = keypad Enter, 69 = E.
        if (keyCode == 256) {
            method_25419();
            return true;
        }
        // Enter in the page-jump field opens the typed page number.
        if (pageJump != null && pageJump.method_25370()
                && (keyCode == 257 || keyCode == 335)) {
            jumpToPageNumber();
            return true;
        }
        // Enter in the search field on the welcome page opens the glossary index with the query;
        // on index pages it just leaves the field.
        if (search != null && search.method_25370()
                && (keyCode == 257 || keyCode == 335)) {
            if (isWelcomePage()) {
                // The query is read before selectPage and written back after, since selectPage
                // clears the field whenever the chosen page is not an index page.
                String query = search.method_1882();
                selectPage("glossary_index");
                // Carry the typed term over to the index page.
                search.method_1852(query);
            }
            // Dropping the field's focus and the screen's lets E turn pages again.
            search.method_25365(false);
            // Also clears the screen's focused element, so the E check below no longer sees a text
            // field.
            method_25395(null);
            return true;
        }
        // E turns back a page unless a text field has focus.
        if (keyCode == 69 && !(method_25399() instanceof class_342)) {
            navigateBack();
            return true;
        }
        return super.method_25404(keyCode, scanCode, modifiers);
    }

    /**
     * Wheel down (negative) gives +1 and wheel up -1. Over the right-page list in a list mode the
     * list scrolls; anywhere else pages turn, and in bookmarks mode cyclePage scrolls the list
     * too.
     */
    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        if (verticalAmount == 0.0) return super.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount);
        int direction = verticalAmount < 0.0 ? 1 : -1;
        // Over a page list the wheel scrolls the list; elsewhere it turns pages.
        if ((viewMode == ViewMode.CATEGORY_HOME || viewMode == ViewMode.BOOKMARKS)
                && isOverPageButtonList(mouseX, mouseY)) {
            // Metrics may be stale when the offset changed since the last pass, for example after
            // two wheel events between passes, so they are rebuilt first.
            ensureListMetricsCurrent();
            scrollPageButtonList(direction);
            return true;
        }
        // A purely horizontal scroll went to the superclass above; any vertical movement is
        // handled here.
        cyclePage(direction);
        return true;
    }

    /**
     * Same rectangle the list is drawn in: from 18 pixels below the content top down to the
     * 13-pixel footer, at the right-page text column.
     */
    private boolean isOverPageButtonList(double mouseX, double mouseY) {
        int x = rightX + 14;
        int top = contentTop() + 18;
        int width = pageWidth - 29;
        int bottom = contentBottom() - 13;
        return inside(mouseX, mouseY, x, top, width, Math.max(0, bottom - top));
    }

    /**
     * Moves by one visible page of rows, clamped to listMaxOffset; offset 4, page size 4 and
     * direction +1 give 8 unless the maximum is lower.
     */
    private void scrollPageButtonList(int direction) {
        listOffset = class_3532.method_15340(listOffset + direction * listPageSize, 0, listMaxOffset);
        // Marks the metrics stale so another scroll before the next pass measures rows from the
        // new offset.
        renderedListOffset = Integer.MIN_VALUE;
        rememberLocation();
    }

    /**
     * Rebuilds the list the current mode draws, measures whole rows forward from the offset until
     * the visible height is used, and derives the page size and maximum offset from that.
     */
    private void ensureListMetricsCurrent() {
        if (renderedListOffset == listOffset) return;
        List<ChemistryTextbookCatalog.Page> pages = viewMode == ViewMode.BOOKMARKS
                ? bookmarks.stream()
                        .map(ChemistryTextbookCatalog::pageById)
                        .sorted(Comparator.comparing(ChemistryTextbookCatalog.Page::title, String.CASE_INSENSITIVE_ORDER))
                        .toList()
                : ChemistryTextbookCatalog.rootPagesForChapter(chapterId);
        int width = pageWidth - 29;
        int visibleHeight = Math.max(0, contentBottom() - 13 - (contentTop() + 18));
        // The offset is clamped to the list, so an empty list measures from 0 and gives a page
        // size of 1.
        int offset = class_3532.method_15340(listOffset, 0, Math.max(0, pages.size() - 1));
        int used = 0;
        int end = offset;
        for (int index = offset; index < pages.size(); index++) {
            int rowHeight = chapterRowHeight(pages.get(index), width);
            if (used + rowHeight > visibleHeight) break;
            used += rowHeight;
            end = index + 1;
        }
        // Example: 150 visible pixels and 22-pixel rows fit 6 rows (132 pixels), so the page size
        // is 6 and a 20-row list has a maximum offset of 14.
        listPageSize = Math.max(1, end - offset);
        listMaxOffset = Math.max(0, pages.size() - listPageSize);
        renderedListOffset = listOffset;
    }

    /**
     * Switches tabs: resets the list and the search field, then opens bookmarks, the home
     * chapter's first page, or another chapter's category home.
     */
    private void openTab(String id) {
        listOffset = 0;
        renderedListOffset = Integer.MIN_VALUE;
        // Typed text never carries across tabs.
        if (search != null) search.method_1852("");
        // The bookmarks tab changes only the view mode; chapterId and pageId keep the last reading
        // position.
        if (BOOKMARKS_TAB.equals(id)) {
            viewMode = ViewMode.BOOKMARKS;
            updateWidgetLayout();
            rememberLocation();
            return;
        }
        chapterId = id;
        rememberedChapter = id;
        // The home tab opens its first page in reading mode; if the home chapter had no pages,
        // only the chapter id would change.
        if ("home".equals(id)) {
            List<ChemistryTextbookCatalog.Page> homePages = ChemistryTextbookCatalog.pagesForChapter("home");
            if (!homePages.isEmpty()) selectPage(homePages.getFirst().id());
        } else {
            viewMode = ViewMode.CATEGORY_HOME;
            // The placeholder is updated first so the page field shows the chapter's first page
            // number, the page the forward arrow opens.
            updatePageJumpPlaceholder();
            updateWidgetLayout();
            rememberLocation();
        }
    }

    /**
     * Opens a page in reading mode and stores the location; the id and chapter are taken from the
     * page returned by pageById, not from the argument.
     */
    private void selectPage(String id) {
        ChemistryTextbookCatalog.Page page = ChemistryTextbookCatalog.pageById(id);
        pageId = page.id();
        chapterId = page.chapterId();
        viewMode = ViewMode.READING;
        rememberedChapter = chapterId;
        rememberedPage = pageId;
        listOffset = 0;
        renderedListOffset = Integer.MIN_VALUE;
        // Index pages keep the query, so moving between index pages keeps the search; other pages
        // clear and unfocus the field.
        if (search != null && !isIndexPage()) {
            search.method_1852("");
            search.method_25365(false);
        }
        updatePageJumpPlaceholder();
        updateWidgetLayout();
        rememberLocation();
    }

    /**
     * In list modes, goes to the home tab. In reading mode, goes to the previous page of the same
     * chapter, or from a chapter's first page to its category home, or from the home chapter's
     * first page closes the screen.
     */
    private void navigateBack() {
        if (viewMode == ViewMode.BOOKMARKS || viewMode == ViewMode.CATEGORY_HOME) {
            openTab("home");
            return;
        }
        // Step back within the chapter; from its first page return to the chapter home, or close from home.
        List<ChemistryTextbookCatalog.Page> chapterPages = ChemistryTextbookCatalog.pagesForChapter(chapterId);
        // A page not found in its chapter's list gives -1 and follows the same branches as a first
        // page.
        int chapterIndex = chapterPages.indexOf(ChemistryTextbookCatalog.pageById(pageId));
        if (chapterIndex > 0) {
            selectPage(chapterPages.get(chapterIndex - 1).id());
        } else if (!"home".equals(chapterId)) {
            openTab(chapterId);
        } else {
            method_25419();
        }
    }

    /**
     * Forward or back by one: bookmarks mode scrolls the list, category home enters its chapter or
     * steps back into the previous chapter, and reading mode moves through the whole catalog in
     * order.
     */
    private void cyclePage(int direction) {
        if (direction == 0) return;
        if (viewMode == ViewMode.BOOKMARKS) {
            scrollPageButtonList(direction);
            return;
        }
        if (viewMode == ViewMode.CATEGORY_HOME) {
            List<ChemistryTextbookCatalog.Page> pages = ChemistryTextbookCatalog.pagesForChapter(chapterId);
            if (pages.isEmpty()) return;
            if (direction > 0) {
                selectPage(pages.getFirst().id());
            } else {
                // Back from a category home opens the catalog page just before the chapter's first
                // page, usually the previous chapter's last page; nothing happens before the first
                // catalog page.
                int first = ChemistryTextbookCatalog.PAGES.indexOf(pages.getFirst());
                if (first > 0) selectPage(ChemistryTextbookCatalog.PAGES.get(first - 1).id());
            }
            return;
        }
        int index = ChemistryTextbookCatalog.PAGES.indexOf(ChemistryTextbookCatalog.pageById(pageId));
        // Reading mode clamps at both ends, so forward on the last page reselects it; unlike
        // navigateBack, this crosses chapter boundaries.
        int target = class_3532.method_15340(index + direction, 0, ChemistryTextbookCatalog.PAGES.size() - 1);
        selectPage(ChemistryTextbookCatalog.PAGES.get(target).id());
    }

    /**
     * Opens the typed 1-based page number, clamped to the catalog; "0" opens page 1 and "999"
     * opens the last page.
     */
    private void jumpToPageNumber() {
        if (pageJump == null) return;
        try {
            int requested = Integer.parseInt(pageJump.method_1882().strip());
            int index = class_3532.method_15340(requested, 1, ChemistryTextbookCatalog.PAGES.size()) - 1;
            selectPage(ChemistryTextbookCatalog.PAGES.get(index).id());
        } catch (NumberFormatException ignored) {
            // Only an empty field reaches this, since the filter allows digits alone and the
            // length cap keeps the number inside int range; the field is simply cleared.
            pageJump.method_1852("");
        }
        // Focus is dropped either way so E turns pages again.
        pageJump.method_25365(false);
        method_25395(null);
    }

    /**
     * add returns false when the id is already present, so the same call toggles; the whole set is
     * saved on each change.
     */
    private void toggleBookmark() {
        if (!bookmarks.add(pageId)) {
            bookmarks.remove(pageId);
        }
        if (bookmarkStore != null) bookmarkStore.save(bookmarks);
    }

    /**
     * Clears typed digits and shows the new page number as the placeholder after navigation.
     */
    private void updatePageJumpPlaceholder() {
        if (pageJump == null) return;
        pageJump.method_1852("");
        pageJump.method_47404(printed(Integer.toString(indicatedPageNumber())).method_27692(class_124.field_1065));
    }

    /**
     * In category home this is the chapter's first page, the one the forward arrow opens;
     * otherwise it is the current page's catalog number.
     */
    private int indicatedPageNumber() {
        if (viewMode == ViewMode.CATEGORY_HOME) {
            List<ChemistryTextbookCatalog.Page> pages = ChemistryTextbookCatalog.pagesForChapter(chapterId);
            if (!pages.isEmpty()) return ChemistryTextbookCatalog.pageNumber(pages.getFirst().id());
        }
        return ChemistryTextbookCatalog.pageNumber(pageId);
    }

    /**
     * Digits in the page total, for example 3 for 137 pages; used as the field's length cap and as
     * the width cap below.
     */
    private int pageDigitCapacity() {
        return Math.max(1, Integer.toString(ChemistryTextbookCatalog.PAGES.size()).length());
    }

    /**
     * Width of as many "0" glyphs as typed digits, or as digits of the indicated number when
     * empty, capped at the digit capacity, plus 1; typing "12" gives the width of "00" plus 1.
     */
    private int pageJumpWidth() {
        String entered = pageJump == null ? "" : pageJump.method_1882().strip();
        int digits = entered.isEmpty()
                ? Integer.toString(indicatedPageNumber()).length()
                : entered.length();
        return field_22793.method_1727("0".repeat(Math.max(1, Math.min(pageDigitCapacity(), digits)))) + 1;
    }

    /**
     * Called on every edit and every layout update, so the field and its "/total" label stay
     * aligned.
     */
    private void updatePageFractionWidth() {
        if (pageJump != null) pageJump.method_25358(pageJumpWidth());
    }

    /**
     * Copies the current location into the statics the constructor reads on the next opening.
     */
    private void rememberLocation() {
        rememberedViewMode = viewMode;
        rememberedChapter = chapterId;
        rememberedPage = pageId;
        rememberedListOffset = listOffset;
    }

    /**
     * Draws wrapped lines at a fixed line height and returns the y below the last line, which
     * callers use to stack the next block.
     */
    private int drawWrappedText(
            class_332 graphics, String text, int x, int y, int width, int color, int lineHeight) {
        for (class_5481 line : field_22793.method_1728(printed(text), width)) {
            graphics.method_51430(field_22793, line, x, y, color, false);
            y += lineHeight;
        }
        return y;
    }

    /**
     * Scales text down to fit maxWidth but never below 0.55 or above 1, drawing from the top-left
     * corner.
     */
    private void drawFittedText(
            class_332 graphics, String value, int x, int y, int maxWidth, int color) {
        class_2561 text = printed(value);
        int naturalWidth = Math.max(1, field_22793.method_27525(text));
        // Example: 200 natural pixels in 150 give 0.75; 400 in 150 would give 0.375, so 0.55 is
        // used and the text is wider than maxWidth.
        float scale = Math.min(1f, Math.max(0.55f, (float) maxWidth / naturalWidth));
        graphics.method_51448().method_22903();
        graphics.method_51448().method_46416(x, y, 0);
        graphics.method_51448().method_22905(scale, scale, 1f);
        graphics.method_51439(field_22793, text, 0, 0, color, false);
        graphics.method_51448().method_22909();
    }

    /**
     * Like drawFittedText, but centred on centerX using the scaled width.
     */
    private void drawCenteredFittedText(
            class_332 graphics, String value, int centerX, int y, int maxWidth, int color) {
        class_2561 text = printed(value);
        int naturalWidth = Math.max(1, field_22793.method_27525(text));
        float scale = Math.min(1f, Math.max(0.55f, (float) maxWidth / naturalWidth));
        // The scaled width is rounded before halving so the left edge lands near the centre line
        // minus half the drawn width.
        int scaledWidth = Math.round(naturalWidth * scale);
        graphics.method_51448().method_22903();
        graphics.method_51448().method_46416(centerX - scaledWidth / 2.0f, y, 0);
        graphics.method_51448().method_22905(scale, scale, 1f);
        graphics.method_51439(field_22793, text, 0, 0, color, false);
        graphics.method_51448().method_22909();
    }

    /**
     * Centres an already-wrapped line using its measured width.
     */
    private void drawCenteredText(class_332 graphics, class_5481 text, int centerX, int y, int color) {
        graphics.method_51430(field_22793, text, centerX - field_22793.method_30880(text) / 2, y, color, false);
    }

    /**
     * All visible strings pass through TextbookModeText.resolve before becoming literal text.
     */
    private static class_5250 printed(String value) {
        return class_2561.method_43470(TextbookModeText.resolve(value));
    }

    /**
     * Replaces the tooltip; the last hover check to call this during a pass wins.
     */
    private void setHoverTooltip(class_2561... lines) {
        hoverTooltip = List.of(lines);
    }

    /**
     * Picks the page equipment id named in a section heading; when several match, the longest id
     * wins, so "volumetric_flask" beats "flask" for a heading naming a volumetric flask. Returns
     * null when none match.
     */
    private String equipmentForSection(
            ChemistryTextbookCatalog.Page page, ChemistryTextbookCatalog.Section section) {
        String heading = section.heading().toLowerCase(Locale.ROOT);
        return page.equipmentIds().stream()
                .filter(id -> equipmentMentioned(heading, id))
                .max(Comparator.comparingInt(String::length))
                .orElse(null);
    }

    /**
     * Matches either the id with underscores read as spaces or the item's display name, both
     * compared in lower case.
     */
    private static boolean equipmentMentioned(String lowerText, String id) {
        return lowerText.contains(id.replace('_', ' ').toLowerCase(Locale.ROOT))
                || lowerText.contains(displayEquipmentName(id).toLowerCase(Locale.ROOT));
    }

    /**
     * Draws an equipment icon at 1.5 scale on a backing square beside a section, with the item
     * name on hover; unregistered items draw nothing.
     */
    private void drawSectionItem(
            class_332 graphics, String itemId, int x, int y, int width, int height,
            int mouseX, int mouseY) {
        class_1799 stack = class_7923.field_41178.method_10223(Mod.id(itemId)).method_7854();
        if (stack.method_7960()) return;
        // The square takes the smaller side, 40 pixels as SpreadFlow calls it.
        int square = Math.min(width, height);
        graphics.method_25294(x, y, x + square, y + square, 1439877292);
        // With a 40-pixel box the icon starts (40-24)/2 = 8 pixels in, centring the 24-pixel
        // scaled icon.
        int iconX = x + Math.max(3, (width - 24) / 2);
        graphics.method_51448().method_22903();
        graphics.method_51448().method_46416(iconX, y + 3, 0);
        graphics.method_51448().method_22905(1.5f, 1.5f, 1f);
        graphics.method_51427(stack, 0, 0);
        graphics.method_51448().method_22909();
        if (inside(mouseX, mouseY, iconX, y + 3, 24, 24)) {
            setHoverTooltip(stack.method_7964().method_27661());
        }
    }

    /**
     * Draws a right-pointing arrow with its tip at toX: a 2-pixel shaft ending 4 pixels short, a
     * head block, and a tip block.
     */
    private static void drawProcessArrow(class_332 graphics, int fromX, int toX, int y, int color) {
        // Spans of 3 pixels or less are skipped so the head is never drawn without room.
        if (toX <= fromX + 3) return;
        graphics.method_25294(fromX, y, toX - 4, y + 2, 0xFF000000 | color);
        graphics.method_25294(toX - 7, y - 3, toX - 3, y + 5, 0xFF000000 | color);
        graphics.method_25294(toX - 4, y - 1, toX, y + 3, 0xFF000000 | color);
    }

    /**
     * Mirror of drawProcessArrow with the tip at toX on the left; the caller passes the left end
     * first.
     */
    private static void drawReverseProcessArrow(
            class_332 graphics, int toX, int fromX, int y, int color) {
        if (fromX <= toX + 3) return;
        graphics.method_25294(toX + 4, y, fromX, y + 2, 0xFF000000 | color);
        graphics.method_25294(toX + 3, y - 3, toX + 7, y + 5, 0xFF000000 | color);
        graphics.method_25294(toX, y - 1, toX + 4, y + 3, 0xFF000000 | color);
    }

    /**
     * Fixed item-and-caption triples for known workflow pages; other pages build generic steps
     * from their equipment list.
     */
    private static List<WorkflowStep> workflowSteps(ChemistryTextbookCatalog.Page page) {
        return switch (page.id()) {
            case "mass_and_solids" -> steps(
                    "weigh_boat", "Contain solid",
                    "scale", "Measure mass",
                    "mortar_and_pestle", "Prepare surface");
            case "liquid_transfer" -> steps(
                    "reagent_bottle", "Choose source",
                    "pipette", "Measure aliquot",
                    "cuvette", "Dispense cleanly");
            case "dissolution" -> steps(
                    "acid_ampoule", "Choose medium",
                    "beaker", "Contact source",
                    "hotplate", "Control conditions");
            case "solution_preparation" -> steps(
                    "scale", "Measure solute",
                    "volumetric_flask", "Dilute to mark",
                    "reagent_bottle", "Mix and label");
            case "vacuum_filtration" -> steps(
                    "filter_paper", "Retain solid",
                    "buchner_funnel", "Draw mother liquor",
                    "erlenmeyer_flask", "Collect filtrate");
            case "centrifugation" -> steps(
                    "test_tube", "Load opposite pairs",
                    "centrifuge", "Partition by density",
                    "pipette", "Recover layers");
            case "heating_and_mixing" -> steps(
                    "mortar_and_pestle", "Prepare contact",
                    "hotplate", "Heat and stir",
                    "thermometer", "Verify sample");
            case "sampling_and_aliquots" -> steps(
                    "beaker", "Mix source",
                    "pipette", "Take aliquot",
                    "cuvette", "Prepare analysis");
            case "crystal_growth" -> steps(
                    "hotplate", "Concentrate",
                    "cooling_basin", "Lower solubility",
                    "buchner_funnel", "Recover crystal");
            case "paper_chromatography" -> steps(
                    "pipette", "Spot origin",
                    "petri_dish", "Develop strip",
                    "lab_notebook", "File result");
            case "column_chromatography" -> steps(
                    "burette", "Pack and load",
                    "chromatography_resin", "Separate bands",
                    "graduated_cylinder", "Collect fractions");
            case "distillation" -> steps(
                    "erlenmeyer_flask", "Boil mixture",
                    "condenser", "Condense vapor",
                    "graduated_cylinder", "Collect fraction");
            case "titration_setup" -> steps(
                    "burette", "Deliver titrant",
                    "beaker", "Mix analyte",
                    "ph_meter", "Observe endpoint");
            case "gas_handling" -> steps(
                    "eudiometer", "Prepare receiver",
                    "delivery_tube", "Meter sealed flow",
                    "beaker", "Deliver or collect");
            case "spectrometer_workflow" -> steps(
                    "pipette", "Take clean sample",
                    "cuvette", "Contain aliquot",
                    "spectrometer", "Record IR and NMR");
            case "reaction_engine" -> steps(
                    "beaker", "Combine reactants",
                    "hotplate", "Control conditions",
                    "lab_notebook", "Record evidence");
            case "workup_and_isolation" -> steps(
                    "buchner_funnel", "Choose phase method",
                    "graduated_cylinder", "Collect fraction",
                    "lab_notebook", "Retain evidence");
            // The default takes the first, middle and last equipment ids; four ids [a, b, c, d]
            // give a, c and d, and one id repeats the same item three times.
            default -> {
                List<String> ids = page.equipmentIds();
                if (ids.isEmpty()) yield List.of();
                String first = ids.getFirst();
                String middle = ids.get(ids.size() / 2);
                String last = ids.getLast();
                yield List.of(
                        new WorkflowStep(first, "Prepare"),
                        new WorkflowStep(middle, "Operate"),
                        new WorkflowStep(last, "Collect"));
            }
        };
    }

    /**
     * Packs three item ids and captions, in order, into workflow steps.
     */
    private static List<WorkflowStep> steps(
            String first, String firstAction, String second, String secondAction,
            String third, String thirdAction) {
        return List.of(
                new WorkflowStep(first, firstAction),
                new WorkflowStep(second, secondAction),
                new WorkflowStep(third, thirdAction));
    }

    /**
     * Content sits between 42 pixels below the book top and 32 pixels above its bottom; the arrows
     * use the lower margin at 27 pixels above the bottom.
     */
    private int contentTop() { return bookY + 42; }

    private int contentBottom() { return bookY + bookHeight - 32; }

    /**
     * The star's 18-pixel box sits 31 pixels left of the right page's outer edge and 12 pixels
     * below the book top.
     */
    private int starX() { return rightX + pageWidth - 31; }

    private int starY() { return bookY + 12; }

    /**
     * An index page is recognised by its INDEX diagram kind, not by its id.
     */
    private boolean isIndexPage() {
        return ChemistryTextbookCatalog.pageById(pageId).diagram() == ChemistryTextbookCatalog.Diagram.INDEX;
    }

    private boolean isWelcomePage() {
        return viewMode == ViewMode.READING && "welcome".equals(pageId);
    }

    /**
     * The outline shows three chapters per index page: "glossary_index_2" shows chapters 3-5,
     * "glossary_index_3" chapters 6-8, any other page the first three.
     */
    private List<ChemistryTextbookCatalog.Chapter> indexChapters() {
        int page = switch (pageId) {
            case "glossary_index_2" -> 1;
            case "glossary_index_3" -> 2;
            default -> 0;
        };
        int from = page * 3;
        int to = Math.min(ChemistryTextbookCatalog.CHAPTERS.size(), from + 3);
        return ChemistryTextbookCatalog.CHAPTERS.subList(from, to);
    }

    /**
     * The query applies only on index pages; elsewhere it is blank, so index helpers fall back to
     * the outline. Before the field exists the remembered text is used.
     */
    private String searchText() {
        if (!isIndexPage()) return "";
        return search == null ? rememberedSearch : search.method_1882().strip();
    }

    /**
     * Falls back to the first catalog chapter when chapterId names no chapter.
     */
    private ChemistryTextbookCatalog.Chapter currentChapter() {
        return ChemistryTextbookCatalog.CHAPTERS.stream()
                .filter(chapter -> chapter.id().equals(chapterId))
                .findFirst()
                .orElse(ChemistryTextbookCatalog.CHAPTERS.getFirst());
    }

    /**
     * Returns the previous and next pages within the source's topic; for topic [A, A2, A3], source
     * A2 gives [A, A3] and source A gives [A2].
     */
    private static List<ChemistryTextbookCatalog.Page> relatedPages(ChemistryTextbookCatalog.Page source) {
        List<ChemistryTextbookCatalog.Page> topic = ChemistryTextbookCatalog.pagesForTopic(source.id());
        // A page missing from its topic list gives -1, and then neither neighbour is added.
        int index = topic.indexOf(source);
        List<ChemistryTextbookCatalog.Page> result = new ArrayList<>();
        if (index > 0) result.add(topic.get(index - 1));
        if (index >= 0 && index + 1 < topic.size()) result.add(topic.get(index + 1));
        return result;
    }

    /**
     * Uses the registered item's display name when the item exists, otherwise the id with spaces
     * and a capital first letter, so "ph_meter" becomes "Ph meter".
     */
    private static String displayEquipmentName(String id) {
        class_1799 stack = class_7923.field_41178.method_10223(Mod.id(id)).method_7854();
        if (!stack.method_7960()) return stack.method_7964().getString();
        String spaced = id.replace('_', ' ');
        return Character.toUpperCase(spaced.charAt(0)) + spaced.substring(1);
    }

    /**
     * Returns the chapter's accent as RGB without alpha, with a fixed fallback for unknown ids;
     * fill callers OR in 0xFF000000.
     */
    private static int chapterColor(String chapterId) {
        return ChemistryTextbookCatalog.CHAPTERS.stream()
                .filter(chapter -> chapter.id().equals(chapterId))
                .findFirst()
                .map(ChemistryTextbookCatalog.Chapter::accentColor)
                .orElse(0x2B7A78);
    }

    /**
     * Adds 28 to each channel, capped at 255, and drops alpha: 0x102030 becomes 0x2C3C4C.
     */
    private static int brighten(int rgb) {
        int red = Math.min(255, ((rgb >> 16) & 0xFF) + 28);
        int green = Math.min(255, ((rgb >> 8) & 0xFF) + 28);
        int blue = Math.min(255, (rgb & 0xFF) + 28);
        return (red << 16) | (green << 8) | blue;
    }

    /**
     * Subtracts 25 from each channel, floored at 0, and drops alpha: 0x102030 becomes 0x000717.
     */
    private static int darken(int rgb) {
        int red = Math.max(0, ((rgb >> 16) & 0xFF) - 25);
        int green = Math.max(0, ((rgb >> 8) & 0xFF) - 25);
        int blue = Math.max(0, (rgb & 0xFF) - 25);
        return (red << 16) | (green << 8) | blue;
    }

    /**
     * Half-open test, left and top edges inside and right and bottom outside, so adjacent boxes
     * never both match and a zero-size box never matches.
     */
    private static boolean inside(double mouseX, double mouseY, int x, int y, int width, int height) {
        return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
    }

    /**
     * Stores the location in the statics before the superclass removal runs.
     */
    @Override
    public void method_25432() {
        rememberLocation();
        super.method_25432();
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    /**
     * CATEGORY_HOME shows a chapter overview and its page list, READING one page across the
     * spread, and BOOKMARKS the saved-page list.
     */
    private enum ViewMode { CATEGORY_HOME, READING, BOOKMARKS }

    /**
     * Screen rectangle recorded while drawing, mapped to the page a click on it opens.
     */
    private record PageTarget(int x, int y, int width, int height, String pageId) {}

    /**
     * Screen rectangle of an index chapter title, mapped to the chapter a click on it opens.
     */
    private record ChapterTarget(int x, int y, int width, int height, String chapterId) {}

    /**
     * Layout cursor for one reading spread: content flows down the left page, then the right, and
     * after that every request fails. ensure is the only space check; advance moves without
     * checking, so callers must ensure first.
     */
    private final class SpreadFlow {
        private final class_332 graphics;
        private final int top;
        private final int bottom;
        private final int width;
        /**
         * 0 is the left page and 1 the right; x() derives the text column from it.
         */
        private int column;
        private int y;
        /**
         * Set once the right page overflows; all later ensure calls then return false.
         */
        private boolean exhausted;

        private SpreadFlow(class_332 graphics, int top, int bottom) {
            this.graphics = graphics;
            this.top = top;
            this.bottom = bottom;
            this.width = pageWidth - 29;
            this.y = top;
        }

        /**
         * Example with top 51 and bottom 220: at y 200, ensure(30) moves to the right page at y 51
         * and returns true. A block taller than a whole page moves the flow right and returns
         * false without exhausting it, so smaller blocks can still follow.
         */
        private boolean ensure(int height) {
            if (exhausted) return false;
            if (y + height <= bottom) return true;
            if (column == 0) {
                column = 1;
                y = top;
                return y + height <= bottom;
            }
            exhausted = true;
            return false;
        }

        /**
         * Skips the rest of the left page; has no effect once the flow is on the right page or
         * exhausted.
         */
        private void startFacingLeaf() {
            if (exhausted || column != 0) return;
            column = 1;
            y = top;
        }

        /**
         * Each wrapped line is checked on its own, so text can break across the two pages and
         * stops at the first line that does not fit.
         */
        private void text(String value, int color, int height) {
            for (class_5481 line : field_22793.method_1728(printed(value), width)) {
                if (!ensure(height)) return;
                graphics.method_51430(field_22793, line, x(), y, color, false);
                y += height;
            }
        }

        /**
         * Draws a page heading: kicker lines at 11 pixels, title lines at 13 and subtitle lines at
         * 10, then a 6-pixel gap.
         */
        private void pageHeading(String kicker, String title, String subtitle, int accent) {
            List<class_5481> kickerLines = kicker.isBlank()
                    ? List.of()
                    : field_22793.method_1728(printed(kicker), width);
            List<class_5481> titleLines = field_22793.method_1728(printed(title), width);
            List<class_5481> subtitleLines = field_22793.method_1728(printed(subtitle), width - 4);

            // All kicker lines but the last flow freely; the last one stays with the title.
            int pairedKickerIndex = kickerLines.isEmpty() ? -1 : kickerLines.size() - 1;
            // All kicker lines except the last are checked one by one and may land on the left
            // page.
            for (int index = 0; index < pairedKickerIndex; index++) {
                if (!ensure(11)) return;
                class_5481 line = kickerLines.get(index);
                graphics.method_51430(field_22793, line, x(), y, accent, false);
                y += 11;
            }

            // Example: a kicker and a title reserve 11+13 = 24 pixels in one ensure, so both land
            // on the same page.
            int openingHeight = (pairedKickerIndex >= 0 ? 11 : 0)
                    + (titleLines.isEmpty() ? 0 : 13);
            if (!ensure(openingHeight)) return;

            // The page's immediate title travels as an indivisible pair, including after an overflow.
            if (pairedKickerIndex >= 0) {
                // Space for this line and the first title line was reserved above, so they are
                // drawn without another check.
                graphics.method_51430(field_22793, kickerLines.get(pairedKickerIndex), x(), y, accent, false);
                y += 11;
            }
            if (!titleLines.isEmpty()) {
                graphics.method_51430(field_22793, titleLines.getFirst(), x(), y, INK, false);
                y += 13;
            }
            // Later title lines are checked one at a time and may continue on the right page.
            for (int index = 1; index < titleLines.size(); index++) {
                if (!ensure(13)) return;
                class_5481 line = titleLines.get(index);
                graphics.method_51430(field_22793, line, x(), y, INK, false);
                y += 13;
            }
            // Subtitle lines are indented 2 pixels and may also break across the pages.
            for (class_5481 line : subtitleLines) {
                if (!ensure(10)) return;
                graphics.method_51430(field_22793, line, x() + 2, y, MUTED_INK, false);
                y += 10;
            }
            // The gap is added only if ensure allows it.
            gap(6);
        }

        /**
         * Places one section and returns false when its opening or its block cannot be placed,
         * which stops drawPageSections.
         */
        private boolean section(
                String heading, String body, int accent, String itemId,
                int mouseX, int mouseY) {
            // A section with an item is placed as one unbroken block beside the item.
            int inset = itemId == null ? 2 : 48;
            // Text beside an item starts 48 pixels in, clearing the 40-pixel icon square.
            int bodyWidth = width - inset - 2;
            List<class_5481> headingLines = field_22793.method_1728(printed(heading), bodyWidth);
            List<class_5481> bodyLines = field_22793.method_1728(printed(body), bodyWidth);
            if (itemId == null) {
                // Keep a heading together with its first body line.
                int firstBodyLines = bodyLines.isEmpty() ? 0 : 1;
                // Example: a one-line heading and a five-line body reserve 13+10 = 23 pixels
                // first; the other four body lines are checked one at a time.
                int openingHeight = headingLines.size() * 13 + firstBodyLines * 10;
                if (!ensure(openingHeight)) return false;
                int textX = x() + inset;
                for (class_5481 line : headingLines) {
                    graphics.method_51430(field_22793, line, textX, y, accent, false);
                    y += 13;
                }
                for (int index = 0; index < bodyLines.size(); index++) {
                    // A body line that does not fit ends the section with false, leaving the rest
                    // of the body unshown.
                    if (index > 0 && !ensure(10)) return false;
                    graphics.method_51430(field_22793, bodyLines.get(index), x() + inset + 2, y, INK, false);
                    y += 10;
                }
                gap(7);
                return true;
            }
            // Example: a one-line heading and a two-line body need 33 pixels, raised to the
            // 40-pixel icon, plus a 7-pixel gap, so 47 are reserved as one block.
            int required = Math.max(itemId == null ? 0 : 40,
                    headingLines.size() * 13 + bodyLines.size() * 10) + 7;
            if (!ensure(required)) return false;
            int blockX = x();
            int startY = y;
            if (itemId != null) {
                // The icon is drawn at the block's top left, with text to its right.
                drawSectionItem(graphics, itemId, blockX, startY, 40, 40, mouseX, mouseY);
            }
            int textX = blockX + inset;
            for (class_5481 line : headingLines) {
                graphics.method_51430(field_22793, line, textX, y, accent, false);
                y += 13;
            }
            for (class_5481 line : bodyLines) {
                graphics.method_51430(field_22793, line, textX + 2, y, INK, false);
                y += 10;
            }
            // y ends at least at the bottom of the reserved block plus the gap, so short text
            // still clears the icon square.
            y = Math.max(y, startY + required - 7) + 7;
            return true;
        }

        /**
         * If the gap does not fit, ensure may move the flow to the right page and the gap is added
         * at its top.
         */
        private void gap(int height) {
            if (ensure(height)) y += height;
        }

        /**
         * No check: callers use this after an ensure that already reserved the height.
         */
        private void advance(int height) {
            y += height;
        }

        /**
         * The left text column is 15 pixels inside the left page and the right one 14 pixels
         * inside the right page.
         */
        private int x() {
            return column == 0 ? leftX + 15 : rightX + 14;
        }

        private int y() { return y; }
        private int width() { return width; }
        private boolean exhausted() { return exhausted; }
        private class_332 graphics() { return graphics; }
    }

    /**
     * A registry path for an item plus the caption shown under its icon.
     */
    private record WorkflowStep(String itemId, String action) {}
}
