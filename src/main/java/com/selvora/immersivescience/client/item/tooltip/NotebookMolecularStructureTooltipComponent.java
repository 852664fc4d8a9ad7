/*
 * Lays out and draws a molecular structure as a hexagonal graph of atom orbs, with optional
 * annotation lines underneath. cacheDimensions turns each site's lattice coordinates into pixel
 * positions and collects bounds for polyatomic ion fragments. It picks a shrink-only scale that
 * fits the graph inside the size caps and wraps the annotation text. method_32666, method_32661,
 * method_32664 and atomicNumberAt read the lists and sizes that call fills, so it must run first;
 * before it, both sizes are 10 and nothing is drawn. Hit tests for atoms and annotation lines
 * reuse the drawing offsets and scale, so hovered items line up with what is shown.
 */
package com.selvora.immersivescience.client.item.tooltip;

import com.mojang.blaze3d.systems.RenderSystem;
import com.selvora.immersivescience.client.state.ChemistryClientSettings;
import com.selvora.immersivescience.client.state.ClientWorldElementCache;
import com.selvora.immersivescience.common.chemistry.presentation.ChemistryDisplayMode;
import com.selvora.immersivescience.common.chemistry.presentation.ChemistryPresentation;
import com.selvora.immersivescience.common.notebook.NotebookMolecularStructure;
import com.selvora.immersivescience.core.Mod;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.OptionalInt;
import java.util.Set;

import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_5481;
import net.minecraft.class_5684;
import net.minecraft.class_7833;

/** Draws a notebook molecular structure as a hexagonal atom graph with optional annotation lines below it. */
public final class NotebookMolecularStructureTooltipComponent implements class_5684 {
    /**
     * Horizontal spacing in pixels between neighbouring lattice columns, before scaling.
     */
    private static final float OFFSET_X = 20f;
    /**
     * Row spacing of 20·√3/2 ≈ 17.32 px; a site one row down sits 10 px across and 17.32 px down,
     * so it is also exactly 20 px away, as in a regular hexagon.
     */
    private static final float OFFSET_Y = OFFSET_X * class_3532.method_15355(3f) * 0.5f;
    /**
     * Caps on the graph's scaled size; the requested maximums are clamped into 10..236 by 10..150.
     */
    private static final int MAX_WIDTH = 236;
    private static final int MAX_HEIGHT = 150;
    private static final class_2960 ATOM_ORB_TEXTURE = Mod.id("molecule/atom_orb");
    private static final class_2960[] BOND_TEXTURES = {
        Mod.id("molecule/single_bond"),
        Mod.id("molecule/double_bond"),
        Mod.id("molecule/triple_bond")
    };
    /**
     * Angles in radians (0, 5π/3, 4π/3), in the same order as the left, downLeft and downRight
     * bonds passed to drawBond.
     */
    private static final float[] BOND_ROTATIONS = {0f, 5.2359877f, 4.1887903f};

    private final NotebookMolecularStructure structure;
    private final boolean showAnnotations;
    /**
     * Rebuilt on every cacheDimensions call; the draw pass and hit tests only read it.
     */
    private final List<Node> nodes = new ArrayList<>();
    private final List<FragmentBounds> fragmentBounds = new ArrayList<>();
    private final List<AnnotationLine> annotationLines = new ArrayList<>();
    /**
     * Stays at 10 until cacheDimensions runs; it may then be widened by annotation lines, up to
     * the bounded width.
     */
    private int width = 10;
    private int height = 10;
    /**
     * Height of the scaled graph alone; annotation rows start 5 px below it.
     */
    private int graphHeight = 10;
    /**
     * Unscaled origin shift that moves the padded top-left corner of the graph to 0,0.
     */
    private float minX;
    private float minY;
    private float scale = 1f;

    /**
     * Annotations are shown by default.
     */
    public NotebookMolecularStructureTooltipComponent(NotebookMolecularStructure structure) {
        this(structure, true);
    }

    public NotebookMolecularStructureTooltipComponent(NotebookMolecularStructure structure, boolean showAnnotations) {
        this.structure = Objects.requireNonNull(structure, "structure");
        this.showAnnotations = showAnnotations;
    }

