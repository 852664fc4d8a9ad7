package com.selvora.immersivescience.common.block;

import static com.selvora.immersivescience.HostLines.goggled;
import static com.selvora.immersivescience.HostLines.run;
import static com.selvora.immersivescience.HostLines.sees;

import host.Session;

import org.junit.jupiter.api.Test;

/** The test tube rack and the biohazard waste bin, placed at 1 64 2 before the goggled player at 0 64 0. */
class RackAndWasteBinBlocksTest {
	@Test
	void aRackHoldsTubesThatAreFilledFromACylinderButNotFromABottle() {
		Session session = goggled();
		// The rack runs along z: the middle slot is hit at the top's centre, the end slot near x 0.2.
		run(session, "place immersive-science:test_tube_rack 1 64 2", "give immersive-science:test_tube 2", "use 1 64 2",
				"use 1 64 2 up 0.2 1 0.5", "give minecraft:potion 1 {\"minecraft:potion_contents\":{\"potion\":\"minecraft:water\"}}");
		sees(session, "use 1 64 2", "[host] use on block, main hand: pass\n");
		run(session, "give immersive-science:graduated_cylinder 1 {\"immersive-science:solution\":{\"contents\":"
				+ "[{\"substance\":\"water\",\"volume\":100}]}}", "select 1");
		sees(session, "use 1 64 2", "[held] 1 immersive-science:graduated_cylinder\n");
		sees(session, "hud", "[hud] 100 mB Water\n");
		// A scoopula has no business with a liquid; an empty hand takes the tube out with its water.
		run(session, "give immersive-science:scoopula", "select 2");
		sees(session, "use 1 64 2", "[host] use on block, main hand: pass\n");
		session.run("select 3");
		sees(session, "use 1 64 2", "[held] 1 immersive-science:test_tube {\"immersive-science:solution\":{\"contents\":"
				+ "[{\"substance\":\"water\",\"volume\":100}]}");
	}

	@Test
	void aWasteBinTakesUsedSwabsAndEmptiesGlasswareAndGivesABagWhenCollected() {
		Session session = goggled();
		run(session, "place immersive-science:biohazard_waste_bin 1 64 2", "give immersive-science:swab", "sneak", "useitem");
		sees(session, "use 1 64 2", "[held] nothing\n");
		run(session, "give immersive-science:beaker 1 {\"immersive-science:solution\":{\"contents\":[{\"substance\":\"water\",\"volume\":250}]}}");
		sees(session, "use 1 64 2", "[held] 1 immersive-science:beaker\n");
		// Clean things are not waste.
		run(session, "give minecraft:sugar", "select 1");
		sees(session, "use 1 64 2", "[host] use on block, main hand: pass\n");
		sees(session, "hud", "[hud] Filled: 2/25\n");
		run(session, "select 2", "sneak");
		sees(session, "use 1 64 2", "[held] 1 immersive-science:biohazard_waste_bag\n");
		sees(session, "hud", "[hud] Filled: 0/25\n");
	}
}
