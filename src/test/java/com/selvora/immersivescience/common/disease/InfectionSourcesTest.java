package com.selvora.immersivescience.common.disease;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import host.Main;
import host.Session;

import org.junit.jupiter.api.Test;

class InfectionSourcesTest {
	// A fox spawned while a disease is set for foxes carries it; its hit passes a contact disease on, and a hit
	// from a sick player's attacker takes it back.
	@Test
	void aContactDiseasePassesBothWaysWithAHitFromASpawnedMob() {
		Session session = Main.start();
		String uuid = DiseaseCourseTest.created(session, "pox", 1.0F, "contact");
		session.run("/immersive-science diseases type_specific set minecraft:fox " + uuid);
		Matcher fox = Pattern.compile("\\[host\\] spawned fox (\\S+)").matcher(session.run("spawn fox"));
		assertTrue(fox.find());
		session.run("/immersive-science debug true");
		assertTrue(session.run("damage 2 fox").contains("[chat] Disease contracted: " + uuid));

		session.run("/immersive-science mob_vector clear " + fox.group(1));
		assertFalse(session.run("/immersive-science mob_vector query " + fox.group(1)).contains(uuid));
		session.run("tick 20");
		session.run("damage 3 fox");
		assertTrue(session.run("/immersive-science mob_vector query " + fox.group(1)).contains("[chat] DiseaseInfo[uuid=" + uuid));
	}

	// A sick player leaves a contact disease on a block they use; the next player to use it catches it. An airborne
	// disease isn't left behind.
	@Test
	void aContactDiseaseIsLeftOnABlockAndCaughtFromIt() {
		Session session = Main.start();
		String contact = DiseaseCourseTest.created(session, "pox", 1.0F, "contact");
		String airborne = DiseaseCourseTest.created(session, "dense", 1.0F, "airborne");
		session.run("/immersive-science contract all @s");
		session.run("give immersive-science:swab");
		session.run("use 1 63 0");
		session.run("/immersive-science clear @s");
		session.run("/immersive-science debug true");
		session.run("give immersive-science:swab");
		session.run("select 1");
		String caught = session.run("use 1 63 0");
		assertTrue(caught.contains("[chat] Disease contracted: " + contact), caught);
		assertFalse(caught.contains(airborne), caught);
	}
}
