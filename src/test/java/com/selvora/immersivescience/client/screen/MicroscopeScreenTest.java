/*
 * Follows a disease sample from the sick player into the microscope and renames the disease on its
 * screen. It checks that an empty name cannot be submitted and that the new name comes back from
 * the server when the microscope is opened again.
 */
package com.selvora.immersivescience.client.screen;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import host.Main;
import host.Session;

import org.junit.jupiter.api.Test;

class MicroscopeScreenTest {
	@Test
	void aDiseaseSeenUnderTheMicroscopeIsNamedButNotWithAnEmptyName() {
		Session session = Main.start();
		session.run("/immersive-science diseases create_random 1");
		// Takes the first disease name from the list output; the random disease has no fixed name.
		Matcher disease = Pattern.compile("name='(\\w+)'").matcher(session.run("/immersive-science diseases list"));
		assertTrue(disease.find());
		// The player's own sample: a swab of the sick player, onto a glass slide, under the microscope.
		session.run("/immersive-science contract all @s");
		session.run("give immersive-science:swab");
		session.run("sneak");
		session.run("useitem");
		session.run("give immersive-science:glass_slide");
		session.run("slotclick 0 1");
		session.run("place immersive-science:microscope 0 64 2");
		session.run("select 1");
		// The first use puts the slide into the microscope; the second, aimed near the top of the
		// block, opens the screen.
		session.run("use 0 64 2");
		assertTrue(session.run("use 0 64 2 up 0.5 0.9 0.5").contains("[screen] opened: \n"));

		session.run("click " + disease.group(1));
		session.run("click Rename");
		// The number of backspaces equals the name's length, which empties the field.
		for (int i = 0; i < disease.group(1).length(); i++) {
			session.run("key Backspace");
		}
		// With the field empty, Done is disabled and the click does nothing.
		assertTrue(session.run("click Done").contains("[host] click: Done is disabled\n"));
		session.run("type Sniffles");
		session.run("click Done");
		session.run("key Escape");
		// Opened again, the microscope shows the name the server keeps.
		session.run("use 0 64 2 up 0.5 0.9 0.5");
		session.run("click Sniffles");
		assertTrue(session.run("screen").contains("[screen] Sniffles\n"));
	}
}
