/*
 * Checks the keyboard and mouse-wheel input on the client: K switches the chemistry display mode,
 * E opens and closes the inventory, hovering shows molecule tooltips, and the wheel adjusts slots
 * and placed blocks. Each test reads the tagged output of the session lines.
 */
package com.selvora.immersivescience.client.screen;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Main;
import host.Session;

import org.junit.jupiter.api.Test;

class KeysAndScrollingTest {
	@Test
	void keyKTogglesTheDisplayModeAndEOpensAndClosesTheInventory() {
		Session session = Main.start();
		// Both presses are joined into one string, so the check passes whichever mode the first
		// press reports.
		String toggled = session.run("key K") + session.run("key K");
		assertTrue(toggled.contains("[overlay] Chemistry display: Realistic\n"), toggled);
		assertTrue(toggled.contains("[overlay] Chemistry display: Immersive Science\n"), toggled);
		assertTrue(session.run("key E").contains("[screen] opened: "));
		assertTrue(session.run("key E").contains("[screen] closed\n"));
	}

	@Test
	void hoveringACrystalIdentifiesItsKnownMolecule() {
		Session session = Main.start();
		session.run("/immersive-science molecule give minecraft:sugar");
		// Before the molecule is learned, the crystal's tooltip shows a question mark instead of a
		// name.
		assertTrue(session.run("hover 0").contains("[tooltip] Crystal of ?\n"));
		session.run("key Escape");
		// Once the molecule is known, a hover asks the server to name it on the stack.
		session.run("/immersive-science molecule knowledge learn_all @s");
		assertFalse(session.run("hover 0").contains("[tooltip] Crystal of ?\n"));
	}

	@Test
	void scrollingOverASlotOrALabBlockSendsItsAdjustment() {
		Session session = Main.start();
		session.run("give immersive-science:goggles");
		session.run("hover 0");
		// Scrolling over the goggles in slot 0 sends a stack component with the new height, 5.
		assertTrue(session.run("scroll 1").contains("\"immersive-science:goggle_height\":5"));
		// The pipette's draw is the player's preference, kept on the server.
		session.run("give immersive-science:pipette");
		// Each wheel notch raises the pipette's draw by 5 mB, from 10 to 15.
		assertTrue(session.run("hover 1").contains("[tooltip] Draws: 10 mB\n"));
		session.run("scroll 1");
		assertTrue(session.run("hover 1").contains("[tooltip] Draws: 15 mB\n"));
		session.run("key Escape");

		session.run("place immersive-science:hotplate 1 64 0");
		// Alt with the wheel on the placed hotplate raises its target temperature, here to 105°C.
		assertTrue(session.run("altscroll 1").contains("[overlay] Target temperature: 105°C\n"));
		// Without Alt the hotplate ignores the wheel.
		assertTrue(session.run("scroll 1").isEmpty());
	}
}
