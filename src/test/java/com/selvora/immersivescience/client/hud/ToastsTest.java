/*
 * Drives one player through several events and checks each toast: falling sick from a random
 * disease and recovering, recording a specimen by swabbing oneself, learning a molecule, and
 * overdosing on two injected doses.
 */
package com.selvora.immersivescience.client.hud;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import host.Main;
import host.Session;

import org.junit.jupiter.api.Test;

class ToastsTest {
	@Test
	void sicknessRecoveryResearchMoleculeAndOverdoseEachShowAToast() {
		Session session = Main.start();
		session.run("/immersive-science diseases create_random 1");
		session.run("/immersive-science contract all @s");
		assertTrue(session.run("/immersive-science activate_all @s").contains("[toast] You feel sick...\n"));
		// A swab of oneself records a specimen.
		session.run("give immersive-science:swab");
		session.run("sneak");
		assertTrue(session.run("useitem").contains("[toast] Specimen Recorded\n"));
		// Searches the clear command's output and the next tick's output together, so the toast
		// may appear in either.
		assertTrue((session.run("/immersive-science clear @s") + session.run("tick")).contains("[toast] You recovered!\n"));

		session.run("/immersive-science molecule give minecraft:sugar");
		// Takes the crystal's uuid, an int array, from the output of selecting the stack. The
		// syringes below reuse it as their molecule_uuid.
		Matcher molecule = Pattern.compile("crystal\":\\{.*?\"uuid\":\\[([-0-9,]+)]").matcher(session.run("select 1"));
		assertTrue(molecule.find());
		session.run("/immersive-science molecule knowledge learn_all @s");
		assertTrue(session.run("tick").contains("[toast] New molecule"));
		// Two doses of potency 9 pass the overdose threshold of 10.
		for (int slot = 2; slot <= 3; slot++) {
			session.run("give immersive-science:syringe 1 {\"immersive-science:medication\":{\"molecule_uuid\":[" + molecule.group(1)
					+ "],\"form\":\"injection\",\"potency\":9}}");
			session.run("select " + slot);
			session.run("sneak");
			// The check holds only if the toast is missing after the first dose, in slot 2, and
			// present after the second, in slot 3.
			assertTrue(session.run("hold 40").contains("[toast] Overdose!\n") == (slot == 3));
		}
	}
}
