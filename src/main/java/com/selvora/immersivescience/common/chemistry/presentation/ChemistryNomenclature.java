/*
 * Builds the display names for a Molecule: a formula-based code, a systematic name and an optional
 * common name, each worded for the Realistic or the Immersive Science mode. describe picks a
 * family with familyOf, then systematicName dispatches on the species type. Covalent graphs go
 * either to organic naming or to compositional naming. Organic naming selects a parent chain or
 * ring, orients it by locants, and adds substituent prefixes and a parent suffix. Ionic, elemental
 * and free-ion species are named from their ions or element. GraphView wraps a MoleculeGraph with
 * sorted atoms and lazily cached bond lists, and each naming call builds its own view.
 */
package com.selvora.immersivescience.common.chemistry.presentation;

import com.selvora.immersivescience.common.chemistry.element.ElementChemistry;
import com.selvora.immersivescience.common.chemistry.graph.Atom;
import com.selvora.immersivescience.common.chemistry.graph.MoleculeGraph;
import com.selvora.immersivescience.common.chemistry.graph.Offset;
import com.selvora.immersivescience.common.chemistry.species.CovalentSpecies;
import com.selvora.immersivescience.common.chemistry.species.ElementalSpecies;
import com.selvora.immersivescience.common.chemistry.species.Ion;
import com.selvora.immersivescience.common.chemistry.species.IonSpecies;
import com.selvora.immersivescience.common.chemistry.species.IonicSpecies;
import com.selvora.immersivescience.common.chemistry.species.LegacyExoticSpecies;
import com.selvora.immersivescience.common.chemistry.species.MonatomicIon;
import com.selvora.immersivescience.common.chemistry.species.PolyatomicIon;
import com.selvora.immersivescience.common.molecule.Molecule;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.OptionalInt;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Layered structured nomenclature. The engine supports a useful, deterministic subset of
 * IUPAC and IUPAC-style inorganic/organic naming; every representation then has an Immersive Science
 * counterpart so the same substance can be described in either visual dictionary.
 */
final class ChemistryNomenclature {
    /**
     * Element slot ids compared against Atom.slotId() and ion slots; the values equal the atomic
     * numbers of the named elements.
     */
    private static final int HYDROGEN = 1;
    private static final int BORON = 5;
    private static final int CARBON = 6;
    private static final int NITROGEN = 7;
    private static final int OXYGEN = 8;
    private static final int SODIUM = 11;
    private static final int SILICON = 14;
    private static final int PHOSPHORUS = 15;
    private static final int SULFUR = 16;
    private static final int CHLORINE = 17;
    private static final int CHROMIUM = 24;
    private static final int MANGANESE = 25;

    /**
     * Suffix-group kinds ranked by priority; principalGroup keeps the highest one found on the
     * parent, and NONE (0) means the parent gets no suffix.
     */
    private enum PrincipalGroup {
        NONE(0),
        AMINE(1),
        ALCOHOL(2),
        KETONE(3),
        ALDEHYDE(4),
        NITRILE(5),
        CARBOXYLIC_ACID(6);

        private final int priority;

        PrincipalGroup(int priority) {
            this.priority = priority;
        }

        int priority() {
            return priority;
        }
    }

    /**
     * For an unknown substance every name is "?", and the code becomes "?-n" only for a positive
     * discovery index, so index 3 gives "?-3" while 0 or an absent index gives "?". The family is
     * computed even then. For a known substance the systematic name is built first, because
     * commonName uses it to drop a duplicate common name.
     */
    static SubstanceNames describe(Molecule molecule, ChemistryDisplayMode mode,
                                   Optional<String> playerName, OptionalInt discoveryIndex, boolean known) {
        SubstanceNames.Family family = familyOf(molecule);
        if (!known) {
            String code = discoveryIndex.isPresent() && discoveryIndex.getAsInt() > 0
                    ? "?-" + discoveryIndex.getAsInt() : "?";
            return new SubstanceNames(mode, family, false, "?", code, "?", Optional.empty(),
                    playerName, discoveryIndex);
        }
        String formula = ChemistryPresentation.formula(molecule, mode);
        String code = formula + SubstanceNames.ordinalSuffix(discoveryIndex, "-");
        String systematic = systematicName(molecule, mode, family);
        Optional<String> common = commonName(molecule, mode, systematic);
        return new SubstanceNames(mode, family, true, formula, code, systematic, common, playerName, discoveryIndex);
    }

    /**
     * Covalent species are split by isOrganic; all other species types map straight to one family
     * each.
     */
    static SubstanceNames.Family familyOf(Molecule molecule) {
        return switch (molecule.getSpecies()) {
            case CovalentSpecies covalent -> isOrganic(new GraphView(covalent.graph()))
                    ? SubstanceNames.Family.ORGANIC : SubstanceNames.Family.INORGANIC;
            case IonicSpecies ionic -> SubstanceNames.Family.IONIC;
            case ElementalSpecies elemental -> SubstanceNames.Family.ELEMENTAL;
            case IonSpecies ion -> SubstanceNames.Family.FREE_ION;
            case LegacyExoticSpecies legacy -> SubstanceNames.Family.LEGACY;
        };
    }

    /**
     * In Realistic mode a systematic name stored on the Molecule takes precedence over the
     * generated one; Immersive mode always generates. The family passed in must come from
     * familyOf, since it alone decides organic versus compositional naming for covalent graphs.
     */
    private static String systematicName(Molecule molecule, ChemistryDisplayMode mode, SubstanceNames.Family family) {
        if (mode == ChemistryDisplayMode.REALISTIC && molecule.getSystematicName().isPresent()) {
            return molecule.getSystematicName().get();
        }
        return switch (molecule.getSpecies()) {
            case CovalentSpecies covalent -> family == SubstanceNames.Family.ORGANIC
                    ? organicName(new GraphView(covalent.graph()), mode)
                    : inorganicCovalentName(new GraphView(covalent.graph()), mode);
            case IonicSpecies ionic -> ionicName(ionic, mode);
            case ElementalSpecies elemental -> elementalName(elemental, mode);
            case IonSpecies ion -> freeIonName(ion.ion(), mode);
            case LegacyExoticSpecies legacy -> mode == ChemistryDisplayMode.REALISTIC
                    ? "Legacy exotic compound" : molecule.getName();
        };
    }

    /**
     * A graph counts as organic as soon as one carbon is bonded to another carbon or to a
     * hydrogen. A carbon bonded only to oxygen, as in a CO2 graph, makes it inorganic; a CH4 graph
     * is organic.
     */
    private static boolean isOrganic(GraphView view) {
        for (Atom source : view.atoms()) {
            if (source.slotId() != CARBON) continue;
            for (Edge edge : view.neighbors(source))
                if (edge.atom().slotId() == CARBON || edge.atom().slotId() == HYDROGEN) return true;
        }
        return false;
    }

