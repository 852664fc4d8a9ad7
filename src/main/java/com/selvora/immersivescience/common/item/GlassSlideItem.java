/*
 * Classifies a slide stack by its data components and builds its name and powder tooltip from
 * them. isEmpty counts a slide as blank only while SAMPLE, CRYSTAL and POWDER_MIXTURE are all
 * absent, and method_7864 picks the plain or prepared name from that. hasPowderSpecimen is
 * stricter than the tooltip's own check, since it also needs a positive mass and no SAMPLE.
 * makeBiologicalSpecimen writes its components without checking any of these.
 */
package com.selvora.immersivescience.common.item;

import com.selvora.immersivescience.common.chemistry.presentation.ChemistryPresentation;
import com.selvora.immersivescience.common.component.CrystalComponent;
import com.selvora.immersivescience.common.component.MicroscopeViewableComponent;
import com.selvora.immersivescience.common.molecule.Molecule;
import com.selvora.immersivescience.core.ModDataComponentTypes;

import java.util.List;
import java.util.Locale;
import java.util.Optional;

import net.minecraft.class_124;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_2561;
import net.minecraft.class_9334;

public final class GlassSlideItem extends class_1792 {

	public GlassSlideItem(class_1792.class_1793 settings) {
		super(settings);
	}

	/**
	 * The item check comes first, so any other item returns false even when it has none of the
	 * components.
	 */
	public static boolean isEmpty(class_1799 stack) {
		return stack.method_7909() instanceof GlassSlideItem
				&& !stack.method_57826(ModDataComponentTypes.SAMPLE)
				&& !stack.method_57826(ModDataComponentTypes.CRYSTAL)
				&& !stack.method_57826(ModDataComponentTypes.POWDER_MIXTURE);
	}

	/**
	 * POWDER must be exactly TRUE, so an absent flag counts as false; a crystal of 0 mg is
	 * rejected.
	 */
	public static boolean hasPowderSpecimen(class_1799 stack) {
		CrystalComponent crystal = stack.method_57824(ModDataComponentTypes.CRYSTAL);
		return stack.method_7909() instanceof GlassSlideItem
				&& crystal != null
				&& crystal.massMilligrams() > 0
				&& !stack.method_57826(ModDataComponentTypes.SAMPLE)
				&& Boolean.TRUE.equals(stack.method_57824(ModDataComponentTypes.POWDER));
	}

	/**
	 * Marks the slide as a microscope-viewable biological specimen.
	 */
	public static void makeBiologicalSpecimen(class_1799 stack) {
		stack.method_57379(class_9334.field_50071, 1);
		stack.method_57379(ModDataComponentTypes.MICROSCOPE_VIEWABLE, MicroscopeViewableComponent.INSTANCE);
	}

	@Override
	public class_2561 method_7864(class_1799 stack) {
		// A slide carrying only the POWDER flag still counts as empty and keeps the plain name.
		return isEmpty(stack)
				? class_2561.method_43471("item.immersive-science.glass_slide")
				: class_2561.method_43471("item.immersive-science.glass_slide.prepared");
	}

	@Override
	public void method_7851(class_1799 stack, class_1792.class_9635 context, List<class_2561> tooltip,
			class_1836 type) {
		super.method_7851(stack, context, tooltip, type);
		CrystalComponent powder = stack.method_57824(ModDataComponentTypes.CRYSTAL);
		// Mass and SAMPLE are not checked here, so a 0 mg crystal flagged as powder still gets a
		// tooltip line.
		if (powder == null || !Boolean.TRUE.equals(stack.method_57824(ModDataComponentTypes.POWDER))) return;
		Molecule structure = stack.method_57824(ModDataComponentTypes.MOLECULE_STRUCTURE);
		class_2561 identity;
		// Identity falls through four sources in order: a disclosed formula, the stored structure,
		// the crystal's own molecule, then a discovery-order placeholder.
		if (ChemistryPresentation.disclosedFormulaOf(powder.uuid()).isPresent()) {
			identity = class_2561.method_43470(ChemistryPresentation.currentIdentityLabel(powder.uuid()));
		} else if (structure != null) {
			identity = class_2561.method_43470(ChemistryPresentation.names(structure, powder.uuid(),
					ChemistryPresentation.getMode(), Optional.empty(), true).compactLabel());
		} else if (powder.molecule().isPresent()) {
			identity = class_2561.method_43470(powder.molecule().get().displayName(powder.uuid()));
		} else {
			int discoveryOrder = ChemistryPresentation.resolvedSubstanceOrderOf(powder.uuid());
			// An order of 3 gives "?-3"; 0 or below falls back to the translated unknown-powder
			// label.
			identity = discoveryOrder > 0
					? class_2561.method_43470("?-" + discoveryOrder)
					: class_2561.method_43471("tooltip.immersive-science.equipment.unknown_powder");
		}
		// Milligrams become grams with three decimals under Locale.ROOT, so 1250 reads "1.250 g"
		// whatever the default locale is.
		tooltip.add(class_2561.method_43469(
				"tooltip.immersive-science.glass_slide.powder_specimen",
				identity.method_27661().method_27692(class_124.field_1068),
				class_2561.method_43470(String.format(Locale.ROOT, "%.3f g",
						powder.massMilligrams() / 1000.0D)).method_27692(class_124.field_1068))
				.method_27692(class_124.field_1080));
	}
}
