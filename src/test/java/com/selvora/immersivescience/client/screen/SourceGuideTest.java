package com.selvora.immersivescience.client.screen;

import static com.selvora.immersivescience.HostLines.run;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Main;
import host.Session;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

class SourceGuideTest {
	private static final String WATER = "\"immersive-science:solution\":{\"contents\":[{\"substance\":\"water\",\"volume\":250}]}";

	// Charcoal swirled in water is learned as a source; once its substances are separated on a column and one is
	// fully analysed (spectrograph filed and pondered), that substance's page offers the charcoal method, which pins
	// as a guide on the HUD.
	@Test
	void anAnalysedSourcesMethodPinsAsAGuideOnTheHud() {
		Session session = Main.start();
		run(session, "give immersive-science:goggles",
				"useitem", "give immersive-science:nitrile_gloves", "useitem",
				"place immersive-science:ring_stand 1 64 2", "give immersive-science:erlenmeyer_flask", "use 1 64 2 north 0.5 0.2 0",
				"give immersive-science:burette", "use 1 64 2", "give immersive-science:chromatography_resin",
				"use 1 64 2",
				"give immersive-science:erlenmeyer_flask 1 {" + WATER + ",\"immersive-science:beaker_solid\":{\"id\":\"minecraft:charcoal\",\"count\":1}}",
				"hold 200 alt", "use 1 64 2", "tick 210",
				"altscroll 1", "tick 100",
				"use 1 64 2 north 0.5 0.2 0");
		// The fraction eluted into the flask is the unknown that gets analysed.
		Matcher eluate = Pattern.compile("Erlenmeyer Flask — \\?-(\\d)").matcher(session.run("hud"));
		assertTrue(eluate.find());
		String k = eluate.group(1);
		run(session, "give immersive-science:pipette",
				"use 1 64 2 north 0.5 0.2 0", "select 1", "give immersive-science:cuvette",
				"slotclick 0 1", "place immersive-science:spectrometer 0 64 2", "use 0 64 2 north 0.82 0.22 0.1",
				"use 0 64 2 north 0.67 0.31 0.04", "tick 200", "give minecraft:paper",
				"use 0 64 2 north 0.28 0.1 0.1", "use 0 64 2 north 0.5 0.6 0.045", "click PRINT SPECTROGRAPH",
				"key Escape", "use 0 64 2 north 0.28 0.1 0.1", "give immersive-science:lab_notebook",
				"select 2", "useitem", "key Escape",
				"slotclick 1 2", "useitem",
				"click Substances", "click ?-" + k, "scroll -1", "click Laboratory Records (1)", "click ?-" + k,
				"click Ponder spectrograph · reveal functional groups", "key Escape", "useitem", "click Home", "click Substances",
				"click I-" + k, "scroll -1", "click Sources & Methods (1)", "click METHOD 1 · Aqueous extraction", "click Pin",
				"key Escape");
		String hud = session.run("hud");
		assertTrue(hud.contains("[hud] Pinned Source Method\n[hud] item.minecraft.charcoal\n[hud] 1. Add\n"), hud);
	}
}
