/*
 * Expands each side of a reaction down to counts per periodic slot plus a summed net charge, then
 * compares the two sides. A plan is split into weighted reactants and products, and each weighted
 * species is turned into slot counts scaled by its coefficient. Covalent and polyatomic species
 * contribute their graph atoms, elemental species their molecularity and ionic species each ion
 * times its stoichiometry. The deltas and requireBalanced report the difference between the sides.
 * All arithmetic uses exact operations, so an overflow throws ArithmeticException instead of
 * wrapping.
 */
package com.selvora.immersivescience.common.chemistry.reaction;

import com.selvora.immersivescience.common.chemistry.ChemistryConstants;
import com.selvora.immersivescience.common.chemistry.graph.MoleculeGraph;
import com.selvora.immersivescience.common.chemistry.species.ChemicalSpecies;
import com.selvora.immersivescience.common.chemistry.species.CovalentSpecies;
import com.selvora.immersivescience.common.chemistry.species.ElementalSpecies;
import com.selvora.immersivescience.common.chemistry.species.Ion;
import com.selvora.immersivescience.common.chemistry.species.IonSpecies;
import com.selvora.immersivescience.common.chemistry.species.IonicSpecies;
import com.selvora.immersivescience.common.chemistry.species.LegacyExoticSpecies;
import com.selvora.immersivescience.common.chemistry.species.MonatomicIon;
import com.selvora.immersivescience.common.chemistry.species.PolyatomicIon;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

/** Elemental atom and charge ledger for a planned reaction. */
public record AtomLedger(Composition reactants, Composition products) {

    /**
     * The canonical constructor rejects any zero or negative count and stores an immutable copy,
     * so equality depends only on the counts and the charge. An empty map is accepted, for example
     * for an empty side.
     */
    public record Composition(Map<Integer, Long> atomCounts, long netCharge) {
        public Composition {
            TreeMap<Integer, Long> sorted = new TreeMap<>(atomCounts);
            if (sorted.values().stream().anyMatch(count -> count <= 0L)) {
                throw new IllegalArgumentException("Atom counts must be positive");
            }
            atomCounts = Map.copyOf(sorted);
        }
    }

    /**
     * Pairs a non-null species with a coefficient of at least 1; zero or negative coefficients
     * throw.
     */
    public record WeightedSpecies(ChemicalSpecies species, int coefficient) {
        public WeightedSpecies {
            Objects.requireNonNull(species, "species");
            if (coefficient <= 0) throw new IllegalArgumentException("Stoichiometric coefficient must be positive");
        }
    }

    public AtomLedger {
        Objects.requireNonNull(reactants, "reactants");
        Objects.requireNonNull(products, "products");
    }

    public static AtomLedger audit(BalancedReactionPlan plan) {
        Objects.requireNonNull(plan, "plan");
        return audit(plan.target(), plan.reagent(), plan.majorProduct(), plan.coproducts());
    }

    static AtomLedger audit(
            BalancedReactionPlan.Input target,
            BalancedReactionPlan.Input reagent,
            BalancedReactionPlan.Outcome majorProduct,
            List<BalancedReactionPlan.Outcome> coproducts
    ) {
        if (reagent.role() == BalancedReactionPlan.InputRole.CATALYST) {
            // Validate the catalyst's atoms even though it is left out of the ledger.
            compositionOf(java.util.List.of(new WeightedSpecies(reagent.molecule().getSpecies(), reagent.coefficient())));
        }

        // A CATALYST reagent is left out of the reactant side, so the left side holds the target
        // alone; any other role adds the reagent after the target.
        List<WeightedSpecies> left = reagent.role() == BalancedReactionPlan.InputRole.CATALYST
                ? List.of(weighted(target))
                : List.of(weighted(target), weighted(reagent));
        // The major product goes first and the coproducts follow in list order; order does not
        // change the totals because counts are summed per slot.
        List<WeightedSpecies> right = new java.util.ArrayList<>();
        right.add(weighted(majorProduct));
        coproducts.forEach(coproduct -> right.add(weighted(coproduct)));
        return audit(left, right);
    }

    public static AtomLedger audit(List<WeightedSpecies> reactants, List<WeightedSpecies> products) {
        return new AtomLedger(compositionOf(reactants), compositionOf(products));
    }

    /**
     * Compares the two Composition records, so every slot count and the net charge must match. For
     * example, reactants {a:4, b:2} with charge 0 balance products {a:4, b:2} with charge 0.
     */
    public boolean isBalanced() {
        return reactants.equals(products);
    }