    /**
     * Must run before drawing or size queries. It clamps the limits, e.g. a maximumWidth of 500
     * becomes 236 and one of 4 becomes 10.
     */
    public void cacheDimensions(class_327 textRenderer, int maximumWidth, int maximumHeight) {
        int boundedWidth = Math.max(10, Math.min(MAX_WIDTH, maximumWidth));
        int boundedHeight = Math.max(10, Math.min(MAX_HEIGHT, maximumHeight));
        nodes.clear();
        fragmentBounds.clear();
        Map<Integer, Node> nodesBySiteId = new HashMap<>();
        // Bounds start at 0, so the lattice origin is always inside them, even when every site
        // lies to one side of it.
        float minimumX = 0f;
        float minimumY = 0f;
        float maximumX = 0f;
        float maximumY = 0f;
        for (NotebookMolecularStructure.Site site : structure.sites()) {
            Node node = new Node(site);
            nodes.add(node);
            // If two sites share an id, the later one replaces the earlier in this map, so
            // fragments only see the later one.
            nodesBySiteId.put(site.siteId(), node);
            minimumX = Math.min(minimumX, node.x);
            minimumY = Math.min(minimumY, node.y);
            maximumX = Math.max(maximumX, node.x);
            maximumY = Math.max(maximumY, node.y);
        }
        for (NotebookMolecularStructure.IonFragment fragment : structure.ionFragments()) {
            if (!fragment.polyatomic()) continue;
            // Site ids with no matching site are dropped; a fragment with no matching sites gets
            // no brackets.
            List<Node> members = fragment.siteIds().stream().map(nodesBySiteId::get)
                    .filter(Objects::nonNull).toList();
            if (!members.isEmpty()) fragmentBounds.add(new FragmentBounds(fragment, members));
        }
        if (!fragmentBounds.isEmpty()) {
            // Padding for the fragment brackets and their charge label.
            minimumX -= 5f;
            minimumY -= 14f;
            maximumX += 15f;
            maximumY += 15f;
        } else {
            // Node positions are orb top-left corners, so 10 px is added to cover the 10x10 orb
            // itself.
            maximumX += 10f;
            maximumY += 10f;
        }
        // Example: sites at lattice (0,0) and (1,0) sit at x 0 and 20. With the orb padding the
        // graph is 30 by 10, and scale stays 1.
        float naturalWidth = Math.max(10f, maximumX - minimumX);
        float naturalHeight = Math.max(10f, maximumY - minimumY);
        // Shrinks but never enlarges. A natural size of 472 by 100 under caps of 236 by 150 gives
        // min(1, 0.5, 1.5) = 0.5.
        scale = Math.min(1f, Math.min(boundedWidth / naturalWidth, boundedHeight / naturalHeight));
        width = Math.max(10, class_3532.method_15386(naturalWidth * scale));
        graphHeight = Math.max(10, class_3532.method_15386(naturalHeight * scale));
        this.minX = minimumX;
        this.minY = minimumY;

        // Annotation lines are wrapped and measured once here and reused while drawing.
        annotationLines.clear();
        // With annotations hidden, annotationLines stays empty, so no annotation row is drawn or
        // hit-tested.
        if (!showAnnotations) {
            height = graphHeight;
            return;
        }
        if (structure.annotations().isEmpty()) {
            // The placeholder line has a null annotation, so hoveredAnnotation skips it and it is
            // never highlighted.
            addAnnotationLines(textRenderer, boundedWidth, null,
                    class_2561.method_43471("immersive-science.tooltip.no_notable_structures")
                            .method_27692(class_124.field_1080));
        } else {
            for (NotebookMolecularStructure.Annotation annotation : structure.annotations()) {
                String name = ChemistryPresentation.getMode() == ChemistryDisplayMode.REALISTIC
                        ? annotation.realisticName() : annotation.immersiveName();
                // A count is shown only when it exceeds 1, e.g. a count of 3 appends " (3)".
                String count = annotation.count() > 1 ? " (" + annotation.count() + ")" : "";
                addAnnotationLines(textRenderer, boundedWidth, annotation,
                        class_2561.method_43470(name + count).method_27692(class_124.field_1080));
            }
        }
        // Adds a 5 px gap plus 10 px per wrapped row; a 40 px graph with 3 rows is 75 px tall.
        height = graphHeight + 5 + annotationLines.size() * 10;
    }

