/*
 * Chromatography paper whose display name reflects its state: plain, spotted with a sample, or
 * filled with a chromatogram. A filled paper shows the chromatogram as tooltip data. Clicking a
 * filled paper onto a lab notebook stack saves the chromatogram to the research of the notebook's
 * writable owner and uses up one paper.
 */
package com.selvora.immersivescience.common.item;

import com.selvora.immersivescience.common.cca.ChemistryResearchComponent;
import com.selvora.immersivescience.common.component.ChromatogramComponent;
import com.selvora.immersivescience.common.item.tooltip.ChromatogramTooltipData;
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

public final class ChromatographyPaperItem extends class_1792 implements NotebookAttachmentItem {
	public ChromatographyPaperItem(class_1792.class_1793 settings) {
		super(settings);
	}

	@Override
	public Optional<class_5632> method_32346(class_1799 stack) {
		// Only filled paper has tooltip data. Spotted or plain paper returns empty.
		ChromatogramComponent chromatogram = stack.method_57824(ModDataComponentTypes.CHROMATOGRAM);

		return chromatogram == null
				? Optional.empty()
				: Optional.of(new ChromatogramTooltipData(chromatogram));
	}

	@Override
	public class_2561 method_7864(class_1799 stack) {
		// The chromatogram check comes first, so a stack holding both components is named as
		// filled.
		if (stack.method_57826(ModDataComponentTypes.CHROMATOGRAM)) {
			return class_2561.method_43471("item.immersive-science.chromatography_paper.filled");
		}

		if (stack.method_57826(ModDataComponentTypes.CHROMATOGRAPHY_SAMPLE)) {
			return class_2561.method_43471("item.immersive-science.chromatography_paper.spotted");
		}

		return super.method_7864(stack);
	}

	@Override
	public boolean canAttachToNotebook(class_1799 stack) {
		return stack.method_57826(ModDataComponentTypes.CHROMATOGRAM);
	}

	@Override
	public boolean method_31565(class_1799 stack, class_1735 selectedSlot, class_5536 clickType, class_1657 player) {
		ChromatogramComponent chromatogram = stack.method_57824(ModDataComponentTypes.CHROMATOGRAM);

		// Returning false leaves the click to vanilla handling when the paper is unfilled or the
		// target is not a lab notebook.
		if (chromatogram == null || !selectedSlot.method_7677().method_31574(ModItems.LAB_NOTEBOOK)) {
			return false;
		}

		// Saving runs only on the server, but both sides return true so the click is consumed
		// consistently.
		if (!player.method_5770().method_8608()) {
			if (!(player instanceof class_3222 serverPlayer)) {
				return false;
			}

			class_3222 owner = LabNotebookItem.resolveWritableOwner(serverPlayer, selectedSlot.method_7677());

			// If the notebook has no writable owner, the click is still consumed. Nothing is saved
			// and the paper is kept.
			if (owner == null) {
				return true;
			}

			// The chromatogram goes to the owner's research, which is not necessarily the clicking
			// player's. One paper is then consumed unless the player is in creative mode.
			ChemistryResearchComponent.get(owner).saveChromatogram(chromatogram);
			stack.method_57008(1, player);
			player.method_5770().method_8396(null, player.method_24515(), class_3417.field_17481, class_3419.field_15248, 0.28F, 1.0F);
		}

		return true;
	}
}