    /**
     * Takes products minus reactants per slot and drops slots that cancel. For example, reactants
     * {a:4, b:2} and products {a:4, b:1} give {b:-1}; a ledger balanced in atoms gives an empty
     * map.
     */
    public Map<Integer, Long> atomDelta() {
        TreeMap<Integer, Long> delta = new TreeMap<>();
        reactants.atomCounts.forEach((slot, count) -> delta.merge(slot, -count, Long::sum));
        products.atomCounts.forEach((slot, count) -> delta.merge(slot, count, Long::sum));
        delta.values().removeIf(value -> value == 0L);
        return Map.copyOf(delta);
    }

    /**
     * Takes products minus reactants, so reactants at +1 and products at 0 give -1.
     */
    public long chargeDelta() {
        return products.netCharge - reactants.netCharge;
    }

    public void requireBalanced() {
        if (!isBalanced()) {
            throw new IllegalArgumentException(
                    "Reaction is not atom/charge balanced: atom delta=" + atomDelta() + ", charge delta=" + chargeDelta()
            );
        }
    }

    private static WeightedSpecies weighted(BalancedReactionPlan.Input input) {
        return new WeightedSpecies(input.molecule().getSpecies(), input.coefficient());
    }

    private static WeightedSpecies weighted(BalancedReactionPlan.Outcome outcome) {
        return new WeightedSpecies(outcome.molecule().getSpecies(), outcome.coefficient());
    }

    /**
     * Adds each term's charge times its coefficient; an empty list gives no atoms and charge 0.
     */
    private static Composition compositionOf(List<WeightedSpecies> terms) {
        TreeMap<Integer, Long> atoms = new TreeMap<>();
        long charge = 0L;
        for (WeightedSpecies term : terms) {
            addSpecies(atoms, term.species, term.coefficient);
            charge = Math.addExact(charge, Math.multiplyExact((long) term.species.getNetCharge(), term.coefficient));
        }
        return new Composition(atoms, charge);
    }

    /**
     * A pattern switch must cover every case, so each kind of species needs its own branch. For
     * example, with coefficient 3, an ionic entry of stoichiometry 2 adds each of its ion's atoms
     * 6 times. An elemental species of molecularity 2 with coefficient 2 adds 4 atoms of its slot.
     */
    private static void addSpecies(Map<Integer, Long> atoms, ChemicalSpecies species, long multiplier) {
        switch (species) {
            case CovalentSpecies covalent -> addGraph(atoms, covalent.graph(), multiplier);
            case LegacyExoticSpecies legacy -> addGraph(atoms, legacy.graph(), multiplier);
            case ElementalSpecies elemental ->
                    addAtom(atoms, elemental.slotId(), Math.multiplyExact(multiplier, elemental.molecularity()));
            case IonSpecies ion -> addIon(atoms, ion.ion(), multiplier);
            case IonicSpecies ionic -> {
                for (IonicSpecies.IonEntry ion : ionic.cations()) {
                    addIon(atoms, ion.ion(), Math.multiplyExact(multiplier, ion.stoichiometry()));
                }
                for (IonicSpecies.IonEntry ion : ionic.anions()) {
                    addIon(atoms, ion.ion(), Math.multiplyExact(multiplier, ion.stoichiometry()));
                }
            }
        }
    }

    private static void addIon(Map<Integer, Long> atoms, Ion ion, long multiplier) {
        switch (ion) {
            case MonatomicIon monatomic -> addAtom(atoms, monatomic.slotId(), multiplier);
            case PolyatomicIon polyatomic -> addGraph(atoms, polyatomic.graph(), multiplier);
        }
    }

    private static void addGraph(Map<Integer, Long> atoms, MoleculeGraph graph, long multiplier) {
        // Each graph atom adds the multiplier once, so two atoms on the same slot add twice the
        // multiplier.
        graph.getAtoms().forEach(atom -> addAtom(atoms, atom.slotId(), multiplier));
    }

    private static void addAtom(Map<Integer, Long> atoms, int slotId, long count) {
        // Any slot that ChemistryConstants.isValidSlot rejects aborts the whole ledger, including
        // the check run on a catalyst.
        if (!isActive(slotId)) {
            throw new IllegalArgumentException("Inactive periodic slot cannot enter a new reaction ledger: " + slotId);
        }
        atoms.merge(slotId, count, Math::addExact);
    }

    private static boolean isActive(int slotId) {
        return ChemistryConstants.isValidSlot(slotId);
    }
}
