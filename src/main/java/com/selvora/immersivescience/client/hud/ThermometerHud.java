/*
 * Plays a short thermometer animation. onPayload stores progress and sick state, plays a sound and
 * starts a 20-tick display. onHudRender draws the filled bar and any result text while that
 * counter is positive. onEndTick counts the display down and resets progress and sick state at
 * zero. All three share these fields, so both the render and the tick callback must be registered
 * for the display to appear and then expire.
 */
package com.selvora.immersivescience.client.hud;

import com.selvora.immersivescience.core.Mod;
import com.selvora.immersivescience.core.ModSounds;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_1109;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_638;
import net.minecraft.class_9779;

import org.jetbrains.annotations.Nullable;

public final class ThermometerHud implements HudRenderCallback, ClientTickEvents.EndWorldTick {
	public static final class_2960 ID = Mod.id("thermometer");
	public static final ThermometerHud INSTANCE = new ThermometerHud();

	private static final class_2960 FULL_TEXTURE = Mod.id("textures/gui/sprites/thermometer_full.png");
	private static final class_2960 EMPTY_TEXTURE = Mod.id("textures/gui/sprites/thermometer_empty.png");
	private static final class_2561 SICK_TEXT = class_2561.method_43471("immersive-science.hud.thermometer.sick");
	private static final class_2561 HEALTHY_TEXT = class_2561.method_43471("immersive-science.hud.thermometer.healthy");
	private static final int WIDTH = 59;
	private static final int HEIGHT = 13;

	/**
	 * progress is a fill step from 0 to 9, and duration holds the remaining ticks of the display.
	 */
	private int progress;
	private boolean sick;
	private int duration;
	private @Nullable class_2561 text;

	private ThermometerHud() {
	}

	@Override
	public void onHudRender(class_332 ctx, class_9779 tickCounter) {
		if (this.duration > 0) {
			int x = (ctx.method_51421() - WIDTH) / 2;
			int y = (ctx.method_51443() - HEIGHT) / 2;
			// u is the filled width in texture pixels, 12 plus 5 per step; e.g. progress 8 gives
			// 52 of 59. A sick reading fills the whole width.
			int u = this.sick ? WIDTH : 12 + this.progress * 5;
			ctx.method_25290(FULL_TEXTURE, x, y, 0.0F, 0.0F, u, HEIGHT, WIDTH, HEIGHT);
			// The empty texture starts at the same u, both on screen and in the texture, so the
			// two halves join seamlessly.
			ctx.method_25290(EMPTY_TEXTURE, x + u, y, u, 0.0F, WIDTH - u, HEIGHT, WIDTH, HEIGHT);
			if (this.text != null) {
				class_327 textRenderer = class_310.method_1551().field_1772;
				int textWidth = textRenderer.method_27525(this.text);
				int textX = (ctx.method_51421() - textWidth) / 2;
				int textY = (ctx.method_51443() + HEIGHT) / 2;
				// Outline: draw the text at the eight surrounding offsets, then on top.
				for (int i = 0; i < 9; ++i) {
					if (i != 4) ctx.method_51439(textRenderer, this.text, textX - 1 + i % 3, textY - 1 + i / 3, 0xFF5D0400, false);
				}
				ctx.method_51439(textRenderer, this.text, textX, textY, 0xFFFFFFFF, false);
			}
		}
	}

	@Override
	public void onEndTick(class_638 world) {
		// The counter only decrements while positive and resets state on reaching zero. text is
		// left as is, but rendering stops because duration is 0.
		if (this.duration > 0 && --this.duration == 0) {
			this.progress = 0;
			this.sick = false;
		}
	}

	public boolean isRendering() {
		return this.duration > 0;
	}

	public void onPayload(int progress, boolean sick) {
		this.sick = sick;
		// Non-sick progress is capped at 8, so the bar only fills fully for a sick reading.
		this.progress = sick ? progress : Math.min(progress, 8);
		// The final sick step plays the sick sound. Every other payload plays the tick with a
		// pitch taken from the uncapped progress; e.g. 4 gives about 1.44 and 9 gives 2.0.
		if (sick && progress == 9) {
			class_310.method_1551().method_1483().method_4873(class_1109.method_4758(ModSounds.ITEM_THERMOMETER_SICK, 1.0F));
		} else {
			float pitch = 1.0F + progress / 9.0F;
			class_310.method_1551().method_1483().method_4873(class_1109.method_4758(ModSounds.ITEM_THERMOMETER_TICK, pitch));
		}
		// Result text appears only on step 9. Any other payload clears it.
		this.text = progress == 9 ? (sick ? SICK_TEXT : HEALTHY_TEXT) : null;
		// Each payload restarts the 20-tick window, so payloads arriving in a stream keep the
		// display up.
		this.duration = 20;
	}
}
