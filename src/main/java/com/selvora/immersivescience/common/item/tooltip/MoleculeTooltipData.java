/*
 * Tooltip data pairing a molecule with its UUID, with no validation of either.
 */
package com.selvora.immersivescience.common.item.tooltip;

import com.selvora.immersivescience.common.molecule.Molecule;

import java.util.UUID;

import net.minecraft.class_5632;

public record MoleculeTooltipData(Molecule molecule, UUID uuid) implements class_5632 {
}
