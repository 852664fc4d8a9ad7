/*
 * Stops incoming damage to an entity wearing a sealed hazmat suit in the checked equipment slot,
 * unless the damage type is in a bypass tag. Each stopped hit can tear the suit, with a chance
 * that grows with the damage. A tear plays a sound and spawns particles, while a hit that does not
 * tear plays a bounce sound. In both cases the wearer is knocked back away from the source.
 */
package com.selvora.immersivescience.common.event;

import com.selvora.immersivescience.common.component.TornComponent;
import com.selvora.immersivescience.common.util.ModUtil;
import com.selvora.immersivescience.core.ModDataComponentTypes;
import com.selvora.immersivescience.core.ModSounds;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.minecraft.class_1282;
import net.minecraft.class_1304;
import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_5819;
import net.minecraft.class_8103;

public final class HazmatDamageEvent implements ServerLivingEntityEvents.AllowDamage {
	public static final HazmatDamageEvent INSTANCE = new HazmatDamageEvent();

	@Override
	public boolean allowDamage(class_1309 entity, class_1282 source, float amount) {
		class_1799 stack = entity.method_6118(class_1304.field_6174);

		// Suits that are not sealed fall through to the normal damage at the end.
		if (ModUtil.isSealedHazmatSuit(stack)) {
			// Damage types in this tag pass through. The suit is not harmed and the wearer gets no
			// knockback.
			if (source.method_48789(class_8103.field_42241)) {
				return true;
			}

			class_5819 random = entity.method_59922();

			// The tear chance is amount/20. For example, 5 damage gives 0.25, and 20 or more
			// damage always tears. The suit is marked TORN, but the hit is still cancelled.
			if (random.method_43057() * 20 < amount) {
				stack.method_57379(ModDataComponentTypes.TORN, TornComponent.INSTANCE);

				entity.method_5770().method_43128(
						null,
						entity.method_23317(),
						entity.method_23318(),
						entity.method_23321(),
						ModSounds.ITEM_ARMOR_HAZMAT_TEAR,
						entity.method_5634(),
						0.42F,
						1F
				);

				// Particles are spawned only on a server world. Their spread is a quarter of the
				// entity's width on each axis.
				if (entity.method_5770() instanceof class_3218 world) {
					float offset = entity.method_17681() * 0.25F;
					world.method_14199(class_2398.field_46763, entity.method_23317(), entity.method_23323(0.5F), entity.method_23321(), 64, offset, offset, offset, 0.2F);
				}
			} else if (!entity.method_5701()) {
				// A silent entity hears no bounce. The pitch varies randomly from 1.0 up to but
				// not including 1.1.
				float pitch = (random.method_43057() * 0.1F) + 1F;

				entity.method_5770().method_43128(
						null,
						entity.method_23317(),
						entity.method_23318(),
						entity.method_23321(),
						ModSounds.ITEM_ARMOR_HAZMAT_BOUNCE,
						entity.method_5634(),
						0.4F,
						pitch
				);
			}

			class_243 pos = source.method_5510();

			// Some sources have no position. For those the hit is still blocked, but there is no
			// knockback.
			if (pos != null) {
				entity.method_6005(0.2F, pos.method_10216() - entity.method_23317(), pos.method_10215() - entity.method_23321());
			}

			// Returning false cancels the damage for every sealed-suit hit that reaches this
			// point.
			return false;
		}

		return true;
	}

	private HazmatDamageEvent() {}
}
