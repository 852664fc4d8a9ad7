/*
 * Draws a fixed-size card showing two spectra from a SpectrographComponent: IR absorptions hang
 * from a baseline near the top, and NMR lines rise from a baseline near the bottom. Each peak is a
 * value clamped to 0–100 and spread across a 110-pixel plot. On each draw it reads the cursor from
 * InteractiveTooltipContext and finds the peak within four pixels in whichever plot band the
 * cursor is in. It then highlights that column and passes a card of text lines back to
 * InteractiveTooltipContext. The lines come from reference assignment tables in reference mode, or
 * else from the first fully known stored molecule of the player that explains the peak.
 */
package com.selvora.immersivescience.client.item.tooltip;

import com.selvora.immersivescience.common.cca.MoleculeKnowledgeComponent;
import com.selvora.immersivescience.common.cca.MoleculeStorageComponent;
import com.selvora.immersivescience.common.chemistry.analysis.SpectralSignature;
import com.selvora.immersivescience.common.component.SpectrographComponent;
import com.selvora.immersivescience.common.molecule.Molecule;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_5250;
import net.minecraft.class_5684;
import net.minecraft.class_746;

public final class SpectrographTooltipComponent implements class_5684 {
    private static final int WIDTH = 126;
    private static final int HEIGHT = 76;

    private final SpectrographComponent graph;
    /**
     * When true, peak descriptions come from the general reference tables instead of the player's
     * own molecules.
     */
    private final boolean referenceMode;

    public SpectrographTooltipComponent(SpectrographComponent graph) {
        this(graph, false);
    }

    public SpectrographTooltipComponent(SpectrographComponent graph, boolean referenceMode) {
        this.graph = graph;
        this.referenceMode = referenceMode;
    }

    @Override
    public void method_32666(class_327 textRenderer, int x, int y, class_332 context) {
        // Background panel inset 3 pixels horizontally and 2 vertically from the 126 by 76 bounds.
        context.method_25294(x + 3, y + 2, x + WIDTH - 3, y + HEIGHT - 2, 0xFFE9E3CB);

        // The hover lookup uses the same plot origins and 110-pixel width as the two draw calls
        // below, so changing one set of numbers without the other puts the highlight beside the
        // drawn peak.
        var hovered = findHoveredPeak(x, y);
        drawIrTrace(context, x + 8, y + 7, 110, 25, graph.irPeaks(), 0xFF267D7A);
        drawNmrTrace(context, x + 8, y + 42, 110, 25, graph.nmrPeaks(), 0xFF7D4A8E);

        context.method_51439(textRenderer, spectralText("IR"), x + 5, y + 3, 0xFF4D5654, false);
        context.method_51439(textRenderer, spectralText("NMR"), x + 5, y + 38, 0xFF4D5654, false);

        if (hovered != null) {
            // The highlight spans the full 25-pixel band of the plot the peak belongs to.
            int plotY = hovered.kind == SpectrumKind.IR ? y + 7 : y + 42;
            int peakX = peakX(x + 8, 110, hovered.value);
            context.method_25294(peakX - 3, plotY, peakX + 4, plotY + 25, 0x38FFF0A0);
            List<class_2561> lines = new ArrayList<>();
            if (hovered.kind == SpectrumKind.IR) {
                // Maps the 0–100 peak position to a wavenumber falling 35 per step, so position 40
                // reads as 4000 − 1400 = 2600 cm^-1; the value is not clamped here, unlike the
                // drawn position.
                int wavenumber = 4_000 - Math.round(hovered.value * 35.0f);
                lines.add(spectralText("IR absorption - about " + wavenumber + " cm^-1")
                        .method_27692(class_124.field_1075));
            } else {
                // Position 0 reads as 12.0 ppm and 100 as 0.0; for example 25 gives 75 × 0.12 =
                // 9.0 ppm.
                double shift = (100 - hovered.value) * 0.12;
                lines.add(spectralText(String.format(Locale.ROOT, "NMR shift - delta %.1f ppm", shift))
                        .method_27692(class_124.field_1076));
            }
            lines.addAll(describePeak(hovered.kind, hovered.value));
            // Drawn only while a peak is hovered; the traces above are drawn regardless.
            InteractiveTooltipContext.drawCard(context, textRenderer, lines);
        }
    }

    private HoveredPeak findHoveredPeak(int x, int y) {
        int mouseX = InteractiveTooltipContext.mouseX();
        int mouseY = InteractiveTooltipContext.mouseY();
        // Integer.MIN_VALUE on the x coordinate means no cursor position is known, so nothing is
        // hovered.
        if (mouseX == Integer.MIN_VALUE) return null;
        // Rows y+7 to y+31 match the 25-pixel IR plot; rows between the two bands hit nothing.
        if (mouseY >= y + 7 && mouseY < y + 32) {
            return closestPeak(mouseX, x + 8, 110, graph.irPeaks(), SpectrumKind.IR);
        }
        if (mouseY >= y + 42 && mouseY < y + 67) {
            return closestPeak(mouseX, x + 8, 110, graph.nmrPeaks(), SpectrumKind.NMR);
        }
        return null;
    }

    private static HoveredPeak closestPeak(
            int mouseX,
            int plotX,
            int width,
            List<Integer> peaks,
            SpectrumKind kind
    ) {
        HoveredPeak result = null;
        // Starts at 5 so only peaks drawn within 4 pixels of the cursor count; the strict
        // comparison keeps the earliest peak when two are equally near.
        int closestDistance = 5;
        for (int peak : peaks) {
            int distance = Math.abs(mouseX - peakX(plotX, width, peak));
            if (distance < closestDistance) {
                closestDistance = distance;
                result = new HoveredPeak(kind, peak);
            }
        }
        return result;
    }

