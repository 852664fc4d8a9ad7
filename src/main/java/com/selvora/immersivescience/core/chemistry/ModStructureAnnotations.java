/*
 * Keeps a static, insertion-ordered registry of structure annotations. Each annotation pairs an
 * id, a kind, a realistic and an immersive label, a disclosure level and a detector that turns a
 * molecule into a list of position sets. The static initializer fills the registry once, at class
 * initialization, through the register helpers, and register refuses a repeated id. matching
 * snapshots the catalogue, runs each detector in registration order and keeps only annotations
 * with non-empty occurrences. Detectors read the molecule through functional-group analysis,
 * formed-group position matching, or the resolved formula-unit structure with its graph and
 * charged fragments.
 */
package com.selvora.immersivescience.core.chemistry;

import com.selvora.immersivescience.common.chemistry.element.ElementCategory;
import com.selvora.immersivescience.common.chemistry.element.PeriodicSlot;
import com.selvora.immersivescience.common.chemistry.graph.Atom;
import com.selvora.immersivescience.common.chemistry.graph.MoleculeGraph;
import com.selvora.immersivescience.common.chemistry.graph.Offset;
import com.selvora.immersivescience.common.chemistry.graph.Pos;
import com.selvora.immersivescience.common.chemistry.structure.FunctionalGroupId;
import com.selvora.immersivescience.common.chemistry.structure.FunctionalGroupOccurrence;
import com.selvora.immersivescience.common.chemistry.structure.MolecularAnalyzer;
import com.selvora.immersivescience.common.chemistry.structure.ResolvedFormulaUnitStructure;
import com.selvora.immersivescience.common.chemistry.structure.StructureAnnotation;
import com.selvora.immersivescience.common.molecule.Molecule;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

/** Registry of structure annotations, kept in registration order. */
public final class ModStructureAnnotations {
    /**
     * A LinkedHashMap keeps registration order, which catalogue and therefore matching both
     * follow. All access goes through the synchronized methods on the class.
     */
    private static final Map<StructureAnnotation.Id, StructureAnnotation.Definition> REGISTRY = new LinkedHashMap<>();

    /**
     * putIfAbsent keeps the first definition for an id and reports the clash. Because the built-in
     * registrations run in the static initializer, a duplicate id there would make class
     * initialization fail.
     */
    public static synchronized void register(StructureAnnotation.Definition definition) {
        StructureAnnotation.Definition previous = REGISTRY.putIfAbsent(definition.id(), definition);
        if (previous != null) {
            throw new IllegalArgumentException("Duplicate structure annotation: " + definition.id().value());
        }
    }

    /**
     * Returns an immutable snapshot, so callers such as matching iterate without holding the lock
     * and are unaffected by later registrations.
     */
    public static synchronized List<StructureAnnotation.Definition> catalogue() {
        return List.copyOf(REGISTRY.values());
    }

    /** Runs every registered detector and keeps the annotations with at least one non-empty occurrence. */
    public static List<StructureAnnotation.Match> matching(Molecule molecule) {
        List<StructureAnnotation.Match> result = new ArrayList<>();
        for (StructureAnnotation.Definition definition : catalogue()) {
            // Set::copyOf makes each occurrence immutable and merges repeated positions. Empty
            // sets are dropped, so a detector returning a single empty set yields no match for
            // that definition.
            List<Set<Pos>> occurrences = definition.detector().detect(molecule).stream()
                    .map(Set::copyOf)
                    .filter(positions -> !positions.isEmpty())
                    .toList();
            if (!occurrences.isEmpty()) {
                result.add(new StructureAnnotation.Match(definition, occurrences));
            }
        }
        return List.copyOf(result);
    }

