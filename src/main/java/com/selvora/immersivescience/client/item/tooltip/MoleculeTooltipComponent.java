/*
 * Lays out a molecule's resolved structure graph on a triangular lattice, scales it to fit a
 * bounded box, and lists matching structure annotations beneath it. zine$cacheDimensions must run
 * before rendering, because it builds the nodes, scale, minimum offsets and wrapped annotation
 * rows. Until then nodes is empty, rendering draws nothing, and width and height are 0. Rendering
 * draws bonds first, then tinted orbs with patterns, electron dots and charges. It uses
 * InteractiveTooltipContext hit tests to outline a hovered atom or the atoms of a hovered
 * annotation, and to queue an explanatory card. Rough mode hides bonds, element hues, electrons
 * and charges, and shows a single notice instead of annotations.
 */
package com.selvora.immersivescience.client.item.tooltip;

import com.mojang.blaze3d.systems.RenderSystem;
import com.selvora.immersivescience.client.state.ChemistryClientSettings;
import com.selvora.immersivescience.client.state.ClientWorldElementCache;
import com.selvora.immersivescience.common.chemistry.graph.Atom;
import com.selvora.immersivescience.common.chemistry.graph.Bonds;
import com.selvora.immersivescience.common.chemistry.graph.LewisElectronRules;
import com.selvora.immersivescience.common.chemistry.graph.MoleculeGraph;
import com.selvora.immersivescience.common.chemistry.graph.Offset;
import com.selvora.immersivescience.common.chemistry.graph.Pos;
import com.selvora.immersivescience.common.chemistry.presentation.ChemistryPresentation;
import com.selvora.immersivescience.common.chemistry.structure.ResolvedFormulaUnitStructure;
import com.selvora.immersivescience.common.chemistry.structure.StructureAnnotation;
import com.selvora.immersivescience.common.molecule.Molecule;
import com.selvora.immersivescience.core.Mod;
import com.selvora.immersivescience.core.chemistry.ModStructureAnnotations;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.List;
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

/**
 * Tooltip that draws a {@link Molecule}'s structure graph.
 * <p>
 * Each atom orb is tinted with its element's hue from {@link ClientWorldElementCache}, bonds are
 * drawn as small pixel connectors, and notable structure annotations are listed below the graph.
 */
public class MoleculeTooltipComponent implements class_5684 {
    private static final float OFFSET_X = 20;
    /**
     * The row spacing is OFFSET_X times the square root of 3 over 2 (about 17.32), so atoms in
     * neighbouring rows sit as far apart as atoms within a row.
     */
    private static final float OFFSET_Y = OFFSET_X * class_3532.method_15355(3) * 0.5f;

    private static final int ELEMENT_WIDTH = 10;
    private static final int ELEMENT_HEIGHT = 10;
    /**
     * The angles are 0, 5π/3 and 4π/3, applied to a bond strip that points left from the atom
     * centre. The latter two turn it 60° and 120° away from the left direction, giving the
     * down-left and down-right bonds.
     */
    private static final float[] BOND_ROTATIONS = {
            0,
            (float) Math.PI / 0.6f,
            (float) Math.PI / 0.75f
    };
    /**
     * Default bounds for the graph area. The height cap also applies when an explicit maxHeight is
     * passed, but a larger explicit maxWidth can exceed MAX_WIDTH.
     */
    private static final int MAX_WIDTH = 129;
    private static final int MAX_HEIGHT = 96;

    private static final class_2960 ATOM_ORB_TEXTURE = Mod.id("molecule/atom_orb");
    private static final class_2960[] BOND_TEXTURES = new class_2960[]
            {Mod.id("molecule/single_bond"), Mod.id("molecule/double_bond"), Mod.id("molecule/triple_bond")};
    private final Molecule molecule;
    private final MoleculeGraph structureGraph;
    private final boolean rough;
    private final boolean lightBackground;
    private int width;
    private int height;
    private int graphHeight;
    private float minX, minY;

    private float scale;
    private final List<Node> nodes;
    private final List<AnnotationLine> annotationLines;

    public MoleculeTooltipComponent(Molecule molecule) {
        this(molecule, false);
    }

    public MoleculeTooltipComponent(Molecule molecule, boolean rough) {
        this(molecule, rough, false);
    }

    public MoleculeTooltipComponent(Molecule molecule, boolean rough, boolean lightBackground) {
        this.molecule = molecule;
        // The graph is resolved once here, while nodes is only sized here and is filled later by
        // zine$cacheDimensions.
        this.structureGraph = ResolvedFormulaUnitStructure.of(molecule).graph();
        this.rough = rough;
        this.lightBackground = lightBackground;
        var atoms = structureGraph.getAtoms();
        this.nodes = new ObjectArrayList<>(atoms.size());
        this.annotationLines = new ObjectArrayList<>();
    }

