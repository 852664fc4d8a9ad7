/*
 * Draws an element's atomic structure as one tooltip panel: a name and Z header, Bohr rings around
 * a pixel nucleus with electron dots, particle counts, the wrapped electron configuration, an
 * orbital box diagram and a two-line footer. The constructor derives every layout measure from the
 * PeriodicSlot (shell list, wrapped lines, orbital row count, height, optional scale), so drawing
 * only reads fields. The draw callback may scale the whole panel; it then remaps
 * InteractiveTooltipContext hit coordinates into unscaled space around drawNatural and restores
 * them afterwards. Hover tests pick at most one detail card per frame, checked as ring first, then
 * nucleus, then orbital row.
 */
package com.selvora.immersivescience.client.item.tooltip;

import com.selvora.immersivescience.common.chemistry.element.ElectronConfiguration;
import com.selvora.immersivescience.common.chemistry.element.PeriodicSlot;
import com.selvora.immersivescience.common.chemistry.presentation.ChemistryPresentation;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.stream.Collectors;

import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_5684;

/** Pixel nucleus, Bohr shells, and orbital-box diagram. */
public final class AtomicStructureTooltipComponent implements class_5684 {
    /**
     * Natural (unscaled) panel width in pixels; CENTER_X is its midpoint, and the ring diagram's
     * center sits CENTER_Y below the panel top.
     */
    private static final int WIDTH = 236;
    private static final int CENTER_X = 118;
    private static final int CENTER_Y = 96;
    /**
     * Top of the configuration heading; everything above it is fixed, everything below shifts with
     * the number of wrapped configuration lines.
     */
    private static final int CONFIG_TOP = 178;
    private static final int ORBITAL_ROW_HEIGHT = 10;
    /**
     * Opaque ARGB colours; the same constants feed the nucleus cells, the count legend swatches,
     * electron dots and arrows, so changing one keeps legend and diagram matching.
     */
    private static final int PROTON_COLOR = 0xFFE1524A;
    private static final int NEUTRON_COLOR = 0xFF3189C9;
    private static final int ELECTRON_COLOR = 0xFF17191A;
    private static final int SHELL_COLOR = 0xFF4B9B98;
    private static final int HOVER_COLOR = 0xFFD29432;

    private final PeriodicSlot slot;
    private final List<Integer> shells;
    private final List<String> configurationLines;
    /**
     * Y offset of the first orbital row, derived once in the constructor from the wrapped line
     * count.
     */
    private final int orbitalTop;
    private final int orbitalRows;
    private final int height;
    /**
     * 1.0 unless built to fit the inventory screen; it scales both the drawing and the size
     * reported to the tooltip layout.
     */
    private final float renderScale;

    public AtomicStructureTooltipComponent(final int atomicNumber) {
        this(PeriodicSlot.byAtomicNumber(atomicNumber));
    }

    public AtomicStructureTooltipComponent(final int atomicNumber, final boolean fitInventoryScreen) {
        this(PeriodicSlot.byAtomicNumber(atomicNumber), fitInventoryScreen);
    }

    public AtomicStructureTooltipComponent(final PeriodicSlot slot) {
        this(slot, false);
    }

    private AtomicStructureTooltipComponent(
            final PeriodicSlot slot,
            final boolean fitInventoryScreen
    ) {
        this.slot = Objects.requireNonNull(slot, "slot");
        this.shells = List.copyOf(slot.shellPopulations());
        this.configurationLines = wrapConfiguration(
                slot.electronConfiguration().notation(),
                40
        );
        // Reserves 13 px for the configuration heading, 9 px per wrapped line and 13 px for the
        // orbital heading; one line gives 178 + 13 + 9 + 13 = 213.
        this.orbitalTop = CONFIG_TOP + 13 + this.configurationLines.size() * 9 + 13;
        final int occupancyCount = slot.electronConfiguration().orbitalOccupancies().size();
        // Orbital rows fill two columns, rounding up: 5 occupancies give 3 rows, with the third
        // row holding only a left-column entry.
        this.orbitalRows = (occupancyCount + 1) / 2;
        // The extra 26 px holds the two footer lines; with orbitalTop 213 and 3 rows the height is
        // 213 + 30 + 26 = 269.
        this.height = this.orbitalTop + this.orbitalRows * ORBITAL_ROW_HEIGHT + 26;
        this.renderScale = fitInventoryScreen ? inventoryScale(this.height) : 1.0F;
    }

