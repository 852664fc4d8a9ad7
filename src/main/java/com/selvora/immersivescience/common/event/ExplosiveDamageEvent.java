/*
 * Makes a player whose diseases carry the EXPLOSIVE effect blow up at their own position whenever
 * they take positive, unblocked damage and pass an entity check. The blast is triggered after the
 * damage is applied, and it reuses one shared explosion behavior.
 */
package com.selvora.immersivescience.common.event;

import com.selvora.immersivescience.common.cca.DiseasesComponent;
import com.selvora.immersivescience.core.disease.ModDiseaseEffects;

import java.util.Optional;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.minecraft.class_1282;
import net.minecraft.class_1309;
import net.minecraft.class_1927;
import net.minecraft.class_1937;
import net.minecraft.class_2398;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_5362;
import net.minecraft.class_9749;

public final class ExplosiveDamageEvent implements ServerLivingEntityEvents.AfterDamage {
	public static final ExplosiveDamageEvent INSTANCE = new ExplosiveDamageEvent();

	/**
	 * One immutable behavior instance, shared by every blast this event creates.
	 */
	private static final class_5362 EXPLOSION_BEHAVIOR = new class_9749(false, true, Optional.empty(), Optional.empty());

	@Override
	public void afterDamage(class_1309 entity, class_1282 source, float baseDamageTaken, float damageTaken, boolean blocked) {
		if (!blocked && damageTaken > 0) {
			if (entity.method_36608()) {
				// Only server players are checked, because the effect is read from the player's
				// DiseasesComponent.
				if (entity instanceof class_3222 player) {
					if (DiseasesComponent.get(player).hasEffect(ModDiseaseEffects.EXPLOSIVE)) {
						// Explodes at half the player's height with strength 1 and no fire, with
						// the player as the source. The damage source is built from the world and
						// the damaged entity.
						player.method_5770().method_8454(
								player,
								class_1927.method_55108(player.method_5770(), entity),
								EXPLOSION_BEHAVIOR,
								player.method_23317(),
								player.method_23323(0.5F),
								player.method_23321(),
								1,
								false,
								class_1937.class_7867.field_40888,
								class_2398.field_11221,
								class_2398.field_11221,
								class_3417.field_15152
						);
					}
				}
			}
		}
	}

	private ExplosiveDamageEvent() {}
}
