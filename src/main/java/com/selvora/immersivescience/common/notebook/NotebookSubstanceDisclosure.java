/*
 * Bundles what is disclosed about one substance: its formula, a discovery ordinal, and optional
 * molecular-structure and diffraction data. The compact constructor rejects a null formula or null
 * Optionals and clamps the ordinal. formulaWithOrdinal builds the displayed name from the formula
 * for a display mode plus the ordinal.
 */
package com.selvora.immersivescience.common.notebook;

import com.selvora.immersivescience.common.chemistry.analysis.ProvisionalDiffractionReport;
import com.selvora.immersivescience.common.chemistry.presentation.ChemistryDisplayMode;

import io.netty.buffer.ByteBuf;

import java.util.Objects;
import java.util.Optional;

import net.minecraft.class_9135;
import net.minecraft.class_9139;

/** Chemical identity disclosed for one substance: formula, discovery ordinal and optional structure data. */
public record NotebookSubstanceDisclosure(
        DisclosedFormula formula,
        int discoveryOrdinal,
        Optional<NotebookMolecularStructure> molecularStructure,
        Optional<ProvisionalDiffractionReport> diffraction) {
    /**
     * Default for an undisclosed substance: an unknown formula, ordinal zero so no suffix is
     * added, and no structure or diffraction data.
     */
    public static final NotebookSubstanceDisclosure UNKNOWN =
            new NotebookSubstanceDisclosure(DisclosedFormula.UNKNOWN, 0, Optional.empty(), Optional.empty());

    public static final class_9139<ByteBuf, NotebookSubstanceDisclosure> PACKET_CODEC = class_9139.method_56905(
            DisclosedFormula.PACKET_CODEC,
            NotebookSubstanceDisclosure::formula,
            class_9135.field_48550,
            NotebookSubstanceDisclosure::discoveryOrdinal,
            NotebookMolecularStructure.PACKET_CODEC.method_56433(class_9135::method_56382),
            NotebookSubstanceDisclosure::molecularStructure,
            ProvisionalDiffractionReport.PACKET_CODEC.method_56433(class_9135::method_56382),
            NotebookSubstanceDisclosure::diffraction,
            NotebookSubstanceDisclosure::new);

    public NotebookSubstanceDisclosure {
        Objects.requireNonNull(formula, "formula");
        molecularStructure = Objects.requireNonNull(molecularStructure, "molecularStructure");
        diffraction = Objects.requireNonNull(diffraction, "diffraction");
        // Negative ordinals, including any decoded from the network, clamp to 0 and so add no
        // suffix.
        discoveryOrdinal = Math.max(0, discoveryOrdinal);
    }

    /** Appends the discovery ordinal to the formula when it is positive. */
    public String formulaWithOrdinal(ChemistryDisplayMode displayMode) {
        String base = formula.forMode(displayMode);
        // For example, a base of "X" with ordinal 3 gives "X-3", while ordinal 0 returns "X"
        // unchanged.
        return discoveryOrdinal > 0 ? base + "-" + discoveryOrdinal : base;
    }
}
