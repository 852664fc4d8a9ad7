/*
 * Predicts the water solubility of simple ionic compounds from a fixed chain of rules over the
 * cation and anion; the first rule that matches decides. Ions are compared by their element counts
 * keyed by atomic number and by monatomic slot ids. band maps the three predictions onto
 * SolubilityBand.
 */
package com.selvora.immersivescience.common.chemistry.properties;

import com.selvora.immersivescience.common.chemistry.element.PeriodicSlot;
import com.selvora.immersivescience.common.chemistry.graph.Atom;
import com.selvora.immersivescience.common.chemistry.species.Ion;
import com.selvora.immersivescience.common.chemistry.species.IonicSpecies;
import com.selvora.immersivescience.common.chemistry.species.MonatomicIon;
import com.selvora.immersivescience.common.chemistry.species.PolyatomicIon;

import java.util.Map;
import java.util.TreeMap;

public final class InorganicSolubilityRules {
    private InorganicSolubilityRules() {
    }

    /**
     * Anything other than exactly one cation entry and one anion entry is LIMITED. Order matters:
     * the always-soluble ions win over every later rule, so a group 1 cation with a CO3 anion is
     * SOLUBLE before the CO3 rule is reached.
     */
    public static Prediction predict(IonicSpecies species) {
        if (species.cations().size() != 1 || species.anions().size() != 1) {
            return Prediction.LIMITED;
        }
        Ion cation = species.cations().getFirst().ion();
        Ion anion = species.anions().getFirst().ion();
        // Soluble if the cation is group 1 or NH4, or if the anion is NO3, C2H3O2, ClO3 or ClO4.
        // Ions are matched by atom counts alone, so charge is not checked.
        if (isAlkali(cation)
                || formula(cation).equals(Map.of(1, 4, 7, 1))
                || formula(anion).equals(Map.of(7, 1, 8, 3))
                || formula(anion).equals(Map.of(1, 3, 6, 2, 8, 2))
                || formula(anion).equals(Map.of(17, 1, 8, 3))
                || formula(anion).equals(Map.of(17, 1, 8, 4))) {
            return Prediction.SOLUBLE;
        }
        Map<Integer, Integer> anionFormula = formula(anion);
        // Monatomic group 17 anions: slot 9 with slot 47 is soluble; otherwise cations 47, 80 and
        // 82 are insoluble and all others soluble. A polyatomic cation maps to slot 0 and so
        // counts as soluble.
        if (anion instanceof MonatomicIon monatomic && isHalogen(monatomic.slotId())) {
            int cationSlot = monatomicSlot(cation);
            if (monatomic.slotId() == 9 && cationSlot == 47) {
                return Prediction.SOLUBLE;
            }
            return cationSlot == 47 || cationSlot == 80 || cationSlot == 82
                    ? Prediction.INSOLUBLE : Prediction.SOLUBLE;
        }
        // SO4 anion: cations of slots 56, 38 and 82 are insoluble, 20 is limited, and the rest are
        // soluble.
        if (anionFormula.equals(Map.of(8, 4, 16, 1))) {
            int cationSlot = monatomicSlot(cation);
            if (cationSlot == 56 || cationSlot == 38 || cationSlot == 82) {
                return Prediction.INSOLUBLE;
            }
            return cationSlot == 20 ? Prediction.LIMITED : Prediction.SOLUBLE;
        }
        if (anionFormula.equals(Map.of(6, 1, 8, 3)) || anionFormula.equals(Map.of(8, 4, 15, 1))) {
            return Prediction.INSOLUBLE;
        }
        // OH anion: cations of slots 20, 38 and 56 are limited, and every other cation is
        // insoluble.
        if (anionFormula.equals(Map.of(1, 1, 8, 1))) {
            int cationSlot = monatomicSlot(cation);
            return cationSlot == 20 || cationSlot == 38 || cationSlot == 56
                    ? Prediction.LIMITED : Prediction.INSOLUBLE;
        }
        // Monatomic anions of slots 8, 16, 34 and 52 are limited with a group 2 cation and
        // insoluble otherwise. A polyatomic cation gets group 0 here.
        if (anion instanceof MonatomicIon monatomicChalcogen) {
            if (monatomicChalcogen.slotId() == 8 || monatomicChalcogen.slotId() == 16
                    || monatomicChalcogen.slotId() == 34 || monatomicChalcogen.slotId() == 52) {
                int group = cation instanceof MonatomicIon monatomicCation
                        ? PeriodicSlot.byAtomicNumber(monatomicCation.slotId()).group() : 0;
                return group == 2 ? Prediction.LIMITED : Prediction.INSOLUBLE;
            }
        }
        // Fallback on the product of the charges: +1/−1 gives 1, SOLUBLE; +2/−2 gives 4, LIMITED;
        // +3/−2 gives 6, INSOLUBLE.
        int chargeDensity = Math.abs(cation.charge() * anion.charge());
        if (chargeDensity >= 6) {
            return Prediction.INSOLUBLE;
        }
        return chargeDensity >= 4 ? Prediction.LIMITED : Prediction.SOLUBLE;
    }

    public static SolubilityBand band(IonicSpecies species) {
        return switch (predict(species)) {
            case SOLUBLE -> SolubilityBand.HIGH;
            case LIMITED -> SolubilityBand.MODERATE;
            case INSOLUBLE -> SolubilityBand.INSOLUBLE;
        };
    }

    private static boolean isAlkali(Ion ion) {
        return ion instanceof MonatomicIon monatomic
                && PeriodicSlot.byAtomicNumber(monatomic.slotId()).group() == 1;
    }

    private static boolean isHalogen(int atomicNumber) {
        return PeriodicSlot.byAtomicNumber(atomicNumber).group() == 17;
    }

    /**
     * Returns 0 for polyatomic ions, so they never equal any slot tested above.
     */
    private static int monatomicSlot(Ion ion) {
        return ion instanceof MonatomicIon monatomic ? monatomic.slotId() : 0;
    }

    /**
     * Counts atoms per slot id. Map.copyOf gives an immutable map that equals a Map.of literal
     * with the same entries, whatever the insertion order.
     */
    private static Map<Integer, Integer> formula(Ion ion) {
        TreeMap<Integer, Integer> counts = new TreeMap<>();
        switch (ion) {
            case MonatomicIon monatomic -> counts.put(monatomic.slotId(), 1);
            case PolyatomicIon polyatomic -> {
                for (Atom atom : polyatomic.graph().getAtoms()) {
                    counts.merge(atom.slotId(), 1, Integer::sum);
                }
            }
        }
        return Map.copyOf(counts);
    }

    public enum Prediction {
        SOLUBLE,
        LIMITED,
        INSOLUBLE
    }
}