    @Override
    public void method_32666(class_327 font, int x, int y, class_332 context) {
        // An empty node list means the dimensions have not been cached or the graph has no atoms.
        if (nodes.isEmpty()) return;
        // Hit tests run on the unscaled x, y before the matrix is transformed, and they apply the
        // same scale themselves.
        Node hoveredNode = hoveredNode(x, y);
        StructureAnnotation.Match hoveredAnnotation = hoveredAnnotation(x, y);
        Set<Pos> highlightedPositions = hoveredAnnotation == null ? Set.of() : hoveredAnnotation.highlightedPositions();

        class_4587 matrices = context.method_51448();
        matrices.method_22903();
        matrices.method_46416(x, y, 0);
        // Node positions are shifted by minX and minY below, so the lowest lattice coordinates
        // land at the component's top-left corner before scaling.
        matrices.method_22905(scale, scale, 1);

        if (!rough) {
            // Each node draws only its left, down-left and down-right bonds. All bonds are drawn
            // before any orb, so the orbs cover the bond ends.
            for (Node node : nodes) {
                matrices.method_22903();
                matrices.method_46416(node.x - minX, node.y - minY, 0);
                drawBond(node.bonds.left(), BOND_ROTATIONS[0], context);
                drawBond(node.bonds.downLeft(), BOND_ROTATIONS[1], context);
                drawBond(node.bonds.downRight(), BOND_ROTATIONS[2], context);
                matrices.method_22909();
            }
        }

        // Atom orbs tinted to each element's hue, drawn above the bonds.
        for (Node node : nodes) {
            matrices.method_22903();
            matrices.method_46416(node.x - minX, node.y - minY, 0);
            // Rough mode paints every atom the same grey, so elements cannot be told apart.
            int displayedHue = rough ? 0xFF777C7E : node.hue;
            float r = ((displayedHue >> 16) & 0xFF) / 255f;
            float g = ((displayedHue >> 8) & 0xFF) / 255f;
            float b = (displayedHue & 0xFF) / 255f;
            // The shader colour multiplies the orb texture. It is reset straight after, because
            // otherwise every later draw in the frame would stay tinted.
            RenderSystem.setShaderColor(r, g, b, 1f);
            context.method_52706(ATOM_ORB_TEXTURE, 0, 0, ELEMENT_WIDTH, ELEMENT_HEIGHT);
            RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
            if (!rough && ChemistryClientSettings.useAccessibilityPatterns()) {
                drawPattern(context, node.patternIndex);
            }
            if (!rough) {
                drawElectronGroups(context, node,
                        lightBackground ? 0xFF151515 : 0xFFFFFFFF);
                if (node.displayCharge != 0) {
                    // Builds the charge label: +1 gives "+", 2 gives "2+", -1 gives a Unicode
                    // minus sign, and -3 gives "3" followed by that sign. It is drawn just above
                    // and to the right of the orb.
                    String charge = node.displayCharge > 0
                            ? (node.displayCharge == 1 ? "+" : node.displayCharge + "+")
                            : (node.displayCharge == -1 ? "\u2212" : Math.abs(node.displayCharge) + "\u2212");
                    context.method_51433(font, charge, 8, -5,
                            lightBackground ? 0xFF151515 : 0xFFFFFFFF, false);
                }
            }
            // A directly hovered atom gets a white outline, and atoms highlighted by a hovered
            // annotation get the other colour. The outline extends 2 units beyond the orb,
            // matching the margin used by hoveredNode.
            if (node == hoveredNode || highlightedPositions.contains(node.pos)) {
                drawOutline(context, -2, -2, ELEMENT_WIDTH + 2, ELEMENT_HEIGHT + 2,
                        node == hoveredNode ? 0xFFFFFFFF : 0xFFFFD65C);
            }
            matrices.method_22909();
        }
        matrices.method_22909();

        for (int index = 0; index < annotationLines.size(); index++) {
            AnnotationLine line = annotationLines.get(index);
            // Annotation rows start 5 px below the graph with a 10 px pitch. hoveredAnnotation and
            // the height computation use the same layout, so the hit boxes line up with the text.
            int lineY = y + graphHeight + 5 + index * 10;
            // All wrapped rows of one annotation share its match object, so hovering any of them
            // highlights every row of that annotation.
            if (line.match != null && line.match.equals(hoveredAnnotation)) {
                context.method_25294(x - 1, lineY - 1, x + line.width + 1, lineY + 9, 0x704D2A60);
            }
            context.method_51430(font, line.text, x, lineY, lightBackground ? 0xFF303836 : 0xFFFFFFFF, false);
        }
        // A hovered atom takes priority over a hovered annotation. The card is only queued here
        // and appears when InteractiveTooltipContext.flushCard runs.
        if (hoveredNode != null) {
            InteractiveTooltipContext.drawCard(context, font, rough
                    ? List.of(class_2561.method_43470("Unidentified Atomic Site - Chemical identity unknown.")
                    .method_27692(class_124.field_1075))
                    : List.of(
                    class_2561.method_43470(ChemistryPresentation.symbolForSlot(hoveredNode.slotId)
                            + " - " + ChemistryPresentation.nameForSlot(hoveredNode.slotId))
                            .method_27692(class_124.field_1075),
                    class_2561.method_43471("immersive-science.hover.structure.atom")
                            .method_27692(class_124.field_1080)));
        } else if (hoveredAnnotation != null) {
            StructureAnnotation.Definition definition = hoveredAnnotation.definition();
            InteractiveTooltipContext.drawCard(context, font, List.of(
                    class_2561.method_43470(definition.displayName(ChemistryPresentation.getMode()))
                            .method_27692(class_124.field_1054),
                    class_2561.method_43470(definition.kind().shortLabel() + ": " + definition.kind().explanation())
                            .method_27692(class_124.field_1080),
                    class_2561.method_43470(hoveredAnnotation.count() + (hoveredAnnotation.count() == 1 ? " occurrence" : " occurrences")
                            + " - " + hoveredAnnotation.highlightedPositions().size() + " highlighted atoms")
                            .method_27692(class_124.field_1080)));
        }
    }

