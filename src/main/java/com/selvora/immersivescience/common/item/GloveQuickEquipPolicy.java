/*
 * Returns true only for nitrile gloves that are not dirty, and only while the PPE slot is empty.
 */
package com.selvora.immersivescience.common.item;

public final class GloveQuickEquipPolicy {
	private GloveQuickEquipPolicy() {
	}

	public static boolean canEquip(boolean nitrileGloves, boolean dirty, boolean ppeSlotEmpty) {
		return nitrileGloves && !dirty && ppeSlotEmpty;
	}
}
