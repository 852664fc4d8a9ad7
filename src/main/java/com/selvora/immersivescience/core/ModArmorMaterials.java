/*
 * Defines five class_1741 entries, each registered once as the interface initializes, which Mod
 * triggers through the empty init(). Every entry uses enchantability 9, zero for both trailing
 * floats and class_1856.field_9017, and sets a value for exactly one slot key.
 */
package com.selvora.immersivescience.core;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_1738;
import net.minecraft.class_1741;
import net.minecraft.class_1856;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_6880;
import net.minecraft.class_7923;

public interface ModArmorMaterials {
	class_6880<class_1741> HAZMAT_SUIT = register(
		"hazmat_suit",
		Map.of(
				class_1738.class_8051.field_41935, 3
		),
		9,
		ModSounds.ITEM_ARMOR_EQUIP_HAZMAT,
		0,
		0
	);
	class_6880<class_1741> GOGGLES = register(
		"goggles",
		Map.of(
				class_1738.class_8051.field_41934, 0
		),
		9,
		ModSounds.ITEM_ARMOR_EQUIP_GOGGLES,
		0,
		0
	);
	class_6880<class_1741> FACE_MASK = register(
		"face_mask",
		Map.of(
				class_1738.class_8051.field_41934, 0
		),
		9,
		class_3417.field_14581,
		0,
		0
	);
	class_6880<class_1741> LAB_COAT = register(
		"lab_coat",
			Map.of(
					class_1738.class_8051.field_41935, 1
			),
		9,
		class_3417.field_14581,
		0,
		0
	);
	class_6880<class_1741> GOWN = register(
			"gown",
			Map.of(
					class_1738.class_8051.field_41935, 0
			),
			9,
			class_3417.field_14581,
			0,
			0
	);

	/**
	 * Copies the one-entry map into an EnumMap keyed by class_1738.class_8051, so only that slot
	 * has a value, builds a class_1741 whose single class_9196 uses Mod.id(name), and registers it
	 * under name in class_7923.field_48976, returning the reference.
	 */
	private static class_6880<class_1741> register(
			String name,
			Map<class_1738.class_8051, Integer> defense,
			int enchantability,
			class_6880<class_3414> equipSound,
			float toughness,
			float knockbackResistance) {
		EnumMap<class_1738.class_8051, Integer> defenseMap = new EnumMap<>(class_1738.class_8051.class);
		defenseMap.putAll(defense);

		class_1741 material = new class_1741(
			defenseMap,
			enchantability,
			equipSound,
			() -> class_1856.field_9017,
			List.of(
				new class_1741.class_9196(Mod.id(name))
			),
				toughness,
				knockbackResistance
		);
		return Mod.REGISTRY.registerReference(class_7923.field_48976, name, material);
	}

	static void init() {

	}
}
