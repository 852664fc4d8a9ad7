package com.selvora.immersivescience.client.screen;

import com.selvora.immersivescience.client.state.NotebookNavigationState;
import com.selvora.immersivescience.common.chemistry.element.ElementCategory;
import com.selvora.immersivescience.common.chemistry.element.PeriodicSlot;
import com.selvora.immersivescience.common.chemistry.presentation.ChemistryDisplayMode;
import com.selvora.immersivescience.common.chemistry.presentation.ChemistryPresentation;
import com.selvora.immersivescience.common.chemistry.properties.ChemicalDescriptorCalculator;
import com.selvora.immersivescience.common.chemistry.properties.PhaseBehavior;
import com.selvora.immersivescience.common.chemistry.properties.TreatmentSignature;
import com.selvora.immersivescience.common.notebook.NotebookCatalogEntry;
import com.selvora.immersivescience.common.notebook.NotebookExperimentEntry;
import com.selvora.immersivescience.common.notebook.NotebookMoleculeEntry;
import com.selvora.immersivescience.common.notebook.NotebookPageInfo;
import com.selvora.immersivescience.common.notebook.NotebookProtocolEntry;
import com.selvora.immersivescience.common.notebook.NotebookSpecimenEntry;
import com.selvora.immersivescience.common.notebook.PeriodicTableLayout;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_3532;
import net.minecraft.class_4185;
import net.minecraft.class_437;

import org.jetbrains.annotations.Nullable;

public final class LabNotebookScreen extends class_437 {
    private static final int PERIODIC_CAPTION_INK = 0xFF67746E;

    private final List<NotebookSpecimenEntry> specimens;
    private final List<NotebookProtocolEntry> protocols;
    private final List<NotebookExperimentEntry> experiments;
    private final List<NotebookCatalogEntry> catalog;
    private final NotebookPageInfo pageInfo;

    private Tab tab = Tab.HOME;
    @Nullable private NotebookMoleculeEntry moleculeDetail;
    @Nullable private NotebookProtocolEntry procedureDetail;
    @Nullable private NotebookExperimentEntry experimentDetail;
    @Nullable private NotebookSpecimenEntry specimenDetail;
    private final List<ElementOrb> elementOrbs = new ArrayList<>();
    private int rowCounter;

