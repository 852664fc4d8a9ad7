/*
 * Draws a tooltip panel for a provisional diffraction report with a title, wrapped summary text, a
 * scaffold of atomic-site markers, wrapped metadata and a powder diffraction plot spanning 10 to
 * 80 degrees two-theta. The constructor fixes every vertical offset and the total size once, so
 * drawing and the two size getters agree. While drawing, the mouse position from
 * InteractiveTooltipContext is tested against the sites first, and against the peaks only when no
 * site is hit. Whichever item is hit gets a highlight and a floating card of detail lines.
 */
package com.selvora.immersivescience.client.item.tooltip;

import com.selvora.immersivescience.common.chemistry.analysis.ProvisionalDiffractionReport;
import com.selvora.immersivescience.common.chemistry.analysis.XrayDiffractionPattern;
import com.selvora.immersivescience.common.chemistry.presentation.ChemistryPresentation;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_5684;

public final class XrayCrystallographTooltipComponent implements class_5684 {
    /**
     * Left inset of the plot's vertical axis; the plot width is the panel width minus twice this,
     * so the plot is centred.
     */
    private static final int PLOT_X = 12;
    /**
     * Pixel height of the plot area. Bars reach at most 28 px, so they stay inside it, and it is
     * also the vertical band in which peaks can be hovered.
     */
    private static final int PLOT_HEIGHT = 32;
    private static final String UNKNOWN_SITE_TOOLTIP = "Unidentified Atomic Site - Chemical identity unknown.";

    private final ProvisionalDiffractionReport report; private final XrayDiffractionPattern pattern;
    private final String identityLabel;
    private final XrayCrystallographLayout.Plan layout;
    private final List<String> summaryLines, metadataLines;
    private final int width, height;
    private final int structureTop, metadataTop, plotTop;

    public XrayCrystallographTooltipComponent(ProvisionalDiffractionReport report) {
        this(report, clientIdentityLabel(report));
    }

    public XrayCrystallographTooltipComponent(ProvisionalDiffractionReport report, String identityLabel) {
        this.report = report;
        this.pattern = XrayDiffractionPattern.from(report);
        // A null or blank label falls back to the report's provisional formula.
        this.identityLabel = identityLabel == null || identityLabel.isBlank()
                ? report.provisionalFormula()
                : identityLabel;
        this.layout = XrayCrystallographLayout.plan(report.sites());
        this.width = layout.width();
        // The character budget is the panel width less 12, divided by 6, never below 12; a 180 px
        // panel gives 28 characters. The summary keeps at most 4 lines.
        this.summaryLines = XrayCrystallographLayout.wrapEllipsized(
                "Provisional Formula: " + this.identityLabel + " | " + report.distinctSpeciesCount()
                        + " species | " + report.totalAtomicSites() + " sites",
                Math.max(12, (width - 12) / 6), 4);
        // Summary text starts at y+15 with 9 px per line, so the scaffold begins below it; two
        // summary lines put it at 35.
        structureTop = 17 + summaryLines.size() * 9;
        metadataTop = structureTop + layout.scaffoldHeight() + 2;
        List<String> metadata = new ArrayList<>();
        metadata.add("Relative ratio: " + report.relativeRatioLabel());
        metadata.add("Symmetry: " + report.symmetry().displayName());
        // Cell size and packing lines appear only when crystal properties are present; packing is
        // stored in permille, so 742 becomes 74.2%.
        report.crystalProperties().ifPresent(crystal -> {
            metadata.add(String.format(java.util.Locale.ROOT,
                    "Representative %s cell: %.2f x %.2f x %.2f A",
                    crystal.system().method_15434(), crystal.aAngstrom(),
                    crystal.bAngstrom(), crystal.cAngstrom()));
            metadata.add(String.format(java.util.Locale.ROOT, "Calculated packing: %.1f%%",
                    crystal.packingPermille() / 10.0));
        });
        // Each metadata entry wraps to at most 2 lines and the total is capped at 8, which bounds
        // the panel height.
        this.metadataLines = metadata.stream()
                .flatMap(line -> XrayCrystallographLayout.wrapEllipsized(line,
                        Math.max(12, (width - 12) / 6), 2).stream())
                .limit(8)
                .toList();
        plotTop = metadataTop + metadataLines.size() * 9 + 3;
        // The 18 px below the plot leave room for the axis labels drawn at baseline+3.
        height = plotTop + PLOT_HEIGHT + 18;
    }

