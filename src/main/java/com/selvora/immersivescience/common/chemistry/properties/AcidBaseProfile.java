/*
 * Derives an acid/base profile from a molecule's species. Covalent and legacy graphs are checked
 * in turn for a charged hydroxide, charged hydronium or hydrogen halide, and otherwise for
 * carboxylic acid and amine groups. Ionic species sum the profiles of their ions, each weighted by
 * stoichiometry, through MutableProfile. A lone ion is classified directly. band and
 * signedStrength both weigh strength times site count for the acid side against the base side.
 */
package com.selvora.immersivescience.common.chemistry.properties;

import com.selvora.immersivescience.common.chemistry.element.ElementCategory;
import com.selvora.immersivescience.common.chemistry.element.PeriodicSlot;
import com.selvora.immersivescience.common.chemistry.graph.Atom;
import com.selvora.immersivescience.common.chemistry.graph.MoleculeGraph;
import com.selvora.immersivescience.common.chemistry.graph.Offset;
import com.selvora.immersivescience.common.chemistry.species.ChemicalSpecies;
import com.selvora.immersivescience.common.chemistry.species.CovalentSpecies;
import com.selvora.immersivescience.common.chemistry.species.Ion;
import com.selvora.immersivescience.common.chemistry.species.IonSpecies;
import com.selvora.immersivescience.common.chemistry.species.IonicSpecies;
import com.selvora.immersivescience.common.chemistry.species.LegacyExoticSpecies;
import com.selvora.immersivescience.common.chemistry.species.MonatomicIon;
import com.selvora.immersivescience.common.chemistry.species.PolyatomicIon;
import com.selvora.immersivescience.common.molecule.Molecule;

import java.util.EnumSet;
import java.util.Set;

