/*
 * Assembles a TreatmentSignature for a molecule by computing each descriptor in turn. Size and the
 * bond-order set come from the resolved formula-unit graph. Solubility uses inorganic rules for
 * ionic species and polarity with size for all others. The hazard level is derived from the
 * acid/base, charge and stability bands, so those three must be computed before it.
 */
package com.selvora.immersivescience.common.chemistry.properties;

import com.selvora.immersivescience.common.chemistry.graph.Atom;
import com.selvora.immersivescience.common.chemistry.graph.BondOrder;
import com.selvora.immersivescience.common.chemistry.graph.MoleculeGraph;
import com.selvora.immersivescience.common.chemistry.graph.Offset;
import com.selvora.immersivescience.common.chemistry.species.ChemicalSpecies;
import com.selvora.immersivescience.common.chemistry.species.IonicSpecies;
import com.selvora.immersivescience.common.chemistry.structure.ResolvedFormulaUnitStructure;
import com.selvora.immersivescience.common.molecule.Molecule;

import it.unimi.dsi.fastutil.objects.ObjectArraySet;

import java.util.Set;

public final class ChemicalDescriptorCalculator {
    private ChemicalDescriptorCalculator() {}

    public static TreatmentSignature calculate(Molecule molecule) {
        ChemicalSpecies species = molecule.getSpecies();
        // The size band is the atom count of the resolved formula-unit graph.
        SizeBand sizeBand = SizeBand.of(ResolvedFormulaUnitStructure.of(molecule).graph().getAtoms().size());
        ChargeBand chargeBand = ChargeBand.of(species);
        PolarityBand polarityBand = PolarityBand.of(molecule);
        SolubilityBand solubilityBand = species instanceof IonicSpecies ionic
                ? InorganicSolubilityRules.band(ionic)
                : SolubilityBand.of(polarityBand, sizeBand);
        Set<BondOrder> bondOrderProfile = bondOrderProfileOf(molecule);
        AcidBaseBand acidBaseBand = AcidBaseBand.of(molecule);
        StabilityBand stabilityBand = StabilityBand.of(molecule);
        HazardLevel hazardLevel = HazardLevel.of(acidBaseBand, chargeBand, stabilityBand);
        PhaseBehavior phaseBehavior = PhaseBehavior.of(molecule);

        return new TreatmentSignature(
                sizeBand,
                chargeBand,
                polarityBand,
                solubilityBand,
                bondOrderProfile,
                acidBaseBand,
                stabilityBand,
                hazardLevel,
                molecule.getAttributes(),
                phaseBehavior
        );
    }

    /**
     * Probes every atom in every offset direction. Each bond is seen from both ends, but the set
     * keeps only one entry per order. Raw values for which fromByte returns null are skipped.
     */
    private static Set<BondOrder> bondOrderProfileOf(Molecule molecule) {
        Set<BondOrder> orders = new ObjectArraySet<>();
        MoleculeGraph graph = ResolvedFormulaUnitStructure.of(molecule).graph();
        for (Atom atom : graph.getAtoms()) {
            for (Offset offset : Offset.VALUES) {
                BondOrder order = BondOrder.fromByte((byte) graph.bondOrderInDirection(atom, offset));
                if (order != null) {
                    orders.add(order);
                }
            }
        }
        return orders;
    }
}