    /**
     * Order matters: the principal group is read from the parent atoms only, and orientation needs
     * it to rank locants before prefixes and parent name are numbered. The compositional fallback
     * triggers only when selectParent returns no atoms, which happens when the graph holds no
     * carbon.
     */
    private static String organicName(GraphView view, ChemistryDisplayMode mode) {
        Parent parent = selectParent(view);
        if (parent.atoms().isEmpty()) return inorganicCovalentName(view, mode);
        PrincipalGroup principal = principalGroup(view, parent.atoms());
        List<Atom> oriented = orient(view, parent.atoms(), parent.cyclic(), principal);
        String substituents = substituentPrefixes(view, oriented, principal, mode);
        String parentName = mode == ChemistryDisplayMode.REALISTIC
                ? realisticOrganicParent(view, oriented, parent.cyclic(), principal)
                : immersiveOrganicParent(view, oriented, parent.cyclic(), principal);
        return substituents + parentName;
    }

    /**
     * Atoms in chain or ring order; cyclic means the last atom also bonds back to the first.
     */
    private record Parent(List<Atom> atoms, boolean cyclic) {}

    /**
     * For each carbon-connected component, the whole component is offered as a ring if it forms a
     * simple cycle. Then the shortest path between every pair of its carbons, single carbons
     * included, is offered. The winner has the most functional sites, then the most atoms, then
     * the smallest pathKey. For 2-methylpropane the pairwise paths have two or three carbons, so a
     * three-carbon chain wins and the fourth carbon becomes a prefix. A ring holds every atom of
     * its component, so no chain from it can have more sites or more atoms.
     */
    private static Parent selectParent(GraphView view) {
        List<Atom> carbons = view.atoms().stream().filter(a -> a.slotId() == CARBON).toList();
        if (carbons.isEmpty()) return new Parent(List.of(), false);
        List<List<Atom>> components = carbonComponents(view, carbons);
        Parent best = null;
        int bestScore = -1;
        for (List<Atom> component : components) {
            List<Atom> cycle = simpleCycle(view, component);
            if (!cycle.isEmpty()) {
                int sites = functionalSiteCount(view, cycle);
                if (betterParent(sites, cycle, bestScore, best)) {
                    best = new Parent(cycle, true); bestScore = sites;
                }
            }
            for (Atom a : component) for (Atom b : component) {
                // Visits each unordered pair once, including a == b, which yields a one-carbon
                // path; direction does not matter because orient tries both ends.
                if (a.compareTo(b) > 0) continue;
                List<Atom> path = shortestCarbonPath(view, a, b, Set.copyOf(component));
                int sites = functionalSiteCount(view, path);
                if (betterParent(sites, path, bestScore, best)) {
                    best = new Parent(path, false); bestScore = sites;
                }
            }
        }
        // The first carbon alone is the parent if no candidate was ever accepted.
        return best == null ? new Parent(List.of(carbons.getFirst()), false) : best;
    }

    /**
     * The first candidate always wins, since any site count beats the initial score of -1. On
     * equal sites a longer path wins, e.g. four atoms over three. At equal length, pathKey strings
     * decide, compared as text, so x=10 sorts before x=2.
     */
    private static boolean betterParent(int sites, List<Atom> path, int score, Parent best) {
        if (best != null && sites == score) {
            if (path.size() != best.atoms().size()) return path.size() > best.atoms().size();
            return pathKey(path).compareTo(pathKey(best.atoms())) < 0;
        }
        return sites > score;
    }

    /**
     * Breadth-first search over carbon-carbon bonds only, seeded each time from the smallest
     * unvisited carbon. Components therefore come out ordered by their smallest atom, each sorted
     * by Atom's natural order. Set.remove returning true is what ensures each carbon is queued
     * once.
     */
    private static List<List<Atom>> carbonComponents(GraphView view, List<Atom> carbons) {
        Set<Atom> unvisited = new HashSet<>(carbons); List<List<Atom>> result = new ArrayList<>();
        while (!unvisited.isEmpty()) {
            Atom seed = unvisited.stream().min(Atom::compareTo).orElseThrow();
            ArrayDeque<Atom> queue = new ArrayDeque<>(); List<Atom> component = new ArrayList<>();
            queue.add(seed); unvisited.remove(seed);
            while (!queue.isEmpty()) {
                Atom current = queue.removeFirst(); component.add(current);
                for (Edge edge : view.neighbors(current)) if (edge.atom().slotId() == CARBON &&
                        unvisited.remove(edge.atom())) queue.addLast(edge.atom());
            }
            component.sort(Atom::compareTo); result.add(List.copyOf(component));
        }
        return result;
    }

    /**
     * Accepts a component only if every carbon in it has exactly two carbon neighbours inside it;
     * connected, that means one plain ring. Any branch carbon or chain end rejects the whole
     * component, so a ring carrying a carbon branch is handled through chain paths only. The walk
     * starts at the smallest atom and always steps to the smallest unvisited neighbour.
     */
    private static List<Atom> simpleCycle(GraphView view, List<Atom> component) {
        if (component.size() < 3) return List.of();
        Set<Atom> set = Set.copyOf(component); Atom start = component.getFirst();
        for (Atom atom : component) if (carbonNeighbors(view, atom, set).size() != 2) return List.of();
        List<Atom> cycle = new ArrayList<>(); Atom previous = null, current = start;
        while (cycle.size() < component.size()) {
            cycle.add(current); Atom prev = previous;
            // prev is a fixed copy of previous because the lambda cannot capture the reassigned
            // variable; sorting fixes the walking direction.
            List<Atom> next = carbonNeighbors(view, current, set).stream().filter(n -> !n.equals(prev)).sorted().toList();
            // When both neighbours are already in the cycle, the walk returns to start; the
            // closing check below relies on that.
            Atom chosen = next.stream().filter(n -> !cycle.contains(n)).findFirst().orElse(start);
            previous = current; current = chosen;
        }
        return current.equals(start) ? List.copyOf(cycle) : List.of();
    }

    /**
     * Carbon neighbours limited to the allowed set and sorted, so callers that walk or search get
     * a fixed order.
     */
    private static List<Atom> carbonNeighbors(GraphView view, Atom atom, Set<Atom> allowed) {
        return view.neighbors(atom).stream().map(Edge::atom)
                .filter(a -> a.slotId() == CARBON && allowed.contains(a)).sorted().toList();
    }

    /**
     * Breadth-first search where the parent map is also the visited set. Start maps to null, which
     * is also what ends the backtracking loop. Among equal-length paths the one reached through
     * smaller neighbours first wins, thanks to carbonNeighbors' sorting. If end cannot be reached,
     * only start is returned.
     */
    private static List<Atom> shortestCarbonPath(GraphView view, Atom start, Atom end, Set<Atom> allowed) {
        if (start.equals(end)) return List.of(start);
        ArrayDeque<Atom> queue = new ArrayDeque<>(); Map<Atom, Atom> parent = new HashMap<>();
        queue.add(start); parent.put(start, null);
        while (!queue.isEmpty()) {
            Atom current = queue.removeFirst();
            for (Atom next : carbonNeighbors(view, current, allowed)) {
                // containsKey rather than get is needed because start's entry is null.
                if (parent.containsKey(next)) continue; parent.put(next, current);
                if (next.equals(end)) {
                    List<Atom> path = new ArrayList<>(); Atom at = end;
                    while (at != null) { path.add(at); at = parent.get(at); }
                    Collections.reverse(path); return List.copyOf(path);
                }
                queue.addLast(next);
            }
        }
        return List.of(start);
    }

