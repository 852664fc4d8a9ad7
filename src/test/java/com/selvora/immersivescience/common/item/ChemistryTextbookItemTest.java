package com.selvora.immersivescience.common.item;

import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Main;
import host.Session;

import org.junit.jupiter.api.Test;

class ChemistryTextbookItemTest {
	// Using the textbook has the server send its unlocks, and the client opens the book on them.
	@Test
	void theTextbookOpensOnTheClient() {
		Session session = Main.start();
		session.run("give immersive-science:chemistry_textbook");
		assertTrue(session.run("useitem").contains("[screen] opened: Chemistry Textbook"));
		assertTrue(session.run("screen").contains("[screen] CHEMISTRY TEXTBOOK"));
	}
}
