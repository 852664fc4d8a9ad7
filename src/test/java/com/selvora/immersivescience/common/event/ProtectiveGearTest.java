package com.selvora.immersivescience.common.event;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Main;
import host.Session;

import org.junit.jupiter.api.Test;

class ProtectiveGearTest {
	// A sealed hazmat suit stops a mob's hit, not damage that goes through armour; a hit of 20 or more is stopped but
	// always tears it, and a torn suit stops nothing. Nothing else goes on with it. A new suit stops acid.
	@Test
	void aSealedHazmatSuitStopsHitsUntilItTears() {
		Session session = Main.start();
		session.run("give immersive-science:hazmat_suit");
		session.run("equip chest");
		session.run("give immersive-science:goggles");
		assertTrue(session.run("equip head").contains("[host] equip: can't put it on now"));
		assertTrue(session.run("damage 3").contains("[health] 17 of 20"));
		session.run("tick 20");
		session.run("spawn zombie");
		assertTrue(session.run("damage 25 zombie").contains("[host] damage: none taken"));
		assertTrue(session.run("hover 38").contains("[tooltip] Torn"));
		session.run("key Escape");
		session.run("tick 20");
		assertFalse(session.run("damage 3 zombie").contains("none taken"));
		session.run("tick 20");
		session.run("slotclick 38 9");
		session.run("select 1");
		session.run("give immersive-science:hazmat_suit");
		session.run("equip chest");
		assertTrue(session.run("damage 3 immersive-science:acid").contains("[host] damage: none taken"));
	}

	// Hurting a player who has the explosive symptom sets off an explosion that hurts those around, not them.
	@Test
	void aHurtPlayerWithTheExplosiveSymptomExplodes() {
		Session session = Main.start();
		session.run("/immersive-science diseases create {effects:[\"immersive-science:explosive\"],strength:1.0f,transmissibility:0.0f,"
				+ "stability:1.0f,latency:0.0f,transmission:\"contact\",name:\"Test\"}");
		session.run("spawn player");
		session.run("/immersive-science contract all Player2");
		session.run("/immersive-science activate_all Player2");
		session.run("tick");
		assertTrue(session.run("attack player").contains("[health] 16 of 20"));
	}
}