    /**
     * The width parameter is the wrap bound, not the field. The field grows to the widest line
     * without exceeding that bound, e.g. a 30 px graph and a 120 px line give 120.
     */
    private void addAnnotationLines(class_327 renderer, int width,
            NotebookMolecularStructure.Annotation annotation, class_2561 text) {
        for (class_5481 line : renderer.method_1728(text, width)) {
            int lineWidth = renderer.method_30880(line);
            annotationLines.add(new AnnotationLine(annotation, line, lineWidth));
            this.width = Math.min(width, Math.max(this.width, lineWidth));
        }
    }

    @Override
    public void method_32666(class_327 textRenderer, int x, int y, class_332 context) {
        // Both hover results are found before drawing so the outline, the highlight band and the
        // info card agree within one frame.
        Node hoveredNode = hoveredNode(x, y);
        NotebookMolecularStructure.Annotation hoveredAnnotation = hoveredAnnotation(x, y);
        Set<Integer> highlighted = hoveredAnnotation == null
                ? Set.of() : Set.copyOf(hoveredAnnotation.highlightedSiteIds());
        class_4587 matrices = context.method_51448();
        matrices.method_22903();
        // Translate, then scale: everything up to the matching pop is drawn in unscaled graph
        // units.
        matrices.method_46416(x, y, 0f);
        matrices.method_22905(scale, scale, 1f);
        // Fragment brackets go first so bonds and orbs are painted over them.
        for (FragmentBounds fragment : fragmentBounds) drawIonFragment(context, textRenderer, fragment);
        // Every bond is drawn in its own pass before any orb, so orbs cover the bond ends. Each
        // node draws only its left, downLeft and downRight bonds, so each link appears once.
        for (Node node : nodes) {
            matrices.method_22903();
            matrices.method_46416(node.x - minX, node.y - minY, 0f);
            drawBond(node.site.bonds().left(), BOND_ROTATIONS[0], context);
            drawBond(node.site.bonds().downLeft(), BOND_ROTATIONS[1], context);
            drawBond(node.site.bonds().downRight(), BOND_ROTATIONS[2], context);
            matrices.method_22909();
        }
        for (Node node : nodes) {
            matrices.method_22903();
            matrices.method_46416(node.x - minX, node.y - minY, 0f);
            // Sites with no atomic number get a fixed grey.
            int hue = node.site.atomicNumber().isPresent()
                    ? ClientWorldElementCache.getHue(node.site.atomicNumber().orElseThrow())
                    : 0xFF777C7E;
            // Tints the orb with the hue's RGB bytes; the reset just after stops the tint from
            // spreading to later drawing.
            RenderSystem.setShaderColor((hue >> 16 & 255) / 255f, (hue >> 8 & 255) / 255f,
                    (hue & 255) / 255f, 1f);
            context.method_52706(ATOM_ORB_TEXTURE, 0, 0, 10, 10);
            RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
            if (node.site.atomicNumber().isPresent()
                    && ChemistryClientSettings.useAccessibilityPatterns()) {
                drawPattern(context, ClientWorldElementCache.getPatternIndex(
                        node.site.atomicNumber().orElseThrow()));
            }
            drawElectronGroups(context, node.site, 0xFF151515);
            drawCharge(context, textRenderer, node.site.displayCharge());
            // The white outline of the node under the cursor takes precedence over the gold
            // outline of annotation-highlighted sites.
            if (node == hoveredNode || highlighted.contains(node.site.siteId()))
                drawOutline(context, node == hoveredNode ? 0xFFFFFFFF : 0xFFFFD65C);
            matrices.method_22909();
        }
        // Ends the scaled block, so annotation text is drawn at full size in screen coordinates.
        matrices.method_22909();
        for (int index = 0; index < annotationLines.size(); index++) {
            AnnotationLine line = annotationLines.get(index);
            // Same row formula as hoveredAnnotation and the height sum, so the text, the band and
            // the hit box line up.
            int lineY = y + graphHeight + 5 + index * 10;
            // The null-annotation placeholder never matches, so it never gets a band.
            if (line.annotation != null && line.annotation.equals(hoveredAnnotation)) {
                context.method_25294(x - 1, lineY - 1, x + line.width + 1, lineY + 9, 0x704D2A60);
            }
            context.method_51430(textRenderer, line.text, x, lineY, 0xFF303836, false);
        }

        // An atom card takes precedence over an annotation card when both are hovered.
        if (hoveredNode != null) {
            List<class_2561> lines;
            if (hoveredNode.site.atomicNumber().isEmpty()) {
                lines = List.of(
                    class_2561.method_43470("Unidentified Atomic Site").method_27692(class_124.field_1075),
                    class_2561.method_43470("Chemical identity unknown.").method_27692(class_124.field_1080));
            } else {
                int atomicNumber = hoveredNode.site.atomicNumber().orElseThrow();
                lines = List.of(
                    class_2561.method_43470(ChemistryPresentation.symbolForSlot(atomicNumber) + " - "
                            + ChemistryPresentation.nameForSlot(atomicNumber)).method_27692(class_124.field_1075),
                    class_2561.method_43471("immersive-science.hover.structure.atom").method_27692(class_124.field_1080),
                    class_2561.method_43470("Click to open its filed element page.")
                            .method_27692(class_124.field_1063));
            }
            InteractiveTooltipContext.drawCard(context, textRenderer, lines);
        } else if (hoveredAnnotation != null) {
            String name = ChemistryPresentation.getMode() == ChemistryDisplayMode.REALISTIC
                    ? hoveredAnnotation.realisticName() : hoveredAnnotation.immersiveName();
            InteractiveTooltipContext.drawCard(context, textRenderer, List.of(
                    class_2561.method_43470(name).method_27692(class_124.field_1054),
                    class_2561.method_43470(hoveredAnnotation.count() + (hoveredAnnotation.count() == 1
                                    ? " occurrence" : " occurrences") + " - "
                                    + hoveredAnnotation.highlightedSiteIds().size()
                                    + " highlighted atoms").method_27692(class_124.field_1080)));
        }
    }

