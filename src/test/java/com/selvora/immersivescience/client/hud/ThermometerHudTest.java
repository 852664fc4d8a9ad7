package com.selvora.immersivescience.client.hud;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Main;
import host.Session;

import org.junit.jupiter.api.Test;

class ThermometerHudTest {
	@Test
	void theBarGivesItsVerdictOnlyAtTheEndOfAMeasurementAndThenFades() {
		Session session = Main.start();
		session.run("give immersive-science:thermometer");
		session.run("spawn fox");
		// One passive mob in a hundred spawns diseased: this fox must be healthy.
		session.run("/immersive-science mob_vector clear @e[type=fox]");
		session.run("useon fox");
		session.run("tick 30");
		assertFalse(session.run("hud").contains("Healthy"));
		session.run("tick 32");
		assertTrue(session.run("hud").contains("[hud] Healthy\n"));
		session.run("tick 20");
		assertFalse(session.run("hud").contains("Healthy"));

		// A sick second player, standing between the player and the fox.
		session.run("/immersive-science diseases create_random 1");
		session.run("spawn player");
		session.run("/immersive-science contract all Player2");
		session.run("/immersive-science activate_all Player2");
		session.run("useon player");
		session.run("tick 62");
		assertTrue(session.run("hud").contains("[hud] Sick\n"));
	}
}
