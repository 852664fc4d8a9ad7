package com.selvora.immersivescience.common.progression;

import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Main;
import host.Session;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

class WorldElementMappingTest {
	@Test
	void theMappingSentOnJoinNamesElementsOnTheClient() {
		Session session = Main.start();
		// The server's identity for carbon, e.g. "C (Carbon, Z=6) -> Yellow [Y] role=BACKBONE".
		String mapping = session.run("/immersive-science chemistry mapping query");
		Matcher carbon = Pattern.compile("\\(Carbon, Z=6\\) -> (.+) \\[(.+)] role=").matcher(mapping);
		assertTrue(carbon.find(), mapping);
		// The client names the element in a report's tooltip from the identities it received on join.
		session.run("give immersive-science:elemental_analysis_report 1 {\"immersive-science:elemental_analysis_report\":{\"atomic_number\":6}}");
		String report = session.run("hover 0");
		assertTrue(report.contains("[tooltip] Elemental Analysis Report: " + carbon.group(2) + "\n"
				+ "[tooltip] " + carbon.group(1) + " (" + carbon.group(2) + ")\n"), report);
	}
}
