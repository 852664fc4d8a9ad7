/*
 * Draws a block's HUD tooltip near the crosshair while hasScienceVision finds goggles or a hazmat
 * suit in the two checked slots and the target is a class_3965. Lines come from the block state's
 * tooltip hook. They are wrapped with HudTooltipLayout.wrapWidth, capped with a hint line, then
 * positioned and scaled by HudTooltipLayout.place and drawn under a pushed transform. It yields
 * entirely to LabMeasurementHud while a measurement tool is held.
 */
package com.selvora.immersivescience.client.hud;

import com.selvora.immersivescience.common.util.AbstractBlockExtensions;
import com.selvora.immersivescience.core.Mod;
import com.selvora.immersivescience.core.ModItems;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_124;
import net.minecraft.class_1304;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_3965;
import net.minecraft.class_5481;
import net.minecraft.class_638;
import net.minecraft.class_746;
import net.minecraft.class_9779;

public final class TooltipHud implements HudRenderCallback {
	public static final class_2960 ID = Mod.id("tooltip");
	public static final TooltipHud INSTANCE = new TooltipHud();

	private TooltipHud() {
	}

	@Override
	public void onHudRender(class_332 ctx, class_9779 tickCounter) {
		class_746 player = class_310.method_1551().field_1724;
		class_638 world = class_310.method_1551().field_1687;
		// This check runs before the vision and target checks. The tool list in isMeasurementTool
		// must match LabMeasurementHud's, or a held tool could suppress this panel without a
		// reading appearing.
		if (player != null && isHoldingMeasurementTool(player)) {
			// The lab measurement HUD shows the readings while a measurement tool is held.
			return;
		}
		if (player != null && world != null && class_310.method_1551().field_1755 == null
				&& hasScienceVision(player)
				&& class_310.method_1551().field_1765 instanceof class_3965 blockHitResult) {
			class_2680 state = world.method_8320(blockHitResult.method_17777());

			// The cast requires the state to implement AbstractBlockStateExtensions. The lines
			// depend on both the player and the exact hit.
			List<class_2561> text = ((AbstractBlockExtensions.AbstractBlockStateExtensions) state)
					.immersivescience$getHudTooltip(player, blockHitResult);
			if (text.isEmpty()) return;

			class_327 textRenderer = class_310.method_1551().field_1772;
			List<class_5481> textOrdered = new ArrayList<>();
			int wrapWidth = HudTooltipLayout.wrapWidth(ctx.method_51421());
			for (var line : text) {
				// Each entry wraps on its own, so breaks between entries are kept.
				textOrdered.addAll(textRenderer.method_1728(line, wrapWidth));
			}
			// e.g. 12 wrapped lines keep 8, and the grey hint makes 9, exactly MAX_RENDERED_LINES.
			if (textOrdered.size() > HudTooltipLayout.MAX_RENDERED_LINES) {
				int keep = HudTooltipLayout.detailLinesToKeep(textOrdered.size());
				textOrdered = new ArrayList<>(textOrdered.subList(0, keep));
				textOrdered.add(class_2561.method_43470("… inspect the item or open your books for detail")
						.method_27692(class_124.field_1080).method_30937());
			}

			// The panel is placed just below and right of the crosshair and scaled
			// down as a whole when it would not fit above the bottom HUD.
			int width = 0;
			// The width is taken from the final lines, including the hint, so place sizes the
			// panel to the widest line actually drawn.
			for (var orderedText : textOrdered) width = Math.max(width, textRenderer.method_30880(orderedText));
			var placement = HudTooltipLayout.place(ctx.method_51421(), ctx.method_51443(),
					width, textOrdered.size());
			ctx.method_51448().method_22903();
			// Translating and then scaling puts the panel origin at the placement, and everything
			// drawn below uses unscaled panel units. The natural panel size therefore shrinks on
			// screen to the rendered size.
			ctx.method_51448().method_46416(placement.x(), placement.y(), 0.0F);
			ctx.method_51448().method_22905(placement.scale(), placement.scale(), 1.0F);
			ctx.method_25294(0, 0, placement.panelWidth(), placement.panelHeight(), 0xE0100010);
			// The accent strip is one unit wide and inset one unit at the top and bottom.
			ctx.method_25294(0, 1, 1, placement.panelHeight() - 1, 0xFF5000A0);
			for (int index = 0; index < textOrdered.size(); index++) {
				// Line positions use the same LINE_HEIGHT that place uses for panelHeight, so the
				// text and the background stay aligned.
				ctx.method_35720(textRenderer, textOrdered.get(index), HudTooltipLayout.TEXT_X,
						HudTooltipLayout.TEXT_Y + index * HudTooltipLayout.LINE_HEIGHT, 0xFFF2F2F2);
			}
			ctx.method_51448().method_22909();
		}
	}

	/**
	 * Either item is enough, and only these two slots are checked.
	 */
	public static boolean hasScienceVision(class_1657 player) {
		return player.method_6118(class_1304.field_6169).method_31574(ModItems.GOGGLES)
				|| player.method_6118(class_1304.field_6174).method_31574(ModItems.HAZMAT_SUIT);
	}

	private static boolean isHoldingMeasurementTool(class_1657 player) {
		return isMeasurementTool(player.method_6047()) || isMeasurementTool(player.method_6079());
	}

	private static boolean isMeasurementTool(class_1799 stack) {
		return stack.method_31574(ModItems.THERMOMETER) || stack.method_31574(ModItems.PH_METER) || stack.method_31574(ModItems.PH_PAPER);
	}
}