    private record ElementOrb(int x, int y, int size, int slotId) {}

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
        // An out-of-range page from pageInfo is clamped rather than rejected. With 7 pages, a
        // stored page of 9 shows the last page ("7/7") and a negative page shows the first.
        int pageNumber = class_3532.method_15340(pageInfo.page(), 0, pages.length - 1);
        rowCounter = 1;
        int cursor = y;
        // addWrappedInfoRow returns the height it used, so the cursor advances by that height plus
        // a 4px gap. This keeps wrapped steps from overlapping.
        cursor += addWrappedInfoRow(x, cursor, width,
                "Chemistry Fundamentals — " + (pageNumber + 1) + "/" + pages.length) + 4;
        for (String step : pages[pageNumber]) cursor += addWrappedInfoRow(x, cursor, width, step) + 4;
    }

    private void addCatalogRows(NotebookCatalogEntry.Category category, int x, int y, int width) {
        // The display mode is read once per call, so the search filter and the row label always
        // use the same title variant.
        boolean realistic = ChemistryPresentation.getMode() == ChemistryDisplayMode.REALISTIC;
        catalog.stream()
                .filter(entry -> entry.category() == category)
                .filter(entry -> {
                    // Search matches only the title for the current mode or the detail text. A
                    // term that appears only in the other mode's title finds nothing.
                    String title = realistic
                            ? entry.realisticTitle() : entry.immersiveTitle();
                    return matches(title) || matches(entry.detail());
                })
                .forEach(entry -> {
                    String title = realistic
                            ? entry.realisticTitle() : entry.immersiveTitle();
                    // Each row takes the next counter value, and rows are 19px apart. Callers
                    // reset rowCounter before a page is laid out.
                    int rowY = y + nextRow() * 19;
                    if (category == NotebookCatalogEntry.Category.ELEMENT) {
                        // Only element entries that carry an atomic number get an orb. The orb is
                        // a 10px square inset 5px across and 4px down into its row.
                        entry.atomicNumber().ifPresent(number -> elementOrbs.add(
                                new ElementOrb(x + 5, rowY + 4, 10, number)));
                    }
                    addRow(x, rowY, width, title + " — " + entry.detail(),
                            button -> openCatalogDetail(entry));
                });
    }

    private void addSearchResultRow(NotebookCatalogEntry entry, int x, int y, int width) {
        String title = ChemistryPresentation.getMode() == ChemistryDisplayMode.REALISTIC
                ? entry.realisticTitle() : entry.immersiveTitle();
        String label = title + " — " + entry.detail();
        // Only bookmarks are resolved through sourceId. Every other category opens its own catalog
        // detail directly.
        if (entry.category() != NotebookCatalogEntry.Category.BOOKMARK) {
            addRow(x, y, width, label, button -> openCatalogDetail(entry));
            return;
        }
        // A bookmark with no sourceId becomes "", which matches no prefix and falls through to a
        // plain, unclickable info row.
        String target = entry.sourceId().orElse("");
        if (target.startsWith("notebook-search:MOLECULE:")) {
            // The id is the text after the prefix, compared as a string.
            // "notebook-search:MOLECULE:abc" yields "abc".
            String id = target.substring("notebook-search:MOLECULE:".length());
            NotebookMoleculeEntry found = findMolecule(id);
            // If the bookmarked target no longer exists, the row falls through to a plain info row
            // instead of a dead link.
            if (found != null) {
                addRow(x, y, width, label,
                        button -> openDetail(NotebookNavigationState.Detail.MOLECULE,
                                id, () -> moleculeDetail = found));
                return;
            }
        } else if (target.startsWith("notebook-search:SPECIMEN:")) {
            String id = target.substring("notebook-search:SPECIMEN:".length());
            NotebookSpecimenEntry found = specimens.stream()
                    .filter(entry2 -> entry2.id().toString().equals(id)).findFirst().orElse(null);
            if (found != null) {
                addRow(x, y, width, label,
                        button -> openDetail(NotebookNavigationState.Detail.SPECIMEN,
                                id, () -> specimenDetail = found));
                return;
            }
        } else if (target.startsWith("notebook-search:PROCEDURE:")) {
            String id = target.substring("notebook-search:PROCEDURE:".length());
            NotebookProtocolEntry found = protocols.stream()
                    .filter(entry2 -> entry2.id().toString().equals(id)).findFirst().orElse(null);
            if (found != null) {
                addRow(x, y, width, label,
                        button -> openDetail(NotebookNavigationState.Detail.PROCEDURE,
                                id, () -> procedureDetail = found));
                return;
            }
        } else if (target.startsWith("notebook-search:EXPERIMENT:")) {
            String id = target.substring("notebook-search:EXPERIMENT:".length());
            NotebookExperimentEntry found = experiments.stream()
                    .filter(entry2 -> experimentKey(entry2).equals(id)).findFirst().orElse(null);
            if (found != null) {
                addRow(x, y, width, label,
                        button -> openDetail(NotebookNavigationState.Detail.EXPERIMENT,
                                id, () -> experimentDetail = found));
                return;
            }
        }
        // This is the shared fallback for an unknown prefix, a missing sourceId, or a target that
        // was not found.
        addInfoRow(x, y, width, label);
    }

    private void addPeriodicGrid(int x, int y, int width) {
        // The array is indexed directly by atomic number, so slot 0 stays empty and numbers must
        // lie in 1–118. If two element entries share a number, the later one wins.
        NotebookCatalogEntry[] resources = new NotebookCatalogEntry[119];
        for (NotebookCatalogEntry resource : catalog) {
            if (resource.category() != NotebookCatalogEntry.Category.ELEMENT) {
                continue;
            }
            resource.atomicNumber().ifPresent(number -> resources[number] = resource);
        }

        int gridLeft = pageLeft() + 31;
        int gridRight = pageRight() - 25;
        // The floor of 18 keeps cellWidth at least 1 on very narrow pages. For example, a 275px
        // span gives cellWidth 275 / 18 = 15.
        int availableWidth = Math.max(18, gridRight - gridLeft);
        int cellWidth = availableWidth / 18;

        int headingY = y + 1;
        method_37063(new HandwrittenHeading(gridLeft, headingY, gridRight - gridLeft,
                16, "PERIODIC TABLE OF ELEMENTS", tab.darkAccent));

        int gridTop = headingY + 26;
        int availableHeight = Math.max(1, pageBottom() - gridTop - 50);
        // Start from the largest cell height that fits, then shrink until the whole table fits.
        int cellHeight = Math.max(12, Math.min(17, (availableHeight - 4) / 9));
        // The loop stops at 8 even if the table is still too tall, so on very short pages the
        // table can overrun.
        while (cellHeight > 8
                && (PeriodicTableLayout.totalHeight(cellHeight) > availableHeight)) {
            cellHeight--;
        }
        int tableWidth = cellWidth * 18;
        // Integer division leaves a remainder, which is split to centre the table. With 275px
        // available and 15px cells, the table is 270px wide and shifts right by 2.
        gridLeft += ((availableWidth - tableWidth) / 2);

        for (int group = 1; group <= 18; group++) {
            String groupLabel = Integer.toString(group);
            // Group labels are 1-based, but columnOf below is 0-based. That is why this line
            // subtracts 1 and the cell placement does not.
            int labelX = gridLeft + (group - 1) * cellWidth;
            // Each group label sits 9px above the first period that group occupies, not above
            // period 1. Gaps in the table therefore get no floating labels.
            int labelY = gridTop
                    + (PeriodicTableLayout.topPeriodForGroup(group) - 1) * cellHeight
                    - 9;
            method_37063(new PencilCaption(labelX, labelY, cellWidth, groupLabel,
                    PERIODIC_CAPTION_INK, true));
        }
        for (int period = 1; period <= 7; period++) {
            method_37063(new PencilCaption(gridLeft - 13,
                    gridTop + (period - 1) * cellHeight + 3,
                    12,
                    Integer.toString(period), PERIODIC_CAPTION_INK));
        }
        method_37063(new PencilCaption(gridLeft - 22,
                gridTop - 9, 20, "P/G",
                PERIODIC_CAPTION_INK));

        // The key starts in column index 2 (group 3), in the gap of the short upper periods.
        method_37063(new PeriodicKeyWidget(gridLeft + 2 * cellWidth, gridTop + 2,
                PeriodicTableLayout.keyWidth(cellWidth),
                PeriodicTableLayout.keyHeight(cellHeight)));

        for (int number = 1; number <= 118; number++) {
            int group = PeriodicTableLayout.columnOf(number);
            int cellX = gridLeft + group * cellWidth;
            int cellY = gridTop + PeriodicTableLayout.yOffsetOf(number, cellHeight);
            NotebookCatalogEntry resource = resources[number];
            boolean discovered = resource != null;
            // Cells are drawn 1px smaller than their pitch, which leaves a 1px gutter between
            // neighbours.
            PeriodicCellButton cell = method_37063(new PeriodicCellButton(
                    cellX, cellY, cellWidth - 1, cellHeight - 1, number,
                    PeriodicSlot.byAtomicNumber(number).category(), discovered,
                    ignored -> openCatalogDetail(resource)));
            // field_22763 follows discovered, matching the flag passed to the constructor.
            cell.field_22763 = discovered;
        }
        // Both f-block markers sit in column index 2, the group 3 column, on the rows for 57 and
        // 89.
        addPeriodicFBlockMarker(gridLeft, gridTop, cellWidth, cellHeight,
                57, "57–71");
        addPeriodicFBlockMarker(gridLeft, gridTop, cellWidth, cellHeight,
                89, "89–103");
        // The legend is placed 7px below the final computed table height, so it moves with any
        // shrinking of cellHeight.
        addPeriodicLegend(gridLeft, gridTop + PeriodicTableLayout.totalHeight(cellHeight)
                + 7, tableWidth);
        // This resets the row counter so later row-based content on the page starts from the top
        // again.
        rowCounter = 1;
    }

    private void addPeriodicLegend(int x, int y, int width) {
        ElementCategory[] categories = ElementCategory.values();
        // The legend uses a fixed 5 columns and 11px rows. Category index 7 lands in column 2 of
        // row 1.
        int columns = 5;
        int itemWidth = Math.max(1, width / columns);
        for (int i = 0; i < categories.length; i++) {
            ElementCategory category = categories[i];
            method_37063(new PeriodicLegendEntry(x + (i % columns) * itemWidth,
                    y + (i / columns) * 11, itemWidth - 2, periodicCategoryLabel(category),
                    periodicCategoryColor(category)));
        }
    }

    private static String periodicCategoryLabel(ElementCategory category) {
        // These switches have no default branch, so a new ElementCategory constant fails to
        // compile until it gets a label and a colour.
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

    private void addPeriodicFBlockMarker(int gridLeft, int gridTop, int cellWidth,
                                         int cellHeight, int anchorAtomicNumber,
                                         String label) {
        int group = 2;
        int gridX = gridLeft + group * cellWidth;
        // The marker is inset 5px across and 3px down from its cell and centred in it, with a 5×5
        // minimum for tiny cells.
        int markerWidth = Math.max(5, cellWidth - 5);
        int markerHeight = Math.max(5, cellHeight - 3);
        int markerX = gridX + (cellWidth - markerWidth) / 2;
        int markerY = gridTop
                + PeriodicTableLayout.markerRowFor(anchorAtomicNumber) * cellHeight
                + (cellHeight - markerHeight) / 2;
        int lineX = gridX;
        // The connector ends at the top of the anchor element's cell, which is where that detached
        // row begins.
        int lineBottom = gridTop + PeriodicTableLayout.yOffsetOf(anchorAtomicNumber, cellHeight);
        method_37063(new FBlockConnectorMarker(markerX, markerY, markerWidth,
                markerHeight, lineX, lineBottom, label));
    }

    /**
     * Inactive placeholder in the main table for a detached f-block row, drawn with a
     * connector line running down to the start of that row.
     */
    private static final class FBlockConnectorMarker extends class_4185 {
        private final int lineX;
        private final int lineBottom;

        private FBlockConnectorMarker(int x, int y, int width, int height, int lineX,
                                      int lineBottom, String value) {
            super(x, y, width, height, notebookText(value),
                    ignored -> {}, field_40754);
            this.lineX = lineX;
            this.lineBottom = lineBottom;
            // This is display only: it is inactive and its press handler does nothing.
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
            // The text is shrunk to fit within width minus 2 and capped at 0.66. Max(1, …) avoids
            // dividing by zero on empty text. A 10px marker with 20px text gives a scale of 0.4.
            float scale = Math.min(0.66F, (float) (method_25368() - 2)
                    / Math.max(1, font.method_27525(text)));
            int textWidth = Math.round(font.method_27525(text) * scale);
            // The translate and scale are bracketed by method_22903 and method_22909 so they apply
            // only to this label.
            graphics.method_51448().method_22903();
            graphics.method_51448().method_46416(method_46426() + Math.max(1, (method_25368() - textWidth) / 2),
                    method_46427() + method_25364() / 2 - 3, 0.0F);
            graphics.method_51448().method_22905(scale, scale, 1.0F);
            graphics.method_51439(font, text, 0, 0, 0xFF5A6A62, false);
            graphics.method_51448().method_22909();

            int overlayTop = method_46427() + method_25364();
            // The connector is drawn in two parts: a 1px horizontal run along the marker's bottom
            // edge from lineX, then a 1px vertical drop from there to lineBottom.
            graphics.method_25294(lineX, overlayTop - 1, method_46426() + 1, overlayTop, 0xFF8BA49A);
            graphics.method_25294(lineX, overlayTop, lineX + 1, lineBottom, 0xFF8BA49A);
        }
    }

    private void addMoleculeSourcesDetail(NotebookMoleculeEntry molecule, int x, int y, int width) {
        // Keep the heading text clear of the page border.
        int textInset = 6;
        // The inset is applied on both sides, so the text width shrinks by twice the inset.
        int textX = x + textInset;
        int textWidth = width - textInset * 2;
        addDetailHeading(textX, y, textWidth, "SOURCES & METHODS", displayLabel(molecule));

        List<NotebookCatalogEntry> sources = catalog.stream()
                .filter(entry -> entry.category() == NotebookCatalogEntry.Category.SOURCE)
                .filter(entry -> entry.moleculeUuid().filter(molecule.uuid()::equals).isPresent())
                .toList();
        int flowTop = y + 38;
        // Sub-page navigation sits 28px above the page bottom, and the flow stops 2px above it.
        int subPageNavY = pageBottom() - 28;
        int flowBottom = subPageNavY - 2;
        // The owner key is a value-equal list. A rebuild for the same molecule produces an equal
        // key, and the "sources" tag keeps it distinct from the "sds" key below.
        Object owner = List.of("sources", molecule.uuid());
        int page = detailSubPageFor(owner);
        SourceSpreadFlow flow = new SourceSpreadFlow(flowTop, flowBottom, page);
        if (sources.isEmpty()) {
            flow.wrapped("No extraction route has been discovered yet.");
        } else {
            for (int index = 0; index < sources.size(); index++) {
                NotebookCatalogEntry entry = sources.get(index);
                // Methods are numbered from 1 in catalog order.
                int number = index + 1;
                flow.folderButton("METHOD " + number + " · " + sourceMethodLabel(entry.detail()),
                        button -> openCatalogDetail(entry,
                                NotebookNavigationState.Detail.MOLECULE_SOURCES,
                                molecule.uuid().toString()));
                flow.caption("Source sample: " + sourceDisplayTitle(entry));
            }
        }
        // The index note is always added. With no sources it reads "0 documented methods."
        flow.note("METHOD INDEX", List.of(
                sources.size() + (sources.size() == 1 ? " documented method." : " documented methods."),
                "Open a method for apparatus, ordered steps, and recorded extraction conditions.",
                "Pin its first spread when you are ready to work at the bench."), 0xFFFFE8C7);
        rowCounter = 1;
        renderDetailSubPageNav(owner, page, flow.pageCount(),
                x, contentPanelWidth(), subPageNavY);
    }

    private void addMoleculeSdsDetail(NotebookMoleculeEntry molecule, int x, int y, int width) {
        TreatmentSignature treatment = ChemicalDescriptorCalculator.calculate(
                molecule.molecule().orElseThrow());
        String hazard = treatment.hazardLevel().method_15434();
        // MODERATE and higher switch the handling, first-aid and note text to caution. Every other
        // level gets routine wording.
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
        addRightPageNote(y + 15,
                caution ? "CAUTION" : "ROUTINE HANDLING",
                List.of(caution ? "Goggles · gloves · ventilation"
                        : "Gloves · goggles · clean bench", "Label the vessel before storage.",
                        "Record the sample pH at its measured concentration."),
                caution ? 0xFFFFD7B5 : 0xFFDDEEDB);
        rowCounter = 1;
    }

    private static String phaseBehaviorSummary(PhaseBehavior behavior) {
        // For a subliming substance, the boiling point is not shown, only the melting point used
        // as the sublimation threshold.
        return behavior.sublimes()
                ? "States of matter: solid below " + behavior.meltingPointCelsius()
                + " C, sublimes directly to gas above it - no stable liquid phase"
                : "States of matter: melts at " + behavior.meltingPointCelsius()
                + " C, boils at " + behavior.boilingPointCelsius() + " C";
    }

}
