package com.selvora.immersivescience.common.disease;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import host.Main;
import host.Session;

import org.junit.jupiter.api.Test;

class DiseaseCourseTest {
	// The disease, contracted once, rolls every 600 ticks: latency 0 activates it at the first roll, strength 0 fails
	// every strength roll, so it loses one of its ten health points a roll and is over after the tenth.
	@Test
	void aCaughtDiseaseTurnsActiveShowsItsSymptomsAndEndsInProtection() {
		Session session = Main.start();
		String uuid = created(session, "pox", 0.0F, "airborne");
		session.run("/immersive-science debug true");
		assertTrue(session.run("/immersive-science contract all @s").contains("[chat] Disease contracted: " + uuid));
		String active = session.run("tick 600");
		assertTrue(active.contains("[chat] Disease active: " + uuid) && active.contains("[toast] You feel sick..."), active);

		// Pox hurts whenever a piece of armour goes on; the inventory lists the symptoms.
		session.run("give immersive-science:goggles");
		session.run("equip head");
		assertTrue(session.run("tick").contains("[health] 16 of 20"));
		session.run("key E");
		String screen = session.run("screen");
		assertTrue(screen.contains("[screen] Sickness\n[screen] 1 symptom"), screen);
		session.run("key Escape");

		assertTrue(session.run("tick 5400").contains("[toast] You recovered!"));
		// Protected for a while after recovering: catching it again does nothing.
		assertFalse(session.run("/immersive-science contract all @s").contains("Disease contracted"));
	}

	// A sick player spreads an airborne disease to the players near them, but not into a sealed hazmat suit.
	@Test
	void anAirborneDiseaseSpreadsToANearbyPlayerWithoutASealedSuit() {
		Session session = Main.start();
		created(session, "dense", 1.0F, "airborne");
		session.run("spawn player");
		session.run("/immersive-science contract all Player2");
		session.run("/immersive-science activate_all Player2");
		session.run("give immersive-science:hazmat_suit");
		session.run("equip chest");
		session.run("/immersive-science debug true");
		assertFalse(session.run("tick 600").contains("Disease contracted"));

		// Dying drops the suit; the debug messages are the dead player's, so they are asked for again.
		assertTrue(session.run("kill").contains("[host] Player died and respawned at 0 64 0"));
		session.run("/immersive-science debug true");
		String caught = session.run("tick 600") + session.run("tick 600");
		assertTrue(caught.contains("Disease contracted") && caught.contains("[toast] You feel sick..."), caught);
	}

	static String created(Session session, String effect, float strength, String transmission) {
		String seen = session.run("/immersive-science diseases create {effects:[\"immersive-science:" + effect + "\"],strength:" + strength
				+ "f,transmissibility:1.0f,stability:1.0f,latency:0.0f,transmission:\"" + transmission + "\",name:\"Test\",treatment:{attributes:{}}}");
		Matcher uuid = Pattern.compile("Created disease with UUID (\\S+)").matcher(seen);
		assertTrue(uuid.find(), seen);
		return uuid.group(1);
	}
}