    /**
     * The id is "motif/" plus the lower-cased enum name, so ALKENE becomes "motif/alkene".
     * Locale.ROOT keeps that lowering independent of the default locale. Each functional-group
     * occurrence contributes its member set as one entry.
     */
    private static void registerFunctional(FunctionalGroupId group, String realistic, String immersive) {
        register(new StructureAnnotation.Definition(
                id("motif/" + group.name().toLowerCase(Locale.ROOT)),
                StructureAnnotation.Kind.FUNCTIONAL_MOTIF,
                realistic,
                immersive,
                StructureAnnotation.Disclosure.ELEMENT_DEPENDENT,
                molecule -> MolecularAnalyzer.functionalGroups(molecule).occurrencesOf(group).stream()
                        .map(FunctionalGroupOccurrence::members)
                        .toList()));
    }

    /**
     * The id is "feature/" plus the attribute's method_15434 value. The detector returns all
     * matching positions as one occurrence. It returns none when the molecule has no graph or
     * nothing matches.
     */
    private static void registerAttribute(Molecule.Attribute attribute, String realistic, String immersive) {
        register(new StructureAnnotation.Definition(
                id("feature/" + attribute.method_15434()),
                StructureAnnotation.Kind.STRUCTURAL_FEATURE,
                realistic,
                immersive,
                StructureAnnotation.Disclosure.GEOMETRY_ONLY,
                molecule -> {
                    Set<Pos> positions = molecule.getGraph()
                            .map(graph -> ModFormedGroups.matchingPositions(graph, attribute))
                            .orElse(Set.of());
                    return positions.isEmpty() ? List.of() : List.of(positions);
                }));
    }

    /**
     * Uses the same detector and id scheme as registerAttribute but is marked ELEMENT_DEPENDENT.
     * Registering one attribute through both helpers would therefore throw as a duplicate.
     */
    private static void registerSensitiveAttribute(Molecule.Attribute attribute, String realistic, String immersive) {
        register(new StructureAnnotation.Definition(
                id("feature/" + attribute.method_15434()),
                StructureAnnotation.Kind.STRUCTURAL_FEATURE,
                realistic,
                immersive,
                StructureAnnotation.Disclosure.ELEMENT_DEPENDENT,
                molecule -> {
                    Set<Pos> positions = molecule.getGraph()
                            .map(graph -> ModFormedGroups.matchingPositions(graph, attribute))
                            .orElse(Set.of());
                    return positions.isEmpty() ? List.of() : List.of(positions);
                }));
    }

    /**
     * The id becomes "feature/" plus the name plus "_ion"; for example, "carbonate" gives
     * "feature/carbonate_ion".
     */
    private static void registerOxyanion(String id, int centralSlot, int oxygenCount, int charge,
                                         String realistic, String immersive) {
        register(new StructureAnnotation.Definition(
                id("feature/" + id + "_ion"),
                StructureAnnotation.Kind.STRUCTURAL_FEATURE,
                realistic,
                immersive,
                StructureAnnotation.Disclosure.ELEMENT_DEPENDENT,
                molecule -> oxyanionFragments(molecule, centralSlot, oxygenCount, charge)));
    }

    /**
     * A whole-structure annotation: a graph with fewer than 30 atoms gives nothing, while 30 or
     * more gives one occurrence holding every atom position. For example, 29 atoms give an empty
     * list and 30 atoms give one set of 30.
     */
    private static List<Set<Pos>> largeStructure(Molecule molecule) {
        return structureGraph(molecule)
                .map(graph -> graph.getAtoms().size() < 30
                        ? List.<Set<Pos>>of()
                        : List.<Set<Pos>>of(graph.getAtoms().stream()
                        .map(Atom::pos)
                        .collect(Collectors.toUnmodifiableSet())))
                .orElse(List.of());
    }

