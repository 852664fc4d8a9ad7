/*
 * Opens the reagent bottle's label screen by Alt-clicking its front, saves a label and a cap
 * colour, clears the label, and picks the bottle up to check that the colour stays on the item.
 */
package com.selvora.immersivescience.client.screen;

import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Main;
import host.Session;

import org.junit.jupiter.api.Test;

class ReagentBottleLabelScreenTest {
	@Test
	void theLabelIsSavedOnTheBottleAndAnEmptyLabelClearsIt() {
		Session session = Main.start();
		session.run("place immersive-science:reagent_bottle 0 64 2");
		// Alt-clicking the label on the bottle's front opens the label screen.
		assertTrue(session.run("altuse 0 64 2 north 0.5 0.25 0").contains("[screen] opened: Reagent Bottle Label\n"));
		session.run("type Dilute HCl");
		// The cap colour is chosen on the same screen as the label text.
		session.run("click Red");
		assertTrue(session.run("click Save").contains("[overlay] Label saved: Dilute HCl\n"));
		session.run("altuse 0 64 2 north 0.5 0.25 0");
		assertTrue(session.run("screen").contains("[screen] Dilute HCl\n"));
		// Ten backspaces remove all ten characters of "Dilute HCl".
		for (int i = 0; i < 10; i++) {
			session.run("key Backspace");
		}
		// Saving an empty label clears it instead of storing empty text.
		assertTrue(session.run("key Enter").contains("[overlay] Label cleared\n"));
		// The cap colour chosen stays with the bottle picked up.
		session.run("sneak");
		// Sneaking and using the middle of the front picks the bottle up; the held stack's
		// components are printed.
		String picked = session.run("use 0 64 2 north 0.5 0.5 0");
		assertTrue(picked.contains("\"immersive-science:reagent_bottle_cap_color\":\"red\""), picked);
	}
}
