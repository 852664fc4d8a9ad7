package com.selvora.immersivescience.common.block;

import static com.selvora.immersivescience.HostLines.run;
import static com.selvora.immersivescience.HostLines.sees;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Main;
import host.Session;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/** The petri dish placed at 1 64 2 before the player at 0 64 0, who wears goggles and gloves. */
class CulturePlateBlockTest {
	private static final String DISH = "use 1 64 2";

	@Test
	void aStrengthPotionMutatesTheSmearedCultureAndAnAcidPipetteWipesIt() {
		Session session = equipped();
		run(session, "/immersive-science diseases create_random 1", "/immersive-science contract all @s",
				"place immersive-science:petri_dish 1 64 2", "give minecraft:sugar", DISH);
		sees(session, "hud", "[hud] Contains nutrient agar\n");
		run(session, "give immersive-science:swab", "sneak");
		String swab = session.run("useitem");
		Matcher strain = Pattern.compile("\"sample\":\\[(\\[[-0-9,]+])]").matcher(swab);
		assertTrue(strain.find(), swab);
		session.run(DISH);
		sees(session, "hud", "[hud] Sample from Player\n");
		// The potion is used up and its bottle comes back; the culture's source is no longer known.
		run(session, "give minecraft:potion 1 {\"minecraft:potion_contents\":{\"potion\":\"minecraft:strength\"}}", "select 1");
		sees(session, DISH, "[held] 1 minecraft:glass_bottle\n");
		sees(session, "hud", "[hud] Sample from ?\n");

		// Picked up with an empty hand, the dish carries the agar and the mutated strain, under a new id; placed again, it has
		// them back.
		session.run("select 2");
		String dish = session.run(DISH);
		assertTrue(dish.contains("[held] 1 immersive-science:petri_dish {\"immersive-science:sample\":{\"sample\":[["), dish);
		assertFalse(dish.contains(strain.group(1)), dish);
		// Sneaking with the bottle only aims at the dish.
		run(session, "use 1 63 2", "select 1", "sneak", DISH);
		sees(session, "hud", "[hud] Contains nutrient agar\n[hud] Sample from ?\n");

		// Acid drawn from a beaker with a pipette is tested on the culture: pH 1 kills it.
		run(session, "place immersive-science:beaker 1 64 -2", "give immersive-science:acid_ampoule", "select 2", "use 1 64 -2",
				"give immersive-science:pipette", "use 1 64 -2", DISH);
		assertFalse(session.run("hud").contains("Sample from"));
	}

	@Test
	void spottedPaperDevelopsInDeionizedWaterIntoAChromatogram() {
		Session session = equipped();
		// The insoluble ampoule's compound, poured into a beaker and spotted on paper with a pipette.
		run(session, "give immersive-science:insoluble_solution_ampoule", "tick", "place immersive-science:beaker 1 64 -2", "use 1 64 -2",
				"give immersive-science:pipette", "use 1 64 -2", "give immersive-science:chromatography_paper 2",
				"place immersive-science:petri_dish 1 64 2", "select 1");
		sees(session, DISH, "[overlay] Spot a sample on the paper first\n");
		run(session, "slotclick 0 1", "select 0");
		sees(session, DISH, "[overlay] Chromatography paper inserted\n");
		run(session, "give immersive-science:graduated_cylinder 1 {\"immersive-science:solution\":{\"contents\":"
				+ "[{\"substance\":\"deionized_water\",\"volume\":50}]}}", DISH, "tick 100");
		sees(session, "hud", "[hud] Developing: 50%\n[hud] Mobile phase ready for screening\n");
		sees(session, "tick 100", "[toast] Observation Recorded\n");
		run(session, "select 3");
		sees(session, DISH, "\"immersive-science:chromatogram\":{\"bands\":[{");
	}

	private static Session equipped() {
		Session session = Main.start();
		run(session, "give immersive-science:goggles", "useitem", "give immersive-science:nitrile_gloves", "useitem");
		return session;
	}
}
