/*
 * Shows one spectrometer session from a server payload and lets the player act on it: the
 * payload's mode and phase ordinals pick between a molecular trace view and an elemental species
 * view, each with scan, result and empty states. The constructor picks the starting selection from
 * the payload, then restoreRememberedView can override it from a static recently-used map keyed by
 * block position and session nonce. method_25426 builds the species grid, page arrows and bottom
 * action buttons from the selection fields and page, and method_25394 draws the panel each frame.
 * Click handlers change those fields, store them with rememberView and call method_41843; actions
 * go back to the server through sendAction. While a phase runs, visualProgress estimates progress
 * past the payload's value from the time the screen opened.
 */
package com.selvora.immersivescience.client.screen;

import com.selvora.immersivescience.client.item.tooltip.AtomicStructureTooltipComponent;
import com.selvora.immersivescience.client.item.tooltip.InteractiveTooltipContext;
import com.selvora.immersivescience.client.item.tooltip.SpectrographTooltipComponent;
import com.selvora.immersivescience.client.state.ClientWorldElementCache;
import com.selvora.immersivescience.common.block.SpectrometerAnalysisMode;
import com.selvora.immersivescience.common.block.SpectrometerPhase;
import com.selvora.immersivescience.common.block.entity.SpectrometerBlockEntity;
import com.selvora.immersivescience.common.chemistry.element.ElementIdentity;
import com.selvora.immersivescience.common.chemistry.element.PeriodicSlot;
import com.selvora.immersivescience.common.chemistry.presentation.ChemistryDisplayMode;
import com.selvora.immersivescience.common.chemistry.presentation.ChemistryPresentation;
import com.selvora.immersivescience.common.network.SpectrometerActionC2SPayload;
import com.selvora.immersivescience.common.network.SpectrometerScreenS2CPayload;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_156;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_3532;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_5244;

/** Client screen for the spectrometer's molecular and elemental analysis modes. */
public final class SpectrometerScreen extends class_437 {

