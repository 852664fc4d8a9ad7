/*
 * Elemental analysis report that stores an atomic number. That number provides an atomic-structure
 * tooltip and a name showing the element's symbol. Clicking a report onto a lab notebook teaches
 * that element to the notebook's writable owner and consumes one report.
 */
package com.selvora.immersivescience.common.item;

import com.selvora.immersivescience.common.cca.ElementKnowledgeComponent;
import com.selvora.immersivescience.common.chemistry.presentation.ChemistryPresentation;
import com.selvora.immersivescience.common.component.ElementalAnalysisReportComponent;
import com.selvora.immersivescience.common.item.tooltip.AtomicStructureTooltipData;
import com.selvora.immersivescience.core.ModDataComponentTypes;
import com.selvora.immersivescience.core.ModItems;

import java.util.Optional;

import net.minecraft.class_1657;
import net.minecraft.class_1735;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_5536;
import net.minecraft.class_5632;

public final class ElementalAnalysisReportItem extends class_1792 implements NotebookAttachmentItem {
	public ElementalAnalysisReportItem(class_1792.class_1793 settings) {
		super(settings);
	}

	@Override
	public Optional<class_5632> method_32346(class_1799 stack) {
		ElementalAnalysisReportComponent report = stack.method_57824(ModDataComponentTypes.ELEMENTAL_ANALYSIS_REPORT);

		// The atomic number alone feeds the tooltip data, and stacks without a report show no
		// tooltip.
		return report == null ? Optional.empty() : Optional.of(new AtomicStructureTooltipData(report.atomicNumber()));
	}

	@Override
	public class_2561 method_7864(class_1799 stack) {
		ElementalAnalysisReportComponent report = stack.method_57824(ModDataComponentTypes.ELEMENTAL_ANALYSIS_REPORT);

		if (report == null) {
			return super.method_7864(stack);
		}

		// The symbol is looked up by atomic number through ChemistryPresentation each time the
		// name is built.
		return class_2561.method_43469(
				this.method_7876() + ".identified",
				ChemistryPresentation.symbolForSlot(report.atomicNumber())
		);
	}

	@Override
	public boolean canAttachToNotebook(class_1799 stack) {
		return stack.method_57826(ModDataComponentTypes.ELEMENTAL_ANALYSIS_REPORT);
	}

	@Override
	public boolean method_31565(class_1799 stack, class_1735 selectedSlot, class_5536 clickType, class_1657 player) {
		ElementalAnalysisReportComponent report = stack.method_57824(ModDataComponentTypes.ELEMENTAL_ANALYSIS_REPORT);

		// Returns false when there is no report or the target is not a lab notebook, so normal
		// click handling applies.
		if (report == null || !selectedSlot.method_7677().method_31574(ModItems.LAB_NOTEBOOK)) {
			return false;
		}

		// Learning happens only on the server. The client still returns true so the click is
		// consumed on both sides.
		if (!player.method_5770().method_8608()) {
			if (!(player instanceof class_3222 serverPlayer)) {
				return false;
			}

			class_3222 owner = LabNotebookItem.resolveWritableOwner(serverPlayer, selectedSlot.method_7677());

			if (owner == null) {
				// With no writable owner, the click is consumed and nothing is learned or
				// consumed.
				return true;
			}

			// The element is learned by the notebook's owner, who may not be the clicking player.
			// A report for an element that is already known is still consumed.
			ElementKnowledgeComponent.get(owner).learn(report.atomicNumber());
			stack.method_57008(1, player);
			player.method_5770().method_8396(null, player.method_24515(), class_3417.field_17481, class_3419.field_15248, 0.26F, 1.0F);
		}

		return true;
	}
}
