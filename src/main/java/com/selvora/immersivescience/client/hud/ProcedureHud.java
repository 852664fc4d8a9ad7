/*
 * Holds the pinned notebook guide, set by setActive and dropped by clear, and draws it on each HUD
 * render in the top-left corner at 0.72 scale. The panel shows a heading, a title and numbered,
 * wrapped steps. Steps are fetched for the current ChemistryPresentation mode on every frame, so a
 * mode change shows on the next frame. Drawing is skipped when no guide is held or when field_1842
 * or field_1755 is set.
 */
package com.selvora.immersivescience.client.hud;

import com.selvora.immersivescience.common.chemistry.presentation.ChemistryPresentation;
import com.selvora.immersivescience.common.notebook.NotebookPinnedGuide;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_3532;
import net.minecraft.class_5481;
import net.minecraft.class_9779;

import org.jetbrains.annotations.Nullable;

/**
 * HUD panel showing the steps of the pinned notebook guide. Text wraps to the
 * active GUI scale and is truncated when it does not fit the screen height.
 */
public final class ProcedureHud implements HudRenderCallback {
	public static final ProcedureHud INSTANCE = new ProcedureHud();

	/**
	 * Null means nothing is pinned. onHudRender reads this once into a local before use.
	 */
	private @Nullable NotebookPinnedGuide procedure;

	private ProcedureHud() {
	}

	public void setActive(Optional<NotebookPinnedGuide> active) {
		this.procedure = active.orElse(null);
	}

	public void clear() {
		this.procedure = null;
	}

	@Override
	public void onHudRender(class_332 context, class_9779 tickCounter) {
		class_310 client = class_310.method_1551();
		NotebookPinnedGuide guide = this.procedure;
		if (guide == null || client.field_1690.field_1842 || client.field_1755 != null) return;

		class_327 font = client.field_1772;
		int textWidth = 128;
		// The first constructor converts a heading or title so that it shares one list type with
		// the already wrapped step lines.
		class Line {
			final class_5481 text;
			final int color;
			Line(class_2561 text, int color) { this.text = text.method_30937(); this.color = color; }
			Line(class_5481 text, int color) { this.text = text; this.color = color; }
		}
		List<Line> rendered = new ArrayList<>();
		rendered.add(new Line(class_2561.method_43470(guide.heading()), 0xFF8FE3D9));
		rendered.add(new Line(class_2561.method_43470(guide.title()), 0xFFFFFFFF));
		var steps = guide.steps(ChemistryPresentation.getMode());
		// Null or blank steps are skipped but still use up an index, so numbers follow the step
		// positions; e.g. steps [a, "", c] show as 1. and 3.
		for (int i = 0; i < steps.size(); i++) {
			String step = steps.get(i);
			if (step == null || step.isBlank()) continue;
			// Steps wrap at 128 units, which fits the 142-wide panel after the 7-unit text inset.
			for (var wrapped : font.method_1728(class_2561.method_43470((i + 1) + ". " + step), textWidth)) {
				rendered.add(new Line(wrapped, 0xFFD7D7D7));
			}
		}
		float hudScale = 0.72f;
		// The panel is drawn scaled down, so it has more logical height than the screen.
		int logicalHeight = class_3532.method_15375(client.method_22683().method_4502() / hudScale);
		// The budget subtracts 24 units of padding and divides by the 10-unit line height, with a
		// floor of 4; 500 gives (500-24)/10 = 47 lines.
		int available = Math.max(4, (logicalHeight - 24) / 10);
		if (rendered.size() > available) {
			// Cuts to available-1 lines and appends an ellipsis, so the total equals the budget;
			// with 4 available and 10 lines, 3 remain plus "…". The heading and title count toward
			// this budget too.
			rendered.subList(available - 1, rendered.size()).clear();
			rendered.add(new Line(class_2561.method_43470("…"), 0xFFD7D7D7));
		}

		// The height is 8 plus 10 per line, matching the first line drawn at y+5 and the 10-unit
		// step below.
		int x = 8, y = 8, width = 142, height = 8 + rendered.size() * 10;
		// All coordinates below are pre-scale units. The push here must stay paired with the pop
		// after the loop.
		context.method_51448().method_22903();
		context.method_51448().method_22905(hudScale, hudScale, 1.0f);
		context.method_25294(x, y, x + width, y + height, 0xC0181B22);
		context.method_25294(x, y, x + 3, y + height, 0xFF5CA9A4);
		int lineY = y + 5;
		for (Line line : rendered) {
			context.method_51430(font, line.text, x + 7, lineY, line.color, false);
			lineY += 10;
		}
		context.method_51448().method_22909();
	}
}
