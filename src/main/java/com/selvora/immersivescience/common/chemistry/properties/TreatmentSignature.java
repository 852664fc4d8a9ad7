/*
 * Groups ten chemical property readings of one molecule into a single immutable value: eight
 * single bands or levels, the set of bond orders present and the set of attributes of the groups
 * it forms.
 */
package com.selvora.immersivescience.common.chemistry.properties;

import com.selvora.immersivescience.common.chemistry.graph.BondOrder;
import com.selvora.immersivescience.common.molecule.Molecule;

import java.util.Set;

public record TreatmentSignature(
        SizeBand sizeBand,
        ChargeBand chargeBand,
        PolarityBand polarityBand,
        SolubilityBand solubilityBand,
        Set<BondOrder> bondOrderProfile,
        AcidBaseBand acidBaseBand,
        StabilityBand stabilityBand,
        HazardLevel hazardLevel,
        Set<Molecule.Attribute> formedGroupTags,
        PhaseBehavior phaseBehavior
) {
}