    /**
     * A chain tries its two directions; a ring of n atoms tries all n rotations, each read both
     * ways, giving 2n candidates. The lowest locant profile wins, then pathKey. For a four-carbon
     * chain with OH on the third carbon, the forward profile is [3,999,999,3] and the reverse is
     * [2,999,999,2], so the reversed chain is chosen and the OH sits at 2.
     */
    private static List<Atom> orient(GraphView view, List<Atom> path, boolean cyclic, PrincipalGroup principal) {
        if (path.size() < 2) return path;
        List<List<Atom>> candidates = new ArrayList<>();
        if (cyclic) for (int i = 0; i < path.size(); i++) {
            List<Atom> rotation = rotate(path, i); candidates.add(rotation);
            List<Atom> reverse = new ArrayList<>(rotation); Collections.reverse(reverse); candidates.add(List.copyOf(reverse));
        } else {
            candidates.add(path); List<Atom> reverse = new ArrayList<>(path); Collections.reverse(reverse); candidates.add(List.copyOf(reverse));
        }
        return candidates.stream().min((left, right) -> {
            int profile = compareIntLists(locantProfile(view, left, cyclic, principal), locantProfile(view, right, cyclic, principal));
            return profile != 0 ? profile : pathKey(left).compareTo(pathKey(right));
        }).orElse(path);
    }

    /**
     * Starts the list at offset and wraps around: offset 2 on [a,b,c,d] gives [c,d,a,b].
     */
    private static List<Atom> rotate(List<Atom> path, int offset) {
        List<Atom> result = new ArrayList<>(path.size());
        for (int i = 0; i < path.size(); i++) result.add(path.get((offset + i) % path.size()));
        return List.copyOf(result);
    }

    /**
     * Three sections split by 999 sentinels: principal-group locants, multiple-bond locants, then
     * substituted positions. Compared lexicographically, group locants dominate, then
     * unsaturation, then substituents. Bond i joins atoms i and i+1, and a ring also checks its
     * closing bond through the modulo. Substituted positions count any non-chain, non-hydrogen
     * neighbour, including the principal group's own heteroatom.
     */
    private static List<Integer> locantProfile(GraphView view, List<Atom> path, boolean cyclic, PrincipalGroup principal) {
        List<Integer> values = new ArrayList<>();
        values.addAll(groupLocants(view, path, principal)); values.add(999);
        for (int i = 0; i < path.size() - (cyclic ? 0 : 1); i++)
            if (view.bondOrder(path.get(i), path.get((i + 1) % path.size())) > 1) values.add(i + 1);
        values.add(999);
        for (int i = 0; i < path.size(); i++) if (substituentCount(view, path, i) > 0) values.add(i + 1);
        return values;
    }

    /**
     * Lexicographic order with a shorter prefix first: [1,3] before [1,4], and [1] before [1,2].
     */
    private static int compareIntLists(List<Integer> a, List<Integer> b) {
        int size = Math.min(a.size(), b.size());
        for (int i = 0; i < size; i++) {
            int cmp = Integer.compare(a.get(i), b.get(i));
            if (cmp != 0) return cmp;
        }
        return Integer.compare(a.size(), b.size());
    }

    /**
     * Text key built from atom coordinates as "x,y;" per atom, used only as a deterministic
     * tie-break between equally ranked candidates.
     */
    private static String pathKey(List<Atom> path) {
        StringBuilder key = new StringBuilder();
        for (Atom atom : path) key.append(atom.x()).append(',').append(atom.y()).append(';');
        return key.toString();
    }

    /**
     * Every group kind counts the same here; priority only matters later in principalGroup.
     */
    private static int functionalSiteCount(GraphView view, List<Atom> path) {
        int count = 0;
        for (Atom carbon : path) if (siteGroup(view, carbon) != PrincipalGroup.NONE) count++;
        return count;
    }

    /**
     * Strictly higher priority replaces the current best, so only the kind of group is kept, not
     * where it sits.
     */
    private static PrincipalGroup principalGroup(GraphView view, List<Atom> path) {
        PrincipalGroup best = PrincipalGroup.NONE;
        for (Atom carbon : path) {
            PrincipalGroup site = siteGroup(view, carbon);
            if (site.priority() > best.priority()) best = site;
        }
        return best;
    }

    /**
     * Classifies one carbon from its own bonds. A double bond to O is a carbonyl. A single bond to
     * an O that carries H is a hydroxyl. A triple bond to N is a nitrile. Any single bond to N is
     * an amine. The checks run in priority order, so a carbon with both C=O and C–NH2 is a
     * carbonyl type. A carbonyl with at most one carbon neighbour is an aldehyde: the end carbon
     * of a two-carbon chain qualifies, while a carbon between two carbons is a ketone.
     */
    private static PrincipalGroup siteGroup(GraphView view, Atom carbon) {
        boolean hydroxyl = false, carbonyl = false, nitrile = false, amine = false; int carbonNeighbors = 0;
        for (Edge edge : view.neighbors(carbon)) {
            int z = edge.atom().slotId();
            if (z == CARBON) carbonNeighbors++;
            if (z == OXYGEN && edge.order() == 2) carbonyl = true;
            if (z == OXYGEN && edge.order() == 1 && isHydroxylOxygen(view, edge.atom(), carbon)) hydroxyl = true;
            if (z == NITROGEN && edge.order() == 3) nitrile = true;
            if (z == NITROGEN && edge.order() == 1) amine = true;
        }
        if (carbonyl && hydroxyl) return PrincipalGroup.CARBOXYLIC_ACID;
        if (nitrile) return PrincipalGroup.NITRILE;
        if (carbonyl && carbonNeighbors <= 1) return PrincipalGroup.ALDEHYDE;
        if (carbonyl) return PrincipalGroup.KETONE;
        if (hydroxyl) return PrincipalGroup.ALCOHOL;
        if (amine) return PrincipalGroup.AMINE;
        return PrincipalGroup.NONE;
    }

    /**
     * True when the oxygen has a single bond to a hydrogen; an oxygen bridging two carbons fails,
     * so ethers are not hydroxyls.
     */
    private static boolean isHydroxylOxygen(GraphView view, Atom oxygen, Atom carbon) {
        return view.neighbors(oxygen).stream().anyMatch(e -> !e.atom().equals(carbon)
                && e.atom().slotId() == HYDROGEN && e.order() == 1);
    }