    private List<class_2561> describePeak(SpectrumKind kind, int peak) {
        if (referenceMode) {
            List<String> assignments = SpectralSignature.referenceAssignments(
                    kind == SpectrumKind.IR
                            ? SpectralSignature.Spectrum.IR
                            : SpectralSignature.Spectrum.NMR,
                    peak);
            if (assignments.isEmpty()) {
                return List.of(spectralText("No single diagnostic assignment; compare the full pattern")
                        .method_27692(class_124.field_1080));
            }
            List<class_2561> lines = new ArrayList<>();
            assignments.forEach(label -> lines.add(
                    spectralText(label).method_27692(class_124.field_1054)));
            lines.add(spectralText("Reference assignment; confirm with the complete spectrum")
                    .method_27692(class_124.field_1080));
            return lines;
        }
        class_746 player = class_310.method_1551().field_1724;
        // With no local player there is no knowledge to consult, so the generic unresolved message
        // is shown.
        if (player == null) {
            return List.of(spectralText(class_2561.method_43471("immersive-science.hover.spectrum.unresolved"))
                    .method_27692(class_124.field_1080));
        }
        MoleculeKnowledgeComponent knowledge = MoleculeKnowledgeComponent.get(player);
        MoleculeStorageComponent storage = MoleculeStorageComponent.get(player);
        // Sorting the ids makes the chosen molecule stable when several could explain the peak;
        // the first one yielding any assignment wins and the rest are not consulted.
        for (UUID uuid : graph.moleculeUuids().stream().sorted().toList()) {
            // Molecules not fully known to the player are skipped, as are ids missing from
            // storage.
            if (!knowledge.isFullyKnown(uuid)) continue;
            Molecule molecule = storage.get(uuid);
            if (molecule == null) continue;
            List<String> assignments = SpectralSignature.assignments(
                    molecule,
                    kind == SpectrumKind.IR
                            ? SpectralSignature.Spectrum.IR
                            : SpectralSignature.Spectrum.NMR,
                    peak
            );
            if (!assignments.isEmpty()) {
                List<class_2561> lines = new ArrayList<>();
                assignments.forEach(label -> lines.add(
                        spectralText(label).method_27692(class_124.field_1054)));
                lines.add(spectralText("Assigned from the molecule's bonded structure")
                        .method_27692(class_124.field_1080));
                return lines;
            }
        }
        // Reached when no molecule qualified or none produced an assignment for this peak.
        return List.of(spectralText(class_2561.method_43471("immersive-science.hover.spectrum.unresolved"))
                .method_27692(class_124.field_1080));
    }

    private static class_5250 spectralText(String value) {
        return class_2561.method_43470(value);
    }

    /**
     * Lets translatable text go through the same formatting calls as literal strings.
     */
    private static class_5250 spectralText(class_2561 value) {
        return value.method_27661();
    }

    @Override
    public int method_32661() {
        return HEIGHT;
    }

    @Override
    public int method_32664(class_327 textRenderer) {
        return WIDTH;
    }

    private static int peakX(int x, int width, int peak) {
        // Clamps the peak to 0–100 and spreads it over width minus 4 pixels after a 2-pixel
        // margin; with width 110, peak 50 lands 2 + 50 × 106 / 100 = 55 pixels in, and 150 is
        // treated as 100, landing at 108. The two trace methods repeat this formula inline.
        return x + 2 + Math.max(0, Math.min(100, peak)) * (width - 4) / 100;
    }

    private enum SpectrumKind { IR, NMR }

    /**
     * value holds the raw peak position, not its pixel column.
     */
    private record HoveredPeak(SpectrumKind kind, int value) {}

    private static void drawIrTrace(
            class_332 context,
            int x,
            int y,
            int width,
            int height,
            List<Integer> peaks,
            int color
    ) {
        // IR peaks hang downward from a baseline two pixels below the top of the plot.
        int baseline = y + 2;
        context.method_25294(x, baseline, x + width, baseline + 1, 0xFF5B625F);
        for (int peak : peaks) {
            int px = x + 2 + Math.max(0, Math.min(100, peak)) * (width - 4) / 100;
            // Depth is derived only from the peak value: with height 25 it is 6 plus (peak × 13)
            // mod 17, so 6 to 22 pixels; peak 10 gives 6 + 11 = 17.
            int depth = 6 + Math.floorMod(peak * 13, height - 8);
            // Five one-pixel columns centred on the peak taper the dip; a depth of 17 gives
            // columns 4, 11, 17, 11, 4 deep.
            int[] shoulderDepths = {depth / 4, depth * 2 / 3, depth, depth * 2 / 3, depth / 4};
            for (int i = 0; i < shoulderDepths.length; i++) {
                int colX = px + (i - 2);
                int colDepth = shoulderDepths[i];
                if (colDepth > 0) {
                    context.method_25294(colX, baseline, colX + 1, baseline + colDepth, color);
                }
            }
        }
    }

    private static void drawNmrTrace(
            class_332 context,
            int x,
            int y,
            int width,
            int height,
            List<Integer> peaks,
            int color
    ) {
        int baseline = y + height - 2;
        context.method_25294(x, baseline, x + width, baseline + 1, 0xFF5B625F);
        for (int peak : peaks) {
            int px = x + 2 + Math.max(0, Math.min(100, peak)) * (width - 4) / 100;
            // With height 25 the bar length is 5 plus (peak × 13) mod 18, so 5 to 22 pixels; peak
            // 10 gives 5 + 4 = 9, drawn two pixels wide upward from the baseline.
            int length = 5 + Math.floorMod(peak * 13, height - 7);
            context.method_25294(px, baseline - length, px + 2, baseline, color);
        }
    }
}
