/*
 * Clears all of a player's immunities when they respawn after dying.
 */
package com.selvora.immersivescience.common.event;

import com.selvora.immersivescience.common.cca.ImmunitiesComponent;

import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.minecraft.class_3222;

public final class ImmunityResetOnDeathEvent implements ServerPlayerEvents.AfterRespawn {
	public static final ImmunityResetOnDeathEvent INSTANCE = new ImmunityResetOnDeathEvent();

	@Override
	public void afterRespawn(class_3222 oldPlayer, class_3222 newPlayer, boolean alive) {
		// Fabric sets alive to true for a respawn that was not caused by death, such as leaving
		// the End. Immunities are kept in that case.
		if (!alive) {
			ImmunitiesComponent.get(newPlayer).clearImmunities();
		}
	}

	private ImmunityResetOnDeathEvent() {}
}