    @Override
    public void method_32666(class_327 textRenderer, int x, int y, class_332 context) {
        context.method_25294(x + 3, y + 2, x + width - 3, y + height - 2, 0xFFE9E3CB);
        context.method_51433(textRenderer, "Powder XRD - provisional",
                x + 6, y + 5, 0xFF4D5654, false);
        for (int line = 0; line < summaryLines.size(); line++) {
            context.method_51433(textRenderer, summaryLines.get(line),
                    x + 6, y + 15 + line * 9, 0xFF6C6A60, false);
        }
        // The hovered site is found before the scaffold is drawn, using the same origin, so the
        // highlighted marker and the card refer to the same site.
        ProvisionalDiffractionReport.Site hoveredSite = hoveredSite(x, y + structureTop);
        // This confines the scaffold to its band, inset 5 px on each side. The finally block
        // releases that region even if drawing throws, so the metadata and plot after it are
        // unaffected.
        context.method_44379(x + 5, y + structureTop, x + width - 5, y + structureTop + layout.scaffoldHeight());
        try {
            drawMaskedScaffold(context, x, y + structureTop, hoveredSite);
        } finally {
            context.method_44380();
        }
        for (int line = 0; line < metadataLines.size(); line++) {
            context.method_51433(textRenderer, metadataLines.get(line),
                    x + 6, y + metadataTop + line * 9, 0xFF5B625F, false);
        }

        int plotLeft = x + PLOT_X;
        int plotTop = y + this.plotTop;
        int plotWidth = width - PLOT_X * 2;
        int baseline = plotTop + PLOT_HEIGHT;
        context.method_25294(plotLeft, plotTop, plotLeft + 1, baseline + 1, 0xFF5B625F);
        context.method_25294(plotLeft, baseline, plotLeft + plotWidth, baseline + 1, 0xFF5B625F);
        // Peaks are only hit-tested when no site is hovered, so at most one card is drawn.
        XrayDiffractionPattern.Peak hoveredPeak = hoveredSite == null
                ? closestHoveredPeak(plotLeft, plotTop, plotWidth) : null;
        for (XrayDiffractionPattern.Peak peak : pattern.peaks()) {
            int peakX = peakX(plotLeft, plotWidth, peak.twoThetaDegrees());
            // Intensity 0–100 maps to 0–28 px with a 3 px floor: intensity 50 gives 14 px, and
            // intensity 5 would give 1 px but becomes 3.
            int peakHeight = Math.max(3, peak.relativeIntensity() * 28 / 100);
            int color = peak.equals(hoveredPeak) ? 0xFFD49A36 : 0xFF267D7A;
            if (peak.equals(hoveredPeak)) {
                // A translucent 7 px band behind the hovered bar spans the full plot height.
                context.method_25294(peakX - 3, plotTop, peakX + 4, baseline, 0x38FFF0A0);
            }
            context.method_25294(peakX, baseline - peakHeight, peakX + 2, baseline, color);
        }
        // These axis labels match the 10 to 80 degree clamp in peakX.
        context.method_51433(textRenderer, "10", plotLeft - 1, baseline + 3, 0xFF6C6A60, false);
        context.method_51433(textRenderer, "2θ", plotLeft + plotWidth / 2 - 4, baseline + 3, 0xFF4D5654, false);
        context.method_51433(textRenderer, "80°", plotLeft + plotWidth - 15, baseline + 3, 0xFF6C6A60, false);
        if (hoveredSite != null) {
            InteractiveTooltipContext.drawCard(context, textRenderer, siteHoverLines(hoveredSite));
        } else if (hoveredPeak != null) {
            // The plane inset sits at the top right of the plot, 34 px from the panel's right
            // edge.
            drawPlaneInset(context, x + width - 34, plotTop + 1, hoveredPeak);
            InteractiveTooltipContext.drawCard(context, textRenderer, List.of(
                    class_2561.method_43470(hoveredPeak.planeLabel() + " reflection \u00b7 2\u03b8 "
                            + String.format(Locale.ROOT, "%.1f\u00b0", hoveredPeak.twoThetaDegrees()))
                            .method_27692(class_124.field_1075),
                    class_2561.method_43470(String.format(Locale.ROOT,
                            "d \u2248 %.2f \u00c5 \u00b7 relative intensity %d%%",
                            hoveredPeak.dSpacingAngstrom(), hoveredPeak.relativeIntensity()))
                            .method_27692(class_124.field_1054),
                    class_2561.method_43470(
                            "Peak position reports plane spacing; height is relative diffracted intensity.")
                            .method_27692(class_124.field_1080)));
        }
    }

