package com.selvora.immersivescience.common.item;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import host.Main;
import host.Session;

import org.junit.jupiter.api.Test;

class ReagentBottleAndGlovesTest {
	// Alt and use, aiming at nothing, verify the held reagent bottle: an empty one is refused, a resolved solution of
	// one known molecule gets a verified label, and a verified bottle keeps its label.
	@Test
	void aReagentBottleIsVerifiedOnlyWhenItHoldsAKnownResolvedAnalyte() {
		Session session = Main.start();
		Matcher uuid = Pattern.compile("\"uuid\":(\\[[-0-9,]+\\])").matcher(session.run("/immersive-science molecule give minecraft:sugar"));
		assertTrue(uuid.find());
		session.run("/immersive-science molecule knowledge learn_all @s");
		session.run("give immersive-science:reagent_bottle");
		session.run("select 1");
		assertTrue(session.run("hold 1 alt").contains("[overlay] The bottle is empty"));
		session.run("give immersive-science:reagent_bottle 1 {\"immersive-science:solution\":{\"contents\":[{\"substance\":\"water\",\"volume\":900},"
				+ "{\"uuid\":" + uuid.group(1) + ",\"color\":0,\"volume\":100}],\"chromatography_resolved\":true}}");
		session.run("select 2");
		String verified = session.run("hold 1 alt");
		assertTrue(verified.contains("[overlay] Reagent verified") && verified.contains("\"verification_status\":\"verified\""), verified);
		assertTrue(session.run("hold 1 alt").contains("[overlay] This bottle is already verified"));
	}

	// Using nitrile gloves puts one pair on; a second pair is not put on over them. Clicking the gloves slot of the
	// creative inventory (left of the off-hand slot) takes them off onto the cursor, marked dirty, and a dirty pair
	// does not go back on.
	@Test
	void nitrileGlovesGoOnOnceAndComeOffDirty() {
		Session session = Main.start();
		session.run("give immersive-science:nitrile_gloves 3");
		assertTrue(session.run("useitem").contains("[held] 2 immersive-science:nitrile_gloves"));
		assertTrue(session.run("useitem").contains("[host] use item, main hand: pass"));
		session.run("/gamemode creative");
		session.run("key E");
		session.run("click 25 29");
		session.run("key Escape");
		String removed = session.run("select 1");
		assertTrue(removed.contains("[held] 1 immersive-science:nitrile_gloves {\"immersive-science:dirty_gear\":{}}"), removed);
		assertTrue(session.run("useitem").contains("[host] use item, main hand: pass"));
	}

	// In survival the gloves slot stands above the off-hand slot of the inventory (off-hand at 77 62): a click just left
	// of it takes nothing off; a click on it takes the gloves off, dirty.
	@Test
	void nitrileGlovesComeOffInTheSurvivalInventory() {
		Session session = Main.start();
		session.run("give immersive-science:nitrile_gloves 3");
		session.run("useitem");
		session.run("key E");
		session.run("click 76 50");
		session.run("key Escape");
		assertTrue(session.run("select 1").contains("[held] nothing"));
		session.run("key E");
		session.run("click 77 43");
		// Closing the screen puts the cursor's gloves into the first free slot, the one held.
		String removed = session.run("key Escape");
		assertTrue(removed.contains("[held] 1 immersive-science:nitrile_gloves {\"immersive-science:dirty_gear\":{}}"), removed);
	}
}