    private Node hoveredNode(int x, int y) {
        return nodeAt(x, y, InteractiveTooltipContext.mouseX(), InteractiveTooltipContext.mouseY());
    }

    /**
     * Hit test with caller-supplied mouse coordinates; it is empty when nothing is hit or when the
     * hit site has no atomic number.
     */
    public OptionalInt atomicNumberAt(int x, int y, int mouseX, int mouseY) {
        Node node = nodeAt(x, y, mouseX, mouseY);
        if (node == null || node.site.atomicNumber().isEmpty()) return OptionalInt.empty();
        return OptionalInt.of(node.site.atomicNumber().orElseThrow());
    }

    /**
     * Tests against each orb's scaled centre, offset +5, inside a radius of max(3,
     * round(7·scale)). For example, with an offset of 20 at scale 0.5 and x = 100, the centre is
     * 100 + round(12.5) = 113 and the radius is 4. The nearest hit wins, and on a tie the earlier
     * node stays because the comparison is strict.
     */
    private Node nodeAt(int x, int y, int mouseX, int mouseY) {
        Node closest = null;
        int closestDistance = Integer.MAX_VALUE;
        for (Node node : nodes) {
            int centerX = x + Math.round((node.x - minX + 5f) * scale);
            int centerY = y + Math.round((node.y - minY + 5f) * scale);
            int dx = mouseX - centerX;
            int dy = mouseY - centerY;
            int distance = dx * dx + dy * dy;
            int radius = Math.max(3, Math.round(7f * scale));
            if (distance <= radius * radius && distance < closestDistance) {
                closest = node;
                closestDistance = distance;
            }
        }
        return closest;
    }