    /**
     * Page size used on tall panels; it is also the cap on visible species in speciesGrid and the
     * page size the constructor assumes before the real panel height is known.
     */
    private static final int SPECIES_PER_PAGE = 12;
    private static final int MOLECULAR_ACCENT = 0xFF35D6D0;
    private static final int ELEMENTAL_ACCENT = 0xFFFFB449;
    private static final int MONITOR = 0xFF050708;
    private static final int FRAME = 0xFF28302D;
    private static final int TEXT = 0xFFE5F7F4;
    private static final int MUTED = 0xFF7EA09F;
    /**
     * Count of sessions whose view is kept in REMEMBERED_VIEWS before the least recently used one
     * is dropped.
     */
    private static final int REMEMBERED_SESSION_LIMIT = 48;
    /**
     * The third constructor argument true makes this LinkedHashMap keep access order, so both get
     * in restoreRememberedView and put in rememberView move an entry to the end. The map is
     * static, so every SpectrometerScreen instance shares it.
     */
    private static final Map<SessionKey, ViewMemory> REMEMBERED_VIEWS = new LinkedHashMap<>(16, 0.75F, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<SessionKey, ViewMemory> eldest) {
            // Checked after each insertion: when a 49th session is added, the eldest entry (least
            // recently read or written) is removed, leaving 48.
            return size() > REMEMBERED_SESSION_LIMIT;
        }
    };

    /**
     * All machine, printer and species data comes from this payload; the screen only reads it, so
     * visualProgress has to estimate progress made after it arrived.
     */
    private final SpectrometerScreenS2CPayload payload;
    private final List<SpeciesButton> speciesButtons = new ArrayList<>();
    /**
     * Clock reading at construction; visualProgress divides the time since then by 50 to get
     * elapsed ticks.
     */
    private final long openedAtMs = class_156.method_658();
    /**
     * Ordinal of an unidentified species, used for matching only while selectedAtomicNumber is 0.
     */
    private int selectedUnknownOrdinal;
    /**
     * Atomic number of the selected species, or 0 when the selection is unidentified or empty.
     */
    private int selectedAtomicNumber;
    /**
     * Session index of the selected entry; while it is above 0 it decides the selection alone in
     * selectedEntry, and 0 means the fallback matching on atomic number or ordinal is used.
     */
    private int selectedSessionIndex;
    /**
     * Zero-based page of the species grid; method_25426 bounds it to the page count before use.
     */
    private int speciesPage;
    /**
     * Page capacity that speciesPage was computed with; it starts at 12 because the constructor
     * computes the page with SPECIES_PER_PAGE.
     */
    private int speciesPageCapacityUsed = SPECIES_PER_PAGE;
    /**
     * Set only while the phase is running; method_25394 shows and enables it once the local
     * progress estimate reaches 1.
     */
    private InstrumentButton viewResultsButton;

    public SpectrometerScreen(SpectrometerScreenS2CPayload payload) {
        super(class_2561.method_43470("Spectrometer Analysis"));
        this.payload = payload;
        // Starts from the server's selected atom; the loop below adds the session index and page
        // when an entry matches.
        this.selectedUnknownOrdinal = payload.selectedAtom().unknownOrdinal();
        this.selectedAtomicNumber = payload.selectedAtom().atomicNumber();
        this.selectedSessionIndex = 0;
        // This picks the starting page and session from the server's selected atom. A known
        // element matches on atomic number. An unknown species matches on its ordinal, and only
        // among entries whose atomic number is still 0. The page uses 12 per page; method_25426
        // recomputes it when the real capacity differs and a session index was found.
        for (int index = 0; index < payload.species().size(); index++) {
            SpectrometerScreenS2CPayload.SpeciesEntry entry = payload.species().get(index);
            // Because && binds tighter than ||, this reads as two alternatives. When both the
            // atomic number and the ordinal are 0, nothing matches and page and session stay 0.
            boolean chosen = selectedAtomicNumber > 0 && entry.atomicNumber() == selectedAtomicNumber
                    || selectedAtomicNumber == 0 && selectedUnknownOrdinal > 0 && entry.atomicNumber() == 0
                    && entry.unknownOrdinal() == selectedUnknownOrdinal;
            if (chosen) {
                // For example, a match at list index 13 gives page 1 at 12 per page.
                speciesPage = index / SPECIES_PER_PAGE;
                selectedSessionIndex = entry.sessionIndex();
                break;
            }
        }
        // Runs after the server selection, so a remembered view wins whenever its session index
        // still appears in the payload's species list.
        restoreRememberedView();
    }

    @Override
    protected void method_25426() {
        // The list is cleared so it only holds entries from this build of the buttons.
        speciesButtons.clear();
        // Reset so method_25394 does not show or enable a button from an earlier build when the
        // phase is no longer running.
        viewResultsButton = null;
        int left = panelLeft();
        int width = panelWidth();
        int speciesTop = speciesTop();
        // The species grid appears only in elemental mode, with at least one species, and not
        // while the initial elemental scan runs.
        boolean selectionReady = mode() == SpectrometerAnalysisMode.ELEMENTAL
                && !payload.species().isEmpty()
                && phase() != SpectrometerPhase.ELEMENTAL_SCAN_RUNNING;
        if (selectionReady) {
            int pageCapacity = speciesPageCapacity();
            // When the capacity for the current panel height changes, the page is recomputed from
            // the selected session. For example, list index 9 is on page 0 at 12 per page but on
            // page 1 at 8 per page.
            if (selectedSessionIndex > 0 && pageCapacity != speciesPageCapacityUsed) {
                for (int index = 0; index < payload.species().size(); index++) {
                    if (payload.species().get(index).sessionIndex() == selectedSessionIndex) {
                        speciesPage = index / pageCapacity;
                        break;
                    }
                }
            }
            // Stores the capacity in use, so a later build only recomputes the page when the panel
            // height moves across the 220 threshold.
            speciesPageCapacityUsed = pageCapacity;
            int pageCount = speciesPageCount();
            // Bounds the page to 0..pageCount-1: with 13 species at 8 per page there are 2 pages,
            // so a page of 5 becomes 1. pageCount is at least 1, so the result is never negative.
            speciesPage = Math.max(0, Math.min(speciesPage, pageCount - 1));
            // Slice of the species list for this page: page 1 with 13 species at 12 per page gives
            // first 12 and last 13, a single button.
            int first = speciesPage * pageCapacity;
            int last = Math.min(payload.species().size(), first + pageCapacity);
            SpeciesGrid grid = speciesGrid(last - first);
            int buttonGap = 3;
            // The inner width is the panel width less 18 px margin on each side, less the gaps
            // between columns, split across the columns with a minimum of 34. For example, width
            // 400 with 4 columns gives (400 - 36 - 9) / 4 = 88.
            int buttonWidth = Math.max(34, (width - 36 - buttonGap * (grid.columns - 1)) / grid.columns);
            int index = 0;
            for (SpectrometerScreenS2CPayload.SpeciesEntry entry : payload.species().subList(first, last)) {
                int col = index % grid.columns;
                int row = index / grid.columns;
                int x = left + 18 + col * (buttonWidth + buttonGap);
                int y = speciesTop + row * (grid.buttonHeight + grid.rowGap);
                InstrumentButton widget = method_37063(new InstrumentButton(
                        x, y, buttonWidth, grid.buttonHeight, speciesLabel(entry),
                        button -> selectSpecies(entry), ELEMENTAL_ACCENT, false));
                // An unidentified species is only enabled when canCharacterize allows it now; an
                // identified entry is always enabled so its report can be viewed.
                widget.field_22763 = canCharacterize(entry) || entry.atomicNumber() > 0;
                speciesButtons.add(new SpeciesButton(entry, widget));
                index++;
            }
            // Page arrows are only created when the species list spans more than one page.
            if (pageCount > 1) {
                // Placed 3 px under the grid; drawElemental draws the page label at the same y
                // between the arrows.
                int navigationY = speciesTop + grid.height() + 3;
                InstrumentButton previous = method_37063(new InstrumentButton(left + 18, navigationY, 22, 13, class_2561.method_43470("<"), button -> {
                    // The page is not checked here; the arrow is disabled at the first page and
                    // the next build bounds the page anyway.
                    speciesPage--;
                    rememberView();
                    method_41843();
                }, ELEMENTAL_ACCENT, true));
                // Disabled on the first page.
                previous.field_22763 = speciesPage > 0;
                InstrumentButton next = method_37063(new InstrumentButton(left + width - 40, navigationY, 22, 13, class_2561.method_43470(">"), button -> {
                    speciesPage++;
                    rememberView();
                    method_41843();
                }, ELEMENTAL_ACCENT, true));
                // Disabled on the last page.
                next.field_22763 = speciesPage + 1 < pageCount;
            }
        }
        // The bottom button row sits 21 px above the panel's lower edge.
        int bottom = panelBottom() - 21;
        int accent = mode() == SpectrometerAnalysisMode.MOLECULAR ? MOLECULAR_ACCENT : ELEMENTAL_ACCENT;
        // While running, the VIEW RESULTS button starts hidden and inactive; method_25394 turns
        // both on once visualProgress reaches 1.0. sendAction does not call method_25419 for this
        // action.
        if (phase().isRunning()) {
            viewResultsButton = method_37063(new InstrumentButton(field_22789 / 2 - 106, bottom, 128, 16,
                    class_2561.method_43470("VIEW RESULTS"), button -> sendAction(SpectrometerActionC2SPayload.Action.VIEW_RESULTS, 0, 0), accent, false));
            viewResultsButton.field_22763 = false;
            viewResultsButton.field_22764 = false;
        } else if (mode() == SpectrometerAnalysisMode.MOLECULAR && payload.spectrograph().isPresent()) {
            InstrumentButton print = method_37063(new InstrumentButton(field_22789 / 2 - 106, bottom, 128, 16,
                    class_2561.method_43470("PRINT SPECTROGRAPH"), button -> sendAction(SpectrometerActionC2SPayload.Action.PRINT_MOLECULAR, 0, 0), accent, false));
            print.field_22763 = payload.printer().paperLoaded() && !payload.printer().outputExposed()
                    && !payload.printer().molecularAlreadyPrinted();
        } else if (selectedEntry() != null) {
            SpectrometerScreenS2CPayload.SpeciesEntry selected = selectedEntry();
            InstrumentButton action = method_37063(new InstrumentButton(field_22789 / 2 - 106, bottom, 128, 16,
                    class_2561.method_43470(selected.atomicNumber() > 0 ? "PRINT ELEMENT REPORT" : "CHARACTERIZE SPECIES"),
                    button -> sendAction(selected.atomicNumber() > 0 ? SpectrometerActionC2SPayload.Action.PRINT_ELEMENT : SpectrometerActionC2SPayload.Action.CHARACTERIZE,
                            selectedUnknownOrdinal, selected.sessionIndex()), accent, false));
            // Printing an element only needs paper and an empty output tray; characterizing also
            // requires the machine to be in ELEMENTAL_SPECIES_SELECT.
            action.field_22763 = selected.atomicNumber() > 0
                    ? payload.printer().paperLoaded() && !payload.printer().outputExposed()
                    : phase() == SpectrometerPhase.ELEMENTAL_SPECIES_SELECT;
        }
        // The action button spans center -106 to +22 and this one +28 to +106, so the row is 212
        // px wide and centered with a 6 px gap.
        method_37063(new InstrumentButton(field_22789 / 2 + 28, bottom, 78, 16,
                class_5244.field_24334, button -> method_25419(), accent, false));
    }

    /**
     * Copies all three identifiers from the clicked entry, so selectedEntry then matches by
     * session index; the view is stored before method_41843 is called.
     */
    private void selectSpecies(SpectrometerScreenS2CPayload.SpeciesEntry entry) {
        selectedUnknownOrdinal = entry.unknownOrdinal();
        selectedAtomicNumber = entry.atomicNumber();
        selectedSessionIndex = entry.sessionIndex();
        rememberView();
        method_41843();
    }

    /**
     * Only an unidentified species with a positive ordinal can be characterized, and only in the
     * species-select phase.
     */
    private boolean canCharacterize(SpectrometerScreenS2CPayload.SpeciesEntry entry) {
        return entry.atomicNumber() == 0 && entry.unknownOrdinal() > 0
                && phase() == SpectrometerPhase.ELEMENTAL_SPECIES_SELECT;
    }

    /**
     * Unidentified entries show a Roman ordinal (ordinal 3 gives "SPECIES III"). In REALISTIC
     * display mode the periodic symbol is used; otherwise the client's world element cache
     * supplies the symbol, with the periodic symbol used when the cache has no entry.
     */
    private class_2561 speciesLabel(SpectrometerScreenS2CPayload.SpeciesEntry entry) {
        if (entry.atomicNumber() == 0) {
            return class_2561.method_43470("SPECIES " + roman(entry.unknownOrdinal()));
        }
        PeriodicSlot slot = PeriodicSlot.byAtomicNumber(entry.atomicNumber());
        if (ChemistryPresentation.getMode() == ChemistryDisplayMode.REALISTIC) {
            return class_2561.method_43470(slot.symbol());
        }
        ElementIdentity identity = ClientWorldElementCache.get(entry.atomicNumber());
        return class_2561.method_43470(identity == null ? slot.symbol() : identity.symbol());
    }

    /**
     * The view is stored before sending, so it is kept even when the screen is left afterwards.
     * The packet carries the machine position and session nonce along with the action. Every
     * action except VIEW_RESULTS calls method_25419 after sending.
     */
    private void sendAction(SpectrometerActionC2SPayload.Action action, int unknownOrdinal, int sessionIndex) {
        rememberView();
        ClientPlayNetworking.send(new SpectrometerActionC2SPayload(
                payload.machine().pos(), payload.machine().sessionNonce(), action,
                unknownOrdinal, sessionIndex));
        if (action != SpectrometerActionC2SPayload.Action.VIEW_RESULTS) method_25419();
    }

    @Override public boolean method_25421() { return false; }

    @Override
    public void method_25432() {
        // Storing the view before the superclass call keeps the latest page and selection for the
        // next screen opened for the same session.
        rememberView();
        super.method_25432();
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // 69 is the GLFW key code for E
        if (keyCode == 69) {
            method_25419();
            return true;
        }
        // All other keys are handled by the superclass.
        return super.method_25404(keyCode, scanCode, modifiers);
    }

    @Override
    public void method_25420(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        // No vanilla background; the overlay is drawn in method_25394.
    }

    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float delta) {
        // The full-screen overlay is drawn first, then the panel layers, with the superclass call
        // last so its widgets are drawn after the panel.
        graphics.method_25294(0, 0, field_22789, field_22790, -922218477);
        int accent = mode() == SpectrometerAnalysisMode.MOLECULAR ? MOLECULAR_ACCENT : ELEMENTAL_ACCENT;
        drawMonitorFrame(graphics, accent);
        drawHeader(graphics, accent);
        // The segmented progress bar appears only while the phase is running.
        if (phase().isRunning()) drawProgress(graphics, panelLeft() + 18, panelTop() + 36, panelWidth() - 36, accent);
        if (mode() == SpectrometerAnalysisMode.MOLECULAR) {
            drawMolecular(graphics, mouseX, mouseY);
        } else {
            drawElemental(graphics, mouseX, mouseY);
        }
        drawPrinterStatus(graphics, accent);
        // Because visualProgress keeps advancing with local time, VIEW RESULTS can appear without
        // a new payload; it is updated every frame.
        if (viewResultsButton != null) {
            boolean finishedLocally = visualProgress() >= 1.0F;
            viewResultsButton.field_22764 = finishedLocally;
            viewResultsButton.field_22763 = finishedLocally;
        }
        super.method_25394(graphics, mouseX, mouseY, delta);
    }

    /**
     * Builds the panel from rectangles inset by -4 (offset shadow), 0, 3 and 7 px, then a grid
     * with vertical lines every 24 px and horizontal lines every 18 px, then mirrored corner marks
     * and two accent bars under the header.
     */
    private void drawMonitorFrame(class_332 graphics, int accent) {
        int left = panelLeft();
        int top = panelTop();
        int right = left + panelWidth();
        int bottom = panelBottom();
        graphics.method_25294(left - 4, top + 3, right + 4, bottom + 5, 0xB0000000);
        graphics.method_25294(left, top, right, bottom, FRAME);
        graphics.method_25294(left + 3, top + 3, right - 3, bottom - 3, MONITOR);
        graphics.method_25294(left + 7, top + 7, right - 7, bottom - 7, -16315636);
        for (int x = left + 16; x < right - 10; x += 24) graphics.method_25294(x, top + 8, x + 1, bottom - 8, 338346170);
        for (int y = top + 16; y < bottom - 8; y += 18) graphics.method_25294(left + 8, y, right - 8, y + 1, 271237306);
        corner(graphics, left + 5, top + 5, 1, 1, accent);
        corner(graphics, right - 5, top + 5, -1, 1, accent);
        corner(graphics, left + 5, bottom - 5, 1, -1, accent);
        corner(graphics, right - 5, bottom - 5, -1, -1, accent);
        graphics.method_25294(left + 10, top + 27, left + 30, top + 29, accent);
        graphics.method_25294(right - 30, top + 27, right - 10, top + 29, accent);
        graphics.method_25294(left + 12, top + 30, left + 14, top + 34, -12163989);
        graphics.method_25294(right - 14, top + 30, right - 12, top + 34, -12163989);
    }

    /**
     * Draws an L-shaped mark made of two arms, 12 px long and 3 px thick, that point in the
     * directions dx and dy (each +1 or -1). min/max order the corners so negative directions still
     * form a valid rectangle, and +1 includes the end pixel: x = 100 with dx = -1 covers 89 to
     * 101.
     */
    private static void corner(class_332 graphics, int x, int y, int dx, int dy, int color) {
        int x2 = x + dx * 11;
        int y2 = y + dy * 2;
        graphics.method_25294(Math.min(x, x2), Math.min(y, y2), Math.max(x, x2) + 1, Math.max(y, y2) + 1, color);
        x2 = x + dx * 2;
        y2 = y + dy * 11;
        graphics.method_25294(Math.min(x, x2), Math.min(y, y2), Math.max(x, x2) + 1, Math.max(y, y2) + 1, color);
    }

    /**
     * Lays out the header: a 64 px mode badge, the workstation title from x + 82, the paper
     * counter aligned 10 px from the right edge, and the status line under them.
     */
    private void drawHeader(class_332 graphics, int accent) {
        String modeName = mode() == SpectrometerAnalysisMode.MOLECULAR ? "MOLECULAR" : "ELEMENTAL";
        graphics.method_25294(panelLeft() + 10, panelTop() + 10, panelLeft() + 74, panelTop() + 24, accent);
        graphics.method_51433(field_22793, modeName, panelLeft() + 14, panelTop() + 13, MONITOR, false);
        String paper = "PAPER " + payload.printer().paperCount() + "/" + payload.printer().paperCapacity();
        int paperWidth = field_22793.method_1727(paper);
        int paperX = panelLeft() + panelWidth() - 10 - paperWidth;
        // The title width is what remains between x + 82 and the paper counter less 8 px, at least
        // 20: with paperX 300 px right of the panel's left edge, 210 px.
        String workstation = field_22793.method_27523("ANALYTICAL WORKSTATION // AS-21",
                Math.max(20, paperX - panelLeft() - 90));
        graphics.method_51433(field_22793, workstation, panelLeft() + 82, panelTop() + 13, TEXT, false);
        String status = statusLine().getString().toUpperCase(Locale.ROOT);
        // The status line is uppercased and given the panel width less 106 px.
        graphics.method_51433(field_22793, field_22793.method_27523(status, panelWidth() - 106), panelLeft() + 82, panelTop() + 25, MUTED, false);
        graphics.method_51433(field_22793, paper, paperX, panelTop() + 13, accent, false);
    }

    /**
     * Draws one of three states: the animated scan while MOLECULAR_RUNNING, a placeholder when
     * there is no trace, or the interactive trace.
     */
    private void drawMolecular(class_332 graphics, int mouseX, int mouseY) {
        if (phase() == SpectrometerPhase.MOLECULAR_RUNNING) {
            drawMolecularScan(graphics);
            return;
        }
        if (payload.spectrograph().isEmpty()) {
            int y = panelTop() + panelHeight() / 2 - 14;
            graphics.method_27534(field_22793, class_2561.method_43470("NO MOLECULAR TRACE AVAILABLE"), field_22789 / 2, y, MUTED);
            graphics.method_27534(field_22793, class_2561.method_43470("Load a prepared carrier and begin molecular analysis"), field_22789 / 2, y + 14, -11046539);
            return;
        }
        SpectrographTooltipComponent graph = new SpectrographTooltipComponent(payload.spectrograph().orElseThrow());
        int naturalWidth = graph.method_32664(field_22793);
        int naturalHeight = graph.method_32661();
        int graphTop = panelTop() + 57;
        int graphBottom = panelBottom() - 61;
        // The scale fits the trace into the panel width less 38 and the height between graphTop
        // and graphBottom (at least 20), capped at 1.8. For a 200x100 trace in a 438-wide panel
        // with 180 px of height, width allows 2.0 and height 1.8, so 1.8 is used.
        float scale = Math.min(1.8F, Math.min((panelWidth() - 38.0F) / naturalWidth,
                Math.max(20.0F, graphBottom - graphTop) / naturalHeight));
        // The 0.5 floor can make the trace larger than the available space on very small panels.
        scale = Math.max(0.5F, scale);
        int graphWidth = Math.round(naturalWidth * scale);
        int graphHeight = Math.round(naturalHeight * scale);
        // Centered across the whole screen and centered vertically within the graph area.
        int x = (field_22789 - graphWidth) / 2;
        int y = graphTop + Math.max(0, (graphBottom - graphTop - graphHeight) / 2);
        graphics.method_25294(x - 9, y - 9, x + graphWidth + 9, y + graphHeight + 9, -15717070);
        graphics.method_25294(x - 6, y - 6, x + graphWidth + 6, y + graphHeight + 6, -15188156);
        // Push, then translate and scale, so the component draws in its own unscaled coordinates
        // starting at 0,0.
        graphics.method_51448().method_22903();
        graphics.method_51448().method_46416(x, y, 0.0F);
        graphics.method_51448().method_22905(scale, scale, 1.0F);
        // The mouse is mapped back into the component's unscaled space: mouse x 250, x 150 and
        // scale 2 give 50.
        int localMouseX = Math.round((mouseX - x) / scale);
        int localMouseY = Math.round((mouseY - y) / scale);
        // The tooltip context receives both local and screen mouse positions before the component
        // renders.
        InteractiveTooltipContext.begin(localMouseX, localMouseY, mouseX, mouseY);
        try {
            graph.method_32666(field_22793, 0, 0, graphics);
        } finally {
            // The pose is popped before flushCard, so any hover card is drawn in screen space;
            // finally makes sure the pop and end happen even if rendering throws.
            graphics.method_51448().method_22909();
            InteractiveTooltipContext.flushCard(graphics, field_22793);
            InteractiveTooltipContext.end();
        }
        // The caption is placed 11 px below the trace but never lower than 56 px above the panel
        // bottom.
        graphics.method_27534(field_22793, class_2561.method_43470("INTERACTIVE IR / NMR TRACE  //  HOVER A PEAK FOR ASSIGNMENT"),
                field_22789 / 2, Math.min(panelBottom() - 56, y + graphHeight + 11), MOLECULAR_ACCENT);
    }

    /**
     * Four stage cards share the width with 5 px gaps, at least 48 px each. The active stage is
     * floor(progress * 4), capped at 3 so progress 1.0 stays on the last card; progress 0.6 makes
     * RESONATE active and the first two complete.
     */
    private void drawMolecularScan(class_332 graphics) {
        float progress = visualProgress();
        int left = panelLeft() + 24;
        int right = panelLeft() + panelWidth() - 24;
        int top = panelTop() + 67;
        int bottom = panelBottom() - 72;
        String[] stages = {"EXCITE", "ABSORB", "RESONATE", "CORRELATE"};
        int stage = Math.min(3, (int) (progress * stages.length));
        int gap = 5;
        int cardWidth = Math.max(48, (right - left - gap * 3) / 4);
        for (int i = 0; i < stages.length; i++) {
            int x = left + i * (cardWidth + gap);
            boolean complete = i < stage;
            boolean active = i == stage;
            graphics.method_25294(x, top, x + cardWidth, bottom,
                    active ? -15252664 : -15718355);
            graphics.method_25294(x, top, x + cardWidth, top + 2,
                    complete || active ? MOLECULAR_ACCENT : -13282984);
            graphics.method_27534(field_22793, class_2561.method_43470(stages[i]), x + cardWidth / 2, top + 8,
                    complete ? -9378896 : (active ? MOLECULAR_ACCENT : MUTED));
            int iconTop = top + 21;
            int iconBottom = bottom - 5;
            // The icon is skipped when less than 8 px of card height is left under the label.
            if (iconBottom > iconTop + 7) {
                int iconCenterY = (iconTop + iconBottom) / 2;
                // Icons are designed for about 54 by 50 px and are only ever scaled down to fit
                // the card.
                float iconScale = Math.min(1.0F, Math.min((iconBottom - iconTop) / 50.0F,
                        Math.max(8, cardWidth - 8) / 54.0F));
                // Translating to the icon center, scaling, then translating back scales the icon
                // around its center while it is still drawn with unscaled coordinates.
                graphics.method_51448().method_22903();
                graphics.method_51448().method_46416(x + cardWidth / 2.0F, iconCenterY, 0.0F);
                graphics.method_51448().method_22905(iconScale, iconScale, 1.0F);
                graphics.method_51448().method_46416(-(x + cardWidth / 2.0F), -iconCenterY, 0.0F);
                drawMolecularStageIcon(graphics, i, x + cardWidth / 2, iconCenterY, active, progress);
                graphics.method_51448().method_22909();
            }
            // Connectors sit only between cards and light up once the card on their left is
            // complete.
            if (i < stages.length - 1) {
                int arrowX = x + cardWidth + 1;
                graphics.method_25294(arrowX, (top + bottom) / 2, arrowX + gap - 1, (top + bottom) / 2 + 1,
                        i < stage ? MOLECULAR_ACCENT : -13282984);
            }
        }
        graphics.method_27534(field_22793, class_2561.method_43470(
                "IR ABSORPTION + MAGNETIC RESONANCE // MOLECULAR TRACE RECONSTRUCTION"),
                field_22789 / 2, bottom + 8, MOLECULAR_ACCENT);
    }

    /**
     * Animated from the clock reading: pulse switches between two colours every 140 clock units,
     * and only the active card uses it. Each case draws one stage, with the default case used for
     * the final stage.
     */
    private void drawMolecularStageIcon(class_332 graphics, int stage, int centerX, int centerY,
                                        boolean active, float progress) {
        long time = class_156.method_658();
        int pulse = ((time / 140L) & 1L) == 0L ? MOLECULAR_ACCENT : -7536648;
        int color = active ? pulse : -10980488;
        switch (stage) {
            case 0 -> {
                graphics.method_25294(centerX - 23, centerY - 1, centerX + 24, centerY + 2, -13282984);
                // floorMod keeps the offset in 0..44, so the packet loops across a 45 px band.
                int packet = centerX - 22 + Math.floorMod((int) (time / 34L), 45);
                graphics.method_25294(packet - 2, centerY - 5, packet + 3, centerY + 6, color);
                for (int x = centerX - 18; x < centerX + 18; x += 8) {
                    // Integer division truncates toward zero, so offsets -18, -10, -2, 6, 14 give
                    // quotients -2, -1, 0, 0, 1 and marks at -7, +7, -7, -7, +7.
                    int offset = ((x - centerX) / 8 & 1) == 0 ? -7 : 7;
                    graphics.method_25294(x, centerY + offset, x + 3, centerY + offset + 3, color);
                }
            }
            case 1 -> {
                graphics.method_25294(centerX - 25, centerY - 15, centerX + 26, centerY - 13, color);
                // Fixed bar lengths hanging down from the baseline at centerY - 14, 10 px apart.
                int[] dips = {8, 25, 14, 31, 19};
                for (int i = 0; i < dips.length; i++) {
                    int x = centerX - 21 + i * 10;
                    graphics.method_25294(x, centerY - 14, x + 3, centerY - 14 + dips[i], color);
                }
                // The sweeping cursor covers 49 px and appears only on the active card.
                if (active) {
                    int cursor = centerX - 24 + Math.floorMod((int) (time / 30L), 49);
                    graphics.method_25294(cursor, centerY - 22, cursor + 1, centerY + 22, -1377286);
                }
            }
            case 2 -> {
                graphics.method_25294(centerX - 24, centerY + 19, centerX + 25, centerY + 21, -10980488);
                // Six bars rise from centerY + 19, 8 px apart, with odd bars in a second colour.
                int[] peaks = {7, 27, 12, 36, 17, 24};
                for (int i = 0; i < peaks.length; i++) {
                    int x = centerX - 21 + i * 8;
                    graphics.method_25294(x, centerY + 19 - peaks[i], x + 3, centerY + 19,
                            i % 2 == 0 ? color : -996253);
                }
                graphics.method_25294(centerX - 3, centerY - 24, centerX + 4, centerY - 20, active ? pulse : color);
            }
            default -> {
                graphics.method_25294(centerX - 24, centerY - 13, centerX + 25, centerY - 11, -10980488);
                graphics.method_25294(centerX - 24, centerY + 13, centerX + 25, centerY + 15, -10980488);
                for (int i = 0; i < 7; i++) {
                    int x = centerX - 21 + i * 7;
                    // Heights follow 4 + (i * 17 mod 15): i = 0, 1, 2 give 4, 6, 8, and each bar
                    // has a mirrored partner hanging from the lower rule.
                    int height = 4 + Math.floorMod(i * 17, 15);
                    graphics.method_25294(x, centerY - 12, x + 2, centerY - 12 + height, color);
                    graphics.method_25294(x + 2, centerY + 13 - height, x + 4, centerY + 13, -996253);
                }
                // The marker moves 46 px across as total progress goes from 0 to 1.
                int marker = centerX - 23 + Math.round(progress * 46.0F);
                graphics.method_25294(marker, centerY - 23, marker + 2, centerY + 24, active ? -1377286 : color);
            }
        }
    }

    /**
     * Draws the elemental view below the species grid: the scan animation, then (after the page
     * label) the characterization sequence, the summary with nothing selected, an unknown-species
     * placeholder, or the atomic report.
     */
    private void drawElemental(class_332 graphics, int mouseX, int mouseY) {
        if (phase() == SpectrometerPhase.ELEMENTAL_SCAN_RUNNING) {
            drawInitialElementalScan(graphics);
            return;
        }
        int pageCapacity = speciesPageCapacity();
        // Visible species on the current page: 13 species on page 1 at 12 per page gives 1; max(0)
        // handles a page past the end.
        int visibleSpecies = Math.min(pageCapacity, Math.max(0, payload.species().size() - speciesPage * pageCapacity));
        boolean paged = speciesPageCount() > 1;
        SpeciesGrid grid = speciesGrid(visibleSpecies);
        // Content starts 19 px under the grid when paged, leaving room for the arrow row and
        // label, otherwise 6 px.
        int visualTop = speciesTop() + grid.height() + (paged ? 19 : 6);
        if (paged) {
            graphics.method_27534(field_22793, class_2561.method_43470("SPECIES BANK " + (speciesPage + 1) + " / " + speciesPageCount()),
                    field_22789 / 2, speciesTop() + grid.height() + 3, ELEMENTAL_ACCENT);
        }
        // While characterizing, the stage sequence replaces every selection-based view.
        if (phase() == SpectrometerPhase.ELEMENTAL_CHARACTERIZING) {
            drawCharacterizationSequence(graphics, visualTop);
            return;
        }
        SpectrometerScreenS2CPayload.SpeciesEntry selected = selectedEntry();
        if (selected == null) {
            drawSpeciesSummary(graphics, visualTop);
            return;
        }
        // An unidentified selection shows a text prompt and a three-shell placeholder atom, with
        // each position held above the panel bottom.
        if (selected.atomicNumber() == 0) {
            graphics.method_27534(field_22793, class_2561.method_43470("SPECIES " + roman(selected.unknownOrdinal())
                    + " // CHEMICAL IDENTITY UNKNOWN"), field_22789 / 2, Math.min(panelBottom() - 78, visualTop + 17), ELEMENTAL_ACCENT);
            graphics.method_27534(field_22793, class_2561.method_43470("Begin characterization to resolve nuclear, shell, and spectral evidence"),
                    field_22789 / 2, Math.min(panelBottom() - 63, visualTop + 33), MUTED);
            drawUnknownAtom(graphics, field_22789 / 2, Math.min(panelBottom() - 92, visualTop + 73), 3, 0.65F);
            return;
        }
        // An identified element gets its interactive atomic structure report.
        drawNaturalAtomReport(graphics, selected.atomicNumber(), visualTop, mouseX, mouseY);
    }

    /**
     * Uses the same card layout and stage arithmetic as drawMolecularScan, with elemental labels,
     * colours and icons.
     */
    private void drawInitialElementalScan(class_332 graphics) {
        float progress = visualProgress();
        int left = panelLeft() + 24;
        int right = panelLeft() + panelWidth() - 24;
        int top = panelTop() + 67;
        int bottom = panelBottom() - 72;
        String[] stages = {"ATOMIZE", "IONIZE", "EMISSION", "MASS SORT"};
        int stage = Math.min(3, (int) (progress * 4.0F));
        int gap = 5;
        int cardWidth = Math.max(48, (right - left - gap * 3) / 4);
        for (int i = 0; i < stages.length; i++) {
            int x = left + i * (cardWidth + gap);
            boolean complete = i < stage;
            boolean active = i == stage;
            graphics.method_25294(x, top, x + cardWidth, bottom,
                    active ? -14529202 : -15718355);
            graphics.method_25294(x, top, x + cardWidth, top + 2,
                    complete || active ? ELEMENTAL_ACCENT : -13282984);
            graphics.method_27534(field_22793, class_2561.method_43470(stages[i]), x + cardWidth / 2, top + 8,
                    complete ? -9378896 : (active ? ELEMENTAL_ACCENT : MUTED));
            int iconTop = top + 21;
            int iconBottom = bottom - 5;
            if (iconBottom > iconTop + 7) {
                int iconCenterY = (iconTop + iconBottom) / 2;
                float iconScale = Math.min(1.0F, Math.min((iconBottom - iconTop) / 50.0F,
                        Math.max(8, cardWidth - 8) / 54.0F));
                graphics.method_51448().method_22903();
                graphics.method_51448().method_46416(x + cardWidth / 2.0F, iconCenterY, 0.0F);
                graphics.method_51448().method_22905(iconScale, iconScale, 1.0F);
                graphics.method_51448().method_46416(-(x + cardWidth / 2.0F), -iconCenterY, 0.0F);
                drawScanStageIcon(graphics, i, x + cardWidth / 2, iconCenterY, active, progress);
                graphics.method_51448().method_22909();
            }
            if (i < 3) {
                int arrowX = x + cardWidth + 1;
                graphics.method_25294(arrowX, (top + bottom) / 2, arrowX + gap - 1, (top + bottom) / 2 + 1,
                        i < stage ? ELEMENTAL_ACCENT : -13282984);
            }
        }
        graphics.method_27534(field_22793, class_2561.method_43470(
                "DESTRUCTIVE ATOMIC SCAN // SPECIES SEPARATION IN PROGRESS"),
                field_22789 / 2, bottom + 8, ELEMENTAL_ACCENT);
    }

    /**
     * Uses the same pulse rule as the molecular icons, with a different second colour.
     */
    private void drawScanStageIcon(class_332 graphics, int stage, int centerX, int centerY,
                                   boolean active, float progress) {
        int pulse = ((class_156.method_658() / 140L) & 1L) == 0L ? ELEMENTAL_ACCENT : -10098975;
        int color = active ? pulse : -10980488;
        switch (stage) {
            case 0 -> {
                // Nine fixed scattered points: dx falls in -15..15 and dy in -17..17; i = 2 gives
                // dx 34 mod 31 - 15 = -12 and dy 22 - 17 = 5.
                for (int i = 0; i < 9; i++) {
                    int dx = Math.floorMod(i * 17, 31) - 15;
                    int dy = Math.floorMod(i * 11, 35) - 17;
                    graphics.method_25294(centerX + dx, centerY + dy, centerX + dx + 3, centerY + dy + 3, color);
                }
                // A horizontal line loops over 40 px of height with the clock.
                int sweep = centerY - 20 + Math.floorMod((int) (class_156.method_658() / 35L), 40);
                graphics.method_25294(centerX - 20, sweep, centerX + 21, sweep + 1, active ? ELEMENTAL_ACCENT : -13282984);
            }
            case 1 -> {
                // A static shape, coloured only by the active or inactive colour.
                graphics.method_25294(centerX - 2, centerY - 22, centerX + 2, centerY + 23, color);
                graphics.method_25294(centerX - 15, centerY - 8, centerX + 1, centerY - 5, color);
                graphics.method_25294(centerX, centerY + 7, centerX + 16, centerY + 10, color);
                graphics.method_25294(centerX - 5, centerY - 2, centerX + 6, centerY + 3, -1640203);
            }
            case 2 -> {
                int[] heights = {8, 25, 13, 34, 18, 29, 10};
                for (int i = 0; i < heights.length; i++) {
                    int x = centerX - 24 + i * 8;
                    graphics.method_25294(x, centerY + 20 - heights[i], x + 3, centerY + 20,
                            i % 2 == 0 ? color : -4752407);
                }
            }
            default -> {
                graphics.method_25294(centerX - 22, centerY + 18, centerX + 23, centerY + 20, -10980488);
                for (int i = 0; i < 6; i++) {
                    int x = centerX - 19 + i * 7;
                    // Bar heights fall in 7..33 from 7 + (i * 13 mod 27).
                    int h = 7 + Math.floorMod(i * 13, 27);
                    graphics.method_25294(x, centerY + 18 - h, x + 2, centerY + 18, color);
                }
                // The marker moves 40 px across with total progress.
                int marker = centerX - 20 + Math.round(progress * 40.0F);
                graphics.method_25294(marker, centerY - 23, marker + 1, centerY + 22, active ? ELEMENTAL_ACCENT : -13282984);
            }
        }
    }

    /**
     * Draws four stage tabs, then an illustration for the current stage, then a footer naming that
     * stage. Each illustration receives its own progress, progress * 4 minus the stage number:
     * total 0.6 gives stage 2 with 0.4 of that stage done.
     */
    private void drawCharacterizationSequence(class_332 graphics, int visualTop) {
        float progress = visualProgress();
        int stage = Math.min(3, (int) (progress * 4));
        String[] labels = {"NUCLEUS", "SHELLS", "SPECTRUM", "BOHR MODEL"};
        int left = panelLeft() + 25;
        int right = panelLeft() + panelWidth() - 25;
        // Tabs start at visualTop or 82 px below the panel top, whichever is lower.
        int y = Math.max(visualTop, panelTop() + 82);
        int footerTop = panelBottom() - 53;
        // Four tabs with 3 px gaps share the width, each at least 48 px.
        int width = Math.max(48, (right - left - 9) / 4);
        for (int i = 0; i < labels.length; i++) {
            int x = left + i * (width + 3);
            // Completed, current and future stages each get their own colour for the underline and
            // the label.
            int color = i < stage ? -10234211 : (i == stage ? ELEMENTAL_ACCENT : -13349549);
            graphics.method_25294(x, y, x + width, y + 14, -15718870);
            graphics.method_25294(x, y + 12, x + width, y + 14, color);
            graphics.method_27534(field_22793, class_2561.method_43470(labels[i]), x + width / 2, y + 2, color);
        }
        int iconTop = y + 19;
        int iconBottom = footerTop - 5;
        // The illustration is skipped when fewer than 9 px of height remain above the footer.
        if (iconBottom <= iconTop + 8) return;
        int centerY = (iconTop + iconBottom) / 2;
        // Illustrations are designed for roughly 180 by 108 px and are only scaled down.
        float iconScale = Math.min(1.0F, Math.min((iconBottom - iconTop) / 108.0F, (right - left) / 180.0F));
        graphics.method_51448().method_22903();
        // The scale is applied around the screen's horizontal center and centerY, so the
        // illustration stays centered.
        graphics.method_51448().method_46416(field_22789 / 2.0F, centerY, 0.0F);
        graphics.method_51448().method_22905(iconScale, iconScale, 1.0F);
        graphics.method_51448().method_46416(-field_22789 / 2.0F, -centerY, 0.0F);
        switch (stage) {
            case 0 -> drawNuclearCharacterization(graphics, field_22789 / 2, centerY, progress * 4.0F);
            case 1 -> drawShellCharacterization(graphics, field_22789 / 2, centerY, progress * 4.0F - 1.0F);
            case 2 -> drawSpectrumCharacterization(graphics, field_22789 / 2, centerY, progress * 4.0F - 2.0F);
            default -> drawBohrCharacterization(graphics, field_22789 / 2, centerY, progress * 4.0F - 3.0F);
        }
        graphics.method_51448().method_22909();
        // Visual progress is converted back to ticks so the footer follows the same quarter rule
        // as the tabs: max 100 and progress 0.6 give 60, "Spectral interpretation". max(1) keeps
        // the maximum positive.
        graphics.method_27534(field_22793, class_2561.method_43470(characterizationStage(Math.round(progress * Math.max(1, payload.machine().maxProgress())),
                Math.max(1, payload.machine().maxProgress()))
                .toUpperCase(Locale.ROOT)), field_22789 / 2, footerTop, ELEMENTAL_ACCENT);
    }

    /**
     * A scan line moves down 62 px as stage progress (passed through class_3532.method_15363 with
     * bounds 0 and 1) grows. 26 dots sit on a spiral stepped by a fixed angle, with radius in five
     * bands from 4 to 22.4, and alternate between the two colours used for the "p+" and "n0"
     * labels.
     */
    private void drawNuclearCharacterization(class_332 graphics, int cx, int cy, float stageProgress) {
        int scanY = cy - 31 + Math.round(62.0F * class_3532.method_15363(stageProgress, 0.0F, 1.0F));
        pixelCircle(graphics, cx, cy, 28, -10582648);
        for (int i = 0; i < 26; i++) {
            double angle = i * 2.399963;
            float radius = 4.0F + (i % 5) * 4.6F;
            int x = cx + Math.round((float) Math.cos(angle) * radius);
            int y = cy + Math.round((float) Math.sin(angle) * radius);
            int color = i % 2 == 0 ? -1811632 : -12739632;
            graphics.method_25294(x - 2, y - 2, x + 3, y + 3, color);
        }
        graphics.method_25294(cx - 42, scanY, cx + 43, scanY + 2, ELEMENTAL_ACCENT);
        graphics.method_51433(field_22793, "p+", cx - 66, cy - 5, -1811632, false);
        graphics.method_51433(field_22793, "n0", cx + 52, cy - 5, -12739632, false);
    }

    private void drawShellCharacterization(class_332 graphics, int cx, int cy, float stageProgress) {
        // Shells grow from 1 to 4 across the stage: stage progress 0.5 gives 1 + 2 = 3 shells.
        int shells = 1 + Math.min(3, (int) (class_3532.method_15363(stageProgress, 0.0F, 0.999F) * 4.0F));
        graphics.method_25294(cx - 3, cy - 3, cx + 4, cy + 4, -1811632);
        for (int shell = 1; shell <= shells; shell++) {
            int radius = 12 + shell * 10;
            pixelCircle(graphics, cx, cy, radius, shell == shells ? ELEMENTAL_ACCENT : -11891311);
            // Shell n carries 2 + 2n electrons (4, 6, 8, 10), rotated by the clock; the newest
            // shell is drawn in the accent colour.
            int electrons = 2 + shell * 2;
            for (int electron = 0; electron < electrons; electron++) {
                double angle = 2.0 * Math.PI * electron / electrons + class_156.method_658() / 900.0;
                int x = cx + (int) Math.round(Math.cos(angle) * radius);
                int y = cy + (int) Math.round(Math.sin(angle) * radius);
                graphics.method_25294(x - 1, y - 1, x + 2, y + 2, -1378057);
            }
        }
    }

    /**
     * Eleven fixed bars 15 px apart on a 166 px baseline, every third bar in a second colour, with
     * a scan line that moves left to right across the stage.
     */
    private void drawSpectrumCharacterization(class_332 graphics, int cx, int cy, float stageProgress) {
        int left = cx - 83;
        int right = cx + 83;
        int base = cy + 28;
        graphics.method_25294(left, base, right, base + 1, -9268330);
        int[] heights = {9, 31, 14, 51, 23, 38, 17, 45, 12, 27, 19};
        for (int i = 0; i < heights.length; i++) {
            int x = left + 7 + i * 15;
            int color = i % 3 == 0 ? -4883226 : ELEMENTAL_ACCENT;
            graphics.method_25294(x, base - heights[i], x + 3, base, color);
        }
        int scanX = left + Math.round((right - left) * class_3532.method_15363(stageProgress, 0.0F, 1.0F));
        graphics.method_25294(scanX, cy - 32, scanX + 2, base + 4, -1508102);
        graphics.method_25294(scanX - 5, cy - 32, scanX + 7, cy - 30, -2132214534);
    }

    private void drawBohrCharacterization(class_332 graphics, int cx, int cy, float stageProgress) {
        int shells = 1 + Math.min(3, (int) (class_3532.method_15363(stageProgress, 0.0F, 0.999F) * 4.0F));
        // Bracket half-size is (panelHeight - 195) / 2 kept within 24..44: a panel height of 270
        // gives 37, and the atom radius is 33.
        int bracket = Math.max(24, Math.min(44, (panelBottom() - 73 - (panelTop() + 122)) / 2));
        drawUnknownAtom(graphics, cx, cy, shells, stageProgress, Math.max(18, bracket - 4));
        // Only the top-left and bottom-right bracket corners are drawn.
        graphics.method_25294(cx - bracket, cy - bracket, cx - bracket + 9, cy - bracket + 2, ELEMENTAL_ACCENT);
        graphics.method_25294(cx - bracket, cy - bracket, cx - bracket + 2, cy - bracket + 9, ELEMENTAL_ACCENT);
        graphics.method_25294(cx + bracket - 9, cy + bracket - 2, cx + bracket, cy + bracket, ELEMENTAL_ACCENT);
        graphics.method_25294(cx + bracket - 2, cy + bracket - 9, cx + bracket, cy + bracket, ELEMENTAL_ACCENT);
    }

    private void drawUnknownAtom(class_332 graphics, int cx, int cy, int shells, float phase) {
        // Uses a 42 px outer shell.
        drawUnknownAtom(graphics, cx, cy, shells, phase, 42);
    }

    /**
     * Draws a two-colour nucleus and shells at evenly spaced radii: outer radius 42 with 3 shells
     * gives 14, 28 and 42, none under 8. Shell n has 3n electrons, rotated by phase * 1.8 radians.
     */
    private void drawUnknownAtom(class_332 graphics, int cx, int cy, int shells, float phase, int outerRadius) {
        graphics.method_25294(cx - 4, cy - 4, cx, cy + 4, -1811632);
        graphics.method_25294(cx, cy - 4, cx + 4, cy + 4, -12739632);
        for (int shell = 1; shell <= shells; shell++) {
            int radius = Math.max(8, Math.round(outerRadius * shell / (float) shells));
            pixelCircle(graphics, cx, cy, radius, -11887719);
            int count = shell * 3;
            for (int i = 0; i < count; i++) {
                double angle = 2.0 * Math.PI * i / count + phase * 1.8;
                int x = cx + (int) Math.round(Math.cos(angle) * radius);
                int y = cy + (int) Math.round(Math.sin(angle) * radius);
                graphics.method_25294(x - 1, y - 1, x + 2, y + 2, -1443851);
            }
        }
    }

    /**
     * Plots single pixels around the ring, max(24, 3 * radius) of them: radius 28 gives 84 points.
     */
    private static void pixelCircle(class_332 graphics, int cx, int cy, int radius, int color) {
        int steps = Math.max(24, radius * 3);
        for (int i = 0; i < steps; i++) {
            double angle = 2.0 * Math.PI * i / steps;
            int x = cx + (int) Math.round(Math.cos(angle) * radius);
            int y = cy + (int) Math.round(Math.sin(angle) * radius);
            graphics.method_25294(x, y, x + 1, y + 1, color);
        }
    }

    private void drawSpeciesSummary(class_332 graphics, int visualTop) {
        // The larger of the detected count and the list size is shown, since either may be the
        // greater.
        int count = Math.max(payload.detectedCount(), payload.species().size());
        int y = Math.min(panelBottom() - 90, visualTop + 43);
        // At most 12 dots on a 46 by 25 px ellipse, spaced by the full count: with 20 species the
        // 12 dots cover 12/20 of the ring. With a count of 0, one dot is still drawn at angle 0.
        for (int i = 0; i < Math.max(1, Math.min(count, 12)); i++) {
            double angle = 2.0 * Math.PI * i / Math.max(1, count);
            int x = field_22789 / 2 + (int) Math.round(Math.cos(angle) * 46.0D);
            int dotY = y + (int) Math.round(Math.sin(angle) * 25.0D);
            graphics.method_25294(x - 3, dotY - 3, x + 4, dotY + 4, i % 2 == 0 ? ELEMENTAL_ACCENT : -9906230);
        }
        graphics.method_27534(field_22793, class_2561.method_43470(count + " DISTINCT ATOMIC SPECIES DETECTED"), field_22789 / 2, y + 41, ELEMENTAL_ACCENT);
        graphics.method_27534(field_22793, class_2561.method_43470("Select a species bank above to characterize or inspect"),
                field_22789 / 2, y + 55, MUTED);
    }

    /**
     * Fits the atomic structure into the space between visualTop (no higher than 88 px below the
     * panel top) and 47 px above the panel bottom, with 3 px padding, a scale cap of 1.35 and no
     * lower bound. It centers the result and renders it with the same pose and tooltip-context
     * order as drawMolecular.
     */
    private void drawNaturalAtomReport(class_332 graphics, int atomicNumber, int visualTop, int mouseX, int mouseY) {
        AtomicStructureTooltipComponent atom = new AtomicStructureTooltipComponent(atomicNumber);
        int viewportTop = Math.max(visualTop, panelTop() + 88);
        int viewportBottom = panelBottom() - 47;
        // Nothing is drawn when 6 px or less of height is available.
        if (viewportBottom <= viewportTop + 6) return;
        int viewportHeight = viewportBottom - viewportTop - 6;
        float scale = Math.min(1.35F, Math.min((panelWidth() - 44.0F) / atom.naturalWidth(),
                viewportHeight / (float) atom.naturalHeight()));
        // Floored sizes of at least 1 keep the centering arithmetic from working with a zero size.
        int drawnWidth = Math.max(1, (int) Math.floor(atom.naturalWidth() * scale));
        int drawnHeight = Math.max(1, (int) Math.floor(atom.naturalHeight() * scale));
        int x = (field_22789 - drawnWidth) / 2;
        int y = viewportTop + 3 + Math.max(0, (viewportHeight - drawnHeight) / 2);
        graphics.method_25294(x - 5, y - 3, x + drawnWidth + 5, y + drawnHeight + 3, -15189956);
        // The mouse is mapped into the component's unscaled space before the pose changes, as in
        // drawMolecular.
        int localMouseX = Math.round((mouseX - x) / scale);
        int localMouseY = Math.round((mouseY - y) / scale);
        graphics.method_51448().method_22903();
        graphics.method_51448().method_46416(x, y, 0.0F);
        graphics.method_51448().method_22905(scale, scale, 1.0F);
        InteractiveTooltipContext.begin(localMouseX, localMouseY, mouseX, mouseY);
        try {
            atom.method_32666(field_22793, 0, 0, graphics);
        } finally {
            graphics.method_51448().method_22909();
            InteractiveTooltipContext.flushCard(graphics, field_22793);
            InteractiveTooltipContext.end();
        }
    }

    /**
     * The bar leaves 35 px for the percentage, is at least 48 px wide and has between 8 and 30
     * segments. Width 400 gives a bar of 365, 30 segments of (365 - 58) / 30 = 10 px, and a ratio
     * of 0.5 lights round(15) = 15 segments.
     */
    private void drawProgress(class_332 graphics, int x, int y, int width, int accent) {
        int barWidth = Math.max(48, width - 35);
        int segments = Math.max(8, Math.min(30, barWidth / 12));
        int gap = 2;
        int segmentWidth = Math.max(2, (barWidth - (segments - 1) * gap) / segments);
        float ratio = visualProgress();
        for (int segment = 0; segment < segments; segment++) {
            int sx = x + segment * (segmentWidth + gap);
            int color = segment < Math.round(ratio * segments) ? accent : -14665667;
            graphics.method_25294(sx, y, sx + segmentWidth, y + 5, color);
        }
        graphics.method_51433(field_22793, Math.round(ratio * 100.0F) + "%", x + barWidth + 5, y - 2, TEXT, false);
    }

    /**
     * While running, elapsed ticks since construction (clock units / 50) are added to the
     * payload's progress. Progress 40 of 200 after 1000 clock units gives (40 + 20) / 200 = 0.3.
     * The result is passed through class_3532.method_15363 with bounds 0 and 1, and max(1) keeps
     * the divisor positive.
     */
    private float visualProgress() {
        int maximum = Math.max(1, payload.machine().maxProgress());
        float elapsedTicks = (class_156.method_658() - openedAtMs) / 50.0F;
        float value = phase().isRunning() ? payload.machine().progress() + elapsedTicks : payload.machine().progress();
        return class_3532.method_15363(value / maximum, 0.0F, 1.0F);
    }

    /**
     * Printer message priority: a sheet waiting in the tray comes first, then an empty tray, then
     * the paper count.
     */
    private void drawPrinterStatus(class_332 graphics, int accent) {
        String line;
        int color;
        if (payload.printer().outputExposed()) {
            line = "PRINTED SHEET READY IN PHYSICAL PAPER TRAY";
            color = -9247078;
        } else if (!payload.printer().paperLoaded()) {
            line = "PAPER TRAY EMPTY // INSERT REGULAR PAPER";
            color = -7694183;
        } else {
            line = "PAPER TRAY " + payload.printer().paperCount() + "/" + payload.printer().paperCapacity();
            color = accent;
        }
        graphics.method_27534(field_22793, class_2561.method_43470(line), field_22789 / 2, panelBottom() - 42, color);
    }

    /**
     * The scan phase gets a fixed process line and characterization gets the current stage name.
     * Other phases use the phase's method_15434 string with underscores replaced by spaces.
     */
    private class_2561 statusLine() {
        if (phase() == SpectrometerPhase.ELEMENTAL_SCAN_RUNNING) {
            return class_2561.method_43470("Atomization > ionization > atomic emission > mass analysis");
        }
        if (phase() == SpectrometerPhase.ELEMENTAL_CHARACTERIZING) {
            int progress = Math.round(visualProgress() * Math.max(1, payload.machine().maxProgress()));
            return class_2561.method_43470(characterizationStage(progress, Math.max(1, payload.machine().maxProgress())));
        }
        return class_2561.method_43470(phase().method_15434().replace('_', ' '));
    }

    /**
     * Uses the block entity's characterization maximum as the scale.
     */
    private static String characterizationStage(int progress) { return characterizationStage(progress, SpectrometerBlockEntity.CHARACTERIZATION_MAX_PROGRESS); }

    /**
     * Splits progress into quarters of the maximum: with 100, values under 25, 50 and 75 give the
     * first three stages and the rest give the last. Below 4, quarter becomes 1: a maximum of 2
     * maps 0, 1, 2 and above to the four stages in turn.
     */
    private static String characterizationStage(int progress, int maximum) {
        int quarter = Math.max(1, maximum / 4);
        if (progress < quarter) return "Nuclear analysis";
        if (progress < quarter * 2) return "Electron-shell analysis";
        if (progress < quarter * 3) return "Spectral interpretation";
        return "Reconstructing Bohr-style atom";
    }

    /**
     * A positive session index decides alone; otherwise an identified element matches by atomic
     * number and an unidentified one by ordinal among entries with atomic number 0. Returns null
     * when nothing matches.
     */
    private SpectrometerScreenS2CPayload.SpeciesEntry selectedEntry() {
        if (selectedSessionIndex > 0) {
            return payload.species().stream().filter(entry -> entry.sessionIndex() == selectedSessionIndex)
                    .findFirst().orElse(null);
        }
        return payload.species().stream().filter(entry -> selectedAtomicNumber > 0
                ? entry.atomicNumber() == selectedAtomicNumber : entry.atomicNumber() == 0
                && entry.unknownOrdinal() == selectedUnknownOrdinal).findFirst().orElse(null);
    }

    private int speciesPageCount() {
        int capacity = speciesPageCapacity();
        // Ceiling division with at least one page: 13 species at 8 per page give 2, and an empty
        // list gives 1.
        return Math.max(1, (payload.species().size() + capacity - 1) / capacity);
    }

    /**
     * Short panels (under 220 px) hold 8 species per page.
     */
    private int speciesPageCapacity() { return panelHeight() < 220 ? 8 : SPECIES_PER_PAGE; }

    /**
     * The grid starts 44 px below the panel top on short panels and 50 px otherwise.
     */
    private int speciesTop() { return panelTop() + (panelHeight() < 220 ? 44 : 50); }

    /**
     * Up to four species get one column each, five or six get 3 columns, and more get 4. Buttons
     * shrink from 15 to 13 to 12 px as the count grows. Seven species give 4 columns, 2 rows of 13
     * px, and a grid 29 px tall; zero gives 1 column and 1 row.
     */
    private static SpeciesGrid speciesGrid(int visibleSpecies) {
        int visible = Math.max(0, Math.min(SPECIES_PER_PAGE, visibleSpecies));
        int columns = visible <= 4 ? Math.max(1, visible) : (visible <= 6 ? 3 : 4);
        int rows = Math.max(1, (visible + columns - 1) / columns);
        int buttonHeight = visible <= 4 ? 15 : (visible <= 8 ? 13 : 12);
        return new SpeciesGrid(columns, rows, buttonHeight, 3);
    }

    /**
     * A remembered view applies only if its session index is still in the payload's species list;
     * the selection is then taken from that entry. The stored capacity makes method_25426
     * recompute the page if the panel height changed since it was saved.
     */
    private void restoreRememberedView() {
        ViewMemory memory = REMEMBERED_VIEWS.get(sessionKey());
        if (memory == null) return;
        SpectrometerScreenS2CPayload.SpeciesEntry remembered = payload.species().stream()
                .filter(entry -> entry.sessionIndex() == memory.sessionIndex).findFirst().orElse(null);
        if (remembered == null) return;
        selectedSessionIndex = remembered.sessionIndex();
        selectedAtomicNumber = remembered.atomicNumber();
        selectedUnknownOrdinal = remembered.unknownOrdinal();
        speciesPage = Math.max(0, memory.speciesPage);
        speciesPageCapacityUsed = memory.pageCapacity;
    }

    /**
     * Replaces this session's entry with the current selection and page and marks it most recently
     * used.
     */
    private void rememberView() {
        REMEMBERED_VIEWS.put(sessionKey(), new ViewMemory(
                selectedSessionIndex, selectedAtomicNumber, selectedUnknownOrdinal, speciesPage, speciesPageCapacityUsed));
    }

    /**
     * The key combines the packed block position with the session nonce, so a new nonce at the
     * same position finds no stored view.
     */
    private SessionKey sessionKey() {
        return new SessionKey(payload.machine().pos().method_10063(), payload.machine().sessionNonce());
    }

    /**
     * An ordinal outside the enum's range falls back to MOLECULAR.
     */
    private SpectrometerAnalysisMode mode() {
        int ordinal = payload.machine().mode();
        return ordinal >= 0 && ordinal < SpectrometerAnalysisMode.values().length
                ? SpectrometerAnalysisMode.values()[ordinal] : SpectrometerAnalysisMode.MOLECULAR;
    }

    /**
     * An ordinal outside the enum's range falls back to IDLE.
     */
    private SpectrometerPhase phase() {
        int ordinal = payload.machine().phase();
        return ordinal >= 0 && ordinal < SpectrometerPhase.values().length
                ? SpectrometerPhase.values()[ordinal] : SpectrometerPhase.IDLE;
    }

    /**
     * The screen width less 20, kept within 280..620. On a 250 px screen the width is 280 and
     * panelLeft becomes (250 - 280) / 2 = -15.
     */
    private int panelWidth() { return Math.min(620, Math.max(280, field_22789 - 20)); }
    /**
     * The screen height less 16, kept within 170..390; values under 220 switch the species grid to
     * its compact layout.
     */
    private int panelHeight() { return Math.min(390, Math.max(170, field_22790 - 16)); }
    private int panelLeft() { return (field_22789 - panelWidth()) / 2; }
    private int panelTop() { return (field_22790 - panelHeight()) / 2; }
    private int panelBottom() { return panelTop() + panelHeight(); }

    /**
     * Numerals only go up to C, so 400 becomes CCCC; 14 becomes XIV, and zero or negative values
     * give "?".
     */
    private static String roman(int value) {
        if (value <= 0) return "?";
        int[] numbers = {100,90,50,40,10,9,5,4,1};
        String[] numerals = {"C","XC","L","XL","X","IX","V","IV","I"};
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < numbers.length; i++) {
            while (value >= numbers[i]) { result.append(numerals[i]); value -= numbers[i]; }
        }
        return result.toString();
    }

    /**
     * Button with its own rendering in the screen's accent colour; compact buttons (the page
     * arrows) use less padding around the label.
     */
    private static final class InstrumentButton extends class_4185 {
        private final int accent;
        private final boolean compact;

        private InstrumentButton(int x, int y, int width, int height, class_2561 message, class_4185.class_4241 action,
                                 int accent, boolean compact) {
            super(x, y, width, height, message, action, field_40754);
            this.accent = accent;
            this.compact = compact;
        }

        @Override
        protected void method_48579(class_332 graphics, int mouseX, int mouseY, float delta) {
            int x = method_46426();
            int y = method_46427();
            int right = x + method_25368();
            int bottom = y + method_25364();
            // While field_22763 is false the button uses fixed grey tones regardless of
            // method_49606. The hover bar below is likewise drawn only for active buttons.
            int border = !field_22763 ? -12891571 : (method_49606() ? 0xFFFFFFFF : accent);
            int fill = !field_22763 ? -15656419 : (method_49606() ? -14467001 : -15455697);
            // Layers from the outside in: dark outline, border, fill, then a border-coloured bar
            // on each side.
            graphics.method_25294(x, y, right, bottom, -16644601);
            graphics.method_25294(x + 1, y + 1, right - 1, bottom - 1, border);
            graphics.method_25294(x + 2, y + 2, right - 2, bottom - 2, fill);
            graphics.method_25294(x + 3, y + 3, x + 5, bottom - 3, border);
            graphics.method_25294(right - 5, y + 3, right - 3, bottom - 3, border);
            if (field_22763 && method_49606()) graphics.method_25294(x + 6, bottom - 4, right - 6, bottom - 3, accent);
            class_327 font = class_310.method_1551().field_1772;
            // The label gets the button width less 14 px (5 when compact), at least 4, through
            // method_1714.
            String label = font.method_1714(method_25369(),
                    Math.max(4, method_25368() - (compact ? 5 : 14))).getString();
            int color = field_22763 ? TEXT : -10391437;
            // 9 is the font's line height
            graphics.method_25303(font, label,
                    x + (method_25368() - font.method_1727(label)) / 2,
                    y + (method_25364() - 9) / 2, color);
        }
    }

    /**
     * Record equality on both fields lets it serve as the key of REMEMBERED_VIEWS.
     */
    private record SessionKey(long blockPos, long sessionNonce) {}

    /**
     * restoreRememberedView reads the session index, page and page capacity from this record.
     */
    private record ViewMemory(int sessionIndex, int atomicNumber, int unknownOrdinal, int speciesPage, int pageCapacity) {}

    /**
     * Pairs each species button with the entry it selects.
     */
    private record SpeciesButton(SpectrometerScreenS2CPayload.SpeciesEntry entry, InstrumentButton widget) {}

    private record SpeciesGrid(int columns, int rows, int buttonHeight, int rowGap) {
        /**
         * Rows of buttons plus a gap between each pair of rows: 3 rows of 12 px with 3 px gaps
         * give 42.
         */
        private int height() { return rows * buttonHeight + Math.max(0, rows - 1) * rowGap; }
    }
}
