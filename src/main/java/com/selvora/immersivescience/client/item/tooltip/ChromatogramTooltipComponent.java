/*
 * Draws a chromatogram as one vertical bar on a bordered card, stacking a coloured segment per
 * band by retention above a dark baseline mark. Bands are sorted by retention basis points, and
 * each segment fills from its own height down to the previous band's top, so the lowest retention
 * sits nearest the baseline. Hovering a segment outlines it in white and opens a detail card whose
 * wording depends on the chromatogram's highResolution flag. The reported size is fixed at 58×82.
 */
package com.selvora.immersivescience.client.item.tooltip;

import com.selvora.immersivescience.common.component.ChromatogramComponent;

import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_5684;

/** Segmented-bar preview of a chromatogram's bands. */
public final class ChromatogramTooltipComponent implements class_5684 {
    private static final int WIDTH = 58;
    private static final int HEIGHT = 82;
    private final ChromatogramComponent chromatogram;

    public ChromatogramTooltipComponent(final ChromatogramComponent chromatogram) {
        this.chromatogram = chromatogram;
    }

    @Override
    public void method_32666(
            final class_327 textRenderer,
            final int x,
            final int y,
            final class_332 context
    ) {
        final int left = x + 5;
        final int right = x + WIDTH - 5;
        final int top = y + 2;
        final int bottom = y + HEIGHT - 4;
        context.method_25294(left, top, right, bottom, 0xFFE9DFC4);
        context.method_25294(left, top, right, top + 1, 0xFF8E846D);
        context.method_25294(left, bottom - 1, right, bottom, 0xFF8E846D);
        context.method_25294(left, top, left + 1, bottom, 0xFF8E846D);
        context.method_25294(right - 1, top, right, bottom, 0xFF8E846D);

        // With y = 0: top 2, bottom 78, baseline 74 and travelHeight 69; the 8 px bar is centred
        // between the borders.
        final int baseline = bottom - 4;
        final int travelHeight = baseline - top - 3;
        final int barLeft = left + (right - left) / 2 - 4;
        final int barWidth = 8;
        // Ascending order means each band's ceiling is at or above the previous one, which the
        // stacking relies on.
        final List<ChromatogramComponent.Band> sorted = this.chromatogram.bands().stream()
                .sorted(Comparator.comparingInt(ChromatogramComponent.Band::retentionBasisPoints))
                .toList();

        int segmentFloor = baseline;
        ChromatogramComponent.Band hoveredBand = null;
        for (final ChromatogramComponent.Band band : sorted) {
            // Forces full alpha and keeps only the band colour's low 24 bits.
            final int color = 0xFF000000 | (band.color() & 0x00FFFFFF);
            // Ceiling = baseline - round(travelHeight × fraction): 5000 basis points gives 34.5 →
            // 35, so y + 39; values past 10000 are clamped to top + 2.
            final int segmentCeiling = Math.max(
                    top + 2,
                    baseline - Math.round(travelHeight * band.retentionBasisPoints() / 10_000.0F)
            );
            // A band whose ceiling equals the previous one draws nothing and cannot be hovered.
            if (segmentFloor > segmentCeiling) {
                context.method_25294(barLeft, segmentCeiling, barLeft + barWidth, segmentFloor, color);
                if (InteractiveTooltipContext.isHovered(
                        barLeft,
                        segmentCeiling,
                        barLeft + barWidth,
                        segmentFloor
                )) {
                    hoveredBand = band;
                    drawOutline(
                            context,
                            barLeft - 1,
                            segmentCeiling - 1,
                            barLeft + barWidth + 1,
                            segmentFloor + 1,
                            0xFFFFFFFF
                    );
                }
            }
            // Taking the minimum keeps the floor from moving down again.
            segmentFloor = Math.min(segmentFloor, segmentCeiling);
        }
        context.method_25294(barLeft - 1, baseline - 1, barLeft + barWidth + 1, baseline + 1, 0xFF3A362C);

        // Segments never overlap, so at most one band is hovered; with no bands only the baseline
        // mark is drawn.
        if (hoveredBand != null) {
            // Rf is the basis-point fraction, e.g. 4250 → 0.43 after "%.2f".
            final double rf = hoveredBand.retentionBasisPoints() / 10_000.0;
            // Any retention band other than "low" or "medium" is described as mobile-phase
            // affinity.
            final String travel = switch (hoveredBand.retentionBand()) {
                case "low" -> "strong stationary-phase retention";
                case "medium" -> "balanced phase affinity";
                default -> "strong mobile-phase affinity";
            };
            // Abundance percent uses integer division, so 2599 basis points prints 25%; each
            // variant leads with the band's identity text in the band's colour.
            final List<class_2561> evidence = chromatogram.highResolution()
                    ? List.of(
                    ChromatogramComponent.identityOf(hoveredBand).method_27661()
                            .method_54663(hoveredBand.color()),
                    class_2561.method_43470(String.format(
                            Locale.ROOT,
                            "Rf ≈ %.2f · %d%% of sample",
                            rf,
                            hoveredBand.abundanceBasisPoints() / 100
                    )).method_27692(class_124.field_1068),
                    class_2561.method_43470(hoveredBand.polarity().method_15434() + " · " + travel)
                            .method_27692(class_124.field_1080)
            )
                    : List.of(
                    ChromatogramComponent.identityOf(hoveredBand).method_27661()
                            .method_54663(hoveredBand.color()),
                    class_2561.method_43470(hoveredBand.retentionBand()
                            + " retention · ~"
                            + hoveredBand.abundanceBasisPoints() / 100
                            + "% of sample").method_27692(class_124.field_1068),
                    class_2561.method_43470(
                            "DI-water screening estimate; tune an alcohol co-solvent for exact evidence"
                    ).method_27692(class_124.field_1080)
            );
            InteractiveTooltipContext.drawCard(context, textRenderer, evidence);
        }
    }

    private static void drawOutline(
            final class_332 context,
            final int left,
            final int top,
            final int right,
            final int bottom,
            final int color
    ) {
        // One-pixel frame whose side edges skip the corner rows already covered by the top and
        // bottom edges.
        context.method_25294(left, top, right, top + 1, color);
        context.method_25294(left, bottom - 1, right, bottom, color);
        context.method_25294(left, top + 1, left + 1, bottom - 1, color);
        context.method_25294(right - 1, top + 1, right, bottom - 1, color);
    }

    @Override
    public int method_32661() {
        return HEIGHT;
    }

    @Override
    public int method_32664(final class_327 textRenderer) {
        return WIDTH;
    }
}
