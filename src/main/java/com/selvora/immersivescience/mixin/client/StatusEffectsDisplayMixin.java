/*
 * Adds a sickness row under the inventory's status effect column whenever the local player has
 * disease effects. Hovering over the row shows a tooltip. The row is drawn after vanilla rendering
 * finishes. It reads its position and text renderer from fields inherited through the mixin
 * superclass chain.
 */
package com.selvora.immersivescience.mixin.client;

import com.selvora.immersivescience.common.cca.DiseasesComponent;
import com.selvora.immersivescience.common.disease.effect.DiseaseEffect;
import com.selvora.immersivescience.core.Mod;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;

import net.minecraft.class_124;
import net.minecraft.class_1293;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_485;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_485.class)
public abstract class StatusEffectsDisplayMixin extends HandledScreenMixin {
	@Unique
	private static final class_2960 SICK_BACKGROUND_TEXTURE = Mod.id("container/inventory/effect_background_sick");

	@Unique
	private static final class_2960 SICKNESS_TEXTURE = Mod.id("sickness");

	@Unique
	private static final class_2561 SICKNESS_TEXT = class_2561.method_43471("container.immersive-science.inventory.sickness");

	@Inject(method = "render", at = @At("TAIL"))
	private void immersivescience$sickDisplay(class_332 context, int mouseX, int mouseY, float deltaTicks,
			CallbackInfo ci) {
		class_310 client = class_310.method_1551();
		int symptomCount = DiseasesComponent.get(client.field_1724).getEffectCount();

		if (symptomCount > 0) {
			// The bar starts 2 px to the right of the inherited offset plus width. The available
			// space is whatever remains up to the screen width.
			int barX = this.field_2776 + this.field_2792 + 2;
			int available = this.field_22789 - barX;

			// The background sprite is 32 px wide. If less space than that remains, nothing is
			// drawn and no tooltip is shown.
			if (available >= 32) {
				Collection<class_1293> realEffects = client.field_1724.method_6026();
				// Rows are 33 px by default. With more than five real effects, 132 px is shared
				// among the gaps between them. For example, 6 effects give 132 / 5 = 26 px rows.
				// size() is at least 6 in that branch, so the division never divides by zero.
				int rowHeight = 33;

				// The sickness row is one extra row after the real effects; squeeze rows like vanilla does
				if (realEffects.size() > 5) {
					rowHeight = 132 / (realEffects.size() - 1);
				}

				// The row sits directly below the real effects. For example, 2 effects at the
				// default 33 px put it 66 px below the top offset.
				int rowY = this.field_2800 + realEffects.size() * rowHeight;

				// The singular key is chosen only when the count is exactly one. The count is
				// passed as the translation argument either way.
				class_2561 symptomsText = class_2561.method_43469(
						symptomCount == 1
								? "container.immersive-science.inventory.sickness.one_effect"
								: "container.immersive-science.inventory.sickness.effects",
						symptomCount);

				context.method_52706(SICK_BACKGROUND_TEXTURE, barX, rowY, 32, 32);
				context.method_52706(SICKNESS_TEXTURE, barX + 7, rowY + 7, 18, 18);
				// The two text lines start 28 px into the bar, just past the icon, and are 10 px
				// apart.
				context.method_27535(this.field_22793, SICKNESS_TEXT, barX + 10 + 18, rowY + 6, 16777215);
				context.method_27535(this.field_22793, symptomsText, barX + 10 + 18, rowY + 6 + 10, 8355711);

				// The hover area is 33 px wide and as tall as the row, with inclusive bounds. When
				// rows are squeezed, this area shrinks to match.
				if (mouseX >= barX && mouseX <= barX + 33 && mouseY >= rowY && mouseY <= rowY + rowHeight) {
					List<class_2561> tooltip = new ArrayList<>();

					tooltip.add(SICKNESS_TEXT);

					DiseasesComponent diseases = DiseasesComponent.get(client.field_1724);

					// Each disease effect adds a name line and a description line. With n effects,
					// the tooltip has 1 + 2n lines.
					for (DiseaseEffect effect : diseases.getEffects()) {
						tooltip.add(class_2561.method_43471(effect.getTranslationKey()));
						tooltip.add(class_2561.method_43471(effect.getDescriptionTranslationKey())
								.method_27692(class_124.field_1080));
					}

					context.method_51437(this.field_22793, tooltip, Optional.empty(), mouseX, mouseY);
				}
			}
		}
	}
}
