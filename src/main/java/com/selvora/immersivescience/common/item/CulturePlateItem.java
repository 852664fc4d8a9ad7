/*
 * Block item for a culture plate. It is named and described as a culture plate only while its
 * SOLUTION component contains sugar, and otherwise keeps the base item's name and tooltip.
 */
package com.selvora.immersivescience.common.item;

import com.selvora.immersivescience.common.component.SolutionComponent;
import com.selvora.immersivescience.core.ModDataComponentTypes;

import java.util.List;

import net.minecraft.class_124;
import net.minecraft.class_1747;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_2248;
import net.minecraft.class_2561;

public final class CulturePlateItem extends class_1747 {
	public CulturePlateItem(class_2248 block, class_1792.class_1793 settings) {
		super(block, settings);
	}

	public static boolean isCulturePlate(class_1799 stack) {
		SolutionComponent solution = stack.method_57824(ModDataComponentTypes.SOLUTION);

		// A stack with no SOLUTION component, or without at least one unit of sugar, is not
		// treated as a culture plate.
		return solution != null && solution.contains(SolutionComponent.Substance.SUGAR, 1);
	}

	@Override
	public class_2561 method_7864(class_1799 stack) {
		return isCulturePlate(stack)
				? class_2561.method_43471("item.immersive-science.culture_plate")
				: super.method_7864(stack);
	}

	@Override
	public void method_7851(class_1799 stack, class_1792.class_9635 context, List<class_2561> tooltip, class_1836 type) {
		// The base tooltip lines come first, and the agar line is appended in gray after them.
		super.method_7851(stack, context, tooltip, type);

		if (isCulturePlate(stack)) {
			tooltip.add(class_2561.method_43471("tooltip.immersive-science.culture_plate.contains_nutrient_agar")
					.method_27692(class_124.field_1080));
		}
	}
}
