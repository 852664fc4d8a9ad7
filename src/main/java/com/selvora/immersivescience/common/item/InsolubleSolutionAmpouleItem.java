/*
 * Fills an ampoule that lacks a SOLUTION component on its first method_7888 call where
 * world.method_8608() is false. It builds a molecule from a fixed seed, registers it in the
 * world's MoleculeStorageComponent and stores its UUID as one content of volume 500. Once the
 * component exists, the early return stops any rebuild.
 */
package com.selvora.immersivescience.common.item;

import com.selvora.immersivescience.common.cca.MoleculeStorageComponent;
import com.selvora.immersivescience.common.chemistry.ChemistryConstants;
import com.selvora.immersivescience.common.chemistry.graph.MoleculeGraphBuilder;
import com.selvora.immersivescience.common.component.SolutionComponent;
import com.selvora.immersivescience.common.molecule.Molecule;
import com.selvora.immersivescience.core.ModDataComponentTypes;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.class_1297;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1937;

public final class InsolubleSolutionAmpouleItem extends class_1792 {
	private static final long INSOLUBLE_SEED = 4919433135223886671L;
	private static final int CARBON_ATOMS = 14;

	public InsolubleSolutionAmpouleItem(class_1792.class_1793 settings) {
		super(settings);
	}

	@Override
	public void method_7888(class_1799 stack, class_1937 world, class_1297 entity, int slot, boolean selected) {
		super.method_7888(stack, world, entity, slot, selected);
		if (world.method_8608() || stack.method_57826(ModDataComponentTypes.SOLUTION)) return;
		MoleculeStorageComponent storage = MoleculeStorageComponent.get(world);
		MoleculeGraphBuilder builder = new MoleculeGraphBuilder(storage, INSOLUBLE_SEED);
		// The array parallels CORE_ORGANIC_SLOTS: every slot whose value is 6 gets 14, and every
		// other slot stays 0.
		int[] elements = new int[ChemistryConstants.CORE_ORGANIC_SLOTS.length];
		for (int index = 0; index < elements.length; index++) {
			if (ChemistryConstants.CORE_ORGANIC_SLOTS[index] == 6) {
				elements[index] = CARBON_ATOMS;
			}
		}
		// The second argument is 14 * 8 = 112.
		builder.insertElements(elements, CARBON_ATOMS * 8);
		Molecule molecule = builder.build();
		UUID moleculeUuid = storage.registerBuiltMolecule(molecule);
		// The content references the UUID returned by registerBuiltMolecule and takes the built
		// molecule's color, with Optional.empty() and 0 for the other fields.
		stack.method_57379(ModDataComponentTypes.SOLUTION, new SolutionComponent(List.of(
				new SolutionComponent.MoleculeContents(moleculeUuid, Optional.empty(), molecule.getColor(), 500, 0))));
	}
}
