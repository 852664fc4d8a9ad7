/*
 * Shows one disease as a slowly spinning 3D model inside a screen, with a prebuilt tooltip and a
 * click callback. The constructor seeds a random source from the disease UUID, so each disease
 * keeps the same spin axis and starting angle. tick advances the rotation and keeps the previous
 * one, and method_48579 blends the two using the frame delta. The tooltip text is built once and
 * cached, so updateTooltip has to be called again for a new name or new stats to show. A click
 * only hands the DiseaseInfo to the callback.
 */
package com.selvora.immersivescience.client.screen;

import com.selvora.immersivescience.client.ModEntityModelLayers;
import com.selvora.immersivescience.common.disease.DiseaseInfo;
import com.selvora.immersivescience.common.disease.effect.DiseaseEffect;
import com.selvora.immersivescience.common.util.ModUtil;
import com.selvora.immersivescience.core.Mod;

import java.util.function.Consumer;

import net.minecraft.class_124;
import net.minecraft.class_1921;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_3532;
import net.minecraft.class_4608;
import net.minecraft.class_5819;
import net.minecraft.class_630;
import net.minecraft.class_6382;
import net.minecraft.class_7919;
import net.minecraft.class_8001;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public class DiseaseWidget extends class_339 {
	private static final class_2960 SELECTION_TEXTURE = Mod.id("microscope/selection");
	private final class_630 model;
	private final class_2960 texture;
	private final int color;
	private final Vector3f axis;
	/**
	 * rotation is the current tick's orientation and lastRotation the previous tick's; both are
	 * changed in place by tick.
	 */
	private final Quaternionf rotation, lastRotation;
	private final Consumer<DiseaseInfo> callback;
	private final DiseaseInfo diseaseInfo;
	private class_7919 tooltip;

	public DiseaseWidget(int x, int y, int width, int height, DiseaseInfo diseaseInfo, Consumer<DiseaseInfo> callback) {
		super(x, y, width, height, class_2561.method_43470(diseaseInfo.disease().getName()));
		// Seeding from the UUID's least significant bits gives the same axis and angle every time
		// a widget is built for that disease.
		final var random = class_5819.method_43049(diseaseInfo.uuid().getLeastSignificantBits());
		final var appearance = diseaseInfo.disease().getAppearance(diseaseInfo.uuid());
		this.model = class_310.method_1551().method_31974().method_32072(ModEntityModelLayers.DISEASE_LAYERS.get(appearance.model()));
		this.texture = appearance.model().getTexture();
		this.color = appearance.color();
		// Each random float is mapped through *2-1 and the vector is normalized into a unit axis.
		this.axis = new Vector3f(random.method_43057() * 2f - 1f, random.method_43057() * 2f - 1f, random.method_43057() * 2f - 1f).normalize();
		this.rotation = new Quaternionf().rotateAxis(random.method_43057() * (float) Math.PI * 2f, axis);
		// Starting both rotations equal means the first frames do not jump.
		this.lastRotation = new Quaternionf(rotation);
		this.callback = callback;
		this.diseaseInfo = diseaseInfo;

		// Runs last because it reads color and diseaseInfo, which must already be assigned.
		updateTooltip();
	}

	public void updateTooltip() {
		final var disease = this.diseaseInfo.disease();
		final var stats = disease.getStats();

		// The layout is: the coloured name, a rename hint, a line pair for each effect, then a
		// blank line, the transmission and four stats.
		var tooltip = class_2561.method_43473()
				.method_10852(class_2561.method_43470(disease.getName()).method_54663(this.color))
				.method_27693("\n").method_10852(class_2561.method_43471("container.immersive-science.microscope.click_to_rename").method_27692(class_124.field_1063));

		for (DiseaseEffect effect : disease.getEffects()) {
			tooltip
					.method_27693("\n").method_10852(class_2561.method_43471(effect.getTranslationKey()))
					.method_27693("\n").method_10852(class_2561.method_43471(effect.getDescriptionTranslationKey()).method_27692(class_124.field_1080));
		}

		tooltip
				.method_27693("\n\n").method_10852(class_2561.method_43471(disease.getTransmission().getTranslationKey()).method_27692(class_124.field_1078))
				.method_27693("\n").method_10852(formatStat("immersive-science.disease.stats.strength", stats.strength()))
				.method_27693("\n").method_10852(formatStat("immersive-science.disease.stats.transmissibility", stats.transmissibility()))
				.method_27693("\n").method_10852(formatStat("immersive-science.disease.stats.stability", stats.stability()))
				.method_27693("\n").method_10852(formatStat("immersive-science.disease.stats.latency", stats.latency()));

		this.tooltip = class_7919.method_47407(tooltip);
	}

	private static class_2561 formatStat(String translationKey, float stat) {
		// Below 0.5 the colour blends from green toward yellow; from 0.5 up it blends from yellow
		// toward red.
		final int startColor = stat < 0.5f ? 0xFF00FF00 : 0xFFFFFF00;
		final int endColor = stat < 0.5f ? 0xFFFFFF00 : 0xFFFF0000;

		// A stat of exactly 1 is pinned to red and not passed through the blend of stat*2.
		final var statValue = class_2561.method_43470(class_3532.method_15375(stat * 100f) + "%").method_54663(stat == 1f ? endColor : ModUtil.lerpColor(class_3532.method_22450(stat * 2f), startColor, endColor));

		return class_2561.method_43469(translationKey, statValue);
	}

	@Override
	protected void method_48579(class_332 context, int mouseX, int mouseY, float delta) {
		final var matrices = context.method_51448();

		matrices.method_22903();
		// Example: a 40x50 widget gives size = 40 * 0.8 = 32.
		final float size = Math.min(this.method_25368(), this.method_25364()) * .8f;

		// The model is centred in the widget and lifted to z 150.
		matrices.method_46416(this.method_46426() + this.method_25368() / 2f, this.method_46427() + this.method_25364() / 2f, 150);
		matrices.method_46416(0, size * -.625f, 0);
		// The slerp writes into a new quaternion, so neither stored rotation is changed by
		// rendering.
		matrices.method_22907(lastRotation.slerp(rotation, delta, new Quaternionf()));
		matrices.method_22905(size, size, size);
		// This offset comes after scaling, so it moves by 0.25 * size in screen units.
		matrices.method_46416(0, 0.25f, 0);

		final var immediate = context.method_51450();
		final var buffer = immediate.getBuffer(class_1921.method_23580(this.texture));
		this.model.method_22699(matrices, buffer, 15728880, class_4608.field_21444, this.color);
		immediate.method_22993();

		matrices.method_22909();

		// The selection overlay is drawn after the model, on top of it.
		if (this.method_25367()) {
			context.method_52706(SELECTION_TEXTURE, this.method_46426(), this.method_46427(), this.method_25368(), this.method_25364());
		}

		if (this.field_22762) {
			final var tooltip = this.tooltip.method_47405(class_310.method_1551());
			// When method_55442 exceeds the context width, the tooltip is placed 185 pixels from
			// the right edge; otherwise it sits at x = -5.
			final int tooltipX = this.method_55442() > context.method_51421() ? context.method_51421() - 185 : -5;
			context.method_51436(class_310.method_1551().field_1772, tooltip, class_8001.field_41687, tooltipX, 20);
		}
	}

	public void tick() {
		// The previous orientation must be saved before advancing, or the render blend would have
		// nothing to start from.
		this.lastRotation.set(this.rotation);
		// At 0.01 radians per tick, a full turn takes about 628 ticks.
		this.rotation.rotateAxis(0.01f, this.axis);
	}

    @Override
	public void method_25348(double mouseX, double mouseY) {
		this.callback.accept(this.diseaseInfo);
	}

    @Override
	protected void method_47399(class_6382 builder) {

	}
}
