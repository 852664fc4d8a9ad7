/*
 * Draws a toast with the sickness background, icon and message, and plays the sickness sound on
 * its first render. The text is wrapped at width 130, and two lines at most are shown. The toast
 * reports itself finished when the elapsed time reaches 5000 ms multiplied by
 * manager.method_48221().
 */
package com.selvora.immersivescience.client.toast;

import com.selvora.immersivescience.core.Mod;
import com.selvora.immersivescience.core.ModSounds;

import java.util.List;

import net.minecraft.class_1109;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_368;
import net.minecraft.class_374;
import net.minecraft.class_5481;

public class SicknessToast implements class_368 {
	private static final class_2960 TEXTURE = Mod.id("sickness_toast");
	private static final class_2960 SICKNESS_TEXTURE = Mod.id("sickness");
	private static final class_2561 TEXT = class_2561.method_43471("immersive-science.toast.sickness");
	private boolean playedSound = false;

	@Override
	public class_368.class_369 method_1986(class_332 context, class_374 manager, long time) {
		// Because render is called repeatedly while the toast is visible, the flag keeps the sound
		// from replaying.
		if (!playedSound) {
			playedSound = true;
			manager.method_1995().method_1483().method_4873(class_1109.method_4758(ModSounds.UI_TOAST_SICKNESS, 1.0F));
		}

		class_327 textRenderer = manager.method_1995().field_1772;

		context.method_52706(TEXTURE, 0, 0, method_29049(), method_29050());
		context.method_52706(SICKNESS_TEXTURE, 6, 6, 18, 18);

		List<class_5481> texts = textRenderer.method_1728(TEXT, 130);

		// Lines are placed 10 apart starting at y 8, so only two fit beside the icon, and any
		// extra wrapped lines are not drawn.
		for (int i = 0; i < Math.min(texts.size(), 2); i++) {
			context.method_51430(textRenderer, texts.get(i), 26, 8 + i * 10, -1, false);
		}

		return time >= 5000.0 * manager.method_48221() ? class_368.class_369.field_2209 : class_368.class_369.field_2210;
	}
}
