package com.selvora.immersivescience.common.block;

import static com.selvora.immersivescience.HostLines.goggled;
import static com.selvora.immersivescience.HostLines.run;
import static com.selvora.immersivescience.HostLines.sees;
import static org.junit.jupiter.api.Assertions.assertFalse;

import host.Main;
import host.Session;

import org.junit.jupiter.api.Test;

/**
 * The hotplate at 0 64 2 faces the player at 0 64 0, so its buttons are on its north face: heating at x 0.75, the stir
 * bar at x 0.25, both 0.14 up; the vessel on top is clicked at 0.5 up.
 */
class HotplateBlockTest {
	private static final String HEATING = "0 64 2 north 0.75 0.14 0.11";
	private static final String STIR_BAR = "0 64 2 north 0.25 0.14 0.11";
	private static final String VESSEL = "0 64 2 north 0.5 0.5 0.306";

	@Test
	void aCrystalDissolvedOnTheHotplateIsBoiledDownIntoACrystalAgain() {
		Session session = goggled();
		run(session, "place immersive-science:hotplate 0 64 2", "give immersive-science:graduated_cylinder");
		sees(session, "use 0 64 2", "[overlay] A Graduated Cylinder cannot go on the hotplate\n");
		run(session, "give immersive-science:beaker 1 {\"immersive-science:solution\":{\"contents\":[{\"substance\":\"water\",\"volume\":300}]}}",
				"select 1", "use 0 64 2");
		sees(session, "hud", "[hud] Vessel: Beaker\n[hud] 300 mB Water\n");
		// A crystal ground in the mortar, brought over as powder on a scoopula, dissolves while the bar stirs.
		run(session, "/immersive-science molecule give minecraft:sugar", "place immersive-science:mortar_and_pestle 1 64 2", "use 1 64 2");
		for (int i = 0; i < 6; i++) {
			run(session, "altuse 1 64 2", "tick");
		}
		run(session, "give immersive-science:scoopula", "use 1 64 2", "use " + STIR_BAR, "use " + VESSEL, "tick 100");
		sees(session, "hud", "[hud] Dissolving Crystal of ? (");
		session.run("tick 200");
		sees(session, "hud", "[hud] Boiling off Water (0%)\n[hud] Turn the heating on\n");
		// Heating on, the target raised to 120 °C with Alt and the wheel; the plate warms up step by step.
		run(session, "select 2", "use " + HEATING, "altscroll 1", "altscroll 1", "altscroll 1");
		sees(session, "altscroll 1", "[overlay] Target temperature: 120°C\n");
		session.run("tick 200");
		sees(session, "hud", "[hud] Heating: On\n[hud] Temperature: 86°C / 120°C\n");
		// Without stirring, the water boils off and what is left concentrates into a crystal, taken by hand.
		run(session, "use " + STIR_BAR, "altuse " + VESSEL, "tick 1400");
		sees(session, "hud", "[hud] Crystal of ?\n");
		sees(session, "use " + VESSEL, "[held] 1 immersive-science:crystal {\"immersive-science:crystal\":{\"uuid\":");
	}

	@Test
	void alternateUseGivesAPieceBackBesideAFullStackInTheHand() {
		Session session = Main.start();
		run(session, "place immersive-science:hotplate 0 64 2",
				"give immersive-science:beaker 1 {\"immersive-science:solution\":{\"contents\":[{\"substance\":\"water\",\"volume\":300}]}}",
				"use 0 64 2", "give minecraft:coal 2", "use " + VESSEL, "use " + VESSEL, "give minecraft:coal 64");
		assertFalse(session.run("altuse " + VESSEL).contains("[held]"));
	}

	@Test
	void anEmptyHandOnTheHotplateLoadsThePinnedProcedure() {
		Session session = goggled();
		run(session, "place immersive-science:hotplate 0 64 2");
		sees(session, "use 0 64 2", "[host] use on block, main hand: pass\n");
		// Iron in acid notes a procedure, which the notebook pins.
		run(session, "give immersive-science:beaker 1 {\"immersive-science:solution\":{\"contents\":[{\"substance\":\"acid\",\"volume\":30}]}}",
				"use 1 63 2", "give immersive-science:iron_shavings", "use 1 64 2 north 0.5 0.3 0.306", "give immersive-science:lab_notebook",
				"useitem", "click Procedures", "click iron acid single displacement  2:1  100% yield, 100% purity");
		session.run("click Pin procedure");
		sees(session, "screen", "[screen] Unpin procedure\n");
		run(session, "key escape", "select 1");
		sees(session, "use 0 64 2", "[overlay] Protocol loaded: 2:1 for 0.05 seconds\n");
		// The plate now heats toward the middle of its range with the stir bar off, as the procedure says.
		run(session, "altuse " + HEATING);
		sees(session, "hud", "[hud] Heating: On\n[hud] Temperature: 20°C / 135°C\n");
		run(session, "altuse " + STIR_BAR);
		sees(session, "hud", "[hud] Stir bar: Off\n");
	}
}
