/*
 * Moves a single pair of gloves from a stack into the player's GloveEquipmentComponent, either
 * from the hand or by clicking the gloves' slot with an empty cursor. Both paths ask canQuickEquip
 * first. Only where method_8608 is false does equipOne store one item, shrink the source by one
 * and play a sound.
 */
package com.selvora.immersivescience.common.item;

import com.selvora.immersivescience.common.cca.GloveEquipmentComponent;
import com.selvora.immersivescience.core.ModDataComponentTypes;
import com.selvora.immersivescience.core.ModItems;

import net.minecraft.class_1268;
import net.minecraft.class_1271;
import net.minecraft.class_1657;
import net.minecraft.class_1735;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_3417;
import net.minecraft.class_5536;
import net.minecraft.class_5630;

public final class NitrileGlovesItem extends class_1792 {
	public NitrileGlovesItem(class_1792.class_1793 settings) {
		super(settings);
	}

	@Override
	public class_1271<class_1799> method_7836(class_1937 world, class_1657 user, class_1268 hand) {
		class_1799 stack = user.method_5998(hand);
		if (!canQuickEquip(stack, GloveEquipmentComponent.get(user).getGloves()))
			return class_1271.method_22430(stack);
		if (!world.method_8608()) equipOne(stack, user);
		return class_1271.method_29237(stack, world.method_8608());
	}

	@Override
	public boolean method_31566(class_1799 stack, class_1799 cursorStack, class_1735 slot, class_5536 clickType,
			class_1657 player, class_5630 cursorStackReference) {
		// Only field_27014 clicks with an empty cursor qualify; anything else returns false.
		if (clickType != class_5536.field_27014 || !cursorStack.method_7960()
				|| !canQuickEquip(stack, GloveEquipmentComponent.get(player).getGloves())) return false;
		if (!player.method_5770().method_8608()) {
			equipOne(stack, player);
			slot.method_7668();
		}
		return true;
	}

	public static boolean canQuickEquip(class_1799 stack, class_1799 equipped) {
		// An equipped slot that is null or empty counts as free, and a stack carrying DIRTY_GEAR
		// is refused.
		return GloveQuickEquipPolicy.canEquip(stack.method_31574(ModItems.NITRILE_GLOVES),
				stack.method_57826(ModDataComponentTypes.DIRTY_GEAR), equipped == null || equipped.method_7960());
	}

	private static void equipOne(class_1799 source, class_1657 player) {
		// The equipped item comes from method_46651(1) before method_57008 reduces the source by
		// one.
		GloveEquipmentComponent.get(player).setGloves(source.method_46651(1));
		source.method_57008(1, player);
		if (!player.method_5770().method_8608())
			player.method_5783(class_3417.field_14581.comp_349(), 1.0F, 1.0F);
	}
}