    /**
     * An atom qualifies when exactly four directions in Offset.VALUES carry a bond order above
     * zero. Its occurrence is the atom plus those four neighbour positions.
     */
    private static List<Set<Pos>> fourCoordinateCenters(Molecule molecule) {
        return structureGraph(molecule).map(graph -> {
            List<Set<Pos>> result = new ArrayList<>();
            // Sorting the atoms makes the output order deterministic across runs.
            for (Atom atom : graph.getAtoms().stream().sorted().toList()) {
                Set<Pos> members = new LinkedHashSet<>();
                members.add(atom.pos());
                for (Offset offset : Offset.VALUES) {
                    if (graph.bondOrderInDirection(atom, offset) > 0) members.add(atom.pos().offset(offset));
                }
                if (members.size() == 5) result.add(Set.copyOf(members)); // the center plus four bonded neighbours
            }
            return List.copyOf(result);
        }).orElse(List.of());
    }

    /**
     * Reports each bond of the target order once, as an unordered pair of positions.
     */
    private static List<Set<Pos>> bondsOfOrder(Molecule molecule, int targetOrder) {
        return structureGraph(molecule).map(graph -> {
            List<Set<Pos>> result = new ArrayList<>();
            for (Atom atom : graph.getAtoms().stream().sorted().toList()) {
                for (Offset offset : Offset.VALUES) {
                    Pos neighborPos = atom.pos().offset(offset);
                    // Only the direction leading from the lower position is kept, so a bond A–B
                    // seen from both ends is listed once. The atomAt check requires a real atom at
                    // the far end.
                    if (atom.pos().compareTo(neighborPos) < 0
                            && graph.bondOrderInDirection(atom, offset) == targetOrder
                            && graph.atomAt(neighborPos) != null) {
                        result.add(Set.of(atom.pos(), neighborPos));
                    }
                }
            }
            return List.copyOf(result);
        }).orElse(List.of());
    }

    /**
     * Gives one single-position occurrence for each atom whose periodic slot falls in the HALOGEN
     * category, in sorted atom order.
     */
    private static List<Set<Pos>> rareElementSites(Molecule molecule) {
        return structureGraph(molecule)
                .map(graph -> graph.getAtoms().stream()
                        .filter(atom -> PeriodicSlot.byAtomicNumber(atom.slotId()).category()
                                == ElementCategory.HALOGEN)
                        .sorted()
                        .map(atom -> Set.of(atom.pos()))
                        .toList())
                .orElse(List.of());
    }

    /**
     * Returns the whole formula unit as one occurrence, but only when the resolved structure
     * reports an ionic formula unit; otherwise it returns nothing.
     */
    private static List<Set<Pos>> ionicFormulaUnit(Molecule molecule) {
        ResolvedFormulaUnitStructure structure = ResolvedFormulaUnitStructure.of(molecule);
        if (!structure.ionicFormulaUnit()) return List.of();
        return List.of(structure.graph().getAtoms().stream()
                .map(Atom::pos)
                .collect(Collectors.toUnmodifiableSet()));
    }

    /**
     * Each fragment that passes isOxyanion for the given central slot, oxygen count and charge
     * becomes one occurrence, in fragment order.
     */
    private static List<Set<Pos>> oxyanionFragments(Molecule molecule, int centralSlot, int oxygenCount, int charge) {
        ResolvedFormulaUnitStructure structure = ResolvedFormulaUnitStructure.of(molecule);
        List<Set<Pos>> result = new ArrayList<>();
        for (ResolvedFormulaUnitStructure.Fragment fragment : structure.fragments()) {
            if (isOxyanion(structure, fragment, centralSlot, oxygenCount, charge)) {
                result.add(fragment.positions());
            }
        }
        return List.copyOf(result);
    }