    private Node hoveredNode(int x, int y) {
        for (Node node : nodes) {
            // The hit box is the outline rectangle scaled into screen space, floored on the left
            // and top and ceiled on the right and bottom, so rounding never shrinks it. For
            // example, a node at offset 0 with scale 0.5 spans x-1 to x+6.
            int left = x + class_3532.method_15375((node.x - minX - 2) * scale);
            int top = y + class_3532.method_15375((node.y - minY - 2) * scale);
            int right = x + class_3532.method_15386((node.x - minX + ELEMENT_WIDTH + 2) * scale);
            int bottom = y + class_3532.method_15386((node.y - minY + ELEMENT_HEIGHT + 2) * scale);
            // When boxes overlap, the first node in list order wins.
            if (InteractiveTooltipContext.isHovered(left, top, right, bottom)) return node;
        }
        return null;
    }

    private StructureAnnotation.Match hoveredAnnotation(int x, int y) {
        for (int index = 0; index < annotationLines.size(); index++) {
            AnnotationLine line = annotationLines.get(index);
            // Notice rows carry no match, so they are never hoverable.
            if (line.match == null) continue;
            int lineY = y + graphHeight + 5 + index * 10;
            // The hit box is 9 px tall, leaving the last pixel of each 10 px row outside, as the
            // highlight rectangle in the render loop does.
            if (InteractiveTooltipContext.isHovered(x, lineY, x + line.width, lineY + 9)) {
                return line.match;
            }
        }
        return null;
    }

    /**
     * Draws four one-pixel strips, with the side strips stopping short of the corners so no pixel
     * is filled twice.
     */
    private static void drawOutline(class_332 context, int left, int top, int right, int bottom, int color) {
        context.method_25294(left, top, right, top + 1, color);
        context.method_25294(left, bottom - 1, right, bottom, color);
        context.method_25294(left, top + 1, left + 1, bottom - 1, color);
        context.method_25294(right - 1, top + 1, right, bottom - 1, color);
    }

    private static void drawBond(byte bond, float rotation, class_332 ctx) {
        // Orders outside 1 to 3, including 0 for no bond, draw nothing, and order n uses texture
        // n-1.
        if (bond < 1 || bond > 3) return;
        class_4587 matrices = ctx.method_51448();
        matrices.method_22903();
        // Moves to the orb centre, rotates, then shifts by half the strip thickness so the
        // 5-unit-thick strip lies centred on the bond axis. The strip then runs 15 units from the
        // centre in the rotated direction.
        matrices.method_46416(ELEMENT_WIDTH * 0.5f, ELEMENT_HEIGHT * 0.5f, 0);
        if (rotation != 0) matrices.method_22907(class_7833.field_40718.rotation(rotation));
        matrices.method_46416(-5 * 0.5f, -5 * 0.5f, 0);
        ctx.method_52706(BOND_TEXTURES[bond - 1], -15, 0, 15, 5);
        matrices.method_22909();
    }