    /**
     * Builds the site card from a fixed heading and a species, role and coordination line. It then
     * adds the smallest relative distance among clues that touch the site, as permille divided by
     * 1000 (1250 shows as 1.25), and the first angle centred on the site. Each of those last two
     * lines is added only if a matching clue exists.
     */
    private List<class_2561> siteHoverLines(ProvisionalDiffractionReport.Site site) {
        List<class_2561> lines = new ArrayList<>();
        lines.add(class_2561.method_43470(UNKNOWN_SITE_TOOLTIP)
                .method_27692(class_124.field_1075));
        lines.add(class_2561.method_43470(ProvisionalDiffractionReport.speciesLabel(site.speciesOrdinal())
                + " - Site " + site.siteId() + " - " + (site.terminal() ? "terminal" : "central")
                + " - coordination " + site.coordinationNumber()).method_27692(class_124.field_1080));
        report.distances().stream()
                .filter(clue -> clue.firstSiteId() == site.siteId() || clue.secondSiteId() == site.siteId())
                .mapToInt(ProvisionalDiffractionReport.DistanceClue::relativeDistancePermille)
                .min()
                .ifPresent(distance -> lines.add(class_2561.method_43470(String.format(
                        Locale.ROOT, "Nearest resolved distance \u2248 %.2f relative units",
                        distance / 1000.0)).method_27692(class_124.field_1080)));
        report.angles().stream()
                .filter(clue -> clue.centerSiteId() == site.siteId())
                .mapToInt(ProvisionalDiffractionReport.AngleClue::approximateDegrees)
                .findFirst()
                .ifPresent(angle -> lines.add(class_2561.method_43470(
                        "Representative neighbor angle \u2248 " + angle + "\u00b0")
                        .method_27692(class_124.field_1080)));
        return List.copyOf(lines);
    }

    /**
     * Sites with no layout point are skipped. Each marker is a square with side 2·radius+1. The
     * hovered site gets a lighter fill and a one-pixel outline drawn as four edges at max(2,
     * radius+2) from the centre.
     */
    private void drawMaskedScaffold(class_332 context, int left, int top,
            ProvisionalDiffractionReport.Site hovered) {
        for (ProvisionalDiffractionReport.Site site : report.sites()) {
            XrayCrystallographLayout.Point local = layout.points().get(site.siteId());
            if (local == null) continue;
            int pointX = left + local.x(), pointY = top + local.y();
            int radius = layout.markerRadius();
            int color = site.equals(hovered) ? 0xFFAEB5B4 : 0xFF777C7E;
            context.method_25294(pointX - radius, pointY - radius,
                    pointX + radius + 1, pointY + radius + 1, color);
            if (site.equals(hovered)) {
                int outline = Math.max(2, radius + 2);
                context.method_25294(pointX - outline, pointY - outline,
                        pointX + outline + 1, pointY - outline + 1, 0xFFD49A36);
                context.method_25294(pointX - outline, pointY + outline,
                        pointX + outline + 1, pointY + outline + 1, 0xFFD49A36);
                context.method_25294(pointX - outline, pointY - outline + 1,
                        pointX - outline + 1, pointY + outline, 0xFFD49A36);
                context.method_25294(pointX + outline, pointY - outline + 1,
                        pointX + outline + 1, pointY + outline, 0xFFD49A36);
            }
        }
    }

