package com.selvora.immersivescience.client.screen;

import com.selvora.immersivescience.common.cca.GloveEquipmentComponent;

import net.minecraft.class_1657;
import net.minecraft.class_1703;
import net.minecraft.class_1735;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_327;
import net.minecraft.class_332;

/**
 * Draws and positions the gloves slot beside the vanilla off-hand slot.
 */
public final class GloveSlotUi {

	private static final class_2960 SLOT_TEXTURE =
		class_2960.method_60656("container/slot");
	public static final int SIZE = 18;
	private static final int BORDER = 0xFF4B8A96;
	private static final int CREATIVE_OFFHAND_X = 35;
	private static final int CREATIVE_OFFHAND_Y = 20;

	private GloveSlotUi() {
	}

	/**
	 * Positions the gloves directly above off-hand, or at a fixed offset
	 * from the origin when no off-hand slot is found.
	 */
	public static int[] positionAboveOffHand(
		class_1703 handler,
		class_1657 player,
		int originX,
		int originY
	) {
		// The first slot in the player's own inventory at index 40 wins.
		for (class_1735 slot : handler.field_7761) {
			// 40 = PlayerInventory.OFF_HAND_SLOT
			if (
				slot.field_7871 == player.method_31548()
				&& slot.method_34266() == 40
			) {
				// Same x as the off-hand slot, one slot plus a 1-pixel gap higher: an off-hand at
				// y 62 puts the gloves at 43.
				return new int[] { originX + slot.field_7873, originY + slot.field_7872 - SIZE - 1 };
			}
		}
		return new int[] { originX + 77, originY + 43 };
	}

	/** Positions the gloves to the left of the creative inventory's off-hand slot. */
	public static int[] positionLeftOfCreativeOffHand(
		int originX,
		int originY
	) {
		// Gives originX + 16 and originY + 20, one slot plus a 1-pixel gap left of the creative
		// off-hand slot.
		return new int[] {
			originX + CREATIVE_OFFHAND_X - SIZE - 1,
			originY + CREATIVE_OFFHAND_Y
		};
	}

	public static void draw(
		class_332 context,
		class_327 textRenderer,
		class_1657 player,
		int x,
		int y,
		int mouseX,
		int mouseY
	) {
		// Slot sprite, then an outline around it.
		context.method_52706(SLOT_TEXTURE, x, y, SIZE, SIZE);
		// Drawn after the sprite so the outline sits on top of it.
		context.method_49601(x, y, SIZE, SIZE, BORDER);

		var gloves = GloveEquipmentComponent.get(player).getGloves();
		// Inset by 1 pixel to centre a 16-pixel item in the 18-pixel slot.
		context.method_51427(gloves, x + 1, y + 1);
		if (contains(x, y, mouseX, mouseY)) {
			context.method_51438(
				textRenderer,
				class_2561.method_43470("Gloves PPE slot"),
				mouseX,
				mouseY
			);
		}
	}

	/**
	 * The right and bottom edges are excluded, so a neighbour starting at x + SIZE never matches
	 * both.
	 */
	public static boolean contains(int x, int y, double mouseX, double mouseY) {
		return mouseX >= x
			&& mouseX < x + SIZE
			&& mouseY >= y
			&& mouseY < y + SIZE;
	}
}
