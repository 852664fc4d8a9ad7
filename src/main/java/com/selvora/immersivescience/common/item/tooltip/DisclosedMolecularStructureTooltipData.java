/*
 * Tooltip data for a disclosed molecular structure plus a flag controlling whether molecular
 * details are shown; the compact constructor rejects a null structure with a NullPointerException
 * naming the field.
 */
package com.selvora.immersivescience.common.item.tooltip;

import com.selvora.immersivescience.common.notebook.NotebookMolecularStructure;

import java.util.Objects;

import net.minecraft.class_5632;

public record DisclosedMolecularStructureTooltipData(
        NotebookMolecularStructure structure,
        boolean showMolecularDetails
) implements class_5632 {
    public DisclosedMolecularStructureTooltipData {
        Objects.requireNonNull(structure, "structure");
    }
}
