/*
 * Estimates melting and boiling points in °C with linear formulas, then derives sublimation and
 * the state at a given temperature. of(Molecule) builds a Composition from the covalent graph when
 * there is one and otherwise falls back on formula mass through ofNonMolecular. of(Composition)
 * runs both point formulas and sets sublimes when the melting estimate is at or above the boiling
 * estimate. stateAt and attainableStates read only the three stored fields.
 */
package com.selvora.immersivescience.common.chemistry.properties;

import com.selvora.immersivescience.common.chemistry.batch.PhysicalState;
import com.selvora.immersivescience.common.chemistry.graph.Atom;
import com.selvora.immersivescience.common.chemistry.graph.MoleculeGraph;
import com.selvora.immersivescience.common.chemistry.graph.Offset;
import com.selvora.immersivescience.common.molecule.Molecule;

import java.util.EnumSet;
import java.util.Set;

/**
 * Phase transitions estimated from crude composition counts — carbons,
 * hydrogens, oxygens, ring presence — rather than electronegativity and
 * dipole moment.
 */
public record PhaseBehavior(int meltingPointCelsius, int boilingPointCelsius, boolean sublimes) {
    /**
     * Atom slot ids as compared in compositionOf; they are the atomic numbers that
     * PeriodicSlot.byAtomicNumber takes.
     */
    private static final int HYDROGEN = 1;
    private static final int CARBON = 6;
    private static final int NITROGEN = 7;
    private static final int OXYGEN = 8;
    private static final int FLUORINE = 9;
    private static final int PHOSPHORUS = 15;
    private static final int SULFUR = 16;
    private static final int CHLORINE = 17;
    private static final int BROMINE = 35;
    private static final int IODINE = 53;

    /** What the rules need from a molecule. */
    public record Composition(
            int carbon,
            int hydrogen,
            int oxygen,
            int nitrogen,
            int halogen,
            int sulfurOrPhosphorus,
            int hydrogenBondDonors,
            int molarMassDaltons,
            boolean ringPresent,
            int ringCount) {
        /**
         * Every oxygen and nitrogen atom counts, whatever it is bonded to.
         */
        public int hydrogenBondAcceptors() {
            return oxygen + nitrogen;
        }

        /** Oxygen or nitrogen present but no hydrogen-bond donors, and no more hydrogens than carbons. */
        public boolean polarBondsButSymmetric() {
            return hydrogenBondAcceptors() > 0 && hydrogenBondDonors == 0 && hydrogen <= carbon;
        }
    }

    /**
     * Hydrogen-bond donors are capped at two. Example with 2 H, 1 O, 2 donors, mass 18 and no
     * ring: 27.9 − 120 = −92.1, then +210 for donors and +18 for the acceptor because donors
     * exist, so 135.9 rounds to 136. The first ring adds 35 and each further ring adds 20.
     */
    public static int boilingPointCelsius(Composition composition) {
        double bp = 1.55 * composition.molarMassDaltons() - 120;
        bp += 105 * Math.min(2, composition.hydrogenBondDonors());
        if (!composition.polarBondsButSymmetric()) {
            bp += 18 * composition.hydrogenBondAcceptors();
        } else {
            bp -= 25; // a dipole with nothing for it to bond to
        }
        if (composition.ringPresent()) {
            bp += 35 + 20 * Math.max(0, composition.ringCount() - 1);
        }
        bp += 12 * composition.halogen();
        bp += 20 * composition.sulfurOrPhosphorus();
        return (int) Math.round(bp);
    }

    /**
     * Same composition as the boiling example: 24.3 − 155 + 120 = −10.7, which rounds to −11. A
     * ring adds 45 per ring, counting at least one even when ringCount is 0.
     */
    public static int meltingPointCelsius(Composition composition) {
        double mp = 1.35 * composition.molarMassDaltons() - 155;
        mp += 60 * Math.min(2, composition.hydrogenBondDonors());
        // rings raise the melting point
        if (composition.ringPresent()) {
            mp += 45 * Math.max(1, composition.ringCount());
        }
        if (composition.polarBondsButSymmetric()) {
            mp += 40;
        }
        return (int) Math.round(mp);
    }

    public static PhaseBehavior of(Composition composition) {
        int bp = boilingPointCelsius(composition);
        int mp = meltingPointCelsius(composition);
        // melting at or above the boiling point means the solid goes straight to gas
        boolean sublimes = mp >= bp;
        return new PhaseBehavior(mp, bp, sublimes);
    }

    public static PhaseBehavior of(MoleculeGraph graph, boolean ringPresent, int ringCount) {
        return of(compositionOf(graph, ringPresent, ringCount));
    }