    private NotebookMolecularStructure.Annotation hoveredAnnotation(int x, int y) {
        for (int index = 0; index < annotationLines.size(); index++) {
            AnnotationLine line = annotationLines.get(index);
            if (line.annotation == null) continue;
            int lineY = y + graphHeight + 5 + index * 10;
            // The hit box covers the measured text width and 9 px of the 10 px row, the same area
            // as the drawn band.
            if (InteractiveTooltipContext.isHovered(x, lineY, x + line.width, lineY + 9))
                return line.annotation;
        }
        return null;
    }

    /**
     * Orders outside 1..3 draw nothing. The bond is rotated about the orb centre (5,5) and then
     * centred on 5 px of thickness. At rotation 0 it spans x −17.5..−2.5 from the centre, ending
     * 2.5 px short of a neighbour 20 px away.
     */
    private static void drawBond(byte order, float rotation, class_332 context) {
        if (order < 1 || order > 3) return;
        class_4587 matrices = context.method_51448();
        matrices.method_22903();
        matrices.method_46416(5f, 5f, 0f);
        if (rotation != 0f) matrices.method_22907(class_7833.field_40718.rotation(rotation));
        matrices.method_46416(-2.5f, -2.5f, 0f);
        context.method_52706(BOND_TEXTURES[order - 1], -15, 0, 15, 5);
        matrices.method_22909();
    }

    private static void drawElectronGroups(class_332 context,
                                           NotebookMolecularStructure.Site site, int color) {
        // Six slots around the orb, each holding two 2x2 dots at (x1,y1) and (x2,y2). A slot's
        // index is also its bit in bondedDirectionMask.
        int[][] positions = {
            {-4, 3, -4, 7}, {0, 11, 3, 13}, {7, 13, 10, 11},
            {12, 3, 12, 7}, {7, -3, 10, -1}, {0, -1, 3, -3}
        };
        // Visits opposite slots in turn (left/right, lower-left/upper-right,
        // lower-right/upper-left) so electrons spread evenly.
        int[] order = {0, 3, 1, 4, 2, 5};
        int pairs = 0;
        boolean[] occupied = new boolean[6];
        for (int position : order) {
            // Slots whose direction is bonded are skipped. With two lone pairs and bit 0 set,
            // pairs go to slots 3 and 1. Pairs beyond the free slots are not drawn.
            if (pairs >= site.lonePairs()) break;
            if ((site.bondedDirectionMask() & (1 << position)) != 0) continue;
            int[] p = positions[position];
            context.method_25294(p[0], p[1], p[0] + 2, p[1] + 2, color);
            context.method_25294(p[2], p[3], p[2] + 2, p[3] + 2, color);
            occupied[position] = true;
            pairs++;
        }
        // An unpaired electron uses only the first dot of a slot that is neither bonded nor
        // already holding a pair.
        int singles = site.unpairedElectrons();
        for (int position : order) {
            if (singles <= 0) break;
            if ((site.bondedDirectionMask() & (1 << position)) != 0 || occupied[position])
                continue;
            int[] p = positions[position];
            context.method_25294(p[0], p[1], p[0] + 2, p[1] + 2, color);
            singles--;
        }
    }

    /**
     * Zero charge draws nothing; other charges go at (8,−5), above the orb's right side.
     */
    private static void drawCharge(class_332 context, class_327 renderer, int charge) {
        if (charge == 0) return;
        context.method_51433(renderer, formatCharge(charge), 8, -5,
                0xFF151515, false);
    }

    /**
     * The box runs from 4 px before the first member orb to 4 px past the last orb's 10 px edge,
     * with 4 px ticks at the corners. The charge is right-aligned to the right bracket, 9 px above
     * its top.
     */
    private void drawIonFragment(class_332 context, class_327 renderer,
                                 FragmentBounds fragment) {
        int left = class_3532.method_15375(fragment.minX - minX - 4f);
        int right = class_3532.method_15386(fragment.maxX - minX + 14f);
        int top = class_3532.method_15375(fragment.minY - minY - 4f);
        int bottom = class_3532.method_15386(fragment.maxY - minY + 14f);
        int color = 0xFF4C5555;
        context.method_25294(left, top, left + 1, bottom + 1, color);
        context.method_25294(left, top, left + 4, top + 1, color);
        context.method_25294(left, bottom, left + 4, bottom + 1, color);
        context.method_25294(right, top, right + 1, bottom + 1, color);
        context.method_25294(right - 3, top, right + 1, top + 1, color);
        context.method_25294(right - 3, bottom, right + 1, bottom + 1, color);
        String charge = formatCharge(fragment.fragment.charge());
        context.method_51433(renderer, charge, right - renderer.method_1727(charge), top - 9,
                0xFF151515, false);
    }

