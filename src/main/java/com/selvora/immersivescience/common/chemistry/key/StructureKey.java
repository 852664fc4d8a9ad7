/*
 * Builds a string key that identifies a molecule's structure, so that two molecules get equal keys
 * exactly when their canonical strings match, since record equality compares the one string field.
 * Each species kind gets a prefix tag, so keys of different kinds cannot collide even when their
 * bodies match. Graph-based species go through canonicalGraph, which tries every hex-grid rotation
 * and reflection, shifts the atoms so placement on the grid does not matter, and keeps the
 * smallest serialization. Ionic species sort their per-ion strings, so the order in which cations
 * or anions are listed makes no difference.
 */
package com.selvora.immersivescience.common.chemistry.key;

import com.selvora.immersivescience.common.chemistry.graph.Atom;
import com.selvora.immersivescience.common.chemistry.graph.MoleculeGraph;
import com.selvora.immersivescience.common.chemistry.graph.Offset;
import com.selvora.immersivescience.common.chemistry.graph.Pos;
import com.selvora.immersivescience.common.chemistry.species.ChemicalSpecies;
import com.selvora.immersivescience.common.chemistry.species.CovalentSpecies;
import com.selvora.immersivescience.common.chemistry.species.ElementalSpecies;
import com.selvora.immersivescience.common.chemistry.species.Ion;
import com.selvora.immersivescience.common.chemistry.species.IonSpecies;
import com.selvora.immersivescience.common.chemistry.species.IonicSpecies;
import com.selvora.immersivescience.common.chemistry.species.LegacyExoticSpecies;
import com.selvora.immersivescience.common.chemistry.species.MonatomicIon;
import com.selvora.immersivescience.common.chemistry.species.PolyatomicIon;
import com.selvora.immersivescience.common.molecule.Molecule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public record StructureKey(String canonical) {
    public static StructureKey of(Molecule molecule) {
        ChemicalSpecies species = molecule.getSpecies();
        // There is no default branch, so this switch must cover every subtype that the species
        // type permits, and adding a species kind means adding a case here.
        return switch (species) {
            case CovalentSpecies covalent -> new StructureKey("covalent|" + canonicalGraph(covalent.graph()));
            case IonicSpecies ionic -> new StructureKey("ionic|" + canonicalIonic(ionic));
            case ElementalSpecies elemental ->
                    new StructureKey("elemental|" + elemental.slotId() + "x" + elemental.molecularity());
            case IonSpecies ion -> new StructureKey("ion|" + canonicalIon(ion.ion()));
            case LegacyExoticSpecies legacy -> new StructureKey("legacy|" + canonicalGraph(legacy.graph()));
        };
    }

    public static StructureKey of(MoleculeGraph graph) {
        return new StructureKey("covalent|" + canonicalGraph(graph));
    }

    public static StructureKey ofIonic(IonicSpecies ionic) {
        return new StructureKey("ionic|" + canonicalIonic(ionic));
    }

    private static String canonicalIonic(IonicSpecies ionic) {
        // Each ion entry becomes its canonical ion string plus "x" and its stoichiometry; for
        // example, a monatomic ion with slot 3 and charge 1 taken twice gives "M:3:1x2". Sorting
        // these strings makes the key independent of list order.
        List<String> cations = ionic.cations().stream()
                .map(entry -> canonicalIon(entry.ion()) + "x" + entry.stoichiometry())
                .sorted()
                .toList();
        List<String> anions = ionic.anions().stream()
                .map(entry -> canonicalIon(entry.ion()) + "x" + entry.stoichiometry())
                .sorted()
                .toList();
        return "cations[" + String.join(";", cations) + "]anions[" + String.join(";", anions) + "]";
    }

    private static String canonicalIon(Ion ion) {
        return switch (ion) {
            // The M and P tags keep a monatomic ion distinct from a polyatomic one whose graph
            // string might otherwise look alike.
            case MonatomicIon monatomic -> "M:" + monatomic.slotId() + ":" + monatomic.charge();
            case PolyatomicIon polyatomic -> "P:" + polyatomic.charge() + ":" + canonicalGraph(polyatomic.graph());
        };
    }

    // Picks the lexicographically smallest serialization over all rotations and reflections of the hex grid.
    private static String canonicalGraph(MoleculeGraph graph) {
        // The loop tries twelve transforms: six rotations, each with and without reflection. A
        // strict less-than keeps the first of any tie, which is harmless because tied candidates
        // are identical strings.
        String best = null;
        for (boolean reflect : new boolean[] {false, true}) {
            for (int rotation = 0; rotation < 6; rotation++) {
                String candidate = serializeTransform(graph, rotation, reflect);
                if (best == null || candidate.compareTo(best) < 0) {
                    best = candidate;
                }
            }
        }
        return best == null ? "" : best;
    }

    /**
     * Produces one candidate string for a single rotation and reflection, in the form
     * "A[slot@q,r$charge;...]E[q,r-q,r:order;...]".
     */
    private static String serializeTransform(MoleculeGraph graph, int rotation, boolean reflect) {
        Map<Pos, Point> transformed = new HashMap<>();
        Point origin = null;
        for (Atom atom : graph.getAtoms()) {
            Point point = transform(atom.pos().x(), atom.pos().y(), rotation, reflect);
            transformed.put(atom.pos(), point);
            // The origin is the smallest transformed point, comparing q first and then r.
            // Subtracting it from every point makes the key independent of where the molecule sits
            // on the grid. For an empty graph the origin falls back to (0,0) and the result is
            // "A[]E[]".
            if (origin == null || point.compareTo(origin) < 0) {
                origin = point;
            }
        }

        Point normalizationOrigin = origin == null ? new Point(0, 0) : origin;
        List<String> atoms = new ArrayList<>();
        for (Atom atom : graph.getAtoms()) {
            Point point = transformed.get(atom.pos()).subtract(normalizationOrigin);
            atoms.add(atom.slotId() + "@" + point.q + "," + point.r + "$" + atom.formalCharge());
        }
        // Atoms are sorted as strings rather than numerically. The order only has to be
        // deterministic, so this is enough.
        Collections.sort(atoms);

        List<String> edges = new ArrayList<>();
        for (Atom atom : graph.getAtoms()) {
            for (Offset offset : Offset.VALUES) {
                Atom neighbor = graph.atomAt(atom.pos().offset(offset));
                int order = graph.bondOrderInDirection(atom, offset);
                // A bond counts only when a neighbour exists with a positive bond order. Requiring
                // the untransformed position of this atom to be below the neighbour's records each
                // bond once rather than once from each end.
                if (neighbor != null && order > 0 && atom.pos().compareTo(neighbor.pos()) < 0) {
                    Point first = transformed.get(atom.pos()).subtract(normalizationOrigin);
                    Point second = transformed.get(neighbor.pos()).subtract(normalizationOrigin);
                    // Endpoints are reordered in transformed space, because the original ordering
                    // of the two positions may flip after a rotation or reflection.
                    if (first.compareTo(second) > 0) {
                        Point swap = first;
                        first = second;
                        second = swap;
                    }
                    edges.add(first.q + "," + first.r + "-" + second.q + "," + second.r + ":" + order);
                }
            }
        }
        edges.sort(Comparator.naturalOrder());
        return "A[" + String.join(";", atoms) + "]E[" + String.join(";", edges) + "]";
    }

    // Axial hex coordinates: optional reflection, then the given number of 60-degree rotations.
    private static Point transform(int q, int r, int rotations, boolean reflect) {
        if (reflect) {
            r = -q - r;
        }
        for (int i = 0; i < rotations; i++) {
            int nextQ = -r;
            int nextR = q + r;
            q = nextQ;
            r = nextR;
        }
        return new Point(q, r);
    }

    /**
     * Points are ordered by q, then r. This ordering picks the normalization origin and the
     * endpoint order within each edge.
     */
    private record Point(int q, int r) implements Comparable<Point> {
        Point subtract(Point other) {
            return new Point(this.q - other.q, this.r - other.r);
        }

        @Override
        public int compareTo(Point other) {
            int qComparison = Integer.compare(this.q, other.q);
            return qComparison == 0 ? Integer.compare(this.r, other.r) : qComparison;
        }
    }
}
