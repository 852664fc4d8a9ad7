/*
 * Crystal item whose tooltip and name come from the molecule UUID stored in its CRYSTAL component.
 * The text is resolved through ChemistryPresentation, so what it shows depends on how much of that
 * molecule has been disclosed and analysed.
 */
package com.selvora.immersivescience.common.item;

import com.selvora.immersivescience.common.chemistry.presentation.ChemistryPresentation;
import com.selvora.immersivescience.common.component.CrystalComponent;
import com.selvora.immersivescience.common.item.tooltip.DisclosedMolecularStructureTooltipData;
import com.selvora.immersivescience.core.ModDataComponentTypes;

import java.util.Optional;

import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_5632;

public class CrystalItem extends class_1792 {
	public CrystalItem(class_1792.class_1793 settings) {
		super(settings);
	}

	@Override
	public Optional<class_5632> method_32346(class_1799 stack) {
		CrystalComponent crystal = stack.method_57824(ModDataComponentTypes.CRYSTAL);

		if (crystal == null) {
			return Optional.empty();
		}

		// The tooltip stays empty unless a structure has been disclosed for this molecule. The
		// molecular-analysis flag is passed along so the tooltip can show either the full or the
		// partial structure.
		return ChemistryPresentation.disclosedStructureOf(crystal.uuid())
				.map(structure -> new DisclosedMolecularStructureTooltipData(
						structure,
						ChemistryPresentation.isMolecularlyAnalyzed(crystal.uuid())
				));
	}

	@Override
	public class_2561 method_7864(class_1799 stack) {
		CrystalComponent crystal = stack.method_57824(ModDataComponentTypes.CRYSTAL);

		if (crystal == null) {
			return super.method_7864(stack);
		}

		// The name uses this item's translation key plus ".identified", filled with the molecule's
		// current identity label.
		return class_2561.method_43469(
				this.method_7876() + ".identified",
				ChemistryPresentation.currentIdentityLabel(crystal.uuid())
		);
	}
}