    public int atomicNumber() {
        return this.slot.atomicNumber();
    }

    @Override
    public void method_32666(
            final class_327 textRenderer,
            final int x,
            final int y,
            final class_332 context
    ) {
        // Compared with a tolerance because the scale is a computed float; at scale 1 the panel is
        // drawn in place without touching the matrix stack.
        if (Math.abs(this.renderScale - 1.0F) > 0.001F) {
            final int screenMouseX = InteractiveTooltipContext.screenMouseX();
            final int screenMouseY = InteractiveTooltipContext.screenMouseY();
            // Converts the screen mouse into the panel's unscaled frame so hover tests in
            // drawNatural can use natural offsets from origin 0,0; at scale 0.5 a mouse 60 px
            // right of x becomes local x 120.
            final int localMouseX = Math.round((screenMouseX - x) / this.renderScale);
            final int localMouseY = Math.round((screenMouseY - y) / this.renderScale);
            context.method_51448().method_22903();
            // Translate before scale, so natural point (0,0) lands on (x,y) and each natural pixel
            // is drawn renderScale wide.
            context.method_51448().method_46416(x, y, 0.0F);
            context.method_51448().method_22905(this.renderScale, this.renderScale, 1.0F);
            InteractiveTooltipContext.remapHit(localMouseX, localMouseY);
            // The finally block pops the matrix and puts the screen hit coordinates back even if
            // drawing throws, so later tooltip parts are neither drawn nor hit-tested in this
            // panel's scaled space.
            try {
                this.drawNatural(textRenderer, 0, 0, context);
            } finally {
                context.method_51448().method_22909();
                InteractiveTooltipContext.remapHit(screenMouseX, screenMouseY);
            }
            return;
        }

        this.drawNatural(textRenderer, x, y, context);
    }

