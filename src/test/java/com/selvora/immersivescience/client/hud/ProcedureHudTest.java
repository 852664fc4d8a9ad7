/*
 * Plays through noting, pinning and unpinning a procedure. Iron shavings in a beaker of acid note
 * a procedure card and the notebook pins it. The HUD then guides through it only while no screen
 * is open, and only until it is unpinned.
 */
package com.selvora.immersivescience.client.hud;

import static com.selvora.immersivescience.HostLines.run;
import static com.selvora.immersivescience.HostLines.sees;
import static org.junit.jupiter.api.Assertions.assertFalse;

import host.Main;
import host.Session;

import org.junit.jupiter.api.Test;

class ProcedureHudTest {
	/**
	 * The card's text as the screen lists it, which is also the text clicked to select that card.
	 */
	private static final String PROCEDURE = "iron acid single displacement  2:1  100% yield, 100% purity";

	@Test
	void aProcedurePinnedInTheNotebookIsGuidedOnTheHudUntilUnpinned() {
		Session session = Main.start();
		// Iron in acid notes a procedure.
		run(session, "give immersive-science:beaker 1 {\"immersive-science:solution\":{\"contents\":[{\"substance\":\"acid\",\"volume\":30}]}}",
				"use 1 63 2", "give immersive-science:iron_shavings", "use 1 64 2 north 0.5 0.3 0.306", "give immersive-science:lab_notebook",
				"useitem");
		// Nothing is pinned yet, so the notebook's own unpin button is off.
		sees(session, "click Unpin", "[host] click: Unpin is disabled\n");
		session.run("click Procedures");
		sees(session, "screen", "[screen] PROCEDURE CARDS\n[screen] Repeatable ratios, conditions, and expected results\n[screen] " + PROCEDURE + "\n");
		run(session, "click " + PROCEDURE, "click Pin procedure");
		// The guide stays hidden while a screen is open.
		assertFalse(session.run("hud").contains("Pinned Procedure"));
		session.run("key escape");
		sees(session, "hud", "[hud] Pinned Procedure\n[hud] iron acid single displacement\n[hud] 1. Measure\n");
		// Unpinning goes through the notebook again, so it is reopened with useitem and closed
		// before the HUD is checked.
		run(session, "useitem", "click Unpin", "key escape");
		assertFalse(session.run("hud").contains("Pinned Procedure"));
	}
}
