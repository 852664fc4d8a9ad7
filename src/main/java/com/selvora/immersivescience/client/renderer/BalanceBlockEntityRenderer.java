/*
 * Draws what sits on a balance block entity each frame, together with a mass readout on its face.
 * The readout is drawn first and unconditionally, so an empty balance still shows its net mass. A
 * loaded weigh boat is drawn as a block model, plus a powder pile when the stack carries a CRYSTAL
 * component. Any other loaded stack is handed to HeldGlasswareRenderer. Each transform is wrapped
 * in a method_22903/method_22909 pair so one part's offsets never leak into the next.
 */
package com.selvora.immersivescience.client.renderer;

import com.selvora.immersivescience.common.block.BalanceBlock;
import com.selvora.immersivescience.common.block.entity.BalanceBlockEntity;
import com.selvora.immersivescience.common.util.PowderTransferUtil;
import com.selvora.immersivescience.core.ModBlocks;
import com.selvora.immersivescience.core.ModDataComponentTypes;
import com.selvora.immersivescience.core.ModItems;

import java.util.Locale;

import net.minecraft.class_1799;
import net.minecraft.class_2350;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_5614;
import net.minecraft.class_776;
import net.minecraft.class_7833;
import net.minecraft.class_827;

public final class BalanceBlockEntityRenderer implements class_827<BalanceBlockEntity> {
	private final class_776 blockRenderer;
	private final class_327 textRenderer;

	public BalanceBlockEntityRenderer(class_5614.class_5615 context) {
		// The block renderer comes from the client singleton, while the text renderer comes from
		// the renderer context.
		this.blockRenderer = class_310.method_1551().method_1541();
		this.textRenderer = context.method_32143();
	}

	@Override
	public void method_3569(
			final BalanceBlockEntity entity,
			final float tickDelta,
			final class_4587 matrices,
			final class_4597 consumers,
			final int light,
			final int overlay
	) {
		this.renderMassDisplay(entity, matrices, consumers, light);

		final class_1799 stack = entity.getLoadedStack();
		if (stack.method_7960()) {
			return;
		}
		if (stack.method_31574(ModItems.WEIGH_BOAT)) {
			// Lifts the boat model by 0.328125 (5.25/16) of a block; the glassware branch below
			// uses the same lift, so both kinds of load sit at one height.
			matrices.method_22903();
			matrices.method_22904(
					0.0,
					0.328125,
					0.0
			);
			this.blockRenderer.method_3353(ModBlocks.WEIGH_BOAT.method_9564(), matrices, consumers, light, overlay);
			matrices.method_22909();

			if (stack.method_57826(ModDataComponentTypes.CRYSTAL)) {
				// A fresh crystal stack receives only the CRYSTAL component and, when present,
				// MOLECULE_STRUCTURE, so the pile renderer sees the powder's identity without the
				// weigh boat's other data.
				final class_1799 powder = new class_1799(ModItems.CRYSTAL);
				powder.method_57379(ModDataComponentTypes.CRYSTAL, stack.method_57824(ModDataComponentTypes.CRYSTAL));
				if (stack.method_57826(ModDataComponentTypes.MOLECULE_STRUCTURE)) {
					powder.method_57379(ModDataComponentTypes.MOLECULE_STRUCTURE, stack.method_57824(ModDataComponentTypes.MOLECULE_STRUCTURE));
				}
				matrices.method_22903();
				// Centres the pile in the block at height 0.416, above the boat's 0.328125 lift.
				matrices.method_22904(0.5, 0.416, 0.5);
				PowderPileRenderer.render(powder, matrices, consumers, light, 0.135f, 0.055f, 0.016f, PowderTransferUtil.WEIGH_BOAT_MAX_POWDER_MASS_MILLIGRAMS);
				matrices.method_22909();
			}
			// Returning here keeps a weigh boat from also being drawn by the glassware path below.
			return;
		}

		matrices.method_22903();
		matrices.method_22904(
				0.0,
				0.328125,
				0.0
		);
		HeldGlasswareRenderer.renderStationary(stack, entity.method_10997(), entity.method_11016(), matrices, consumers, light);
		matrices.method_22909();
	}

	private void renderMassDisplay(
			final BalanceBlockEntity entity,
			final class_4587 matrices,
			final class_4597 consumers,
			final int light
	) {
		// netMassMilligrams is divided by 1000 so the readout is in grams to three places; 1234 mg
		// becomes "1.234 g". Locale.ROOT keeps the decimal point a dot whatever the player's
		// locale.
		final String text = String.format(Locale.ROOT, "%.3f g", entity.netMassMilligrams() / 1000.0);
		final class_2350 facing = entity.method_11010().method_11654(BalanceBlock.FACING);

		matrices.method_22903();
		// Translating to the block centre, rotating by 180 minus the angle method_10144 gives for
		// the FACING value, then translating back turns the readout with the block's facing around
		// its middle.
		matrices.method_22904(0.5, 0.0, 0.5);
		matrices.method_22907(class_7833.field_40716.rotationDegrees(180.0F - facing.method_10144()));
		matrices.method_22904(-0.5, 0.0, -0.5);
		// Places the text anchor 7/16 across, 2/16 up and 1.95/16 out in block units.
		matrices.method_46416(7.0f / 16.0f, 2.0f / 16.0f, 1.95f / 16.0f);

		final float scale = 0.0046f;
		// The 0.0046 factor shrinks font units down to block units; the negated X and Y flip the
		// text's axes in world space.
		matrices.method_22905(-scale, -scale, scale);

		// Starting at minus half the text width centres the string on the anchor point.
		final float x = -this.textRenderer.method_1727(text) / 2.0f;

		this.textRenderer.method_27521(
				text,
				x,
				-4.0f,
				0xFFEAF4E9,
				false,
				matrices.method_23760().method_23761(),
				consumers,
				class_327.class_6415.field_33995,
				0,
				light
		);

		matrices.method_22909();
	}
}
