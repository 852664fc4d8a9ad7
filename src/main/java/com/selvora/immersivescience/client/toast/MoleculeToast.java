/*
 * Draws a toast that shows a fixed heading and cycles through a list of names beneath it, giving
 * each name an equal share of the display time. The index is recomputed on every render from the
 * elapsed time. Names added through addNames while the toast is visible therefore join the
 * rotation at once and shorten every name's share.
 */
package com.selvora.immersivescience.client.toast;

import com.selvora.immersivescience.core.Mod;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.List;

import net.minecraft.class_2477;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_368;
import net.minecraft.class_374;

public class MoleculeToast implements class_368 {
	private static final class_2960 TEXTURE = Mod.id("molecule_toast");
	private static final class_2960 MOLECULE_TEXTURE = Mod.id("molecule");
	private static final class_2561 TEXT = class_2561.method_43471("immersive-science.toast.molecule");
	private final List<class_2561> names = new ObjectArrayList<>();
	private int nameIndex;

	public MoleculeToast(List<class_2561> names) {
		addNames(names);
	}

	@Override
	public class_368.class_369 method_1986(class_332 context, class_374 manager, long time) {
		final double DURATION_MILLIS = 5000.0 * manager.method_48221();
		// Each name gets DURATION_MILLIS / size milliseconds, at least 1. Example: a multiplier of
		// 1 and four names give 1250 ms slots, so at time 2600, 2600 / 1250 = 2.08 selects index
		// 2. At least one name must be present.
		nameIndex = (int) (time / Math.max(1.0, DURATION_MILLIS / names.size()) % names.size());
		class_327 textRenderer = manager.method_1995().field_1772;

		context.method_52706(TEXTURE, 0, 0, method_29049(), method_29050());
		context.method_52706(MOLECULE_TEXTURE, 6, 6, 18, 18);

		class_2561 name = names.get(nameIndex);
		context.method_51430(textRenderer, class_2477.method_10517().method_30934(textRenderer.method_1714(TEXT, 130)), 26, 8,
				-1, false);
		context.method_51430(textRenderer, class_2477.method_10517().method_30934(textRenderer.method_1714(name, 130)), 26, 18,
				-1, false);

		return time >= DURATION_MILLIS ? class_368.class_369.field_2209 : class_368.class_369.field_2210;
	}

	public void addNames(List<class_2561> names) {
		this.names.addAll(names);
	}
}
