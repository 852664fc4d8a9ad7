/*
 * Fills a beaker with a water potion and reads the HUD twice: without goggles no contents show,
 * and with goggles equipped on the head it lists 250 mB Water.
 */
package com.selvora.immersivescience.client.hud;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Main;
import host.Session;

import org.junit.jupiter.api.Test;

class TooltipHudTest {
	@Test
	void gogglesShowTheContentsOfTheBlockUnderTheCrosshair() {
		Session session = Main.start();
		session.run("place immersive-science:beaker 1 64 0");
		session.run("give minecraft:potion 1 {\"minecraft:potion_contents\":{\"potion\":\"minecraft:water\"}}");
		session.run("use 1 64 0");
		assertFalse(session.run("hud").contains("Water"));
		session.run("give immersive-science:goggles");
		session.run("select 1");
		session.run("equip head");
		assertTrue(session.run("hud").contains("[hud] 250 mB Water\n"));
	}
}