    private void drawNatural(
            final class_327 textRenderer,
            final int x,
            final int y,
            final class_332 context
    ) {
        context.method_25294(x + 2, y + 1, x + WIDTH - 2, y + this.height - 1, 0xFFF2ECD8);
        context.method_25294(x + 2, y + 1, x + WIDTH - 2, y + 2, 0xFF879792);

        final String symbol = ChemistryPresentation.symbolForSlot(this.slot.atomicNumber());
        final String name = ChemistryPresentation.nameForSlot(this.slot.atomicNumber());
        // Trimmed to WIDTH - 54 so a long name stops before the Z label drawn at WIDTH - 37.
        final String heading = textRenderer.method_27523(
                name + " (" + symbol + ")",
                WIDTH - 54
        );
        context.method_51433(textRenderer, heading, x + 6, y + 5, 0xFF273D39, false);
        context.method_51433(
                textRenderer,
                "Z=" + this.slot.atomicNumber(),
                x + WIDTH - 37,
                y + 5,
                0xFF5D6864,
                false
        );

        // Joins the shell populations with slashes, e.g. shells [2, 8, 1] give "2/8/1".
        final String shellSummary = this.shells.stream()
                .map(String::valueOf)
                .collect(Collectors.joining("/"));
        context.method_51433(
                textRenderer,
                textRenderer.method_27523("BOHR SHELL MAP - " + shellSummary, WIDTH - 12),
                x + 6,
                y + 16,
                0xFF65736E,
                false
        );

        final int centerX = x + CENTER_X;
        final int centerY = y + CENTER_Y;
        final List<AtomicStructureLayout.ElectronPoint> electrons =
                AtomicStructureLayout.electrons(this.shells, centerX, centerY);
        // -1 means no ring is near the mouse; the nucleus test only runs then, so a ring that
        // passes close to the nucleus takes the hover.
        final int hoveredShell = hoveredShell(centerX, centerY, this.shells.size());
        final boolean nucleusHovered = hoveredShell < 0
                && nucleusHovered(centerX, centerY);

        // Rings are numbered from 1 and capped at AtomicStructureLayout.MAX_SHELLS; hoveredShell
        // uses the same cap, so a population beyond it gets neither a ring nor a hover.
        for (int shell = 1; shell <= Math.min(AtomicStructureLayout.MAX_SHELLS, this.shells.size()); shell++) {
            final int radius = AtomicStructureLayout.shellRadius(shell, this.shells.size());
            drawPixelCircle(context, centerX, centerY, radius,
                    shell == hoveredShell ? HOVER_COLOR : SHELL_COLOR);
            if (shell == hoveredShell) {
                // A translucent ring one pixel further out thickens the highlight.
                drawPixelCircle(context, centerX, centerY, radius + 1, 0x88D29432);
            }
        }
        // The nucleus is drawn after the rings and before the electrons, so electron dots stay on
        // top of both.
        drawNucleus(context, centerX, centerY);
        for (final AtomicStructureLayout.ElectronPoint electron : electrons) {
            // Each electron is a 3×3 square centred on its layout point.
            context.method_25294(
                    electron.x() - 1,
                    electron.y() - 1,
                    electron.x() + 2,
                    electron.y() + 2,
                    ELECTRON_COLOR
            );
        }

        final int massNumber = this.slot.representativeMassNumber();
        // Clamped at zero so a mass number below Z never prints a negative neutron count.
        final int neutronCount = Math.max(0, massNumber - this.slot.atomicNumber());
        // Count row at 166 sits between the ring area and CONFIG_TOP (178).
        final int countY = y + 166;
        drawCountLegend(
                context,
                textRenderer,
                x + 7,
                countY,
                PROTON_COLOR,
                this.slot.atomicNumber() + " p+"
        );
        drawCountLegend(
                context,
                textRenderer,
                x + 69,
                countY,
                NEUTRON_COLOR,
                neutronCount + " n"
        );
        drawCountLegend(
                context,
                textRenderer,
                x + 132,
                countY,
                ELECTRON_COLOR,
                this.slot.atomicNumber() + " e-"
        );
        context.method_51433(
                textRenderer,
                "mass-" + massNumber,
                x + 187,
                countY,
                0xFF5D6864,
                false
        );

        final String qualifier = uncertaintyQualifier(this.slot);
        final String configHeading = "ELECTRON CONFIGURATION"
                + (qualifier.isEmpty() ? "" : " [" + qualifier.toUpperCase(Locale.ROOT) + "]");
        context.method_51433(
                textRenderer,
                configHeading,
                x + 6,
                y + CONFIG_TOP,
                0xFF273D39,
                false
        );
        // Wrapped lines are 9 px apart starting 11 px under the heading, matching the 9 px per
        // line reserved in the constructor.
        for (int line = 0; line < this.configurationLines.size(); line++) {
            context.method_51433(
                    textRenderer,
                    this.configurationLines.get(line),
                    x + 8,
                    y + CONFIG_TOP + 11 + line * 9,
                    0xFF48534F,
                    false
            );
        }

        // The heading sits 12 px above the first orbital row, inside the 13 px gap the constructor
        // reserved.
        final int orbitalHeadingY = y + this.orbitalTop - 12;
        context.method_51433(
                textRenderer,
                "ORBITAL BOX DIAGRAM",
                x + 6,
                orbitalHeadingY,
                0xFF273D39,
                false
        );
        context.method_51433(
                textRenderer,
                "up/down = spin",
                x + WIDTH - 82,
                orbitalHeadingY,
                0xFF69746F,
                false
        );

        final List<ElectronConfiguration.OrbitalOccupancy> occupancies =
                this.slot.electronConfiguration().orbitalOccupancies();
        // Hover details are captured during the loop and the card is drawn after it, so the card
        // lies above every orbital row.
        boolean hoveredOrbital = false;
        String hoveredOrbitalLabel = "";
        int hoveredOrbitalElectrons = 0;
        int hoveredOrbitalBoxes = 0;
        for (int index = 0; index < occupancies.size(); index++) {
            final ElectronConfiguration.OrbitalOccupancy occupancy = occupancies.get(index);
            // Column-major: with 3 rows, index 3 goes to column 1, row 0.
            final int column = index / this.orbitalRows;
            final int row = index % this.orbitalRows;
            // Columns are 114 px apart; the 106 px hover strip covers the label plus up to 7 boxes
            // (18 + 7 × 10 = 88 px).
            final int rowX = x + 7 + column * 114;
            final int rowY = y + this.orbitalTop + row * ORBITAL_ROW_HEIGHT;
            final String label = occupancy.principalShell()
                    + occupancy.subshell().name().toLowerCase(Locale.ROOT);
            // One box per two electrons of capacity; a subshell of capacity 6 gets 3 boxes.
            final int boxes = occupancy.subshell().capacity() / 2;
            final boolean hovered = InteractiveTooltipContext.isHovered(
                    rowX,
                    rowY - 1,
                    rowX + 106,
                    rowY + 9
            );
            drawOrbitalRow(
                    context,
                    textRenderer,
                    rowX,
                    rowY,
                    label,
                    boxes,
                    occupancy.electrons(),
                    hovered
            );
            if (hovered) {
                hoveredOrbital = true;
                hoveredOrbitalLabel = label;
                hoveredOrbitalElectrons = occupancy.electrons();
                hoveredOrbitalBoxes = boxes;
            }
        }

        // Only one card is drawn: nucleus, then ring, then orbital row, in the priority set by
        // hoveredShell above.
        if (nucleusHovered) {
            final List<class_2561> lines = new ArrayList<>();
            lines.add(class_2561.method_43470(
                    this.slot.atomicNumber()
                            + " protons define atomic number "
                            + this.slot.atomicNumber()
                            + "."
            ).method_27692(class_124.field_1061));
            lines.add(class_2561.method_43470(
                    neutronCount
                            + " neutrons show the representative mass-"
                            + massNumber
                            + " isotope."
            ).method_27692(class_124.field_1078));
            lines.add(class_2561.method_43470(
                    "The red/blue pixel mosaic is sampled; the printed counts are exact for this model."
            ).method_27692(class_124.field_1080));
            if (!qualifier.isEmpty()) {
                lines.add(class_2561.method_43470(
                        "This isotope/reference field is "
                                + qualifier
                                + ", not a direct stable-sample measurement."
                ).method_27692(class_124.field_1054));
            }
            InteractiveTooltipContext.drawCard(context, textRenderer, lines);
        } else if (hoveredShell > 0) {
            final int population = this.shells.get(hoveredShell - 1);
            // Capacity follows 2n²; ring n = 3 reports 18.
            final int capacity = 2 * hoveredShell * hoveredShell;
            final List<class_2561> lines = new ArrayList<>();
            lines.add(class_2561.method_43470(
                    "Shell n="
                            + hoveredShell
                            + ": "
                            + population
                            + " electrons; capacity "
                            + capacity
                            + "."
            ).method_27692(class_124.field_1075));
            // Decides between the outer-shell note and the core-shell note by comparing with the
            // last ring that has a nonzero population.
            if (hoveredShell == outerOccupiedShell(this.shells)) {
                lines.add(class_2561.method_43470(
                        "Outermost occupied principal shell; bonding may also involve nearby d/f subshells."
                ).method_27692(class_124.field_1080));
            } else {
                lines.add(class_2561.method_43470(
                        "An inner, mostly core-electron shell in this neutral atom."
                ).method_27692(class_124.field_1080));
            }
            InteractiveTooltipContext.drawCard(context, textRenderer, lines);
        } else if (hoveredOrbital) {
            InteractiveTooltipContext.drawCard(
                    context,
                    textRenderer,
                    List.of(
                            class_2561.method_43470(
                                    hoveredOrbitalLabel
                                            + ": "
                                            + hoveredOrbitalElectrons
                                            + " electrons in "
                                            + hoveredOrbitalBoxes
                                            + " equal-energy orbital box"
                                            + (hoveredOrbitalBoxes == 1 ? "" : "es")
                                            + "."
                            ).method_27692(class_124.field_1075),
                            class_2561.method_43470(
                                    "Single up-spin arrows occupy separate boxes before opposite-spin pairing (Hund + Pauli)."
                            ).method_27692(class_124.field_1080)
                    )
            );
        }

        // Both footer variants use height - 20 and height - 11, inside the 26 px the constructor
        // reserved.
        if (!qualifier.isEmpty()) {
            context.method_51433(
                    textRenderer,
                    "* " + qualifier + " reference fields",
                    x + 6,
                    y + this.height - 20,
                    0xFF8A642B,
                    false
            );
            context.method_51433(
                    textRenderer,
                    "carry model uncertainty.",
                    x + 6,
                    y + this.height - 11,
                    0xFF8A642B,
                    false
            );
        } else {
            context.method_51433(
                    textRenderer,
                    "Shell map is pedagogical;",
                    x + 6,
                    y + this.height - 20,
                    0xFF69746F,
                    false
            );
            context.method_51433(
                    textRenderer,
                    "orbitals are the chemical model.",
                    x + 6,
                    y + this.height - 11,
                    0xFF69746F,
                    false
            );
        }
    }

