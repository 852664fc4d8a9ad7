package com.selvora.immersivescience.mixin;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Main;
import host.Session;

import org.junit.jupiter.api.Test;

class GearAndLabMixinsTest {
	// A face mask taken off turns dirty and can't be put on again; nobody eats inside a hazmat suit.
	@Test
	void wornGearTurnsDirtyAndASuitKeepsFoodOut() {
		Session session = Main.start();
		session.run("give immersive-science:face_mask");
		session.run("equip head");
		session.run("tick");
		session.run("slotclick 39 0");
		assertTrue(session.run("tick").contains("[held] 1 immersive-science:face_mask {\"immersive-science:dirty_gear\":{}}"));
		assertTrue(session.run("equip head").contains("[host] equip: can't put it on now"));
		assertTrue(session.run("useitem").contains("[host] use item, main hand: pass"));
		session.run("give immersive-science:hazmat_suit");
		session.run("select 1");
		session.run("equip chest");
		session.run("give minecraft:bread 2 {\"minecraft:food\":{\"nutrition\":5,\"saturation\":6.0,\"can_always_eat\":true}}");
		assertTrue(session.run("useitem").contains("[host] use item, main hand: fail"));
	}

	// A lab notebook on a lectern opens when the lectern is used, and comes back to a sneaking player.
	@Test
	void aLecternOpensTheLabNotebookItHolds() {
		Session session = Main.start();
		session.run("place minecraft:lectern 1 64 0");
		session.run("give immersive-science:lab_notebook");
		session.run("use 1 64 0");
		assertTrue(session.run("use 1 64 0").contains("[screen] opened: Lab Notebook"));
		session.run("key Escape");
		session.run("sneak");
		assertTrue(session.run("use 1 64 0").contains("[held] 1 immersive-science:lab_notebook"));
	}

	// An unbuttoned lab coat's tooltip tells how to button it; scrolling over it buttons it.
	@Test
	void aLabCoatTooltipAndTheScrollWheelButtonIt() {
		Session session = Main.start();
		session.run("give immersive-science:lab_coat");
		assertTrue(session.run("hover 0").contains("[tooltip] Scroll in the inventory to button or unbutton"));
		assertTrue(session.run("scroll 1").contains("\"immersive-science:lab_coat_buttoned\":{}"));
	}

	// Alt and use on a waste bin takes its bag out, where a plain use would not.
	@Test
	void altUseCollectsFromAWasteBin() {
		Session session = Main.start();
		session.run("place immersive-science:biohazard_waste_bin 1 64 0");
		session.run("give immersive-science:swab");
		session.run("use 0 63 1");
		session.run("use 1 64 0");
		assertTrue(session.run("altuse 1 64 0").contains("[held] 1 immersive-science:biohazard_waste_bag"));
	}

	// While the thermometer's reading shows, the HUD draws no crosshair.
	@Test
	void theThermometerReadingHidesTheCrosshair() {
		Session session = Main.start();
		session.run("give immersive-science:thermometer");
		session.run("sneak");
		session.run("hold 20");
		assertFalse(session.run("icons").contains("hud/crosshair"));
		session.run("tick 30");
		assertTrue(session.run("icons").contains("hud/crosshair"));
	}
}
