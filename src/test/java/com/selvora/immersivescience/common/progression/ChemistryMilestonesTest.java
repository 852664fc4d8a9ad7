package com.selvora.immersivescience.common.progression;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Main;
import host.Session;

import org.junit.jupiter.api.Test;

class ChemistryMilestonesTest {
	private static final String WATER = "\"immersive-science:solution\":{\"contents\":[{\"substance\":\"water\",\"volume\":250}]}";

	// Swirling a source in water until it dissolves grants the extraction milestone, announced once however many
	// items follow; coal wants an acid, so swirling it in water grants nothing.
	@Test
	void dissolvingASourceInWaterMakesTheExtractionAdvancementOnce() {
		Session session = Main.start();
		session.run("give immersive-science:erlenmeyer_flask 1 {" + WATER + ",\"immersive-science:beaker_solid\":{\"id\":\"minecraft:coal\",\"count\":1}}");
		String coal = session.run("hold 200 alt");
		assertFalse(coal.contains("advancement") || coal.contains("Dissolving"), coal);
		session.run("give immersive-science:erlenmeyer_flask 1 {" + WATER + ",\"immersive-science:beaker_solid\":{\"id\":\"minecraft:charcoal\",\"count\":2}}");
		session.run("select 1");
		String charcoal = session.run("hold 400 alt");
		assertEquals(1, charcoal.split("\\[chat\\] Player has made the advancement \\[Extraction\\]", -1).length - 1, charcoal);
		assertTrue(charcoal.contains("Dissolving: 100%"), charcoal);
	}
}
