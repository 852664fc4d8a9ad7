/*
 * Turns a chemical species into one display graph plus fragments that record which positions
 * belong to which molecule or ion. Covalent and legacy species reuse their graph as a single
 * fragment, and elemental species get a small generated layout. Ions are expanded into one raw
 * fragment per ion and laid out by pack, which shifts each fragment's bounding box onto a cursor
 * and fills rows left to right. The constructor rejects an empty graph, so every factory path must
 * yield at least one atom.
 */
package com.selvora.immersivescience.common.chemistry.structure;

import com.selvora.immersivescience.common.chemistry.graph.Atom;
import com.selvora.immersivescience.common.chemistry.graph.Bonds;
import com.selvora.immersivescience.common.chemistry.graph.MoleculeGraph;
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
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Presentation structure for the formula unit of a chemical species.
 * Covalent species keep their graph as is; ionic species are packed from
 * their formula-unit stoichiometry into one graph, in rows of bounded width.
 */
public record ResolvedFormulaUnitStructure(
        MoleculeGraph graph, List<Fragment> fragments) {
    /**
     * A fragment moves to a new row when it would end past this column, unless it is already first
     * on its row.
     */
    private static final int ROW_WIDTH = 9;
    /**
     * Empty cells between neighbouring fragments, used both along a row and between rows.
     */
    public static final int FRAGMENT_GAP = 1;

    public ResolvedFormulaUnitStructure {
        graph = Objects.requireNonNull(graph, "graph");
        fragments = List.copyOf(fragments);
        // A graph with no atoms can arise when pack skips every raw fragment as empty, and it is
        // rejected here.
        if (graph.getAtoms().isEmpty()) {
            throw new IllegalArgumentException("Resolved formula unit cannot be empty");
        }
    }

    public static ResolvedFormulaUnitStructure of(Molecule molecule) {
        return of(Objects.requireNonNull(molecule, "molecule").getSpecies());
    }

    public static ResolvedFormulaUnitStructure of(ChemicalSpecies species) {
        return switch (species) {
            case CovalentSpecies covalent ->
                    unshifted(covalent.graph(), FragmentKind.COVALENT_MOLECULE, 0);
            case LegacyExoticSpecies legacy ->
                    unshifted(legacy.graph(), FragmentKind.COVALENT_MOLECULE, 0);
            case ElementalSpecies elemental -> unshifted(
                    new MoleculeGraph(new LinkedHashSet<>(elementalAtoms(
                            elemental.slotId(), elemental.molecularity()))),
                    FragmentKind.ELEMENTAL_UNIT,
                    0);
            // A free ion gets kind FREE_ION, so ionicFormulaUnit returns false for it.
            case IonSpecies freeIon -> pack(List.of(rawIon(freeIon.ion(), FragmentKind.FREE_ION)));
            case IonicSpecies ionic -> pack(ionicFragments(ionic));
        };
    }

    private static ResolvedFormulaUnitStructure unshifted(
            MoleculeGraph graph, FragmentKind kind, int charge) {
        // Every atom position forms fragment id 1, and the graph's coordinates are left as they
        // are. Every caller in this class passes charge 0.
        return new ResolvedFormulaUnitStructure(graph, List.of(new Fragment(
                1, kind, charge,
                graph.getAtoms().stream().map(Atom::pos).collect(Collectors.toUnmodifiableSet()))));
    }

    private static List<RawFragment> ionicFragments(IonicSpecies ionic) {
        List<RawFragment> result = new ArrayList<>();
        // Cations are queued first, so they take the lower fragment ids and the earlier places in
        // the layout.
        addIons(result, ionic.cations(), FragmentKind.CATION);
        addIons(result, ionic.anions(), FragmentKind.ANION);
        return result;
    }

    private static void addIons(
            List<RawFragment> destination,
            List<IonicSpecies.IonEntry> entries,
            FragmentKind kind) {
        for (IonicSpecies.IonEntry entry : entries) {
            // Each entry is repeated stoichiometry times, and a count of zero or less adds
            // nothing.
            for (int count = 0; count < entry.stoichiometry(); count++) {
                destination.add(rawIon(entry.ion(), kind));
            }
        }
    }

    private static RawFragment rawIon(Ion ion, FragmentKind kind) {
        return switch (ion) {
            // A monatomic ion becomes one unbonded atom at the origin, carrying the ion's charge
            // range-checked to a byte.
            case MonatomicIon monatomic -> new RawFragment(kind, monatomic.charge(), List.of(
                    new Atom(monatomic.slotId(), Pos.ORIGIN,
                            Bonds.NONE, checkedCharge(monatomic.charge()))));
            // Polyatomic atoms keep their own bonds and formal charges, and the fragment stores
            // the ion's total charge. Sorting fixes the order in which pack inserts them.
            case PolyatomicIon polyatomic -> new RawFragment(kind, polyatomic.charge(),
                    polyatomic.graph().getAtoms().stream().sorted().toList());
        };
    }

    private static List<Atom> elementalAtoms(int slotId, int molecularity) {
        int[][] positions = {
            {0, 0}, {1, 0}, {0, 1}, {-1, 1},
            {-1, 0}, {0, -1}, {1, -1}, {1, 1}
        };
        // Bond order of the diatomic form: halogens and hydrogen single, oxygen double, nitrogen triple.
        int bondOrder = switch (slotId) {
            case 1, 9, 17, 35, 53 -> 1;
            case 8 -> 2;
            case 7 -> 3;
            default -> 0;
        };
        // A diatomic element with a nonzero order becomes atoms at (0,0) and (1,0), with the order
        // in the second atom's first Bonds component. With order 0 it falls through to two
        // unbonded atoms on the same cells.
        if (molecularity == 2 && bondOrder > 0) {
            return List.of(
                    new Atom(slotId, new Pos((byte) 0, (byte) 0),
                            Bonds.NONE, (byte) 0),
                    new Atom(slotId, new Pos((byte) 1, (byte) 0),
                            new Bonds((byte) bondOrder, (byte) 0, (byte) 0), (byte) 0));
        }
        // Slot 16 with molecularity 8 uses a fixed layout on the same eight cells as the positions
        // table, with per-atom bonds hard-coded.
        if (slotId == 16 && molecularity == 8) {
            return List.of(
                    new Atom(slotId, new Pos((byte) 0, (byte) 0),
                            new Bonds((byte) 1, (byte) 0, (byte) 0), (byte) 0),
                    new Atom(slotId, new Pos((byte) 1, (byte) 0),
                            new Bonds((byte) 0, (byte) 0, (byte) 1), (byte) 0),
                    new Atom(slotId, new Pos((byte) 0, (byte) 1),
                            new Bonds((byte) 1, (byte) 0, (byte) 0), (byte) 0),
                    new Atom(slotId, new Pos((byte) -1, (byte) 1),
                            Bonds.NONE, (byte) 0),
                    new Atom(slotId, new Pos((byte) -1, (byte) 0),
                            new Bonds((byte) 0, (byte) 0, (byte) 1), (byte) 0),
                    new Atom(slotId, new Pos((byte) 0, (byte) -1),
                            new Bonds((byte) 0, (byte) 0, (byte) 1), (byte) 0),
                    new Atom(slotId, new Pos((byte) 1, (byte) -1),
                            new Bonds((byte) 1, (byte) 0, (byte) 1), (byte) 0),
                    new Atom(slotId, new Pos((byte) 1, (byte) 1),
                            new Bonds((byte) 1, (byte) 0, (byte) 0), (byte) 0));
        }
        // Places molecularity unbonded atoms on the first table entries. More than eight throws
        // ArrayIndexOutOfBoundsException, and a negative count makes the ArrayList constructor
        // throw IllegalArgumentException.
        List<Atom> result = new ArrayList<>(molecularity);
        for (int index = 0; index < molecularity; index++) {
            result.add(new Atom(slotId, new Pos((byte) positions[index][0], (byte) positions[index][1]),
                    Bonds.NONE, (byte) 0));
        }
        return List.copyOf(result);
    }

    private static ResolvedFormulaUnitStructure pack(List<RawFragment> raw) {
        Set<Atom> atoms = new LinkedHashSet<>();
        List<Fragment> fragments = new ArrayList<>();
        int cursorX = 0;
        int cursorY = 0;
        // Height of the tallest fragment on the current row, used as the vertical step when
        // wrapping.
        int rowHeight = 1;
        // Ids advance only for placed fragments, so skipped empty fragments leave no gaps.
        int fragmentId = 1;

        for (RawFragment fragment : raw) {
            if (fragment.atoms().isEmpty()) continue;
            int minX = fragment.atoms().stream().mapToInt(Atom::x).min().orElse(0);
            int maxX = fragment.atoms().stream().mapToInt(Atom::x).max().orElse(0);
            int minY = fragment.atoms().stream().mapToInt(Atom::y).min().orElse(0);
            int maxY = fragment.atoms().stream().mapToInt(Atom::y).max().orElse(0);
            int width = maxX - minX + 1;
            int height = maxY - minY + 1;
            // Single-atom ions land at x = 0, 2, 4, 6 and 8, since 8 + 1 is not over 9. The sixth
            // has cursorX 10, so it wraps to x = 0, y = 0 + 1 + 1 = 2. A fragment wider than
            // ROW_WIDTH still goes alone at x = 0.
            if (cursorX > 0 && cursorX + width > ROW_WIDTH) {
                cursorX = 0;
                cursorY += rowHeight + FRAGMENT_GAP;
                rowHeight = 1;
            }

            Set<Pos> positions = new LinkedHashSet<>();
            for (Atom atom : fragment.atoms()) {
                // Subtracting the minimum puts the bounding box corner on the cursor, whatever the
                // fragment's source offset.
                int translatedX = cursorX + atom.x() - minX;
                int translatedY = cursorY + atom.y() - minY;
                // Checked in int before narrowing, since a byte cast would wrap silently and
                // misplace the atom.
                if (translatedX < Byte.MIN_VALUE || translatedX > Byte.MAX_VALUE
                        || translatedY < Byte.MIN_VALUE || translatedY > Byte.MAX_VALUE) {
                    throw new IllegalArgumentException("Formula-unit structure exceeds the graph coordinate range");
                }
                Pos translated = new Pos((byte) translatedX, (byte) translatedY);
                // positions catches two atoms of one fragment landing on one cell, and atoms
                // catches an Atom equal to one added by an earlier fragment.
                if (!positions.add(translated)) {
                    throw new IllegalArgumentException("Duplicate atom inside formula-unit fragment");
                }
                if (!atoms.add(new Atom(atom.slotId(), translated, atom.bonds(), atom.formalCharge()))) {
                    throw new IllegalArgumentException("Overlapping formula-unit fragments");
                }
            }
            fragments.add(new Fragment(
                    fragmentId++, fragment.kind(), fragment.charge(), Set.copyOf(positions)));
            // For example, a width-3 fragment at x = 0 puts the next one at x = 4.
            cursorX += width + FRAGMENT_GAP;
            rowHeight = Math.max(rowHeight, height);
        }
        return new ResolvedFormulaUnitStructure(new MoleculeGraph(atoms), fragments);
    }

    private static byte checkedCharge(int charge) {
        // A charge of 200, for example, is rejected instead of becoming a negative byte.
        if (charge < Byte.MIN_VALUE || charge > Byte.MAX_VALUE) {
            throw new IllegalArgumentException("Ionic charge is outside the graph display range: " + charge);
        }
        return (byte) charge;
    }

    public boolean ionicFormulaUnit() {
        // Covalent, elemental and free-ion structures give false.
        return fragments.stream().anyMatch(fragment ->
                fragment.kind == FragmentKind.CATION || fragment.kind == FragmentKind.ANION);
    }

    public enum FragmentKind {
        COVALENT_MOLECULE,
        ELEMENTAL_UNIT,
        CATION,
        ANION,
        FREE_ION
    }

    public record Fragment(
            int id, FragmentKind kind, int charge, Set<Pos> positions) {
        public Fragment {
            // Checks run before copying, and Set.copyOf then rejects null elements with
            // NullPointerException.
            if (id < 1 || kind == null || positions == null || positions.isEmpty()) {
                throw new IllegalArgumentException("A resolved fragment needs an identity, kind, and atoms");
            }
            positions = Set.copyOf(positions);
        }

        public boolean polyatomic() {
            return positions.size() > 1;
        }
    }

    /**
     * An ion before placement, whose atoms still carry the source positions that pack translates.
     */
    private record RawFragment(FragmentKind kind, int charge, List<Atom> atoms) {
        private RawFragment {
            atoms = List.copyOf(atoms);
        }
    }
}