    private static void drawPattern(class_332 context, int patternIndex) {
        final int color = 0xd0000000;
        // floorMod keeps negative indices in 0 to 3. For example, -1 maps to 3 and takes the
        // default pattern.
        switch (Math.floorMod(patternIndex, 4)) {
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

    private static void drawElectronGroups(class_332 context, Node node, int dotColor) {
        // There are six dot-pair sites around the orb, each giving two dot origins. They are
        // indexed like bondedDirections, so a site is skipped when the atom is bonded in that
        // direction.
        int[][] pairPositions = {
                {-4, 3, -4, 7},
                {0, ELEMENT_HEIGHT + 1, 3, ELEMENT_HEIGHT + 3},
                {ELEMENT_WIDTH - 3, ELEMENT_HEIGHT + 3, ELEMENT_WIDTH, ELEMENT_HEIGHT + 1},
                {ELEMENT_WIDTH + 2, 3, ELEMENT_WIDTH + 2, 7},
                {ELEMENT_WIDTH - 3, -3, ELEMENT_WIDTH, -1},
                {0, -1, 3, -3}
        };
        // Sites are tried in the order 0, 3, 1, 4, 2, 5, alternating between the two halves of the
        // site list.
        int[] fillOrder = {0, 3, 1, 4, 2, 5};
        int placedPairs = 0;
        int nextOpen = -1;
        boolean[] occupiedByPair = new boolean[pairPositions.length];
        // Stops once node.lonePairs pairs are placed or the order runs out. Pairs beyond the free
        // sites are not drawn.
        for (int i = 0; i < fillOrder.length && placedPairs < node.lonePairs; i++) {
            int site = fillOrder[i];
            if (node.bondedDirections[site]) continue;
            int[] pair = pairPositions[site];
            context.method_25294(pair[0], pair[1], pair[0] + 2, pair[1] + 2, dotColor);
            context.method_25294(pair[2], pair[3], pair[2] + 2, pair[3] + 2, dotColor);
            occupiedByPair[site] = true;
            placedPairs++;
        }
        if (node.unpairedElectrons <= 0) return;
        // Any positive unpaired count produces just one dot. The loop finds the first site in fill
        // order that is neither bonded nor holding a pair.
        for (int site : fillOrder) {
            if (!node.bondedDirections[site] && !occupiedByPair[site]) {
                nextOpen = site;
                break;
            }
        }
        // Unpaired electrons are marked by a single dot on the first site left free.
        if (nextOpen < 0) return;
        int[] position = pairPositions[nextOpen];
        context.method_25294(position[0], position[1], position[0] + 2, position[1] + 2, dotColor);
    }

    public void zine$cacheDimensions(class_327 font) {
        zine$cacheDimensions(font, MAX_WIDTH, MAX_HEIGHT);
    }

    public void zine$cacheDimensions(class_327 font, int maxWidth, int maxHeight) {
        // Width is only floored at ELEMENT_WIDTH, while height is clamped between ELEMENT_HEIGHT
        // and MAX_HEIGHT.
        int boundedWidth = Math.max(ELEMENT_WIDTH, maxWidth);
        int boundedHeight = Math.max(ELEMENT_HEIGHT, Math.min(MAX_HEIGHT, maxHeight));
        Set<Atom> atoms = structureGraph.getAtoms();
        // An empty graph leaves nodes, width and height unchanged, so the component stays empty.
        if (atoms.isEmpty()) return;

        // The bounds start at 0, so the lattice origin is always inside them, even when every atom
        // has positive coordinates.
        float minX = 0, minY = 0, maxX = 0, maxY = 0;
        // Clearing lets a repeated call rebuild the nodes instead of appending duplicates.
        nodes.clear();
        for (Atom atom : atoms) {
            Node node = new Node(atom, structureGraph);
            nodes.add(node);
            minX = Math.min(node.x, minX);
            minY = Math.min(node.y, minY);
            maxX = Math.max(node.x, maxX);
            maxY = Math.max(node.y, maxY);
        }

        float moleculeWidth = maxX - minX + ELEMENT_WIDTH;
        float moleculeHeight = maxY - minY + ELEMENT_HEIGHT;
        width = Math.min(boundedWidth, class_3532.method_15386(moleculeWidth));
        graphHeight = Math.min(boundedHeight, class_3532.method_15386(moleculeHeight));
        // The smaller ratio makes both axes fit. For example, a 200×50 molecule in a 129×96 box
        // gives width 129 and graphHeight 50, so the scale is 0.645. The graph height then becomes
        // ceil(32.25), which is 33.
        scale = Math.min((float) width / moleculeWidth, (float) graphHeight / moleculeHeight);

        // Recomputing both sizes from the final scale shrinks the axis that was not the limiting
        // one to match it.
        width = class_3532.method_15386(moleculeWidth * scale);
        graphHeight = class_3532.method_15386(moleculeHeight * scale);
        annotationLines.clear();
        if (rough) {
            addAnnotationLines(font, boundedWidth, null, class_2561.method_43471(
                            "immersive-science.tooltip.rough_structure_only")
                    .method_27692(class_124.field_1080));
        } else {
            List<StructureAnnotation.Match> matches = ModStructureAnnotations.matching(molecule);
            if (matches.isEmpty()) {
                addAnnotationLines(font, boundedWidth, null, class_2561.method_43471(
                                "immersive-science.tooltip.no_notable_structures")
                        .method_27692(class_124.field_1080));
            } else {
                for (StructureAnnotation.Match match : matches) {
                    // The count suffix appears only for more than one occurrence, for example "
                    // (3)".
                    String count = match.count() > 1 ? " (" + match.count() + ")" : "";
                    String label = match.definition().kind().shortLabel() + ": "
                            + match.definition().displayName(ChemistryPresentation.getMode()) + count;
                    addAnnotationLines(font, boundedWidth, match, class_2561.method_43470(label)
                            .method_27692(class_124.field_1080));
                }
            }
        }
        // Each annotation row adds 10 px, plus a 5 px gap below the graph, matching the layout
        // used when rendering.
        height = graphHeight + annotationLines.size() * 10 + 5;

        // The bounds are stored only after the nodes are built, and rendering and hit testing
        // subtract them from every node position.
        this.minX = minX;
        this.minY = minY;
    }

    private void addAnnotationLines(class_327 font, int wrapWidth, StructureAnnotation.Match match,
                                    class_2561 text) {
        List<class_5481> wrapped = font.method_1728(text, wrapWidth);
        for (class_5481 line : wrapped) {
            int lineWidth = font.method_30880(line);
            annotationLines.add(new AnnotationLine(match, line, lineWidth));
            // Width grows to the widest wrapped row, but never beyond the wrap width.
            width = Math.min(wrapWidth, Math.max(width, lineWidth));
        }
    }

    @Override
    public int method_32661() {
        return height;
    }

    @Override
    public int method_32664(class_327 font) {
        return width;
    }

    static class Node {
        final int slotId;
        final Pos pos;
        final int hue;
        final int patternIndex;
        final float x;
        final float y;
        final Bonds bonds;
        final int lonePairs;
        final int unpairedElectrons;
        final byte formalCharge;
        final int displayCharge;
        final boolean[] bondedDirections;

        Node(Atom atom, MoleculeGraph graph) {
            this.slotId = atom.slotId();
            this.pos = atom.pos();
            this.hue = ClientWorldElementCache.getHue(atom.slotId());
            this.patternIndex = ClientWorldElementCache.getPatternIndex(atom.slotId());
            // Uses skewed lattice coordinates where each row shifts x by half a step. For example,
            // atom (1, 2) lands at x = 20·(1+1) = 40 and y ≈ 34.64.
            this.x = OFFSET_X * (atom.x() + atom.y() * 0.5f);
            this.y = OFFSET_Y * atom.y();
            this.bonds = atom.bonds();
            this.formalCharge = atom.formalCharge();
            int totalBondOrder = graph.totalBondOrder(atom);
            // The shown charge comes from LewisElectronRules using the total bond order, so it can
            // differ from the stored formalCharge.
            this.displayCharge = LewisElectronRules.impliedFormalCharge(
                    slotId, totalBondOrder, formalCharge);
            this.lonePairs = LewisElectronRules.lonePairs(
                    slotId, totalBondOrder, formalCharge);
            this.unpairedElectrons = LewisElectronRules.unpairedElectrons(
                    slotId, totalBondOrder, formalCharge);
            // Holds one flag per Offset direction, true when the bond order that way is above 0.
            // It keeps electron dots off bonded sides.
            this.bondedDirections = new boolean[Offset.VALUES.length];
            for (int direction = 0; direction < Offset.VALUES.length; direction++) {
                bondedDirections[direction] = graph.bondOrderInDirection(
                        atom, Offset.VALUES[direction]) > 0;
            }
        }
    }

    /**
     * One wrapped tooltip row. The match is null for notice rows, and the width sets both the
     * highlight rectangle and the hit box.
     */
    private record AnnotationLine(StructureAnnotation.Match match, class_5481 text, int width) {}
}
