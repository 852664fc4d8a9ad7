/*
 * Fills a beaker at 1 64 0 from a water potion, then reads the HUD with each of two tools
 * selected: the meter gives the number, pH 7.0, and the paper gives only the band, Neutral.
 */
package com.selvora.immersivescience.client.hud;

import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Main;
import host.Session;

import org.junit.jupiter.api.Test;

class LabMeasurementHudTest {
	@Test
	void thePhMeterReadsTheValueAndPhPaperItsBand() {
		Session session = Main.start();
		session.run("place immersive-science:beaker 1 64 0");
		session.run("give minecraft:potion 1 {\"minecraft:potion_contents\":{\"potion\":\"minecraft:water\"}}");
		session.run("use 1 64 0");
		session.run("give immersive-science:ph_meter");
		session.run("select 1");
		String meter = session.run("hud");
		assertTrue(meter.contains("[hud] pH: 7.0\n"), meter);
		session.run("give immersive-science:ph_paper");
		session.run("select 2");
		String paper = session.run("hud");
		assertTrue(paper.contains("[hud] pH: Neutral\n"), paper);
	}
}
