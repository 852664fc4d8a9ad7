package com.selvora.immersivescience;

import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Main;
import host.Session;

/** The host lines the tests play through: several at once, one whose answer is checked, a goggled start. */
public final class HostLines {
	private HostLines() {
	}

	public static Session goggled() {
		Session session = Main.start();
		run(session, "give immersive-science:goggles", "useitem");
		return session;
	}

	// Runs the line and checks that the player saw the text.
	public static void sees(Session session, String line, String text) {
		String seen = session.run(line);
		assertTrue(seen.contains(text), seen);
	}

	public static void run(Session session, String... lines) {
		for (String line : lines) {
			session.run(line);
		}
	}
}
