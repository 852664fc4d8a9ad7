/*
 * Decides whether a molecule graph contains a formed group, and collects the positions of the
 * atoms that form it. matches tries each atom as a start and stops at the first success, while
 * matchingPositions visits every start and merges the positions from each successful walk or
 * neighbor search. Shape and path groups follow the definition's offsets from a start atom and
 * need a positive bond order in each step's direction, with the role constraint met along the way.
 * Shapes must also sum to a zero offset so the walk ends on its start atom. Neighbor groups use up
 * a role list against a center's bonded neighbors.
 */
package com.selvora.immersivescience.common.chemistry.group;

import com.selvora.immersivescience.common.chemistry.element.ElementRole;
import com.selvora.immersivescience.common.chemistry.graph.Atom;
import com.selvora.immersivescience.common.chemistry.graph.MoleculeGraph;
import com.selvora.immersivescience.common.chemistry.graph.Offset;
import com.selvora.immersivescience.common.chemistry.graph.Pos;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import it.unimi.dsi.fastutil.objects.ObjectArraySet;

import java.util.List;
import java.util.Set;

/** Direction-aware recognition and matched-position search for formed groups. */
public final class FormedGroupMatcher {
    private FormedGroupMatcher() {
    }

    public static boolean matches(MoleculeGraph graph, FormedGroupDefinition definition) {
        return switch (definition) {
            // The cheap closesAt test runs before walkMatches, so offset lists that cannot return
            // to the start are rejected without reading any bonds.
            case FormedGroupDefinition.ShapeGroup shape -> graph.getAtoms().stream()
                    .anyMatch(start -> roleMatches(start, shape.roleConstraint()) && closesAt(start, shape.path()) && walkMatches(graph, start, shape.path(), shape.roleConstraint()));
            case FormedGroupDefinition.PathGroup path -> graph.getAtoms().stream()
                    .anyMatch(start -> walkMatches(graph, start, path.path(), path.roleConstraint()));
            case FormedGroupDefinition.NeighborGroup group -> graph.getAtoms().stream()
                    .anyMatch(center -> roleMatches(center, group.centerRole()) && hasRequiredNeighbors(graph, center, group.requiredNeighborRoles()));
        };
    }

    /** Positions of all atoms in every complete match. */
    public static Set<Pos> matchingPositions(MoleculeGraph graph, FormedGroupDefinition definition) {
        Set<Pos> positions = new ObjectArraySet<>();
        switch (definition) {
            case FormedGroupDefinition.ShapeGroup shape -> collectShapes(graph, shape, positions);
            case FormedGroupDefinition.PathGroup path -> collectPaths(graph, path, positions);
            case FormedGroupDefinition.NeighborGroup group -> collectNeighborGroups(graph, group, positions);
        }
        // The merged positions are copied into an unmodifiable set, which is empty when nothing
        // matched.
        return Set.copyOf(positions);
    }

    private static void collectShapes(MoleculeGraph graph, FormedGroupDefinition.ShapeGroup shape, Set<Pos> result) {
        for (Atom start : graph.getAtoms()) {
            if (!roleMatches(start, shape.roleConstraint())) {
                continue;
            }
            Set<Pos> match = walk(graph, start, shape.path(), shape.roleConstraint());
            // Here the walk runs before closesAt, the reverse of matches. A ring reached from
            // several starts adds the same positions again, and the set ignores the repeats.
            if (!match.isEmpty() && closesAt(start, shape.path())) {
                result.addAll(match);
            }
        }
    }

    /**
     * Only adds up the offsets and never consults bonds, so +x, +y, -x, -y closes while +x, +x
     * does not.
     */
    private static boolean closesAt(Atom start, List<Offset> path) {
        Pos current = start.pos();
        for (Offset offset : path) {
            current = current.offset(offset);
        }
        return current.equals(start.pos());
    }