    /**
     * Converts the mouse position to scaffold-local coordinates and asks the layout for the
     * nearest site within a hit radius of max(3, markerRadius+3). Returns null when the returned
     * id matches no site in the report.
     */
    private ProvisionalDiffractionReport.Site hoveredSite(int left, int top) {
        int mouseX = InteractiveTooltipContext.mouseX();
        int mouseY = InteractiveTooltipContext.mouseY();
        int hitRadius = Math.max(3, layout.markerRadius() + 3);
        int siteId = XrayCrystallographLayout.nearestSite(layout, mouseX - left, mouseY - top, hitRadius);
        return report.sites().stream()
                .filter(site -> site.siteId() == siteId)
                .findFirst().orElse(null);
    }

    private XrayDiffractionPattern.Peak closestHoveredPeak(int plotLeft, int plotTop, int plotWidth) {
        int mouseX = InteractiveTooltipContext.mouseX();
        int mouseY = InteractiveTooltipContext.mouseY();
        // An x of Integer.MIN_VALUE counts as no mouse. The pointer must also lie inside the
        // plot's vertical band.
        if (mouseX == Integer.MIN_VALUE || mouseY < plotTop || mouseY >= plotTop + PLOT_HEIGHT) return null;
        // Starting at 5 means a peak must be strictly within 4 px horizontally. On a tie the
        // earlier peak in the list is kept.
        XrayDiffractionPattern.Peak result = null; int closest = 5;
        for (XrayDiffractionPattern.Peak peak : pattern.peaks()) {
            int distance = Math.abs(mouseX - peakX(plotLeft, plotWidth, peak.twoThetaDegrees()));
            if (distance < closest) { closest = distance; result = peak; }
        }
        return result;
    }

    /**
     * Clamps two-theta to the range 10 to 80 and maps it linearly across plotWidth−4 pixels,
     * starting 2 px in. With plotWidth 156, 45° gives round(35·152/70)=76, so plotLeft+78.
     */
    private static int peakX(int plotLeft, int plotWidth, double twoTheta) {
        return plotLeft + 2 + (int) Math.round((Math.max(10.0, Math.min(80.0, twoTheta)) - 10.0)
                * (plotWidth - 4) / 70.0);
    }

    private static void drawPlaneInset(class_332 context, int x, int y, XrayDiffractionPattern.Peak peak) {
        context.method_25294(x, y, x + 29, y + 24, 0xDDF7F0D7);
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 4; column++) {
                // Odd rows are shifted 2 px, staggering the 3×4 dot grid inside the 29×24 panel.
                int dotX = x + 4 + column * 7 + row % 2 * 2, dotY = y + 4 + row * 7;
                context.method_25294(dotX, dotY, dotX + 2, dotY + 2, 0xFF777C7E);
            }
        }
        // Line spacing narrows as h+k+l grows: a sum of 0 gives 8 px, 2 gives 6 px, and 4 or more
        // gives 4 px.
        int spacing = Math.max(3, 8 - Math.min(4, peak.h() + peak.k() + peak.l()));
        // Offsets start at −8 so that lines beginning left of the panel still cross it. Each line
        // moves 1 px right for every 2 px down over 22 rows and is clipped to columns x+1 through
        // x+27.
        for (int offset = -8; offset < 34; offset += spacing) {
            for (int step = 0; step < 22; step++) {
                int lineX = x + offset + step / 2, lineY = y + 1 + step;
                if (lineX >= x + 1 && lineX < x + 28) {
                    context.method_25294(lineX, lineY, lineX + 1, lineY + 1, 0xB8D49A36);
                }
            }
        }
    }

    @Override
    public int method_32661() { return height; }

    @Override
    public int method_32664(class_327 textRenderer) { return width; }

    /**
     * Default label used by the one-argument constructor.
     */
    private static String clientIdentityLabel(ProvisionalDiffractionReport report) {
        return ChemistryPresentation.provisionalFormulaLabel(report);
    }
}