    /**
     * 1-based positions on the oriented path whose own group equals the principal one; empty when
     * there is no principal group.
     */
    private static List<Integer> groupLocants(GraphView view, List<Atom> path, PrincipalGroup principal) {
        if (principal == PrincipalGroup.NONE) return List.of();
        List<Integer> locants = new ArrayList<>();
        for (int i = 0; i < path.size(); i++) if (siteGroup(view, path.get(i)) == principal) locants.add(i + 1);
        return locants;
    }

    /**
     * Builds the stem from an optional "cyclo" plus the carbon-count root and the unsaturation
     * infix, then a suffix chosen by the principal group. A saturated four-carbon chain gives
     * "butan"+"e" = "butane". OH on carbon 2 of three gives "2-"+"propan"+"ol" = "2-propanol".
     * Aldehyde, nitrile and acid names show locants only when there are several. The nitrile form
     * keeps the "e", as in "propanenitrile".
     */
    private static String realisticOrganicParent(GraphView view, List<Atom> path, boolean cyclic, PrincipalGroup principal) {
        String stem = (cyclic ? "cyclo" : "") + carbonRoot(path.size());
        Unsaturation unsat = unsaturation(view, path, cyclic);
        String hydrocarbon = realUnsaturatedStem(stem, unsat);
        List<Integer> principalLocants = groupLocants(view, path, principal); int count = principalLocants.size();
        return switch (principal) {
            case NONE -> hydrocarbon + "e";
            case ALCOHOL -> locantPrefix(principalLocants, true) + hydrocarbon + multiplier(count) + "ol";
            case KETONE -> locantPrefix(principalLocants, true) + hydrocarbon + multiplier(count) + "one";
            case ALDEHYDE -> (count > 1 ? locantPrefix(principalLocants, true) : "") + hydrocarbon + multiplier(count) + "al";
            case NITRILE -> (count > 1 ? locantPrefix(principalLocants, true) : "") + hydrocarbon + "e" + multiplier(count) + "nitrile";
            case CARBOXYLIC_ACID -> (count > 1 ? locantPrefix(principalLocants, true) : "") + hydrocarbon + multiplier(count) + "oic acid";
            case AMINE -> locantPrefix(principalLocants, true) + hydrocarbon + multiplier(count) + "amine";
        };
    }

    /**
     * With carbon token T, the stem is an optional "loop-" plus the count word plus T; a
     * three-carbon chain with a double bond at 1 gives "triT-1-weave". Any triple bond gives
     * "braid" listing only triple locants, so doubles then go unmentioned. Group locants always
     * lead when present, while only alcohol, ketone and amine have a "multi-" form.
     */
    private static String immersiveOrganicParent(GraphView view, List<Atom> path, boolean cyclic, PrincipalGroup principal) {
        String base = token(ChemistryPresentation.elementNameForSlot(CARBON, ChemistryDisplayMode.IMMERSIVE_SCIENCE));
        String stem = (cyclic ? "loop-" : "") + immersiveMultiplier(path.size()) + base;
        Unsaturation unsat = unsaturation(view, path, cyclic);
        String linked = !unsat.triples().isEmpty() ? stem + "-" + joinLocants(unsat.triples()) + "-braid"
                : !unsat.doubles().isEmpty() ? stem + "-" + joinLocants(unsat.doubles()) + "-weave" : stem + "-lace";
        List<Integer> locants = groupLocants(view, path, principal); String prefix = locantPrefix(locants, true);
        return switch (principal) {
            case NONE -> linked;
            case ALCOHOL -> prefix + linked + (locants.size() > 1 ? "-multi-glint" : "-glint");
            case KETONE -> prefix + linked + (locants.size() > 1 ? "-multi-shade" : "-shade");
            case ALDEHYDE -> prefix + linked + "-edge";
            case NITRILE -> prefix + linked + "-thread";
            case CARBOXYLIC_ACID -> prefix + linked + "-sour";
            case AMINE -> prefix + linked + (locants.size() > 1 ? "-multi-spire" : "-spire");
        };
    }

    /**
     * 1-based bond positions along the oriented parent, split by bond order.
     */
    private record Unsaturation(List<Integer> doubles, List<Integer> triples) {}

    /**
     * A chain of n atoms has n-1 bonds and a ring has n, the last joining atom n back to atom 1.
     * Orders of 3 or more count as triple.
     */
    private static Unsaturation unsaturation(GraphView view, List<Atom> path, boolean cyclic) {
        List<Integer> doubles = new ArrayList<>(), triples = new ArrayList<>(); int edges = path.size() - (cyclic ? 0 : 1);
        for (int i = 0; i < edges; i++) {
            int order = view.bondOrder(path.get(i), path.get((i + 1) % path.size()));
            // Two independent checks on one line; an order-2 bond only lands in doubles.
            if (order == 2) doubles.add(i + 1); if (order >= 3) triples.add(i + 1);
        }
        return new Unsaturation(List.copyOf(doubles), List.copyOf(triples));
    }

    /**
     * A saturated stem gets "an". Otherwise doubles then triples are added as "-locants-" plus
     * multiplier plus "en" or "yn". Double bonds at 1 and 3 on four carbons give "but-1,3-dien",
     * and the caller's "e" makes "but-1,3-diene".
     */
    private static String realUnsaturatedStem(String base, Unsaturation unsat) {
        if (unsat.doubles().isEmpty() && unsat.triples().isEmpty()) return base + "an";
        StringBuilder name = new StringBuilder(base);
        if (!unsat.doubles().isEmpty()) name.append('-').append(joinLocants(unsat.doubles())).append('-')
                .append(multiplier(unsat.doubles().size())).append("en");
        if (!unsat.triples().isEmpty()) name.append('-').append(joinLocants(unsat.triples())).append('-')
                .append(multiplier(unsat.triples().size())).append("yn");
        return name.toString();
    }

