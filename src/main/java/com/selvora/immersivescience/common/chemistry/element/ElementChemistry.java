package com.selvora.immersivescience.common.chemistry.element;

import java.util.List;
import java.util.TreeSet;

/**
 * Bonding and charge rules of one element, derived from its periodic slot. Hydrogen and helium
 * follow the duet rule and period 2 the octet rule; heavier elements may use every valence their
 * oxidation states show (sulfur 2, 4 and 6, phosphorus 3 and 5).
 */
public final class ElementChemistry {
    private static final ElementChemistry[] BY_SLOT = new ElementChemistry[PeriodicSlot.ALL.length];

    static {
        for (PeriodicSlot slot : PeriodicSlot.ALL) {
            BY_SLOT[slot.atomicNumber() - 1] = new ElementChemistry(slot);
        }
    }

    private final PeriodicSlot slot;
    private final int bondCount;
    private final List<Integer> commonValences;
    private final List<Integer> allowedCharges;

    private ElementChemistry(PeriodicSlot slot) {
        this.slot = slot;
        this.allowedCharges = slot.oxidationStates().stream().filter(state -> state != 0).toList();
        int group = slot.group();
        if (slot.block() == PeriodicSlot.Block.D || slot.block() == PeriodicSlot.Block.F) {
            this.bondCount = ionicCharge(this.allowedCharges);
        } else if (group == 18) {
            this.bondCount = 0;
        } else {
            // 1, 2, 3 and 4 bonds for groups 1, 2, 13 and 14; 3, 2 and 1 for groups 15 to 17.
            this.bondCount = group <= 2 ? group : group <= 14 ? group - 10 : 18 - group;
        }
        TreeSet<Integer> valences = new TreeSet<>();
        valences.add(this.bondCount);
        if (slot.period() > 2) {
            this.allowedCharges.forEach(charge -> valences.add(Math.abs(charge)));
        }
        this.commonValences = List.copyOf(valences);
    }

    /** Throws outside 1..118. */
    public static ElementChemistry of(int atomicNumber) {
        return BY_SLOT[PeriodicSlot.byAtomicNumber(atomicNumber).atomicNumber() - 1];
    }

    /** The usual number of bonds of the neutral atom: carbon 4, nitrogen 3, oxygen 2. */
    public int bondCount() {
        return this.bondCount;
    }

    /** Total bond orders that complete the neutral atom. */
    public List<Integer> commonValences() {
        return this.commonValences;
    }

    /** The element's nonzero oxidation states, in reference order. */
    public List<Integer> allowedCharges() {
        return this.allowedCharges;
    }

    /** Single bonds only for hydrogen, fluorine and the alkali metals; at most triple bonds. */
    public int maxCovalentBondOrder() {
        int group = this.slot.group();
        int z = this.slot.atomicNumber();
        int limit = z == 1 || z == 9 || group == 1 ? 1
            : group == 2 || group == 13 || group == 16 || group == 17 ? 2 : 3;
        return Math.min(limit, covalentBondCapacity(0));
    }

    /**
     * The most bonds an atom with this formal charge can hold. In periods 1 and 2 an atom with
     * charge q bonds like its neighbour q places to the left (N+ like C: 4; O- like F: 1); heavier
     * atoms lose one bond per unit of charge from their largest valence.
     */
    public int covalentBondCapacity(int formalCharge) {
        int z = this.slot.atomicNumber();
        if (z <= 2) {
            int electrons = z - formalCharge;
            return Math.max(0, Math.min(electrons, 2 - electrons));
        }
        if (this.slot.period() == 2) {
            int group = this.slot.group();
            int electrons = (group <= 2 ? group : group - 10) - formalCharge;
            return Math.max(0, electrons <= 4 ? electrons : 8 - electrons);
        }
        return Math.max(0, this.commonValences.getLast() - Math.abs(formalCharge));
    }

    /** Neutral, a unit charge (hydroxide O-, ammonium N+), or one of the element's ionic charges. */
    public boolean allowsFormalCharge(int formalCharge) {
        return Math.abs(formalCharge) <= 1 || this.allowedCharges.contains(formalCharge);
    }

    /**
     * Metals (and hydrogen) form cations and nonmetals, metalloids and halogens anions, each only
     * with one of the element's oxidation states.
     */
    public boolean allowsMonatomicCharge(int charge) {
        if (charge == 0 || !this.allowedCharges.contains(charge)) {
            return false;
        }
        return charge > 0 ? isMetal() || this.slot.atomicNumber() == 1 : !isMetal() && !isNobleGas();
    }

    public boolean formsCation() {
        return isMetal() && this.allowedCharges.stream().anyMatch(charge -> charge > 0);
    }

    /** See {@link #ionicCharge}: sodium +1, iron +2, copper +2. */
    public int cationCharge() {
        if (!formsCation()) {
            throw new IllegalStateException(this.slot.realName() + " forms no cation");
        }
        return ionicCharge(this.allowedCharges);
    }

    /** Nonmetals, metalloids and halogens of groups 15 to 17 with a negative oxidation state. */
    public boolean formsAnion() {
        return !isMetal() && !isNobleGas() && this.slot.group() >= 15
            && this.allowedCharges.stream().anyMatch(charge -> charge < 0);
    }

    /** The most negative oxidation state: chlorine -1, oxygen -2, nitrogen -3. */
    public int anionCharge() {
        if (!formsAnion()) {
            throw new IllegalStateException(this.slot.realName() + " forms no anion");
        }
        return this.allowedCharges.stream().mapToInt(Integer::intValue).min().orElseThrow();
    }

    /**
     * The lowest positive oxidation state from +2 up, else +1, else 0: copper and mercury give +2
     * rather than +1, iron +2, silver and sodium +1. d- and f-block metals bond with it too.
     */
    private static int ionicCharge(List<Integer> charges) {
        int lowest = 0;
        for (int charge : charges) {
            if (charge > 0 && (lowest == 0 || lowest == 1 || charge > 1 && charge < lowest)) {
                lowest = charge;
            }
        }
        return lowest;
    }

    private boolean isMetal() {
        return switch (this.slot.category()) {
            case ALKALI_METAL, ALKALINE_EARTH_METAL, TRANSITION_METAL, LANTHANIDE, ACTINIDE,
                POST_TRANSITION_METAL -> true;
            case METALLOID, REACTIVE_NONMETAL, HALOGEN, NOBLE_GAS -> false;
        };
    }

    private boolean isNobleGas() {
        return this.slot.category() == ElementCategory.NOBLE_GAS;
    }
}
