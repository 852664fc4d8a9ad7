/*
 * Recognizes functional groups by visiting every atom of a molecule graph in sorted order and
 * handing carbon, oxygen, nitrogen and chlorine atoms to a per-element matcher that appends to one
 * shared list. Each matcher reads bonded neighbours through edges, which walks the graph's
 * per-direction bond orders. A bond that both endpoints could report, such as C=C or O-O, is added
 * only from the endpoint with the lower position, and a nitrile is reported only from its carbon.
 * The list is finally sorted, so the inventory's order depends only on what matched.
 */
package com.selvora.immersivescience.common.chemistry.structure;

import com.selvora.immersivescience.common.chemistry.graph.Atom;
import com.selvora.immersivescience.common.chemistry.graph.MoleculeGraph;
import com.selvora.immersivescience.common.chemistry.graph.Offset;
import com.selvora.immersivescience.common.chemistry.graph.Pos;
import com.selvora.immersivescience.common.molecule.Molecule;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

/**
 * Graph-based functional-group recognizer. Carboxylic acids take precedence over the
 * ketone, aldehyde and alcohol groups they contain.
 */
public final class MolecularAnalyzer {
    /**
     * Slot ids compared against Atom.slotId(). Hydrogen atoms are never dispatched themselves and
     * are only examined as neighbours.
     */
    private static final int HYDROGEN = 1;
    private static final int CARBON = 6;
    private static final int NITROGEN = 7;
    private static final int OXYGEN = 8;
    private static final int CHLORINE = 17;

    /**
     * A molecule without a graph yields the shared EMPTY inventory rather than null.
     */
    public static FunctionalGroupInventory functionalGroups(Molecule molecule) {
        return molecule.getGraph()
                .map(MolecularAnalyzer::functionalGroups)
                .orElse(FunctionalGroupInventory.EMPTY);
    }

    public static FunctionalGroupInventory functionalGroups(MoleculeGraph graph) {
        List<FunctionalGroupOccurrence> result = new ArrayList<>();
        List<Atom> atoms = graph.getAtoms().stream().sorted().toList();
        for (Atom atom : atoms) {
            if (atom.slotId() == CARBON) {
                analyzeCarbon(graph, atom, result);
            } else if (atom.slotId() == OXYGEN) {
                analyzeOxygen(graph, atom, result);
            } else if (atom.slotId() == NITROGEN) {
                analyzeNitrogen(graph, atom, result);
            } else if (atom.slotId() == CHLORINE) {
                analyzeChlorine(graph, atom, result);
            }
        }
        // Sorts first by enum declaration order, then by anchor, then by a string of the sorted
        // member positions concatenated together. This gives a total, reproducible order even when
        // two occurrences share an id and an anchor.
        result.sort(Comparator.comparing((FunctionalGroupOccurrence occurrence) -> occurrence.id().ordinal())
                .thenComparing(FunctionalGroupOccurrence::anchor)
                .thenComparing(occurrence -> occurrence.members().stream()
                        .sorted().map(Pos::toString).reduce("", String::concat)));
        return new FunctionalGroupInventory(result);
    }