    private void drawNucleus(final class_332 context, final int centerX, final int centerY) {
        // Recomputes the same clamped neutron count as drawNatural so the mosaic and the printed
        // count agree.
        final int neutrons = Math.max(0, this.slot.representativeMassNumber() - this.slot.atomicNumber());
        for (final AtomicStructureLayout.NucleonPoint point :
                AtomicStructureLayout.nucleusMosaic(this.slot.atomicNumber(), neutrons, 37)) {
            // Mosaic points are cell coordinates doubled into pixels and drawn as 2×2 squares;
            // point (3, -1) fills x from centerX+5 to +6 and y from centerY-3 to -2.
            final int left = centerX + point.x() * 2 - 1;
            final int top = centerY + point.y() * 2 - 1;
            context.method_25294(
                    left,
                    top,
                    left + 2,
                    top + 2,
                    point.proton() ? PROTON_COLOR : NEUTRON_COLOR
            );
        }
    }

    private static void drawCountLegend(
            final class_332 context,
            final class_327 textRenderer,
            final int x,
            final int y,
            final int color,
            final String label
    ) {
        // A 4×4 swatch set 2 px down to line up with the text, with the label 7 px to its right.
        context.method_25294(x, y + 2, x + 4, y + 6, color);
        context.method_51433(textRenderer, label, x + 7, y, 0xFF48534F, false);
    }

