package com.selvora.immersivescience.mixin;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Main;
import host.Session;

import org.junit.jupiter.api.Test;

class SymptomMixinsTest {
	private static final String ALWAYS_EDIBLE = " {\"minecraft:food\":{\"nutrition\":5,\"saturation\":6.0,\"can_always_eat\":true}}";

	// Low appetite caps the food level (the bar shows 4 icons for a cap of 8); once cured the player is hungry and eats.
	@Test
	void lowAppetiteCapsTheFoodLevelAndTheFoodBar() {
		Session session = Main.start();
		InfectionMixinsTest.sickWith(session, "low_appetite");
		assertTrue(session.run("icons").contains("[icons] 1 hud/crosshair, 4 hud/food_empty, 4 hud/food_full"));
		session.run("/immersive-science clear @s");
		session.run("tick 2");
		assertTrue(session.run("icons").contains("10 hud/food_empty, 4 hud/food_full"));
		session.run("give minecraft:bread");
		assertTrue(session.run("useitem").contains("[host] use item, main hand: consume"));
	}

	// Eating: germophobia refuses food that leaves no bowl or bottle, tummyache hurts, chorus taste teleports; with warp
	// fatigue each warp takes 2 from the maximum health.
	@Test
	void eatingSymptomsRefuseHurtAndTeleport() {
		Session session = Main.start();
		InfectionMixinsTest.sickWith(session, "germophobia", "tummyache", "chorus_taste");
		session.run("give minecraft:bread 2" + ALWAYS_EDIBLE);
		assertTrue(session.run("useitem").contains("[host] use item, main hand: fail"));
		session.run("give minecraft:mushroom_stew 1 {\"minecraft:food\":{\"nutrition\":6,\"saturation\":7.2,\"can_always_eat\":true}}");
		session.run("select 1");
		assertTrue(session.run("useitem").contains("[host] use item, main hand: consume"));
		String eaten = session.run("tick 32");
		assertTrue(eaten.contains("[health] 19 of 20") && eaten.contains("[at] "), eaten);
		InfectionMixinsTest.sickWith(session, "warp_fatigue");
		for (int warp = 0; warp < 2; warp++) {
			session.run("give minecraft:mushroom_stew 1 {\"minecraft:food\":{\"nutrition\":6,\"saturation\":7.2,\"can_always_eat\":true}}");
			session.run("useitem");
			eaten = session.run("tick 32");
		}
		assertTrue(eaten.contains(" of 16\n") && eaten.contains("[at] "), eaten);
	}

	// Squishy crams under one mob, aching knees hurts a jump unless sneaking, kludgy wears a wipe five times as fast.
	@Test
	void bodySymptomsHurtAndWear() {
		Session session = Main.start();
		InfectionMixinsTest.sickWith(session, "aching_knees", "kludgy");
		assertTrue(session.run("jump").contains("[health] 19 of 20"));
		session.run("tick 20");
		session.run("sneak");
		assertFalse(session.run("jump").contains("[health]"));
		session.run("give immersive-science:disinfecting_wipe");
		assertTrue(session.run("use 0 63 1").contains("\"minecraft:damage\":5"));
		session.run("/immersive-science clear @s");
		InfectionMixinsTest.sickWith(session, "squishy");
		session.run("spawn zombie");
		session.run("goto 2 64 0");
		assertTrue(session.run("tick 40").contains("[health] 14 of 20"));
	}

	// Monodexterity keeps the off hand from being used; butterfingers sometimes drops the stack a slot change selects.
	@Test
	void handSymptomsKeepTheOffHandIdleAndDropSelectedStacks() {
		Session session = Main.start();
		InfectionMixinsTest.sickWith(session, "monodexterity", "butterfingers");
		session.run("give minecraft:bread 2" + ALWAYS_EDIBLE);
		session.run("slotclick 0 40");
		assertFalse(session.run("useitem").contains("use item"));
		session.run("give immersive-science:swab");
		// One chance in ten each time: after a hundred selections the swab lies on the floor.
		for (int i = 0; i < 100; i++) {
			session.run("select 1");
			session.run("select 0");
		}
		assertTrue(session.run("select 1").isEmpty() && session.run("select 0").isEmpty());
	}
}
