/*
 * Hovers over stacks with given components and checks the tooltip lines they produce: an element
 * report, a chromatogram band, and a crystal's purity, which is shown only while goggles are worn.
 */
package com.selvora.immersivescience.client.screen;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Main;
import host.Session;

import org.junit.jupiter.api.Test;

class TooltipsTest {
	@Test
	void hoveredStacksShowTheirTooltipsAndComponents() {
		Session session = Main.start();
		// The atomic structure drawn for an element's report.
		session.run("give immersive-science:elemental_analysis_report 1 {\"immersive-science:elemental_analysis_report\":{\"atomic_number\":6}}");
		String report = session.run("hover 0");
		assertTrue(report.contains("[tooltip] ELECTRON CONFIGURATION\n[tooltip] [He]2s2 2p2\n"), report);
		session.run("key Escape");
		// A single band with retention 6000 and abundance 10000 basis points.
		session.run("give immersive-science:chromatography_paper 1 {\"immersive-science:chromatogram\":{\"bands\":[{\"uuid\":[1,2,3,4],"
				+ "\"immersive_name\":\"Blue dye\",\"color\":-16776961,\"retention_basis_points\":6000,\"abundance_basis_points\":10000,"
				+ "\"polarity\":\"polar\"}],\"fingerprint\":\"ab12\"}}");
		// Abundance of 10000 basis points is shown as 100%, and retention of 6000 falls in the
		// Medium wording.
		assertTrue(session.run("hover 1").contains("[tooltip] Blue dye - Medium retention, 100%\n"));
		session.run("key Escape");

		// A known molecule's crystal shows its analysis only through goggles.
		session.run("/immersive-science molecule give minecraft:sugar");
		session.run("/immersive-science molecule knowledge learn_all @s");
		// Without goggles, the known crystal's tooltip leaves out the analysis.
		assertFalse(session.run("hover 2").contains("Purity"));
		session.run("key Escape");
		session.run("give immersive-science:goggles");
		session.run("select 3");
		// The goggles are equipped on the head, not just held, before hovering again.
		session.run("equip head");
		assertTrue(session.run("hover 2").contains("[tooltip] Purity: 100%\n"));
	}
}
