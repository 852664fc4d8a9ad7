package com.selvora.immersivescience.client.hud;

import com.selvora.immersivescience.common.component.SolutionComponent;
import com.selvora.immersivescience.core.ModItems;

import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_124;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_638;
import net.minecraft.class_746;
import net.minecraft.class_9779;

/**
 * Lightweight in-world readouts for measurement tools that work with or without
 * science goggles or a hazmat suit. Kept separate from the set-dressing tooltip.
 */
public final class LabMeasurementHud implements HudRenderCallback {
	public static final LabMeasurementHud INSTANCE = new LabMeasurementHud();

	private LabMeasurementHud() {
	}

	@Override
	public void onHudRender(class_332 context, class_9779 tickCounter) {
		class_310 client = class_310.method_1551();
		class_746 player = client.field_1724;
		class_638 world = client.field_1687;
		if (player == null || world == null || client.field_1755 != null) return;

		class_1799 tool = measurementTool(player.method_6047(), player.method_6079());
		if (tool.method_7960()) return;
		SolutionComponent solution = TargetedSolutionLookup.find(client);
		if (solution == null) return;

		class_2561 reading;
		// The thermometer is tested first. Any other stack reaching here is the pH meter or pH
		// paper, because measurementTool returns only those three tools or an empty stack.
		if (tool.method_31574(ModItems.THERMOMETER)) {
			reading = class_2561.method_43469("message.immersive-science.temperature_reading",
					solution.getTemperatureCelsiusAt(world.method_8510())).method_27692(class_124.field_1075);
		} else {
			// pH is stored times ten; e.g. 73 is shown as "7.3" by the meter.
			int ph = solution.getPhTimesTen();
			class_2561 value = tool.method_31574(ModItems.PH_METER)
					? class_2561.method_43470(ph / 10 + "." + Math.abs(ph % 10))
					: class_2561.method_43471(phBandKey(ph));
			reading = class_2561.method_43469("message.immersive-science.ph_reading", value).method_27692(class_124.field_1075);
		}

		int width = client.field_1772.method_27525(reading);
		// The background reaches 5 units past the text on each side and spans 4 above to 12 below
		// y. A one-unit accent bar sits just left of it.
		int x = (context.method_51421() - width) / 2;
		int y = context.method_51443() / 2 - 34;
		context.method_25294(x - 5, y - 4, x + width + 5, y + 12, 0xE0100010);
		context.method_25294(x - 6, y - 3, x - 5, y + 11, 0xFF00A6A6);
		context.method_27535(client.field_1772, reading, x, y, 0xFFF2F2F2);
	}

	/**
	 * The main hand wins when both hands hold a tool.
	 */
	private static class_1799 measurementTool(class_1799 main, class_1799 offhand) {
		if (isMeasurementTool(main)) return main;
		return isMeasurementTool(offhand) ? offhand : class_1799.field_8037;
	}

	private static boolean isMeasurementTool(class_1799 stack) {
		return stack.method_31574(ModItems.THERMOMETER) || stack.method_31574(ModItems.PH_METER) || stack.method_31574(ModItems.PH_PAPER);
	}

	/**
	 * The bands on pH times ten are: below 4.0 strongly acidic, 4.0 to 6.4 acidic, 6.5 to 7.5
	 * neutral, 7.6 to 10.0 basic, and above that strongly basic. For example, 70 is neutral and 76
	 * is basic.
	 */
	private static String phBandKey(int phTimesTen) {
		if (phTimesTen < 40) return "chemistry.immersive-science.ph.strongly_acidic";
		if (phTimesTen < 65) return "chemistry.immersive-science.ph.acidic";
		if (phTimesTen <= 75) return "chemistry.immersive-science.ph.neutral";
		if (phTimesTen <= 100) return "chemistry.immersive-science.ph.basic";
		return "chemistry.immersive-science.ph.strongly_basic";
	}
}
