/*
 * Runs a spectrometer analysis on a cuvette of water and checks that the analysis screen allows
 * printing the spectrograph only once paper is in the tray.
 */
package com.selvora.immersivescience.client.screen;

import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Main;
import host.Session;

import org.junit.jupiter.api.Test;

class SpectrometerScreenTest {
	@Test
	void theDisplayPrintsAFinishedSpectrographOnlyWithPaperInTheTray() {
		Session session = Main.start();
		session.run("place immersive-science:spectrometer 0 64 2");
		// A cuvette of water into the dock, then the start button; the run takes some 200 ticks.
		session.run("give immersive-science:cuvette 1 {\"immersive-science:solution\":{\"contents\":[{\"substance\":\"water\",\"volume\":3}]}}");
		// Each click position is a different part of the block's north face: the cuvette dock,
		// then the start button.
		session.run("use 0 64 2 north 0.82 0.22 0.1");
		session.run("use 0 64 2 north 0.67 0.31 0.04");
		session.run("tick 200");
		// This point on the face is the display, which opens the analysis screen.
		assertTrue(session.run("use 0 64 2 north 0.5 0.6 0.045").contains("[screen] opened: Spectrometer Analysis\n"));
		assertTrue(session.run("screen").contains("[screen] MOLECULAR READY\n"));
		// With no paper loaded, the print button is disabled even though the result is ready.
		assertTrue(session.run("click PRINT SPECTROGRAPH").contains("[host] click: PRINT SPECTROGRAPH is disabled\n"));
		session.run("key Escape");
		session.run("give minecraft:paper");
		// Paper in hand, clicking this lower point puts it into the tray.
		session.run("use 0 64 2 north 0.28 0.1 0.1");
		session.run("use 0 64 2 north 0.5 0.6 0.045");
		assertTrue(session.run("click PRINT SPECTROGRAPH").contains("[overlay] Report printed — collect it from the paper tray\n"));
	}
}