    private static List<Set<Pos>> otherPolyatomicIons(Molecule molecule) {
        ResolvedFormulaUnitStructure structure = ResolvedFormulaUnitStructure.of(molecule);
        List<Set<Pos>> result = new ArrayList<>();
        for (ResolvedFormulaUnitStructure.Fragment fragment : structure.fragments()) {
            // Neutral fragments and single-atom fragments are never reported here.
            if (!fragment.polyatomic() || fragment.charge() == 0) continue;
            // These five tuples repeat the arguments of the registerOxyanion calls in the static
            // block. If those calls change, this list must change with them, or an ion is
            // annotated twice or not at all.
            boolean named = isOxyanion(structure, fragment, 6, 3, -2)
                    || isOxyanion(structure, fragment, 5, 3, -3)
                    || isOxyanion(structure, fragment, 15, 4, -3)
                    || isOxyanion(structure, fragment, 14, 4, -4)
                    || isOxyanion(structure, fragment, 16, 4, -2);
            // Oxyanions with their own annotation are left out here.
            if (!named) result.add(fragment.positions());
        }
        return List.copyOf(result);
    }

    /**
     * Worked case for the carbonate call (6, 3, -2): the fragment must be polyatomic, carry charge
     * -2 and have 4 positions. Among those positions, exactly one atom must have slot 6 and three
     * must have slot 8.
     */
    private static boolean isOxyanion(ResolvedFormulaUnitStructure structure,
                                      ResolvedFormulaUnitStructure.Fragment fragment,
                                      int centralSlot, int oxygenCount, int charge) {
        if (!fragment.polyatomic()
                || fragment.charge() != charge
                || fragment.positions().size() != oxygenCount + 1) {
            return false;
        }
        int central = 0;
        int oxygen = 0;
        for (Pos position : fragment.positions()) {
            Atom atom = structure.graph().atomAt(position);
            // A position with no atom adds to neither count.
            if (atom == null) continue;
            if (atom.slotId() == centralSlot) central++;
            if (atom.slotId() == 8) oxygen++;
        }
        return central == 1 && oxygen == oxygenCount;
    }

    /**
     * Wraps the resolved graph so detectors share one map/orElse shape. Optional.of requires
     * graph() to be non-null.
     */
    private static Optional<MoleculeGraph> structureGraph(Molecule molecule) {
        return Optional.of(ResolvedFormulaUnitStructure.of(molecule).graph());
    }

    private static StructureAnnotation.Id id(String value) {
        return new StructureAnnotation.Id(value);
    }

    private ModStructureAnnotations() {}

