package com.selvora.immersivescience.common.progression;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Main;
import host.Session;

import org.junit.jupiter.api.Test;

class ResearchRecordTest {
	// A thermometer put on a flask of solution reads it, and the reading is recorded in the player's research with a
	// toast; on an empty flask it reads nothing.
	@Test
	void aReadingOfASolutionIsRecordedWithAToast() {
		Session session = Main.start();
		session.run("give immersive-science:erlenmeyer_flask");
		session.run("give immersive-science:erlenmeyer_flask 1 {\"immersive-science:solution\":{\"contents\":[{\"substance\":\"water\",\"volume\":250}]}}");
		session.run("give immersive-science:thermometer");
		String empty = session.run("slotclick 2 0");
		assertFalse(empty.contains("Temperature") || empty.contains("[toast]"), empty);
		String reading = session.run("slotclick 0 1");
		assertTrue(reading.contains("[overlay] Temperature: 20°C") && reading.contains("[toast] Observation Recorded"), reading);
	}
}