    /**
     * Looks at every non-chain, non-hydrogen neighbour of each parent carbon, but only that first
     * atom of a branch. Cl, C, =O, –OH and single-bonded N get prefixes. Other atoms add nothing
     * here, though they still count in substituentCount. Oxo and hydroxy are skipped on the suffix
     * carbon when the suffix already expresses that oxygen. Amino is skipped everywhere when the
     * principal group is amine.
     */
    private static String substituentPrefixes(GraphView view, List<Atom> path, PrincipalGroup principal, ChemistryDisplayMode mode) {
        Set<Atom> chain = Set.copyOf(path);
        Map<String, List<Integer>> prefixLocants = new LinkedHashMap<>();
        for (int i = 0; i < path.size(); i++) {
            Atom carbon = path.get(i); int position = i + 1;
            boolean suffixCarbon = siteGroup(view, carbon) == principal;
            for (Edge edge : view.neighbors(carbon)) {
                Atom neighbor = edge.atom();
                if (chain.contains(neighbor) || neighbor.slotId() == HYDROGEN) continue;
                String prefix = null;
                if (neighbor.slotId() == CHLORINE)
                    prefix = mode == ChemistryDisplayMode.REALISTIC ? "chloro" :
                            token(ChemistryPresentation.elementNameForSlot(CHLORINE, mode)) + "-mark";
                else if (neighbor.slotId() == CARBON)
                    prefix = mode == ChemistryDisplayMode.REALISTIC ? "methyl" :
                            token(ChemistryPresentation.elementNameForSlot(CARBON, mode)) + "-branch";
                else if (neighbor.slotId() == OXYGEN && edge.order() == 2 && (!suffixCarbon || principal != PrincipalGroup.KETONE &&
                        principal != PrincipalGroup.ALDEHYDE && principal != PrincipalGroup.CARBOXYLIC_ACID))
                    prefix = mode == ChemistryDisplayMode.REALISTIC ? "oxo" : "shade";
                else if (neighbor.slotId() == OXYGEN && edge.order() == 1 && isHydroxylOxygen(view, neighbor, carbon) &&
                        (!suffixCarbon || principal != PrincipalGroup.ALCOHOL && principal != PrincipalGroup.CARBOXYLIC_ACID))
                    prefix = mode == ChemistryDisplayMode.REALISTIC ? "hydroxy" : "glint";
                else if (neighbor.slotId() == NITROGEN && edge.order() == 1 && principal != PrincipalGroup.AMINE)
                    prefix = mode == ChemistryDisplayMode.REALISTIC ? "amino" : "spire";
                // The same prefix twice on one carbon lists the position twice, so two chlorines
                // on carbon 2 end up as "2,2-dichloro".
                if (prefix != null) prefixLocants.computeIfAbsent(prefix, ignored -> new ArrayList<>()).add(position);
            }
        }
        List<String> pieces = new ArrayList<>();
        // Ordered alphabetically by prefix text, not by locant, and the multiplier is not part of
        // the sort key. Realistic counts use "di", "tri" and so on, Immersive uses "multi-".
        prefixLocants.entrySet().stream().sorted(Map.Entry.comparingByKey()).forEach(entry -> {
            List<Integer> locants = entry.getValue(); String multiplier = locants.size() <= 1 ? "" :
                    mode == ChemistryDisplayMode.REALISTIC ? multiplier(locants.size()) : "multi-";
            pieces.add(joinLocants(locants) + "-" + multiplier + entry.getKey());
        });
        // The trailing hyphen attaches to the parent name: "2-methyl" plus "propane" gives
        // "2-methyl-propane"; no substituents give an empty string.
        return pieces.isEmpty() ? "" : String.join("-", pieces) + "-";
    }

    /**
     * Used only for orientation. Counts every non-chain, non-hydrogen neighbour at one position,
     * whether or not substituentPrefixes names it.
     */
    private static int substituentCount(GraphView view, List<Atom> path, int index) {
        Set<Atom> chain = Set.copyOf(path); int count = 0;
        for (Edge edge : view.neighbors(path.get(index))) if (!chain.contains(edge.atom()) && edge.atom().slotId() != HYDROGEN) count++;
        return count;
    }

    /**
     * Compositional naming: elements ordered by compositionalRank, then by slot. The first element
     * never gets "mono" and the last takes its anion form from terminalRoot. For one carbon and
     * one oxygen, the parts are the lowercased carbon name and "mono"+"oxide", joined as
     * "monoxide". A single-element graph gets its count prefix, including "mono", on the plain
     * element name.
     */
    private static String inorganicCovalentName(GraphView view, ChemistryDisplayMode mode) {
        Map<Integer, Integer> counts = view.elementCounts(); if (counts.isEmpty()) return "Unresolved compound";
        List<Integer> order = new ArrayList<>(counts.keySet());
        order.sort(Comparator.comparingInt(ChemistryNomenclature::compositionalRank).thenComparingInt(Integer::intValue));
        if (order.size() == 1) {
            int z = order.getFirst();
            return countPrefix(counts.get(z), false, mode) +
                    ChemistryPresentation.elementNameForSlot(z, mode).toLowerCase(Locale.ROOT);
        }
        List<String> parts = new ArrayList<>();
        for (int i = 0; i < order.size(); i++) {
            int z = order.get(i); boolean last = i == order.size() - 1;
            String prefix = countPrefix(counts.get(z), i == 0, mode);
            String root = last ? terminalRoot(z, mode) : ChemistryPresentation.elementNameForSlot(z, mode).toLowerCase(Locale.ROOT);
            parts.add(joinPrefix(prefix, root, mode));
        }
        return String.join(" ", parts);
    }

    // Order of elements in a compositional name; unlisted elements follow by slot.
    private static int compositionalRank(int z) {
        // For example, H (1), Cl (4), O (5) orders hydrogen, chlorine, oxygen; sulfur ranks 116
        // and so follows every listed element.
        return switch (z) {
            case SODIUM -> 0; case HYDROGEN -> 1; case CARBON -> 2; case NITROGEN -> 3;
            case CHLORINE -> 4; case OXYGEN -> 5;
            default -> 100 + z;
        };
    }

    /**
     * Cations come first as adjectives, then anions as nouns. Stoichiometry is not reflected, so
     * each ion entry appears once whatever its count.
     */
    private static String ionicName(IonicSpecies ionic, ChemistryDisplayMode mode) {
        List<String> parts = new ArrayList<>();
        for (IonicSpecies.IonEntry entry : ionic.cations()) parts.add(ionName(entry.ion(), mode, false));
        for (IonicSpecies.IonEntry entry : ionic.anions()) parts.add(ionName(entry.ion(), mode, true));
        return String.join(" ", parts);
    }

    /**
     * noun selects the anion form for monatomic ions. Polyatomic ions ignore it and use
     * hydroxide's fixed words or the polyatomic table and fallback.
     */
    private static String ionName(Ion ion, ChemistryDisplayMode mode, boolean noun) {
        return switch (ion) {
            case MonatomicIon ionic -> noun ? terminalRoot(ionic.slotId(), mode) : monatomicCationName(ionic, mode);
            case PolyatomicIon polyatomic -> isHydroxide(polyatomic)
                    ? mode == ChemistryDisplayMode.REALISTIC ? "hydroxide" : "glint ion"
                    : polyatomicIonName(polyatomic, mode);
        };
    }

    /**
     * A negative charge picks the anion wording. " ion" is appended only if absent, so "glint ion"
     * stays as is while "hydroxide" becomes "hydroxide ion".
     */
    private static String freeIonName(Ion ion, ChemistryDisplayMode mode) {
        String base = ionName(ion, mode, ion.charge() < 0);
        return base.endsWith(" ion") ? base : base + " ion";
    }

    /**
     * The Stock number is added only when the element allows several positive charges: charge 2
     * reads "(II)" in Realistic mode and "-double-rise" in Immersive mode.
     */
    private static String monatomicCationName(MonatomicIon ion, ChemistryDisplayMode mode) {
        String base = ChemistryPresentation.elementNameForSlot(ion.slotId(), mode).toLowerCase(Locale.ROOT);
        if (!requiresStockNumber(ion)) return base;
        if (mode == ChemistryDisplayMode.REALISTIC) return base + "(" + roman(ion.charge()) + ")";
        return base + "-" + immersiveChargeWord(ion.charge());
    }