public record AcidBaseProfile(
        int acidStrength,
        int baseStrength,
        int acidSites,
        int baseSites,
        Set<ReagentCapability> capabilities
) {
    /**
     * Fixed strengths given to each carboxylic acid or amine site found in a graph. Ions and
     * hydrogen halides use STRONG_STRENGTH, which is also the upper bound the constructor
     * enforces.
     */
    public static final int CARBOXYLIC_ACID_STRENGTH = 52;
    public static final int AMINE_BASE_STRENGTH = 56;
    public static final int STRONG_STRENGTH = 100;

    /**
     * Shared zero profile returned whenever nothing is detected. Both scores are 0, so its band is
     * NEUTRAL.
     */
    public static final AcidBaseProfile NEUTRAL = new AcidBaseProfile(0, 0, 0, 0, Set.of());

    public AcidBaseProfile(int acidStrength, int baseStrength, int acidSites, int baseSites,
                           Set<ReagentCapability> capabilities) {
        if (acidStrength < 0 || acidStrength > STRONG_STRENGTH
                || baseStrength < 0 || baseStrength > STRONG_STRENGTH) {
            throw new IllegalArgumentException("Acid/base strength must be 0..100");
        }
        if (acidSites < 0 || baseSites < 0) {
            throw new IllegalArgumentException("Acid/base site counts cannot be negative");
        }
        // Null or empty becomes the shared empty set. Otherwise Set.copyOf takes an immutable
        // copy, so later changes to a caller's EnumSet, such as MutableProfile's, don't reach the
        // record. Set.copyOf rejects null elements.
        capabilities = capabilities == null || capabilities.isEmpty() ? Set.of() : Set.copyOf(capabilities);

        this.acidStrength = acidStrength;
        this.baseStrength = baseStrength;
        this.acidSites = acidSites;
        this.baseSites = baseSites;
        this.capabilities = capabilities;
    }

    /**
     * Any species type not matched here falls back to NEUTRAL.
     */
    public static AcidBaseProfile of(Molecule molecule) {
        ChemicalSpecies species = molecule.getSpecies();
        return switch (species) {
            case CovalentSpecies covalent -> ofGraph(covalent.graph());
            case LegacyExoticSpecies legacy -> ofGraph(legacy.graph());
            case IonicSpecies ionic -> ofIonic(ionic);
            case IonSpecies ionSpecies -> ofIon(ionSpecies.ion());
            default -> NEUTRAL;
        };
    }

    public AcidBaseBand band() {
        // Products are taken as long because 100 times a large site count, such as 30,000,000,
        // passes the int range.
        long acidScore = (long) this.acidStrength * this.acidSites;
        long baseScore = (long) this.baseStrength * this.baseSites;
        if (acidScore == baseScore) {
            return AcidBaseBand.NEUTRAL;
        }
        return acidScore > baseScore ? AcidBaseBand.ACIDIC : AcidBaseBand.BASIC;
    }

    /**
     * Positive means basic and negative means acidic. The score difference is averaged over all
     * sites and clamped to -100..100. For example, one acid site (52) and one amine site (56) give
     * (56 - 52) / 2 = 2. The floor of 1 keeps the divisor positive.
     */
    public int signedStrength() {
        long acidScore = (long) this.acidStrength * this.acidSites;
        long baseScore = (long) this.baseStrength * this.baseSites;
        if (acidScore == baseScore) return 0;
        int sites = Math.max(1, this.acidSites + this.baseSites);
        long averaged = Math.round((double) (baseScore - acidScore) / sites);
        return (int) Math.max(-STRONG_STRENGTH, Math.min(STRONG_STRENGTH, averaged));
    }

    public boolean acidic() { return band() == AcidBaseBand.ACIDIC; }
    public boolean basic() { return band() == AcidBaseBand.BASIC; }

    /**
     * Strengths combine by maximum and site counts by weighted sum. For example, one neutral
     * monatomic cation plus two hydroxide anions gives base strength 100 with 2 sites, so the
     * result is BASIC.
     */
    private static AcidBaseProfile ofIonic(IonicSpecies ionic) {
        MutableProfile result = new MutableProfile();
        for (var cation : ionic.cations()) {
            result.add(ofIon(cation.ion()), cation.stoichiometry());
        }
        for (var anion : ionic.anions()) {
            result.add(ofIon(anion.ion()), anion.stoichiometry());
        }
        return result.build();
    }

    /**
     * Slot ids are treated as atomic numbers, as the lookup in isHydrogenHalide shows, so slot 1
     * here is hydrogen. Any positive hydrogen ion counts as a single strong acid site whatever its
     * charge. Polyatomic hydroxide and hydronium instead take their site count from the size of
     * the charge.
     */
    private static AcidBaseProfile ofIon(Ion ion) {
        if (ion instanceof MonatomicIon monatomicIon) {
            return monatomicIon.slotId() == 1 && monatomicIon.charge() > 0 ? acid(STRONG_STRENGTH, 1) : NEUTRAL;
        }
        if (ion instanceof PolyatomicIon polyatomicIon) {
            if (polyatomicIon.charge() < 0 && isHydroxide(polyatomicIon.graph())) {
                return base(STRONG_STRENGTH, Math.abs(polyatomicIon.charge()));
            }
            if (polyatomicIon.charge() > 0 && isHydronium(polyatomicIon.graph())) {
                return acid(STRONG_STRENGTH, polyatomicIon.charge());
            }
        }
        return NEUTRAL;
    }

    /**
     * The checks run in this order, so a charged hydroxide or hydronium never reaches the
     * functional-group counts. A graph with both kinds of group keeps both sides. For example, one
     * acid and one amine site score 52 against 56, which gives BASIC.
     */
    private static AcidBaseProfile ofGraph(MoleculeGraph graph) {
        if (graph.getNetCharge() < 0 && isHydroxide(graph)) {
            return base(STRONG_STRENGTH, Math.abs(graph.getNetCharge()));
        }
        if (graph.getNetCharge() > 0 && isHydronium(graph)) {
            return acid(STRONG_STRENGTH, graph.getNetCharge());
        }
        if (isHydrogenHalide(graph)) {
            return acid(STRONG_STRENGTH, 1);
        }

        int acidSites = countCarboxylicAcidSites(graph);
        int baseSites = countAmineSites(graph);
        if (acidSites == 0 && baseSites == 0) return NEUTRAL;

        EnumSet<ReagentCapability> capabilities = EnumSet.noneOf(ReagentCapability.class);
        if (acidSites > 0) capabilities.add(ReagentCapability.PROTON_DONOR);
        if (baseSites > 0) capabilities.add(ReagentCapability.PROTON_ACCEPTOR);
        return new AcidBaseProfile(
                acidSites > 0 ? CARBOXYLIC_ACID_STRENGTH : 0,
                baseSites > 0 ? AMINE_BASE_STRENGTH : 0,
                acidSites,
                baseSites,
                capabilities
        );
    }

    /**
     * A carbon counts once when it has a double bond to an oxygen and a single bond to an oxygen
     * that carries a hydrogen. Neighbors are found by stepping from the carbon's position along
     * each offset, and a bond order of 0 or less means no bond that way.
     */
    private static int countCarboxylicAcidSites(MoleculeGraph graph) {
        int sites = 0;
        for (Atom carbon : graph.getAtoms()) {
            if (carbon.slotId() != 6) continue;
            boolean carbonylOxygen = false;
            boolean hydroxylOxygen = false;
            for (Offset offset : Offset.VALUES) {
                int order = graph.bondOrderInDirection(carbon, offset);
                if (order <= 0) continue;
                Atom neighbor = graph.atomAt(carbon.pos().offset(offset));
                if (neighbor == null || neighbor.slotId() != 8) continue;
                if (order == 2) carbonylOxygen = true;
                if (order == 1 && hasBondedHydrogen(graph, neighbor)) hydroxylOxygen = true;
            }
            if (carbonylOxygen && hydroxylOxygen) {
                sites++;
            }
        }
        return sites;
    }

    /**
     * Counts neutral nitrogens that have only single bonds and at least one hydrogen. A nitrogen
     * bonded to a carbon that has a double-bonded oxygen is excluded. The nitrogen must also touch
     * a carbon, unless the whole graph has exactly 4 atoms, as in NH3.
     */
    private static int countAmineSites(MoleculeGraph graph) {
        int sites = 0;
        for (Atom nitrogen : graph.getAtoms()) {
            if (nitrogen.slotId() != 7 || nitrogen.formalCharge() != 0) continue;
            boolean onlySingleBonds = true;
            boolean hasHydrogen = false;
            boolean attachedToCarbon = false;
            boolean attachedToCarbonyl = false;
            for (Offset offset : Offset.VALUES) {
                int order = graph.bondOrderInDirection(nitrogen, offset);
                if (order <= 0) continue;
                // This runs before the null check, so a double bond toward an empty position still
                // disqualifies the nitrogen.
                if (order != 1) onlySingleBonds = false;
                Atom neighbor = graph.atomAt(nitrogen.pos().offset(offset));
                if (neighbor == null) continue;
                if (neighbor.slotId() == 1) hasHydrogen = true;
                if (neighbor.slotId() == 6) {
                    attachedToCarbon = true;
                    attachedToCarbonyl |= hasDoubleBondedOxygen(graph, neighbor);
                }
            }
            if (onlySingleBonds && hasHydrogen && !attachedToCarbonyl && (attachedToCarbon || graph.getAtoms().size() == 4)) {
                sites++;
            }
        }
        return sites;
    }

    /**
     * Used to rule out nitrogens that sit next to a carbonyl carbon.
     */
    private static boolean hasDoubleBondedOxygen(MoleculeGraph graph, Atom atom) {
        for (Offset offset : Offset.VALUES) {
            if (graph.bondOrderInDirection(atom, offset) != 2) continue;
            Atom neighbor = graph.atomAt(atom.pos().offset(offset));
            if (neighbor != null && neighbor.slotId() == 8) return true;
        }
        return false;
    }

    private static boolean hasBondedHydrogen(MoleculeGraph graph, Atom atom) {
        for (Offset offset : Offset.VALUES) {
            if (graph.bondOrderInDirection(atom, offset) <= 0) continue;
            Atom neighbor = graph.atomAt(atom.pos().offset(offset));
            if (neighbor != null && neighbor.slotId() == 1) return true;
        }
        return false;
    }

    /**
     * Requires exactly two atoms, one of them hydrogen, joined by a single bond to an element
     * whose category is HALOGEN.
     */
    private static boolean isHydrogenHalide(MoleculeGraph graph) {
        if (graph.getAtoms().size() != 2) return false;
        Atom hydrogen = graph.getAtoms().stream().filter(atom -> atom.slotId() == 1).findFirst().orElse(null);
        if (hydrogen == null) return false;
        for (Offset offset : Offset.VALUES) {
            if (graph.bondOrderInDirection(hydrogen, offset) != 1) continue;
            Atom neighbor = graph.atomAt(hydrogen.pos().offset(offset));
            if (neighbor != null && PeriodicSlot.byAtomicNumber(neighbor.slotId()).category() == ElementCategory.HALOGEN) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only the shape is checked here; callers test that the net charge is negative.
     */
    private static boolean isHydroxide(MoleculeGraph graph) {
        return graph.getAtoms().size() == 2 && oxygenWithHydrogens(graph, 1);
    }

    /**
     * Only the shape is checked here; callers test that the net charge is positive.
     */
    private static boolean isHydronium(MoleculeGraph graph) {
        return graph.getAtoms().size() == 4 && oxygenWithHydrogens(graph, 3);
    }

    /**
     * Uses the first oxygen found. Any bond to a non-hydrogen, any bond that is not single, or any
     * bond toward an empty position fails at once, and the hydrogen count must then match exactly.
     */
    private static boolean oxygenWithHydrogens(MoleculeGraph graph, int expectedHydrogens) {
        Atom oxygen = graph.getAtoms().stream().filter(a -> a.slotId() == 8).findFirst().orElse(null);
        if (oxygen == null) return false;
        int hydrogens = 0;
        for (Offset offset : Offset.VALUES) {
            int order = graph.bondOrderInDirection(oxygen, offset);
            if (order <= 0) continue;
            Atom neighbor = graph.atomAt(oxygen.pos().offset(offset));
            if (neighbor == null || neighbor.slotId() != 1 || order != 1) return false;
            hydrogens++;
        }
        return hydrogens == expectedHydrogens;
    }

    private static AcidBaseProfile acid(int strength, int sites) {
        return new AcidBaseProfile(strength, 0, sites, 0, Set.of(ReagentCapability.PROTON_DONOR));
    }

    private static AcidBaseProfile base(int strength, int sites) {
        return new AcidBaseProfile(0, strength, 0, sites, Set.of(ReagentCapability.PROTON_ACCEPTOR));
    }

    /**
     * Accumulates ion contributions for ofIonic before build freezes them into the record.
     */
    private static final class MutableProfile {
        private int acidStrength;
        private int baseStrength;
        private int acidSites;
        private int baseSites;
        private final EnumSet<ReagentCapability> capabilities = EnumSet.noneOf(ReagentCapability.class);

        private void add(AcidBaseProfile profile, int multiplier) {
            // A stoichiometry of zero or below adds nothing.
            if (multiplier <= 0) return;
            // The maximum keeps strengths inside the constructor's 0..100 range, while site counts
            // grow with each ion's multiplier.
            this.acidStrength = Math.max(this.acidStrength, profile.acidStrength);
            this.baseStrength = Math.max(this.baseStrength, profile.baseStrength);
            this.acidSites += profile.acidSites * multiplier;
            this.baseSites += profile.baseSites * multiplier;
            this.capabilities.addAll(profile.capabilities);
        }

        private AcidBaseProfile build() {
            // With no sites on either side the gathered capabilities are dropped and the shared
            // NEUTRAL is returned.
            if (this.acidSites == 0 && this.baseSites == 0) return NEUTRAL;
            return new AcidBaseProfile(
                    this.acidStrength,
                    this.baseStrength,
                    this.acidSites,
                    this.baseSites,
                    this.capabilities
            );
        }
    }
}