    /**
     * 1 gives "+" and 2 gives "2+". Negative charges use the minus sign U+2212, so −1 gives "−"
     * and −3 gives "3−".
     */
    private static String formatCharge(int charge) {
        if (charge > 0) return charge == 1 ? "+" : charge + "+";
        return charge == -1 ? "\u2212" : Math.abs(charge) + "\u2212";
    }

    private static void drawPattern(class_332 context, int patternIndex) {
        int color = 0xD0000000;
        // floorMod keeps negative indices within 0..3, e.g. −1 selects the default branch.
        switch (Math.floorMod(patternIndex, 4)) {
            // The four marks are a horizontal bar, a plus, three diagonal squares and an L shape,
            // all inside the 10x10 orb.
            case 0 -> context.method_25294(2, 4, 8, 6, color);
            case 1 -> {
                context.method_25294(4, 2, 6, 8, color);
                context.method_25294(2, 4, 8, 6, color);
            }
            case 2 -> {
                context.method_25294(2, 2, 4, 4, color);
                context.method_25294(4, 4, 6, 6, color);
                context.method_25294(6, 6, 8, 8, color);
            }
            default -> {
                context.method_25294(2, 2, 4, 8, color);
                context.method_25294(4, 6, 8, 8, color);
            }
        }
    }

    private static void drawOutline(class_332 context, int color) {
        // A one-pixel frame outside the 10x10 orb, from -2 to 12 on each axis.
        context.method_25294(-2, -2, 12, -1, color);
        context.method_25294(-2, 11, 12, 12, color);
        // The side strips run from −1 to 11 so they don't overlap the top and bottom rows.
        context.method_25294(-2, -1, -1, 11, color);
        context.method_25294(11, -1, 12, 11, color);
    }

    /**
     * Returns the cached total height: graph plus annotation rows.
     */
    @Override
    public int method_32661() {
        return height;
    }

    @Override
    public int method_32664(class_327 textRenderer) {
        return width;
    }

    /**
     * Holds a site's unscaled pixel position for its orb's top-left corner. Site (1,2) maps to x =
     * 20·(1 + 1) = 40 and y ≈ 34.64, since each row shifts half a column right.
     */
    private static final class Node {
        private final NotebookMolecularStructure.Site site;
        private final float x;
        private final float y;

        private Node(NotebookMolecularStructure.Site site) {
            this.site = site;
            this.x = OFFSET_X * (site.x() + site.y() * 0.5f);
            this.y = OFFSET_Y * site.y();
        }
    }

    /**
     * Extremes of the member orbs' top-left positions in unscaled pixels; drawIonFragment adds the
     * orb size and padding.
     */
    private static final class FragmentBounds {
        private final NotebookMolecularStructure.IonFragment fragment;
        private final float minX;
        private final float minY;
        private final float maxX;
        private final float maxY;

        private FragmentBounds(NotebookMolecularStructure.IonFragment fragment, List<Node> members) {
            this.fragment = fragment;
            this.minX = (float) members.stream().mapToDouble(node -> node.x).min().orElse(0);
            this.minY = (float) members.stream().mapToDouble(node -> node.y).min().orElse(0);
            this.maxX = (float) members.stream().mapToDouble(node -> node.x).max().orElse(0);
            this.maxY = (float) members.stream().mapToDouble(node -> node.y).max().orElse(0);
        }
    }

    /**
     * The annotation is null for the placeholder line; width is the measured pixel width used for
     * the band and the hit test.
     */
    private record AnnotationLine(NotebookMolecularStructure.Annotation annotation,
                                  class_5481 text, int width) { }
}
