package com.selvora.immersivescience.mixin;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Main;
import host.Session;

import org.junit.jupiter.api.Test;

class MoreSymptomMixinsTest {
	// Poison leaves the last point of health, unless the player has poisonous poison.
	@Test
	void poisonousPoisonTakesTheLastPointOfHealth() {
		Session session = Main.start();
		session.run("damage 19");
		session.run("effect minecraft:poison 5 3");
		assertFalse(session.run("tick 100").contains("died"));
		InfectionMixinsTest.sickWith(session, "poisonous_poison");
		session.run("effect minecraft:poison 5 3");
		assertTrue(session.run("tick 100").contains("[host] Player died"));
	}

	// An enderman takes a player who only looks its way as staring at it, once the player is ogling.
	@Test
	void oglingDrawsTheEndermanOfALookThatIsNoStare() {
		Session session = Main.start();
		session.run("spawn enderman");
		// Three blocks north of it, looking south: its eyes are some 15 degrees above the look.
		session.run("goto 2 64 -3");
		assertFalse(session.run("tick 20").contains("targets the player"));
		InfectionMixinsTest.sickWith(session, "ogling");
		assertTrue(session.run("tick 20").contains("[host] enderman targets the player"));
	}

	// Clockwise lets the mouse turn the player only to the right; looking up and down still works.
	@Test
	void clockwiseTurnsOnlyToTheRight() {
		Session session = Main.start();
		InfectionMixinsTest.sickWith(session, "clockwise");
		assertTrue(session.run("look -100 -10").contains("[look] yaw 0.0, pitch -1.5"));
		assertTrue(session.run("look 100 10").contains("[look] yaw 15.0"));
	}

	// The body follows a head turned more than 50 degrees from it, or more than 15 inside a hazmat suit.
	@Test
	void aHazmatSuitCapsTheHeadTurn() {
		Session session = Main.start();
		session.run("look 400 0");
		session.run("tick");
		assertTrue(session.run("look 0 0").contains("[look] yaw 60.0"));
		assertTrue(session.run("look 0 0").contains(", body 10.0"));
		session.run("give immersive-science:hazmat_suit");
		session.run("equip chest");
		session.run("tick");
		session.run("look -800 0");
		session.run("tick");
		assertTrue(session.run("look 0 0").contains("[look] yaw -60.0") && session.run("look 0 0").contains(", body -45.0"));
	}

	// Lightning aimed within 128 blocks of a conductive player strikes the block above the player's feet.
	@Test
	void conductiveDrawsLightningFromWithin128Blocks() {
		Session session = Main.start();
		assertTrue(session.run("lightning 50 64 50").contains("[host] lightning strikes 50 64 50"));
		InfectionMixinsTest.sickWith(session, "conductive");
		assertTrue(session.run("lightning 50 64 50").contains("[host] lightning strikes 0 65 0"));
		assertTrue(session.run("lightning 500 64 500").contains("[host] lightning strikes 500 64 500"));
	}

	// Unskilled lets a crafting table craft only a recipe filling no more grid slots than the player's
	// experience level: at level 0, not even the one-slot emptying of a flask.
	@Test
	void unskilledCraftsNoMoreSlotsThanTheLevel() {
		Session session = Main.start();
		session.run("place minecraft:crafting_table 1 64 0");
		session.run("use 1 64 0");
		String give = "give immersive-science:erlenmeyer_flask 1 {\"immersive-science:solution\":{\"contents\":[{\"substance\":\"water\",\"volume\":250}]}}";
		session.run(give);
		session.run("slotclick 0 c1");
		assertTrue(session.run("slotclick c0 5").contains("[slot 5] 1 immersive-science:erlenmeyer_flask\n"));
		InfectionMixinsTest.sickWith(session, "unskilled");
		session.run(give);
		session.run("slotclick 0 c1");
		assertTrue(session.run("slotclick c0 7").contains("slot c0 is empty"));
	}

	// Scatterbrained shuffles the slots of a screen that opens; without it they stand where the screen puts them.
	@Test
	void scatterbrainedShufflesTheSlotsOfAScreen() {
		Session session = Main.start();
		String placed = slotsAt(session);
		session.run("key Escape");
		assertTrue(placed.equals(slotsAt(session)), placed);
		session.run("key Escape");
		InfectionMixinsTest.sickWith(session, "scatterbrained");
		// Four slots all back in place: one chance in some four million.
		assertFalse(placed.equals(slotsAt(session)));
		// Once cured, the player's inventory slots (kept between screens) go back.
		session.run("key Escape");
		session.run("/immersive-science clear @s");
		session.run("tick");
		assertTrue(placed.equals(slotsAt(session)));
	}

	private static String slotsAt(Session session) {
		String at = "";
		for (int slot = 0; slot < 4; slot++) {
			at += session.run("hover " + slot).lines().filter(line -> line.startsWith("[host] slot")).findFirst().orElseThrow();
		}
		return at;
	}
}