    /** Returns every atom reached, or no positions when a requested bond or atom is missing. */
    private static Set<Pos> walk(MoleculeGraph graph, Atom start, List<Offset> path, ElementRole roleConstraint) {
        Set<Pos> positions = new ObjectArraySet<>();
        Pos current = start.pos();
        positions.add(current);
        for (Offset offset : path) {
            Atom currentAtom = graph.atomAt(current);
            // Each step needs the current atom to be present, to meet the role constraint and to
            // be bonded in that direction. Any failure drops the whole match rather than keeping a
            // partial one.
            if (currentAtom == null || !roleMatches(currentAtom, roleConstraint) || graph.bondOrderInDirection(currentAtom, offset) <= 0) {
                return Set.of();
            }
            current = current.offset(offset);
            Atom reached = graph.atomAt(current);
            if (reached == null || !roleMatches(reached, roleConstraint)) {
                return Set.of();
            }
            positions.add(current);
        }
        return positions;
    }

    /**
     * Runs the same per-step checks as walk without collecting positions, then checks the role of
     * the atom the path ends on.
     */
    private static boolean walkMatches(MoleculeGraph graph, Atom start, List<Offset> path, ElementRole roleConstraint) {
        Pos current = start.pos();
        for (Offset offset : path) {
            Atom currentAtom = graph.atomAt(current);
            if (currentAtom == null || !roleMatches(currentAtom, roleConstraint) || graph.bondOrderInDirection(currentAtom, offset) <= 0) {
                return false;
            }
            current = current.offset(offset);
        }
        Atom end = graph.atomAt(current);
        return end != null && roleMatches(end, roleConstraint);
    }

    private static void collectPaths(MoleculeGraph graph, FormedGroupDefinition.PathGroup group, Set<Pos> result) {
        for (Atom start : graph.getAtoms()) {
            Set<Pos> match = walk(graph, start, group.path(), group.roleConstraint());
            if (!match.isEmpty()) {
                result.addAll(match);
            }
        }
    }

    private static void collectNeighborGroups(MoleculeGraph graph, FormedGroupDefinition.NeighborGroup group, Set<Pos> result) {
        for (Atom center : graph.getAtoms()) {
            if (!roleMatches(center, group.centerRole())) {
                continue;
            }
            Set<Pos> match = requiredNeighborPositions(graph, center, group.requiredNeighborRoles());
            if (!match.isEmpty()) {
                result.addAll(match);
            }
        }
    }

    private static Set<Pos> requiredNeighborPositions(MoleculeGraph graph, Atom center, List<ElementRole> requiredRoles) {
        // A mutable copy lets remove use up one occurrence per matching neighbor. Required roles
        // [R, R] with only one R neighbor leave [R] behind, so no positions are returned.
        List<ElementRole> remaining = new ObjectArrayList<>(requiredRoles);
        Set<Pos> positions = new ObjectArraySet<>();
        positions.add(center.pos());
        for (Offset offset : Offset.VALUES) {
            // Stops as soon as every role is satisfied, so neighbors in later directions are not
            // added.
            if (remaining.isEmpty()) {
                return positions;
            }
            if (graph.bondOrderInDirection(center, offset) <= 0) {
                continue;
            }
            Atom neighbor = graph.atomAt(center.pos().offset(offset));
            if (neighbor == null) {
                continue;
            }
            ElementRole neighborRole = ElementRole.roleOf(neighbor.slotId());
            // Only neighbors that use up a required role are recorded; bonded neighbors with other
            // roles are skipped.
            if (remaining.remove(neighborRole)) {
                positions.add(neighbor.pos());
            }
        }
        // An empty required list returns just the center's position.
        return remaining.isEmpty() ? positions : Set.of();
    }

    /** Consumes one required role for each present bonded neighbor, never each direction. */
    private static boolean hasRequiredNeighbors(MoleculeGraph graph, Atom center, List<ElementRole> requiredRoles) {
        // With an empty required list this returns true for any center.
        List<ElementRole> remaining = new ObjectArrayList<>(requiredRoles);
        for (Offset offset : Offset.VALUES) {
            if (remaining.isEmpty()) {
                return true;
            }
            if (graph.bondOrderInDirection(center, offset) <= 0) {
                continue;
            }
            Atom neighbor = graph.atomAt(center.pos().offset(offset));
            if (neighbor != null) {
                remaining.remove(ElementRole.roleOf(neighbor.slotId()));
            }
        }
        return remaining.isEmpty();
    }

    private static boolean roleMatches(Atom atom, ElementRole roleConstraint) {
        // A null constraint accepts every atom.
        return roleConstraint == null || ElementRole.roleOf(atom.slotId()) == roleConstraint;
    }
}