    private static void drawOrbitalRow(
            final class_332 context,
            final class_327 textRenderer,
            final int x,
            final int y,
            final String label,
            final int boxCount,
            final int electrons,
            final boolean hovered
    ) {
        context.method_51433(textRenderer, label, x, y, hovered ? HOVER_COLOR : 0xFF4C5854, false);
        // AtomicStructureLayout.orbitalBoxes decides which spins each box holds; the loop draws as
        // many boxes as it returns.
        final List<AtomicStructureLayout.OrbitalBox> occupancies =
                AtomicStructureLayout.orbitalBoxes(boxCount, electrons);
        // Boxes start 18 px after the label and step every 10 px; each is a 9×8 outline built from
        // four one-pixel edges.
        final int boxX = x + 18;
        for (int box = 0; box < occupancies.size(); box++) {
            final int left = boxX + box * 10;
            final int border = hovered ? HOVER_COLOR : 0xFF65736E;
            context.method_25294(left, y, left + 9, y + 1, border);
            context.method_25294(left, y + 7, left + 9, y + 8, border);
            context.method_25294(left, y + 1, left + 1, y + 7, border);
            context.method_25294(left + 8, y + 1, left + 9, y + 7, border);

            final AtomicStructureLayout.OrbitalBox occupancy = occupancies.get(box);
            // Up arrows sit in the left half and down arrows in the right half, so a paired box
            // shows both side by side.
            if (occupancy.up()) {
                drawUpArrow(context, left + 2, y + 1);
            }
            if (occupancy.down()) {
                drawDownArrow(context, left + 5, y + 1);
            }
        }
    }