    private static void analyzeCarbon(
            MoleculeGraph graph, Atom carbon, List<FunctionalGroupOccurrence> result) {
        // Neighbours come in Offset.VALUES order, so each findFirst below picks the first matching
        // direction in that order.
        List<Edge> edges = edges(graph, carbon);
        Optional<Atom> carbonylOxygen = edges.stream()
                .filter(edge -> edge.order == 2 && edge.atom.slotId() == OXYGEN)
                .map(Edge::atom)
                .findFirst();
        // A single-bonded oxygen counts as hydroxyl only if it has a single-bonded hydrogen other
        // than this carbon.
        Optional<Atom> hydroxylOxygen = edges.stream()
                .filter(edge -> edge.order == 1
                        && edge.atom.slotId() == OXYGEN
                        && hasHydrogenNeighbor(graph, edge.atom, carbon))
                .map(Edge::atom)
                .findFirst();

        // When both oxygens are present, no ketone or aldehyde is added for this carbon.
        // analyzeOxygen separately declines to call that hydroxyl an alcohol.
        if (carbonylOxygen.isPresent() && hydroxylOxygen.isPresent()) {
            Set<Pos> members = new HashSet<>();
            members.add(carbon.pos());
            members.add(carbonylOxygen.get().pos());
            members.add(hydroxylOxygen.get().pos());
            // The hydrogen is looked up again because hasHydrogenNeighbor returned only a boolean.
            // It is already known to exist, so the set ends with four members.
            hydrogenNeighbor(graph, hydroxylOxygen.get(), carbon).ifPresent(hydrogen -> members.add(hydrogen.pos()));
            result.add(new FunctionalGroupOccurrence(
                    FunctionalGroupId.CARBOXYLIC_ACID, carbon.pos(), members));
        } else if (carbonylOxygen.isPresent()) {
            // Any single-bonded hydrogen on the carbonyl carbon makes the group an aldehyde. A
            // carbon with two hydrogens still yields one ALDEHYDE occurrence.
            boolean aldehyde = edges.stream().anyMatch(edge -> edge.order == 1
                    && edge.atom.slotId() == HYDROGEN);
            result.add(occurrence(
                    aldehyde ? FunctionalGroupId.ALDEHYDE : FunctionalGroupId.KETONE,
                    carbon,
                    carbonylOxygen.get()));
        }

        for (Edge edge : edges) {
            // Only one endpoint of each C=C or C≡C bond reports it. For carbons A and B where
            // A.pos() compares lower, the bond is seen from both sides but added only while
            // visiting A.
            if (edge.atom.slotId() == CARBON && carbon.pos().compareTo(edge.atom.pos()) < 0) {
                if (edge.order == 2) {
                    result.add(occurrence(FunctionalGroupId.ALKENE, carbon, edge.atom));
                } else if (edge.order == 3) {
                    result.add(occurrence(FunctionalGroupId.ALKYNE, carbon, edge.atom));
                }
            }
        }

        edges.stream()
                .filter(edge -> edge.atom.slotId() == NITROGEN && edge.order == 3)
                .findFirst()
                .ifPresent(edge -> result.add(occurrence(FunctionalGroupId.NITRILE, carbon, edge.atom)));
    }

    private static void analyzeOxygen(
            MoleculeGraph graph, Atom oxygen, List<FunctionalGroupOccurrence> result) {
        List<Edge> edges = edges(graph, oxygen);
        List<Atom> carbons = edges.stream()
                .filter(edge -> edge.order == 1 && edge.atom.slotId() == CARBON)
                .map(Edge::atom)
                .toList();
        List<Atom> hydrogens = edges.stream()
                .filter(edge -> edge.order == 1 && edge.atom.slotId() == HYDROGEN)
                .map(Edge::atom)
                .toList();

        // An alcohol needs exactly one single-bonded carbon, at least one hydrogen, and no other
        // double-bonded oxygen on that carbon. An O-H on an acid carbon therefore falls through
        // both branches and adds nothing.
        if (carbons.size() == 1
                && !hydrogens.isEmpty()
                && !isCarboxylicHydroxyl(graph, carbons.getFirst(), oxygen)) {
            result.add(new FunctionalGroupOccurrence(
                    FunctionalGroupId.ALCOHOL,
                    oxygen.pos(),
                    Set.of(oxygen.pos(), carbons.getFirst().pos(), hydrogens.getFirst().pos())));
        } else if (carbons.size() >= 2 && hydrogens.isEmpty()) {
            // An ether needs two or more single-bonded carbons and no hydrogen. Only the first two
            // carbons become members, so three carbon neighbours still give one occurrence.
            result.add(new FunctionalGroupOccurrence(
                    FunctionalGroupId.ETHER,
                    oxygen.pos(),
                    Set.of(oxygen.pos(), carbons.get(0).pos(), carbons.get(1).pos())));
        }

        // A peroxide is added once per O-O single bond, from the lower-positioned oxygen. It can
        // sit alongside an alcohol or ether on the same oxygen.
        edges.stream()
                .filter(edge -> edge.order == 1
                        && edge.atom.slotId() == OXYGEN
                        && oxygen.pos().compareTo(edge.atom.pos()) < 0)
                .findFirst()
                .ifPresent(edge -> result.add(occurrence(FunctionalGroupId.PEROXIDE, oxygen, edge.atom)));
    }