    static {
        // Registration order here fixes catalogue order and therefore the order of matching
        // results. Later calls to the public register method append after these entries.
        registerFunctional(FunctionalGroupId.ALKENE, "Alkene", "Twin-link");
        registerFunctional(FunctionalGroupId.ALKYNE, "Alkyne", "Triple-spark link");
        registerFunctional(FunctionalGroupId.ALCOHOL, "Alcohol", "Glint hook");
        registerFunctional(FunctionalGroupId.ETHER, "Ether", "Glint bridge");
        registerFunctional(FunctionalGroupId.ALDEHYDE, "Aldehyde", "Edge flare");
        registerFunctional(FunctionalGroupId.KETONE, "Ketone", "Core flare");
        registerFunctional(FunctionalGroupId.CARBOXYLIC_ACID, "Carboxylic acid", "Sour-tail cluster");
        registerFunctional(FunctionalGroupId.AMINE, "Amine", "Branch spark");
        registerFunctional(FunctionalGroupId.NITRILE, "Nitrile", "Needle link");
        registerFunctional(FunctionalGroupId.CHLOROALKANE, "Chloroalkane", "Rare-color tail");
        registerFunctional(FunctionalGroupId.PEROXIDE, "Peroxide", "Twin-glint bridge");

        // The ring shapes are registered as GEOMETRY_ONLY.
        registerAttribute(Molecule.Attribute.RING, "Six-membered ring", "Hexaloop");
        registerAttribute(Molecule.Attribute.TRIANGLE, "Three-membered ring", "Triad loop");
        registerAttribute(Molecule.Attribute.RHOMBUS, "Four-membered ring", "Diamond loop");
        // These three attributes use the ELEMENT_DEPENDENT variant instead.
        registerSensitiveAttribute(Molecule.Attribute.RED_TAIL, "Carbon-chain segment", "Backbone tail");
        registerSensitiveAttribute(Molecule.Attribute.RGB_GROUP, "C-N-O linkage", "Tricolor junction");
        registerSensitiveAttribute(Molecule.Attribute.YELLOW_ORANGE_GROUP, "H-Na legacy pattern", "Paired terminals");

        // Whole-graph annotation that only appears for structures of 30 or more atoms.
        register(new StructureAnnotation.Definition(id("feature/large_structure"),
                StructureAnnotation.Kind.STRUCTURAL_FEATURE, "Large molecular framework",
                "Grand lattice", StructureAnnotation.Disclosure.GEOMETRY_ONLY,
                ModStructureAnnotations::largeStructure));
        register(new StructureAnnotation.Definition(id("feature/four_coordinate_center"),
                StructureAnnotation.Kind.STRUCTURAL_FEATURE, "Four-coordinate center",
                "Four-way color hub", StructureAnnotation.Disclosure.GEOMETRY_ONLY,
                ModStructureAnnotations::fourCoordinateCenters));
        // The bond annotations pass the order through a lambda, 2 for double bonds and 3 for
        // triple bonds.
        register(new StructureAnnotation.Definition(id("feature/double_bond"),
                StructureAnnotation.Kind.STRUCTURAL_FEATURE, "Double bond",
                "Twin bond", StructureAnnotation.Disclosure.GEOMETRY_ONLY,
                molecule -> bondsOfOrder(molecule, 2)));
        register(new StructureAnnotation.Definition(id("feature/triple_bond"),
                StructureAnnotation.Kind.STRUCTURAL_FEATURE, "Triple bond",
                "Triple spark", StructureAnnotation.Disclosure.GEOMETRY_ONLY,
                molecule -> bondsOfOrder(molecule, 3)));
        // Although named a rare element site, its detector matches halogen atoms, which is why it
        // is ELEMENT_DEPENDENT.
        register(new StructureAnnotation.Definition(id("feature/rare_element_site"),
                StructureAnnotation.Kind.STRUCTURAL_FEATURE, "Halogen site",
                "Rare-color site", StructureAnnotation.Disclosure.ELEMENT_DEPENDENT,
                ModStructureAnnotations::rareElementSites));
        register(new StructureAnnotation.Definition(id("feature/ionic_formula_unit"),
                StructureAnnotation.Kind.STRUCTURAL_FEATURE, "Ionic formula unit",
                "Charge-balanced lattice unit", StructureAnnotation.Disclosure.GEOMETRY_ONLY,
                ModStructureAnnotations::ionicFormulaUnit));

        // Each tuple is central slot, oxygen count and charge. The same tuples are excluded in
        // otherPolyatomicIons.
        registerOxyanion("carbonate", 6, 3, -2, "Carbonate ion", "Tri-oxygen carbon group");
        registerOxyanion("borate", 5, 3, -3, "Borate ion", "Tri-oxygen boron group");
        registerOxyanion("phosphate", 15, 4, -3, "Phosphate ion", "Four-oxygen phosphorus group");
        registerOxyanion("silicate", 14, 4, -4, "Orthosilicate ion", "Four-oxygen silicon group");
        registerOxyanion("sulfate", 16, 4, -2, "Sulfate ion", "Four-oxygen sulfur group");
        // Catches every remaining charged polyatomic fragment that none of the named oxyanion
        // checks accepts.
        register(new StructureAnnotation.Definition(id("feature/polyatomic_ion"),
                StructureAnnotation.Kind.STRUCTURAL_FEATURE, "Polyatomic ion",
                "Bonded charged group", StructureAnnotation.Disclosure.GEOMETRY_ONLY,
                ModStructureAnnotations::otherPolyatomicIons));
    }
}