    /**
     * A one-pixel shaft six pixels tall with head pixels either side near its top; drawDownArrow
     * mirrors this with the head near the bottom.
     */
    private static void drawUpArrow(final class_332 context, final int x, final int y) {
        context.method_25294(x + 1, y + 1, x + 2, y + 7, ELECTRON_COLOR);
        context.method_25294(x, y + 2, x + 1, y + 3, ELECTRON_COLOR);
        context.method_25294(x + 2, y + 2, x + 3, y + 3, ELECTRON_COLOR);
    }

    private static void drawDownArrow(final class_332 context, final int x, final int y) {
        context.method_25294(x + 1, y, x + 2, y + 6, ELECTRON_COLOR);
        context.method_25294(x, y + 4, x + 1, y + 5, ELECTRON_COLOR);
        context.method_25294(x + 2, y + 4, x + 3, y + 5, ELECTRON_COLOR);
    }

    /**
     * Returns the 1-based ring whose radius is nearest the mouse's distance from the center,
     * counting only rings within 2.6 px; -1 if none or if the mouse is absent (Integer.MIN_VALUE).
     * Strict < keeps the first, inner ring on a tie: with rings at radii 30 and 33, a distance of
     * 31.5 picks the ring at 30.
     */
    private static int hoveredShell(
            final int centerX,
            final int centerY,
            final int shellCount
    ) {
        final int mouseX = InteractiveTooltipContext.mouseX();
        final int mouseY = InteractiveTooltipContext.mouseY();
        if (mouseX == Integer.MIN_VALUE) {
            return -1;
        }
        final double radius = Math.hypot(mouseX - centerX, mouseY - centerY);
        int closestShell = -1;
        double closestDistance = 2.6;
        for (int shell = 1; shell <= Math.min(AtomicStructureLayout.MAX_SHELLS, shellCount); shell++) {
            final double distance = Math.abs(
                    radius - AtomicStructureLayout.shellRadius(shell, shellCount)
            );
            if (distance < closestDistance) {
                closestDistance = distance;
                closestShell = shell;
            }
        }
        return closestShell;
    }

    /**
     * True within √72 ≈ 8.5 px of the center; the sentinel check short-circuits before the
     * distance result is used.
     */
    private static boolean nucleusHovered(final int centerX, final int centerY) {
        final int mouseX = InteractiveTooltipContext.mouseX();
        final int mouseY = InteractiveTooltipContext.mouseY();
        final int dx = mouseX - centerX;
        final int dy = mouseY - centerY;
        return mouseX != Integer.MIN_VALUE && dx * dx + dy * dy <= 72;
    }

    /**
     * Returns the 1-based index of the last nonzero shell: [2, 8, 1] gives 3, [2, 8, 0] gives 2,
     * and an empty or all-zero list falls back to 1.
     */
    private static int outerOccupiedShell(final List<Integer> shells) {
        for (int index = shells.size() - 1; index >= 0; index--) {
            if (shells.get(index) > 0) {
                return index + 1;
            }
        }
        return 1;
    }