    /**
     * Distinct positive charges, stopping once two are found; more than one means the charge must
     * be spelled out.
     */
    private static boolean requiresStockNumber(MonatomicIon ion) {
        return ElementChemistry.of(ion.slotId()).allowedCharges().stream()
                .filter(charge -> charge > 0).distinct().limit(2).count() > 1;
    }

    /**
     * Exactly one H and one O, no other element, and charge -1.
     */
    private static boolean isHydroxide(PolyatomicIon ion) {
        Map<Integer, Integer> counts = new GraphView(ion.graph()).elementCounts();
        return ion.charge() == -1 && counts.size() == 2
                && counts.getOrDefault(HYDROGEN, 0) == 1 && counts.getOrDefault(OXYGEN, 0) == 1;
    }

    /**
     * Named ions come from the fixed table. Otherwise the formula is used, lowercased with " ion"
     * in Realistic mode, or as "charged cluster F-" plus the charge word in Immersive mode.
     */
    private static String polyatomicIonName(PolyatomicIon ion, ChemistryDisplayMode mode) {
        Optional<PolyatomicIdentity> known = knownPolyatomicIdentity(ion);
        if (known.isPresent())
            return mode == ChemistryDisplayMode.REALISTIC ? known.get().realisticName() : known.get().immersiveName();
        String formula = ChemistryPresentation.formulaOfGraphForNomenclature(ion.graph().getAtoms(), mode);
        return mode == ChemistryDisplayMode.REALISTIC
                ? formula.toLowerCase(Locale.ROOT) + " ion"
                : "charged cluster " + formula + "-" + immersiveChargeWord(ion.charge());
    }

    private record PolyatomicIdentity(String realisticName, String immersiveName) {}

    /**
     * Matches on charge plus exact element counts, with no other elements allowed, so bond
     * structure is never checked. Ammonium is the only positive entry.
     */
    private static Optional<PolyatomicIdentity> knownPolyatomicIdentity(PolyatomicIon ion) {
        Map<Integer, Integer> c = new GraphView(ion.graph()).elementCounts(); int q = ion.charge();
        if (q == -1 && exact(c, HYDROGEN, 1, OXYGEN, 1)) return Optional.of(polyatomic("hydroxide", "glint ion"));
        if (q == -1 && exact(c, CARBON, 2, HYDROGEN, 3, OXYGEN, 2))
            return Optional.of(polyatomic("acetate", immersiveCentral(CARBON, "twin-sour cluster")));
        if (q == -1 && exact(c, CARBON, 1, HYDROGEN, 1, OXYGEN, 3))
            return Optional.of(polyatomic("hydrogen carbonate", immersiveCentral(CARBON, "glint-triad cluster")));
        if (q == -2 && exact(c, CARBON, 1, OXYGEN, 3))
            return Optional.of(polyatomic("carbonate", immersiveCentral(CARBON, "triad cluster")));
        if (q == -1 && exact(c, NITROGEN, 1, OXYGEN, 3))
            return Optional.of(polyatomic("nitrate", immersiveCentral(NITROGEN, "triad cluster")));
        if (q == -2 && exact(c, SULFUR, 1, OXYGEN, 4))
            return Optional.of(polyatomic("sulfate", immersiveCentral(SULFUR, "quad-cluster")));
        if (q == -3 && exact(c, PHOSPHORUS, 1, OXYGEN, 4))
            return Optional.of(polyatomic("phosphate", immersiveCentral(PHOSPHORUS, "quad-cluster")));
        if (q == -4 && exact(c, SILICON, 1, OXYGEN, 4))
            return Optional.of(polyatomic("orthosilicate", immersiveCentral(SILICON, "quad-cluster")));
        if (q == -3 && exact(c, BORON, 1, OXYGEN, 3))
            return Optional.of(polyatomic("orthoborate", immersiveCentral(BORON, "triad cluster")));
        if (q == -1 && exact(c, MANGANESE, 1, OXYGEN, 4))
            return Optional.of(polyatomic("permanganate", immersiveCentral(MANGANESE, "quad-cluster")));
        if (q == -2 && exact(c, CHROMIUM, 1, OXYGEN, 4))
            return Optional.of(polyatomic("chromate", immersiveCentral(CHROMIUM, "quad-cluster")));
        if (q == -2 && exact(c, CHROMIUM, 2, OXYGEN, 7))
            return Optional.of(polyatomic("dichromate", immersiveCentral(CHROMIUM, "twin-hepta cluster")));
        if (q == 1 && exact(c, NITROGEN, 1, HYDROGEN, 4))
            return Optional.of(polyatomic("ammonium", immersiveCentral(NITROGEN, "quad-glint crown")));
        if (q == -1 && exact(c, CARBON, 1, NITROGEN, 1))
            return Optional.of(polyatomic("cyanide", immersiveCentral(CARBON, "thread pair")));
        return Optional.empty();
    }

    private static PolyatomicIdentity polyatomic(String real, String immersive) {
        return new PolyatomicIdentity(real, immersive);
    }

    /**
     * Lowercase token of the central element's Immersive name, a hyphen, then the motif.
     */
    private static String immersiveCentral(int z, String motif) {
        return token(ChemistryPresentation.elementNameForSlot(z, ChemistryDisplayMode.IMMERSIVE_SCIENCE)) + "-" + motif;
    }

    /**
     * -2 gives "double-fall" and +5 gives "5fold-rise". Charge 0 is not positive, so it reads
     * "0fold-fall".
     */
    private static String immersiveChargeWord(int charge) {
        int magnitude = Math.abs(charge);
        String magnitudeWord = switch (magnitude) {
            case 1 -> "single"; case 2 -> "double"; case 3 -> "triple"; case 4 -> "quad";
            default -> magnitude + "fold";
        };
        return magnitudeWord + (charge > 0 ? "-rise" : "-fall");
    }

    /**
     * Greedy subtractive conversion for 1 to 12, e.g. 4 → "IV", 9 → "IX", 12 → "XII"; anything
     * else stays decimal.
     */
    private static String roman(int value) {
        if (value <= 0 || value > 12) return String.valueOf(value);
        int[] numbers = {10, 9, 5, 4, 1}; String[] symbols = {"X", "IX", "V", "IV", "I"};
        StringBuilder result = new StringBuilder(); int remaining = value;
        for (int i = 0; i < numbers.length; i++) while (remaining >= numbers[i]) { result.append(symbols[i]); remaining -= numbers[i]; }
        return result.toString();
    }

    /**
     * The molecularity prefix is always written, so a count of 1 gives "mono" or "solo". Only
     * Realistic mode lowercases the element name.
     */
    private static String elementalName(ElementalSpecies elemental, ChemistryDisplayMode mode) {
        String name = ChemistryPresentation.elementNameForSlot(elemental.slotId(), mode);
        return countPrefix(elemental.molecularity(), false, mode)
                + (mode == ChemistryDisplayMode.REALISTIC ? name.toLowerCase(Locale.ROOT) : name);
    }

