package com.selvora.immersivescience.common.item;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Main;
import host.Session;

import org.junit.jupiter.api.Test;

class MeasuringItemsTest {
	// pH paper (one used up per reading) and the pH meter read a beaker's water, the thermometer its temperature (all with
	// Alt held); an empty beaker gives no reading. Held on a mob for 55 ticks, the thermometer tells whether it is sick.
	@Test
	void phToolsAndTheThermometerReadABeakerAndTheThermometerAMob() {
		Session session = Main.start();
		session.run("place immersive-science:beaker 1 64 0");
		session.run("place immersive-science:beaker -1 64 0");
		session.run("give minecraft:potion 1 {\"minecraft:potion_contents\":{\"potion\":\"minecraft:water\"}}");
		session.run("use 1 64 0");
		session.run("give immersive-science:ph_paper 4");
		session.run("select 1");
		String paper = session.run("altuse 1 64 0");
		assertTrue(paper.contains("[overlay] pH: Neutral") && paper.contains("[held] 3 immersive-science:ph_paper"), paper);
		assertFalse(session.run("altuse -1 64 0").contains("[overlay]"));
		session.run("give immersive-science:ph_meter");
		session.run("select 2");
		assertTrue(session.run("altuse 1 64 0").contains("[overlay] pH: 7.0"));
		session.run("give immersive-science:thermometer");
		session.run("select 3");
		assertTrue(session.run("altuse 1 64 0").contains("[overlay] Temperature: 20°C"));

		assertTrue(session.run("useitem").contains("[host] use item, main hand: pass"));
		session.run("spawn fox");
		// One passive mob in a hundred spawns diseased: this fox must be healthy.
		session.run("/immersive-science mob_vector clear @e[type=fox]");
		assertTrue(session.run("useon fox").contains("[host] use item, main hand: consume"));
		session.run("tick 50");
		assertFalse(session.run("hud").contains("Healthy"));
		session.run("tick 5");
		assertTrue(session.run("hud").contains("[hud] Healthy"));
		session.run("/immersive-science diseases create_random 1");
		session.run("/immersive-science mob_vector init @e[type=fox,limit=1]");
		session.run("tick 10");
		session.run("useon fox");
		session.run("tick 55");
		assertTrue(session.run("hud").contains("[hud] Sick"));
	}
}
