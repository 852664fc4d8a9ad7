/*
 * Derives a molecule graph's attribute set, and the positions behind each attribute, from two
 * fixed tables: formed-group definitions checked through FormedGroupMatcher, and structural
 * descriptors that test the whole graph. computeAttributes and matchingGroups walk the group table
 * in its declared order. matchingPositions reuses that table for one attribute and, when no group
 * yields positions, falls back to hand-coded per-atom rules for the structural attributes. The
 * only state is the two immutable static lists, so the methods need no call order.
 */
package com.selvora.immersivescience.core.chemistry;

import com.selvora.immersivescience.common.chemistry.element.ElementRole;
import com.selvora.immersivescience.common.chemistry.graph.Atom;
import com.selvora.immersivescience.common.chemistry.graph.BondOrder;
import com.selvora.immersivescience.common.chemistry.graph.MoleculeGraph;
import com.selvora.immersivescience.common.chemistry.graph.Offset;
import com.selvora.immersivescience.common.chemistry.graph.Pos;
import com.selvora.immersivescience.common.chemistry.group.FormedGroupDefinition;
import com.selvora.immersivescience.common.chemistry.group.FormedGroupId;
import com.selvora.immersivescience.common.chemistry.group.FormedGroupMatcher;
import com.selvora.immersivescience.common.chemistry.group.StructuralDescriptor;
import com.selvora.immersivescience.common.molecule.Molecule;

import it.unimi.dsi.fastutil.objects.ObjectArraySet;

import java.util.List;
import java.util.Set;

/**
 * Formed-group catalogue and matchers. Bundled groups and structural descriptors feed the derived
 * attribute set, and {@link #matchingPositions} lists the positions involved in an attribute:
 * bundled-group matches first, then position-wide structure shapes for the structural attributes.
 */
public final class ModFormedGroups {

    /**
     * Iteration order here is the order every method below uses, and the order catalogue()
     * exposes. The six-membered ring walks all of Offset.VALUES, while the triangle and rhombus
     * list three and four offsets. The backbone path takes two LEFT steps limited to the BACKBONE
     * role, and each neighbor group pairs one role with a list of roles.
     */
    private static final List<FormedGroupDefinition> SHAPES_AND_GROUPS = List.of(
            new FormedGroupDefinition.ShapeGroup(FormedGroupId.SIX_MEMBERED_RING, Molecule.Attribute.RING, List.of(Offset.VALUES), null),
            new FormedGroupDefinition.ShapeGroup(FormedGroupId.THREE_MEMBERED_RING, Molecule.Attribute.TRIANGLE, List.of(Offset.DOWN_RIGHT, Offset.LEFT, Offset.UP_RIGHT), null),
            new FormedGroupDefinition.ShapeGroup(FormedGroupId.FOUR_MEMBERED_RING, Molecule.Attribute.RHOMBUS, List.of(Offset.DOWN_RIGHT, Offset.DOWN_LEFT, Offset.UP_LEFT, Offset.UP_RIGHT), null),
            new FormedGroupDefinition.PathGroup(FormedGroupId.BACKBONE_CHAIN, Molecule.Attribute.RED_TAIL, List.of(Offset.LEFT, Offset.LEFT), ElementRole.BACKBONE),
            new FormedGroupDefinition.NeighborGroup(FormedGroupId.HUB_BRIDGE, Molecule.Attribute.RGB_GROUP, ElementRole.HUB, List.of(ElementRole.BACKBONE, ElementRole.BRANCH)),
            new FormedGroupDefinition.NeighborGroup(FormedGroupId.PAIRED_TERMINALS, Molecule.Attribute.YELLOW_ORANGE_GROUP, ElementRole.PAIR_A, List.of(ElementRole.PAIR_B))
    );

    /**
     * Each descriptor carries its own attribute and threshold or target. matchingPositions never
     * reads this list, so its fallback cases repeat the values in code (four neighbors, bond
     * orders 2 and 3, the RARE role), and those must change together with these entries.
     */
    private static final List<StructuralDescriptor> DESCRIPTORS = List.of(
            new StructuralDescriptor.SizeDescriptor(Molecule.Attribute.LARGE, 30),
            new StructuralDescriptor.NeighborCountDescriptor(Molecule.Attribute.QUADRUPLE_NEIGHBORED, 4),
            new StructuralDescriptor.BondOrderPresentDescriptor(Molecule.Attribute.DOUBLE_BOND, BondOrder.DOUBLE),
            new StructuralDescriptor.BondOrderPresentDescriptor(Molecule.Attribute.TRIPLE_BOND, BondOrder.TRIPLE),
            new StructuralDescriptor.RolePresentDescriptor(Molecule.Attribute.PURPLE, ElementRole.RARE)
    );