    private static Optional<String> commonName(Molecule molecule, ChemistryDisplayMode mode, String systematic) {
        Optional<String> built = knownCommonName(molecule, mode);
        // Stored common names are used in Realistic mode, and for legacy exotic species in every mode.
        Optional<String> selected = built.isPresent() ? built : (mode != ChemistryDisplayMode.REALISTIC &&
                !(molecule.getSpecies() instanceof LegacyExoticSpecies)) ? Optional.empty() : molecule.getCommonName();
        // Stripped, non-blank, at most 32 characters, and not equal to the systematic name
        // ignoring case; otherwise no common name is shown.
        return selected.map(String::strip).filter(name -> !name.isBlank()).filter(name -> name.length() <= 32)
                .filter(name -> !name.equalsIgnoreCase(systematic));
    }

    /**
     * Covalent matches use element counts alone, so any graph with two carbons, six hydrogens and
     * one oxygen is called "Ethanol". The sodium chloride name applies in both modes. Traditional
     * ionic names are tried only in Realistic mode and only after it.
     */
    private static Optional<String> knownCommonName(Molecule molecule, ChemistryDisplayMode mode) {
        if (molecule.getSpecies() instanceof CovalentSpecies covalent) {
            Map<Integer, Integer> c = new GraphView(covalent.graph()).elementCounts();
            if (exact(c, HYDROGEN, 2, OXYGEN, 1)) return Optional.of("Water");
            if (exact(c, NITROGEN, 1, HYDROGEN, 3)) return Optional.of(mode == ChemistryDisplayMode.REALISTIC ? "Ammonia" : ChemistryPresentation.elementNameForSlot(NITROGEN, mode) + " spirit");
            if (exact(c, HYDROGEN, 2, OXYGEN, 2)) return Optional.of(mode == ChemistryDisplayMode.REALISTIC ? "Hydrogen peroxide" : ChemistryPresentation.elementNameForSlot(OXYGEN, mode) + " brightwater");
            if (exact(c, CARBON, 1, OXYGEN, 2)) return Optional.of(mode == ChemistryDisplayMode.REALISTIC ? "Carbon dioxide" : ChemistryPresentation.elementNameForSlot(CARBON, mode) + " stillair");
            if (exact(c, CARBON, 2, HYDROGEN, 6, OXYGEN, 1)) return Optional.of(mode == ChemistryDisplayMode.REALISTIC ? "Ethanol" : ChemistryPresentation.elementNameForSlot(CARBON, mode) + " brew");
            if (exact(c, CARBON, 2, HYDROGEN, 4, OXYGEN, 2)) return Optional.of(mode == ChemistryDisplayMode.REALISTIC ? "Acetic acid" : ChemistryPresentation.elementNameForSlot(CARBON, mode) + " sourbrew");
        }
        if (molecule.getSpecies() instanceof IonicSpecies ionic && isSodiumChloride(ionic))
            return Optional.of(mode == ChemistryDisplayMode.REALISTIC ? "Table salt" :
                    ChemistryPresentation.elementNameForSlot(SODIUM, mode) + "-" + ChemistryPresentation.elementNameForSlot(CHLORINE, mode) + " crystal");
        if (mode == ChemistryDisplayMode.REALISTIC && molecule.getSpecies() instanceof IonicSpecies ionic) {
            Optional<String> traditional = traditionalIonicName(ionic);
            if (traditional.isPresent()) return traditional;
        }
        return Optional.empty();
    }

    /**
     * Only a single monatomic cation with a single anion qualifies. For the five listed cation
     * slots the charge picks one of two classical prefixes, and any other charge yields no name.
     * For example, slot 26 at charge 3 gives "Ferric" plus the anion's noun form.
     */
    private static Optional<String> traditionalIonicName(IonicSpecies ionic) {
        if (ionic.cations().size() != 1 || ionic.anions().size() != 1) return Optional.empty();
        Ion rawCation = ionic.cations().getFirst().ion();
        if (!(rawCation instanceof MonatomicIon cation)) return Optional.empty();
        String prefix = switch (cation.slotId()) {
            case 26 -> cation.charge() == 2 ? "Ferrous" : cation.charge() == 3 ? "Ferric" : "";
            case 29 -> cation.charge() == 1 ? "Cuprous" : cation.charge() == 2 ? "Cupric" : "";
            case 50 -> cation.charge() == 2 ? "Stannous" : cation.charge() == 4 ? "Stannic" : "";
            case 80 -> cation.charge() == 1 ? "Mercurous" : cation.charge() == 2 ? "Mercuric" : "";
            case 82 -> cation.charge() == 2 ? "Plumbous" : cation.charge() == 4 ? "Plumbic" : "";
            default -> "";
        };
        if (prefix.isEmpty()) return Optional.empty();
        return Optional.of(prefix + " " + ionName(ionic.anions().getFirst().ion(), ChemistryDisplayMode.REALISTIC, true));
    }

    /**
     * One of each ion, each with stoichiometry 1, both monatomic with the sodium and chlorine
     * slots; charges are not checked.
     */
    private static boolean isSodiumChloride(IonicSpecies ionic) {
        return ionic.cations().size() == 1 && ionic.anions().size() == 1 && ionic.cations().getFirst().stoichiometry() == 1
                && ionic.anions().getFirst().stoichiometry() == 1
                && ionic.cations().getFirst().ion() instanceof MonatomicIon c && c.slotId() == SODIUM
                && ionic.anions().getFirst().ion() instanceof MonatomicIon a && a.slotId() == CHLORINE;
    }

    /**
     * The size check rejects extra elements: {H:2,O:1} matches (H,2,O,1), but {H:2,O:1,N:1} does
     * not.
     */
    private static boolean exact(Map<Integer, Integer> counts, int z1, int n1, int z2, int n2) {
        return counts.size() == 2 && counts.getOrDefault(z1, 0) == n1 && counts.getOrDefault(z2, 0) == n2;
    }

    private static boolean exact(Map<Integer, Integer> counts, int z1, int n1, int z2, int n2, int z3, int n3) {
        return counts.size() == 3 && counts.getOrDefault(z1, 0) == n1 && counts.getOrDefault(z2, 0) == n2
                && counts.getOrDefault(z3, 0) == n3;
    }