    public static PhaseBehavior of(Molecule molecule) {
        // The RING attribute is passed as a ring count of 1, and its absence as 0. Without a graph
        // the mass-only fallback is used.
        return molecule.getGraph()
                .map(graph -> of(graph, molecule.hasAttribute(Molecule.Attribute.RING),
                        molecule.hasAttribute(Molecule.Attribute.RING) ? 1 : 0))
                .orElseGet(() -> ofNonMolecular(molecule));
    }

    /**
     * Species without a covalent graph have no hydrogen bonds to read, so the
     * estimate falls back on mass alone.
     */
    private static PhaseBehavior ofNonMolecular(Molecule molecule) {
        // Formula mass rounded to whole daltons. Example: an ionic species of 58 Da gets a melting
        // point of 358 °C and a boiling point of 1016 °C; a non-ionic one of 100 Da gets 10 °C and
        // 70 °C.
        int massDaltons = (int) Math.round(
                FormulaMassCalculator.milliDaltons(molecule.getSpecies()) / 1000.0);
        if (molecule.isIonic()) {
            // ionic lattices melt and boil far higher and never sublime
            return new PhaseBehavior(300 + massDaltons, 900 + massDaltons * 2, false);
        }
        // other non-molecular species: a linear estimate from mass
        int bp = (int) Math.round(1.2 * massDaltons - 50);
        int mp = (int) Math.round(0.9 * massDaltons - 80);
        return new PhaseBehavior(mp, bp, mp >= bp);
    }

    /**
     * Each atom adds to at most one count; elements outside the listed slots add only mass. Donors
     * count hydrogens bonded to O or N, one per hydrogen. Mass comes from FormulaMassCalculator,
     * so an uncurated slot or an overflow makes this throw; the mass is rounded to whole daltons.
     */
    public static Composition compositionOf(MoleculeGraph graph, boolean ringPresent, int ringCount) {
        int carbon = 0;
        int hydrogen = 0;
        int oxygen = 0;
        int nitrogen = 0;
        int halogen = 0;
        int sulfurOrPhosphorus = 0;
        int donors = 0;
        long milliDaltons = 0;
        for (Atom atom : graph.getAtoms()) {
            switch (atom.slotId()) {
                case HYDROGEN -> {
                    hydrogen++;
                    if (isBondedToDonorHeteroatom(graph, atom)) {
                        donors++;
                    }
                }
                case CARBON -> carbon++;
                case NITROGEN -> nitrogen++;
                case OXYGEN -> oxygen++;
                case FLUORINE, CHLORINE, BROMINE, IODINE -> halogen++;
                case PHOSPHORUS, SULFUR -> sulfurOrPhosphorus++;
                default -> {
                }
            }
        }
        milliDaltons = FormulaMassCalculator.graphMass(graph);
        return new Composition(carbon, hydrogen, oxygen, nitrogen, halogen, sulfurOrPhosphorus,
                donors, (int) Math.round(milliDaltons / 1000.0), ringPresent, ringCount);
    }

    /**
     * Neighbors are found by position: a direction counts only when the bond order toward it is
     * positive, and then the atom one offset away is checked. Returns at the first O or N found.
     */
    private static boolean isBondedToDonorHeteroatom(MoleculeGraph graph, Atom hydrogenAtom) {
        for (Offset offset : Offset.VALUES) {
            if (graph.bondOrderInDirection(hydrogenAtom, offset) <= 0) {
                continue;
            }
            Atom neighbor = graph.atomAt(hydrogenAtom.pos().offset(offset));
            if (neighbor != null && (neighbor.slotId() == OXYGEN || neighbor.slotId() == NITROGEN)) {
                return true;
            }
        }
        return false;
    }

    /** Solid and gas always; liquid unless it sublimes; aqueous only when water-soluble. */
    public Set<PhysicalState> attainableStates(boolean waterSoluble) {
        EnumSet<PhysicalState> states = EnumSet.of(PhysicalState.SOLID, PhysicalState.GAS);
        if (!sublimes) {
            states.add(PhysicalState.LIQUID);
        }
        if (waterSoluble) {
            states.add(PhysicalState.AQUEOUS);
        }
        return states;
    }

    /**
     * Uses the same set as attainableStates, so SOLID and GAS are always accepted.
     */
    public boolean canExistAs(PhysicalState state, boolean waterSoluble) {
        return attainableStates(waterSoluble).contains(state);
    }

    /**
     * Below the melting point the result is SOLID. A non-subliming substance is LIQUID up to but
     * not including its boiling point. Everything else is GAS, so a subliming substance goes
     * straight to GAS at its melting point. Never returns AQUEOUS. With the boiling example's
     * estimates, 25 gives LIQUID and 140 gives GAS.
     */
    public PhysicalState stateAt(int temperatureCelsius) {
        if (temperatureCelsius < meltingPointCelsius) {
            return PhysicalState.SOLID;
        }
        if (!sublimes && temperatureCelsius < boilingPointCelsius) {
            return PhysicalState.LIQUID;
        }
        return PhysicalState.GAS;
    }

}