    /** The attributes a graph shows on its face: bundled groups plus all structural descriptors that match. */
    public static Set<Molecule.Attribute> computeAttributes(MoleculeGraph graph) {
        // ObjectArraySet drops a repeated attribute when two entries share one. This set itself is
        // returned, so callers get a mutable set rather than a copy.
        Set<Molecule.Attribute> attributes = new ObjectArraySet<>();
        for (FormedGroupDefinition definition : SHAPES_AND_GROUPS) {
            if (FormedGroupMatcher.matches(graph, definition)) attributes.add(definition.attribute());
        }
        for (StructuralDescriptor descriptor : DESCRIPTORS) {
            if (descriptor.test(graph)) attributes.add(descriptor.attribute());
        }
        return attributes;
    }

    public static Set<FormedGroupId> matchingGroups(MoleculeGraph graph) {
        Set<FormedGroupId> groups = new ObjectArraySet<>();
        for (FormedGroupDefinition definition : SHAPES_AND_GROUPS) {
            if (FormedGroupMatcher.matches(graph, definition)) groups.add(definition.id());
        }
        // Set.copyOf returns an unmodifiable set with no guaranteed iteration order.
        return Set.copyOf(groups);
    }

    /**
     * Every position involved in this attribute's structure shape. Bundled-group matches take
     * precedence; structural attributes fall back to position-wide rules.
     */
    public static Set<Pos> matchingPositions(MoleculeGraph graph, Molecule.Attribute attribute) {
        Set<Pos> positions = new ObjectArraySet<>();
        for (FormedGroupDefinition definition : SHAPES_AND_GROUPS) {
            // Definitions for other attributes are skipped; several definitions sharing this
            // attribute would all add their positions.
            if (definition.attribute() != attribute) continue;
            positions.addAll(FormedGroupMatcher.matchingPositions(graph, definition));
        }
        // Any group position ends the search here, so the structural switch runs only when no
        // group for this attribute matched or none exists. An unmatched ring attribute falls to
        // the default case and yields an empty set.
        if (!positions.isEmpty()) return Set.copyOf(positions);
        switch (attribute) {
            // Marks every atom in the graph; the size threshold is not checked again here.
            case LARGE -> graph.getAtoms().forEach(atom -> positions.add(atom.pos()));
            case QUADRUPLE_NEIGHBORED -> {
                for (Atom atom : graph.getAtoms()) {
                    int neighbors = 0;
                    // Counts the directions with any bond, and only exactly four qualifies. An
                    // atom bonded in four directions adds itself plus four neighbor positions,
                    // five in all, while three or five bonded directions add nothing.
                    for (Offset dir : Offset.VALUES) if (graph.bondOrderInDirection(atom, dir) > 0) neighbors++;
                    if (neighbors == 4) {
                        positions.add(atom.pos());
                        for (Offset dir : Offset.VALUES) {
                            if (graph.bondOrderInDirection(atom, dir) > 0) positions.add(atom.pos().offset(dir));
                        }
                    }
                }
            }
            case DOUBLE_BOND, TRIPLE_BOND -> {
                // Each bond is seen from both ends, so an order-2 bond between A and B is found
                // twice, and the set keeps A and B once each.
                int order = attribute == Molecule.Attribute.DOUBLE_BOND ? 2 : 3;
                for (Atom atom : graph.getAtoms()) {
                    for (Offset dir : Offset.VALUES) {
                        if (graph.bondOrderInDirection(atom, dir) == order) {
                            positions.add(atom.pos());
                            positions.add(atom.pos().offset(dir));
                        }
                    }
                }
            }
            // The role comes from the atom's slotId, not from any group match.
            case PURPLE -> graph.getAtoms().stream()
                    .filter(atom -> ElementRole.roleOf(atom.slotId()) == ElementRole.RARE)
                    .forEach(atom -> positions.add(atom.pos()));
            default -> {
            }
        }
        return Set.copyOf(positions);
    }

    public static List<FormedGroupDefinition> catalogue() {
        // Hands out the List.of list itself, which is immutable, so callers cannot reorder or
        // change the catalogue.
        return SHAPES_AND_GROUPS;
    }

    /**
     * Only static members are used, and the private constructor blocks instantiation.
     */
    private ModFormedGroups() {
    }
}