    /**
     * Realistic anion roots use fixed forms for the listed elements, otherwise the element name's
     * stem plus "ide" (fluorine to fluoride, sulfur to sulfide). Immersive mode appends "fall" to
     * the element token.
     */
    private static String terminalRoot(int z, ChemistryDisplayMode mode) {
        // Immersive anion roots have no hyphen before "fall", unlike charge words.
        if (mode == ChemistryDisplayMode.IMMERSIVE_SCIENCE)
            return token(ChemistryPresentation.elementNameForSlot(z, mode)) + "fall";
        return switch (z) {
            case HYDROGEN -> "hydride"; case CARBON -> "carbide"; case NITROGEN -> "nitride";
            case OXYGEN -> "oxide"; case SODIUM -> "sodide"; case CHLORINE -> "chloride";
            // Removes one listed ending, found at the earliest position in the name, then appends
            // "ide"; a name ending in "ine", such as "bromine", gives "bromide". Names with no
            // listed ending keep every letter before "ide".
            default -> ChemistryPresentation.elementNameForSlot(z, mode).toLowerCase(Locale.ROOT)
                    .replaceFirst("(ygen|ogen|ine|ium|orus|ur|on|ic|y)$", "") + "ide";
        };
    }

    /**
     * Immersive words for 1 to 10; a count of 0 or 1 gives "solo" unless omitted, and counts above
     * 10 become digits with a hyphen, e.g. "11-".
     */
    private static String countPrefix(int count, boolean omitFirst, ChemistryDisplayMode mode) {
        if (mode == ChemistryDisplayMode.REALISTIC) return realCountPrefix(count, omitFirst);
        if (count <= 1) return omitFirst ? "" : "solo";
        return switch (count) {
            case 2 -> "twin"; case 3 -> "tri"; case 4 -> "quad"; case 5 -> "penta";
            case 6 -> "hexa"; case 7 -> "septa"; case 8 -> "octa"; case 9 -> "nona";
            case 10 -> "deca"; default -> count + "-";
        };
    }

    /**
     * Same shape as the Immersive words, with "mono" for 0 or 1 and "12-" for twelve.
     */
    private static String realCountPrefix(int count, boolean omitFirst) {
        if (count <= 1) return omitFirst ? "" : "mono";
        return switch (count) {
            case 2 -> "di"; case 3 -> "tri"; case 4 -> "tetra"; case 5 -> "penta";
            case 6 -> "hexa"; case 7 -> "hepta"; case 8 -> "octa"; case 9 -> "nona";
            case 10 -> "deca"; default -> count + "-";
        };
    }

    /**
     * Realistic mode only: before a vowel-initial root, "mono", "tetra" and "penta" drop their
     * final vowel. That turns "mono"+"oxide" into "monoxide" and "tetra"+"oxide" into "tetroxide".
     * "di"+"oxide" stays "dioxide".
     */
    private static String joinPrefix(String prefix, String root, ChemistryDisplayMode mode) {
        if (mode != ChemistryDisplayMode.REALISTIC || prefix.isEmpty() || root.isEmpty()) return prefix + root;
        char first = root.charAt(0);
        if (first != 'a' && first != 'e' && first != 'i' && first != 'o' && first != 'u') return prefix + root;
        if (prefix.endsWith("mono")) return prefix.substring(0, prefix.length() - 1) + root;
        if (prefix.endsWith("tetra") || prefix.endsWith("penta")) return prefix.substring(0, prefix.length() - 1) + root;
        return prefix + root;
    }

    private static String immersiveMultiplier(int count) {
        return countPrefix(count, false, ChemistryDisplayMode.IMMERSIVE_SCIENCE);
    }

    /**
     * Empty for 0 or 1, so a single group reads "ol" rather than "monool".
     */
    private static String multiplier(int count) {
        return count <= 1 ? "" : realCountPrefix(count, false);
    }

    /**
     * Fixed roots for 1 to 20 carbons; beyond that the count is written out, e.g. "25carbon".
     */
    private static String carbonRoot(int count) {
        return switch (count) {
            case 1 -> "meth"; case 2 -> "eth"; case 3 -> "prop"; case 4 -> "but"; case 5 -> "pent";
            case 6 -> "hex"; case 7 -> "hept"; case 8 -> "oct"; case 9 -> "non"; case 10 -> "dec";
            case 11 -> "undec"; case 12 -> "dodec"; case 13 -> "tridec"; case 14 -> "tetradec";
            case 15 -> "pentadec"; case 16 -> "hexadec"; case 17 -> "heptadec";
            case 18 -> "octadec"; case 19 -> "nonadec"; case 20 -> "eicos";
            default -> count + "carbon";
        };
    }

    /**
     * Every caller passes suffix=true, so non-empty locants get a trailing hyphen, as in "2,3-".
     */
    private static String locantPrefix(List<Integer> locants, boolean suffix) {
        if (locants.isEmpty()) return ""; return joinLocants(locants) + (suffix ? "-" : "");
    }

    private static String joinLocants(List<Integer> locants) {
        return locants.stream().map(String::valueOf).collect(Collectors.joining(","));
    }

    /**
     * Lowercases and drops every non-alphanumeric run, so "Sea Salt-2" becomes "seasalt2"; an
     * empty result falls back to "element".
     */
    private static String token(String value) {
        String result = value.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "");
        return result.isEmpty() ? "element" : result;
    }
    private ChemistryNomenclature() {}

    /**
     * One bonded neighbour with its bond order, which is always positive.
     */
    private record Edge(Atom atom, int order) {}

    /**
     * Neighbour lists are computed on first request and cached per atom. A view belongs to one
     * naming call and is not kept beyond it.
     */
    private static final class GraphView {
        private final MoleculeGraph graph;
        private final List<Atom> atoms;
        private final Map<Atom, List<Edge>> neighbors = new HashMap<>();

        /**
         * Atoms are held sorted by Atom's natural order so every traversal starts and ties in the
         * same way.
         */
        GraphView(MoleculeGraph graph) { this.graph = graph; this.atoms = graph.getAtoms().stream().sorted().toList(); }
        List<Atom> atoms() { return atoms; }

        /**
         * Probes every Offset direction for a bond, skipping order 0 or less and positions with no
         * atom. The list is sorted by neighbour atom and stored as an immutable copy.
         */
        List<Edge> neighbors(Atom atom) {
            return neighbors.computeIfAbsent(atom, ignored -> {
                List<Edge> result = new ArrayList<>();
                for (Offset offset : Offset.VALUES) {
                    int order = graph.bondOrderInDirection(atom, offset);
                    if (order <= 0) continue;
                    Atom neighbor = graph.atomAt(atom.pos().offset(offset));
                    if (neighbor != null) result.add(new Edge(neighbor, order));
                }
                result.sort(Comparator.comparing(Edge::atom)); return List.copyOf(result);
            });
        }

        /**
         * Reads only a's list and returns 0 when the two atoms are not bonded.
         */
        int bondOrder(Atom a, Atom b) {
            return neighbors(a).stream().filter(e -> e.atom().equals(b)).mapToInt(Edge::order).findFirst().orElse(0);
        }

        /**
         * Maps slot id to atom count, e.g. a CO2 graph gives {6:1, 8:2}; the exact() checks
         * compare against this map.
         */
        Map<Integer, Integer> elementCounts() {
            Map<Integer, Integer> result = new HashMap<>();
            for (Atom atom : atoms) result.merge(atom.slotId(), 1, Integer::sum);
            return Map.copyOf(result);
        }
    }
}