    /**
     * Midpoint circle: walks one octant from (radius, 0) and mirrors each point eight ways, with
     * the error term's sign deciding when x steps inward. Radius 3 visits (3,0), (3,1), (2,2);
     * radius 0 plots only the center.
     */
    private static void drawPixelCircle(
            final class_332 context,
            final int centerX,
            final int centerY,
            final int radius,
            final int color
    ) {
        int x = radius;
        int y = 0;
        int error = 1 - radius;
        while (x >= y) {
            plotCircleOctants(context, centerX, centerY, x, y, color);
            y++;
            if (error < 0) {
                error += 2 * y + 1;
            } else {
                x--;
                error += 2 * (y - x) + 1;
            }
        }
    }

    private static void plotCircleOctants(
            final class_332 context,
            final int centerX,
            final int centerY,
            final int x,
            final int y,
            final int color
    ) {
        plot(context, centerX + x, centerY + y, color);
        plot(context, centerX + y, centerY + x, color);
        plot(context, centerX - y, centerY + x, color);
        plot(context, centerX - x, centerY + y, color);
        plot(context, centerX - x, centerY - y, color);
        plot(context, centerX - y, centerY - x, color);
        plot(context, centerX + y, centerY - x, color);
        plot(context, centerX + x, centerY - y, color);
    }

    private static void plot(
            final class_332 context,
            final int x,
            final int y,
            final int color
    ) {
        context.method_25294(x, y, x + 1, y + 1, color);
    }

    /**
     * Greedy word wrap on whitespace; a single token longer than the limit stays whole on its own
     * line.
     */
    private static List<String> wrapConfiguration(
            final String notation,
            final int maximumCharacters
    ) {
        final String trimmed = notation == null ? "" : notation.strip();
        // A null or blank notation becomes one placeholder line, so the layout always reserves at
        // least one configuration line.
        if (trimmed.isEmpty()) {
            return List.of("No electron configuration available");
        }
        final List<String> lines = new ArrayList<>();
        StringBuilder line = new StringBuilder();
        for (final String token : trimmed.split("\\s+")) {
            // The + 1 counts the joining space: a 38-character line plus token "4s2" needs 42 >
            // 40, so the line is flushed first.
            if (!line.isEmpty()
                    && line.length() + token.length() + 1 > maximumCharacters) {
                lines.add(line.toString());
                line.setLength(0);
            }
            if (!line.isEmpty()) {
                line.append(' ');
            }
            line.append(token);
        }
        if (!line.isEmpty()) {
            lines.add(line.toString());
        }
        return List.copyOf(lines);
    }

    private static String uncertaintyQualifier(final PeriodicSlot slot) {
        // Matches on the provenance constant's name; any other name yields an empty qualifier,
        // which selects the plain heading and the pedagogical footer.
        return switch (slot.dataProvenance().name()) {
            case "PREDICTED" -> "predicted";
            case "CALCULATED" -> "calculated";
            default -> "";
        };
    }

    @Override
    public int method_32661() {
        // The scaled size, rounded and at least 1: height 269 at scale 0.61 reports 164.
        return Math.max(1, Math.round(this.height * this.renderScale));
    }

    @Override
    public int method_32664(final class_327 textRenderer) {
        return Math.max(1, Math.round(WIDTH * this.renderScale));
    }

    /**
     * Natural sizes ignore renderScale, unlike the two overridden size methods above.
     */
    public int naturalHeight() {
        return this.height;
    }

    public int naturalWidth() {
        return WIDTH;
    }

    /**
     * Fits the panel into the window minus 24 px across and 76 px down, capped at 1.12 and floored
     * at 0.01; with no client or window it stays 1. A 427×240 window with natural height 269 gives
     * min(403/236 ≈ 1.71, 164/269 ≈ 0.61) = 0.61.
     */
    private static float inventoryScale(final int naturalHeight) {
        final class_310 client = class_310.method_1551();
        if (client == null || client.method_22683() == null) {
            return 1.0F;
        }
        final float widthScale = Math.max(1, client.method_22683().method_4486() - 24)
                / (float) WIDTH;
        final float heightScale = Math.max(1, client.method_22683().method_4502() - 76)
                / (float) naturalHeight;
        return Math.max(0.01F, Math.min(1.12F, Math.min(widthScale, heightScale)));
    }
}
