package com.selvora.immersivescience.client.screen;
import com.selvora.immersivescience.client.state.ChemistryClientSettings;
import com.selvora.immersivescience.client.state.NotebookLeafNavigation;
import com.selvora.immersivescience.client.state.NotebookNavigationState;
import com.selvora.immersivescience.client.state.NotebookUiPreferences;
import com.selvora.immersivescience.common.chemistry.analysis.ProvisionalDiffractionReport;
import com.selvora.immersivescience.common.chemistry.presentation.ChemistryPresentation;
import com.selvora.immersivescience.common.chemistry.presentation.SubstanceNames;
import com.selvora.immersivescience.common.network.RequestNotebookPageC2SPayload;
import com.selvora.immersivescience.common.network.ToggleProtocolBookmarkC2SPayload;
import com.selvora.immersivescience.common.network.ToggleReactionBookmarkC2SPayload;
import com.selvora.immersivescience.common.notebook.NotebookCatalogEntry;
import com.selvora.immersivescience.common.notebook.NotebookMoleculeEntry;
import com.selvora.immersivescience.common.notebook.NotebookPageInfo;
import com.selvora.immersivescience.common.notebook.NotebookProtocolEntry;
import com.selvora.immersivescience.common.notebook.NotebookReactionEntry;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.OptionalInt;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.IntUnaryOperator;
import java.util.function.ToIntFunction;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;

import org.jetbrains.annotations.Nullable;

public final class LabNotebookScreen extends class_437 {
    private final List<NotebookMoleculeEntry> molecules;
    private final NotebookPageInfo pageInfo;
    private final UUID ownerUuid;
    private final boolean readOnly;
    private Tab tab = Tab.HOME;
    private String query = "";
    private @Nullable Selection selection;

    private @Nullable class_342 pageJumpField;
    private @Nullable NotebookProtocolEntry procedureDetail;
    private @Nullable NotebookReactionEntry reactionDetail;

    private int contentTop = 46;

    private int detailSubPageCount = 1;
    private boolean detailClampRebuildQueued;

    private @Nullable NotebookMoleculeEntry findMolecule(String key) {
        // Entries are matched on the text form of their UUID; this returns null when none matches.
        return molecules.stream()
                .filter(entry -> entry.uuid().toString().equals(key))
                .findFirst().orElse(null);
    }

    private int detailSubPageFor(Object owner) {
        return NotebookNavigationState.subPage();
    }

