package com.selvora.immersivescience.common.item;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import host.Main;
import host.Session;

import org.junit.jupiter.api.Test;

class GlasswareItemsTest {
	// In the inventory a flask pours into a single empty test tube (not into a stack of them) and a graduated cylinder
	// pours its chosen 50 mB; held with Alt and use, a flask with a solution is swirled.
	@Test
	void glasswarePoursInTheInventoryAndAFlaskIsSwirled() {
		Session session = Main.start();
		session.run("give immersive-science:test_tube");
		session.run("give immersive-science:erlenmeyer_flask 1 " + water(300));
		String poured = session.run("slotclick 1 0");
		assertTrue(poured.contains("[slot 0] 1 immersive-science:test_tube " + water(100).replace("}}", "},\"minecraft:max_stack_size\":1}")), poured);
		session.run("give immersive-science:test_tube 2");
		assertTrue(session.run("slotclick 1 2").contains("[slot 2] 1 immersive-science:erlenmeyer_flask"));
		session.run("give immersive-science:graduated_cylinder 1 " + water(200));
		session.run("give immersive-science:beaker");
		assertTrue(session.run("slotclick 3 4").contains("[slot 4] 1 immersive-science:beaker " + water(50).replace("}}", "},\"minecraft:max_stack_size\":1}")));

		session.run("select 2");
		String swirled = session.run("hold 8 alt");
		assertTrue(swirled.contains("[overlay] Swirling - Mixing: 0%") && swirled.contains("\"immersive-science:manual_stirring\":{\"stored_ticks\":"), swirled);
	}

	// A scoopula takes the powder from a weigh boat and puts it into a test tube, but not into one that holds a solution;
	// an insoluble-solution ampoule fills itself once carried.
	@Test
	void aScoopulaMovesPowderAndTheAmpouleFillsItself() {
		Session session = Main.start();
		Matcher uuid = Pattern.compile("\"uuid\":(\\[[-0-9,]+\\])").matcher(session.run("/immersive-science molecule give minecraft:sugar"));
		assertTrue(uuid.find());
		session.run("give immersive-science:weigh_boat 1 {\"immersive-science:crystal\":{\"uuid\":" + uuid.group(1) + ",\"color\":0,"
				+ "\"mass_milligrams\":2000,\"compact_summary\":true}}");
		session.run("give immersive-science:scoopula");
		session.run("give immersive-science:test_tube 1 " + water(10));
		session.run("give immersive-science:test_tube");
		assertTrue(session.run("slotclick 2 1").contains("[slot 1] 1 immersive-science:weigh_boat\n"));
		assertTrue(session.run("slotclick 2 3").contains("[slot 3] 1 immersive-science:scoopula {\"immersive-science:crystal\":"));
		assertTrue(session.run("slotclick 3 4").contains("[slot 4] 1 immersive-science:test_tube {\"immersive-science:crystal\":"));

		session.run("give immersive-science:insoluble_solution_ampoule");
		session.run("select 5");
		assertTrue(session.run("tick").contains("[held] 1 immersive-science:insoluble_solution_ampoule {\"immersive-science:solution\":{\"contents\":[{\"uuid\":"));
	}

	// Powder on a weigh boat pours straight into an empty test tube.
	@Test
	void aWeighBoatPoursPowderIntoAnEmptyTestTube() {
		Session session = Main.start();
		session.run("give immersive-science:weigh_boat 1 {\"immersive-science:crystal\":{\"uuid\":[1,2,3,4],\"color\":0,\"mass_milligrams\":2000}}");
		session.run("give immersive-science:test_tube");
		assertTrue(session.run("slotclick 0 1").contains("[slot 1] 1 immersive-science:test_tube {\"immersive-science:crystal\":"));
	}

	private static String water(int volume) {
		return "{\"immersive-science:solution\":{\"contents\":[{\"substance\":\"water\",\"volume\":" + volume + "}]}}";
	}
}