    private static void analyzeNitrogen(
            MoleculeGraph graph, Atom nitrogen, List<FunctionalGroupOccurrence> result) {
        List<Edge> edges = edges(graph, nitrogen);
        // A nitrogen in a C≡N bond is left to analyzeCarbon's NITRILE match.
        if (edges.stream().anyMatch(edge -> edge.order == 3 && edge.atom.slotId() == CARBON)) {
            return;
        }
        List<Atom> carbonNeighbors = edges.stream()
                .filter(edge -> edge.order == 1 && edge.atom.slotId() == CARBON)
                .map(Edge::atom)
                .toList();
        if (carbonNeighbors.isEmpty()) return;
        Set<Pos> members = new HashSet<>();
        members.add(nitrogen.pos());
        // Members are the nitrogen plus every single-bonded neighbour of any element. For example,
        // an N with one carbon and two hydrogens gives four members, and double-bonded neighbours
        // are left out.
        edges.stream().filter(edge -> edge.order == 1).forEach(edge -> members.add(edge.atom.pos()));
        result.add(new FunctionalGroupOccurrence(
                FunctionalGroupId.AMINE, nitrogen.pos(), members));
    }

    private static void analyzeChlorine(
            MoleculeGraph graph, Atom chlorine, List<FunctionalGroupOccurrence> result) {
        // The occurrence is anchored on the first single-bonded carbon, not on the chlorine.
        edges(graph, chlorine).stream()
                .filter(edge -> edge.order == 1 && edge.atom.slotId() == CARBON)
                .findFirst()
                .ifPresent(edge -> result.add(occurrence(
                        FunctionalGroupId.CHLOROALKANE, edge.atom, chlorine)));
    }

    /**
     * True when the carbon also has a double-bonded oxygen at a different position, meaning the
     * given oxygen is the single-bonded half of that pair.
     */
    private static boolean isCarboxylicHydroxyl(MoleculeGraph graph, Atom carbon, Atom oxygen) {
        return edges(graph, carbon).stream().anyMatch(edge -> edge.atom.slotId() == OXYGEN
                && !edge.atom.pos().equals(oxygen.pos())
                && edge.order == 2);
    }

    private static boolean hasHydrogenNeighbor(MoleculeGraph graph, Atom atom, Atom excluded) {
        return hydrogenNeighbor(graph, atom, excluded).isPresent();
    }

    private static Optional<Atom> hydrogenNeighbor(MoleculeGraph graph, Atom atom, Atom excluded) {
        return edges(graph, atom).stream()
                .filter(edge -> !edge.atom.pos().equals(excluded.pos())
                        && edge.atom.slotId() == HYDROGEN
                        && edge.order == 1)
                .map(Edge::atom)
                .findFirst();
    }

    private static FunctionalGroupOccurrence occurrence(
            FunctionalGroupId id, Atom anchor, Atom other) {
        // Set.of throws IllegalArgumentException if anchor and other share a position.
        return new FunctionalGroupOccurrence(id, anchor.pos(), Set.of(anchor.pos(), other.pos()));
    }

    private static List<Edge> edges(MoleculeGraph graph, Atom atom) {
        List<Edge> result = new ArrayList<>();
        // A positive bond order toward a cell with no atom is dropped, so every edge has a real
        // neighbour.
        for (Offset offset : Offset.VALUES) {
            int order = graph.bondOrderInDirection(atom, offset);
            if (order <= 0) continue;
            Atom neighbor = graph.atomAt(atom.pos().offset(offset));
            if (neighbor != null) result.add(new Edge(neighbor, order));
        }
        return result;
    }

    private MolecularAnalyzer() {}

    private record Edge(Atom atom, int order) {}
}