    /**
     * Records the detail page count and clamps the current subpage to it,
     * queuing a single rebuild when the subpage was out of range.
     */
    private void renderDetailSubPageNav(Object owner, int page, int pageCount, int x, int width, int y) {
        detailSubPageCount = pageCount;
        // Clamp a stale subpage to the last page, e.g. pageCount 3 with subPage 5 gives 2;
        // pageCount 0 gives 0, never -1.
        if (NotebookNavigationState.subPage() >= pageCount) {
            NotebookNavigationState.setSubPage(Math.max(0, pageCount - 1));
            // The rebuild is deferred rather than run while rendering, and the flag keeps repeated
            // renders from queuing more than one.
            if (!detailClampRebuildQueued && field_22787 != null) {
                detailClampRebuildQueued = true;
                field_22787.execute(() -> {
                    detailClampRebuildQueued = false;
                    // By the time the task runs, the screen may have been replaced or the detail
                    // closed, so only rebuild if this screen is still shown and still in a detail
                    // view.
                    if (field_22787.field_1755 == this && inDetailView()) rebuild();
                });
            }
        }
    }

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
            case SERVER -> requestPage(move.targetIndex());
            default -> {}
        }
    }

    private void navigateBackward() {
        // On the first page, turning backward leaves the current view instead of turning a page.
        if (visiblePageIndex() > 0) {
            navigatePage(-1);
        } else {
            navigateBack();
        }
    }

    private NotebookLeafNavigation.View visibleViewport() {
        boolean localReaderTab = tab == Tab.HOME || tab == Tab.BOOKMARKS;
        // Home always has 3 leaves; bookmarks use a rounded-up division with at least one page, so
        // 13 bookmarks at 12 per page give 2, and none give 1.
        int localCount = tab == Tab.HOME
                ? 3
                : tab == Tab.BOOKMARKS
                ? Math.max(1, (NotebookUiPreferences.bookmarks(ownerUuid).size()
                        + bookmarkPageCapacity() - 1) / bookmarkPageCapacity())
                : 1;
        // Server pages are counted as maximumPage + 1 because maximumPage is a zero-based index.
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

    private int bookmarkPageCapacity() {
        // Rows are 20 pixels high after 65 of header space, and there are two columns; a 200-pixel
        // area gives (200 - 65) / 20 = 6 rows, so 12 bookmarks.
        int rows = Math.max(1, (pageBottom() - contentTop - 65) / 20);
        return rows * 2;
    }

    private void submitPageJump() {
        if (pageJumpField == null) return;
        try {
            // The field shows 1-based numbers; out-of-range or non-numeric input is ignored.
            int requested = Integer.parseInt(pageJumpField.method_1882()) - 1;
            if (requested < 0 || requested >= visiblePageCount()) return;
            if (inDetailView()) {
                // In detail and server views nothing happens when the requested page is already
                // shown; local tabs always rebuild.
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

    private final class DetailFlow {
        private final int x, width, startY, bottomLimit, targetPage;
        private int y, page;

        DetailFlow(int x, int width, int startY, int bottomLimit, int targetPage) {
            this.x = x;
            this.width = width;
            this.startY = startY;
            // The limit is at least 18 below the start so one heading-sized row always fits.
            this.bottomLimit = Math.max(startY + 18, bottomLimit);
            y = startY;
            page = 0;
            this.targetPage = Math.max(0, targetPage);
        }

        void wrapped(String label) {
            int availableHeight = bottomLimit - startY;
            for (String chunk : splitTextForHeight(label,
                    text -> wrappedHeight(width, text), availableHeight)) {
                int height = wrappedHeight(width, chunk);
                reserve(height);
                if (page == targetPage) addWrappedInfoRow(x, y, width, chunk);
                y += height + 2;
            }
        }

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

        /**
         * Every item is measured and advances the cursor even on hidden pages, so pageCount() is
         * correct; only the target page adds widgets.
         */
        void custom(int height, Runnable renderIfVisible) {
            reserve(height);
            if (page == targetPage) renderIfVisible.run();
            y += height;
        }

        private void reserve(int height) {
            // An item is never pushed off a page it starts, so an item taller than the page still
            // gets its own page instead of producing empty pages.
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
        private final int leftX, leftWidth, rightX, rightWidth, startY, bottomLimit, targetSpread;
        private int column, y, spread;

        SourceSpreadFlow(int startY, int bottomLimit, int targetSpread) {
            int leafMargin = 6;
            int fullLeftWidth = readingPanelWidth();
            // The right leaf takes the panel width left over after the left leaf and a 12-pixel
            // gutter, and no column is narrower than 40.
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
            // Chunks are cut to the narrower column so each one fits whichever column it lands in.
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
            // The 10 removed here matches the 5-pixel inset on each side used when the caption is
            // placed.
            int narrowWidth = Math.min(leftWidth, rightWidth) - 10;
            for (String chunk : splitTextForHeight(label,
                    text -> plainTextHeight(narrowWidth, text), fullColumnHeight)) {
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
                    // A paragraph is always added to an empty note, so one tall paragraph never
                    // produces an empty note.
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
            // The widget keeps this copy because the caller clears the list it passed in right
            // after this call.
            List<String> immutableParagraphs = List.copyOf(paragraphs);
            int height = reserve(width -> sourceNoteHeight(width - 12, immutableParagraphs));
            if (visible()) {
                method_37063(new PinnedNoteWidget(
                        x() + 6, y, width() - 12, height,
                        notebookText(title), immutableParagraphs, paper));
            }
            y += height + 5;
        }

        private int reserve(IntUnaryOperator heightForWidth) {
            int height = heightForWidth.applyAsInt(width());
            // A moved item is measured again because the right column can be a different width
            // from the left.
            if (y != startY && y + height > bottomLimit) {
                advanceColumn();
                height = heightForWidth.applyAsInt(width());
            }
            return height;
        }

        /**
         * Left moves to right within the same spread; right wraps to the left column of the next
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

    private int plainTextHeight(int width, String label) {
        int lines = field_22793.method_1728(notebookText(label), Math.max(8, width)).size();
        // Lines are 11 pixels plus 2 of padding, with a floor of 12: 3 lines give 35.
        return Math.max(12, lines * 11 + 2);
    }

    private int sourceNoteHeight(int width, List<String> paragraphs) {
        // A 26-pixel base, then 10 pixels per line plus 3 per paragraph, wrapped 16 narrower;
        // paragraphs of 2 and 3 lines give 26 + 23 + 33 = 82.
        int height = 26;
        for (String paragraph : paragraphs) {
            height += field_22793.method_1728(
                    notebookText(paragraph), Math.max(8, width - 16)).size() * 10 + 3;
        }
        return height;
    }

    private List<String> splitTextForHeight(
            String label, ToIntFunction<String> measuredHeight, int maximumHeight) {
        // Text that already fits is returned as it is; otherwise words are packed greedily and
        // runs of whitespace become single spaces.
        if (measuredHeight.applyAsInt(label) <= maximumHeight) return List.of(label);

        List<String> chunks = new ArrayList<>();
        StringBuilder current = new StringBuilder();
        for (String word : label.strip().split("\\s+")) {
            String candidate = current.isEmpty() ? word : current + " " + word;
            // A single word taller than the limit still becomes its own chunk.
            if (!current.isEmpty() && measuredHeight.applyAsInt(candidate) > maximumHeight) {
                chunks.add(current.toString());
                current.setLength(0);
            }
            if (!current.isEmpty()) current.append(' ');
            current.append(word);
        }
        if (!current.isEmpty()) chunks.add(current.toString());
        // Blank input yields no words, so the original label is returned as the only chunk.
        return chunks.isEmpty() ? List.of(label) : List.copyOf(chunks);
    }

    private void addProtocolRow(NotebookProtocolEntry entry, int x, int y, int width) {
        // An active protocol shows the active marker even when it is also bookmarked.
        String prefix = entry.active() ? "▶ " : entry.bookmarked() ? "★ " : "";
        addRow(x, y, width, prefix + entry.reaction() + "  " + entry.ratio() + "  " + entry.result(),
                ignored -> {
                    // With the modifier held on an editable notebook, the click toggles the
                    // bookmark on the server, resending the current page, section and query;
                    // otherwise it opens the detail.
                    if (class_437.method_25442() && !readOnly) {
                        ClientPlayNetworking.send(new ToggleProtocolBookmarkC2SPayload(
                                entry.id(), pageInfo.page(), requestedSection(), query));
                    } else {
                        openDetail(NotebookNavigationState.Detail.PROCEDURE, entry.id().toString(),
                                () -> procedureDetail = entry);
                    }
                });
    }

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

    private boolean matches(String value) {
        // A blank query matches everything; matching is case-insensitive under Locale.ROOT.
        return query.isBlank() || value.toLowerCase(Locale.ROOT)
                .contains(query.toLowerCase(Locale.ROOT));
    }

    private static SubstanceNames names(NotebookMoleculeEntry entry) {
        // The ordinal comes from the disclosure when it is positive, else from the displayed name,
        // else it is computed from the molecule.
        OptionalInt ordinal = entry.disclosure().discoveryOrdinal() > 0
                ? OptionalInt.of(entry.disclosure().discoveryOrdinal())
                : ChemistryPresentation.discoveryOrdinalFromPresentationLabel(entry.name());
        if (ordinal.isEmpty()) {
            // Callers must only pass entries with a molecule present; catalogLabel and
            // matchesSubstance check this before calling.
            ordinal = ChemistryPresentation.discoveryOrdinal(entry.uuid(), entry.molecule().orElseThrow());
        }
        return ChemistryPresentation.names(
                entry.molecule().orElseThrow(), ChemistryPresentation.getMode(),
                entry.commonName(), ordinal, true);
    }

    private static String primaryLabel(NotebookMoleculeEntry entry) {
        return entry.disclosure().formulaWithOrdinal(ChemistryPresentation.getMode());
    }

    private String catalogIdentityLabel(NotebookCatalogEntry entry, ProvisionalDiffractionReport report) {
        // A substance already in this notebook gives its own formula label first.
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
            // The ordinal is appended only when it is positive, giving a label such as
            // "formula-3".
            return ordinal > 0 ? raw + "-" + ordinal : raw;
        }).orElseGet(() -> ChemistryPresentation.provisionalFormulaLabel(report));
    }

    private static String catalogLabel(NotebookMoleculeEntry entry) {
        String primary = primaryLabel(entry);
        if (entry.molecule().isPresent()) {
            SubstanceNames names = names(entry);
            return names.preferredName().map(alias -> alias + " | " + primary).orElse(primary);
        }
        return entry.commonName().map(alias -> alias + " | " + primary).orElse(primary);
    }

    private boolean matchesSubstance(NotebookMoleculeEntry entry) {
        // Entries without a molecule can only match on their stored name, either formula mode or
        // the common name.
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

    private void switchTab(Tab tab) {
        this.tab = tab;
        // The search is cleared only for tabs that are not server-searched lists.
        if (tab == Tab.HOME || tab == Tab.BOOKMARKS || tab == Tab.PERIODIC_TABLE) query = "";
        selection = null;
        clearAllDetails();
        NotebookNavigationState.clearDetail();
        ChemistryClientSettings.setNotebookPreferences(this.tab.name(), query);
        NotebookUiPreferences.setPreferredTab(ownerUuid, this.tab.name());
        // Local tabs start again at page 0 on the client; other tabs ask the server for page 0.
        if (tab == Tab.HOME || tab == Tab.BOOKMARKS) {
            NotebookNavigationState.setMainPage(0);
            rebuild();
        } else {
            sendPageRequest(0);
        }
    }

    private void rebuild() {
        method_37067();
        method_25426();
    }

    private void requestPage(int page) {
        // Pages outside 0..maximumPage inclusive are dropped without a request.
        if (page >= 0 && page <= pageInfo.maximumPage()) sendPageRequest(page);
    }

    private void sendPageRequest(int page) {
        // The origin is recorded before sending so it matches the request that is in flight.
        NotebookNavigationState.setListOrigin(page, query);
        ClientPlayNetworking.send(new RequestNotebookPageC2SPayload(
                page, requestedSection(), query, ownerUuid, readOnly));
    }

    private String requestedSection() {
        // Home and bookmarks list substances; any other tab except reactions becomes a search when
        // the query is not blank.
        if (tab == Tab.HOME || tab == Tab.BOOKMARKS) return "SUBSTANCES";
        if (tab == Tab.REACTIONS) return "REACTIONS";
        return query.isBlank() ? tab.name() : "SEARCH";
    }

    private NotebookUiPreferences.Bookmark currentBookmark() {
        String detail = NotebookNavigationState.detail().name();
        String key = NotebookNavigationState.key();
        String label = currentBookmarkLabel();
        // Local tabs bookmark their local page; server tabs bookmark the page last received.
        int page = tab == Tab.HOME || tab == Tab.BOOKMARKS
                ? NotebookNavigationState.mainPage() : pageInfo.page();
        int subPage = NotebookNavigationState.subPage();
        // The stable identity leaves out the label, so renaming does not make a bookmark count as
        // new.
        String stable = NotebookUiPreferences.Bookmark.stableIdentity(
                tab.name(), page, detail, key, subPage, query);
        return new NotebookUiPreferences.Bookmark(tab.name(), page, detail, key, subPage, query, label, stable);
    }
}
