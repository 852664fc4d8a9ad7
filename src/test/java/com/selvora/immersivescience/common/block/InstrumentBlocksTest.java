/*
 * Drives a scripted session through command strings: each test places an instrument, loads it,
 * clicks parts of its face chosen by hit fractions, advances ticks, and reads back the HUD,
 * overlay and held-item lines the session prints. Each test opens its own session, all but one
 * through goggled so HUD reads work. run sends several commands in order, and sees pairs one
 * command with text its output is expected to hold. Later steps rely on state left by earlier
 * ones, such as the selected slot, what sits in the block and what is in the hand, so commands
 * cannot be reordered freely.
 */
package com.selvora.immersivescience.common.block;

import static com.selvora.immersivescience.HostLines.goggled;
import static com.selvora.immersivescience.HostLines.run;
import static com.selvora.immersivescience.HostLines.sees;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Main;
import host.Session;

import org.junit.jupiter.api.Test;

/**
 * The instruments, placed and used as a player does. The player stands at 0 64 0 looking south, so each instrument at
 * z 2 faces north and its buttons are clicked on its north face; the goggles put the HUD readout of the aimed part on
 * screen.
 */
class InstrumentBlocksTest {
	/**
	 * One alt-click on the mortar at 1 64 -2 is one grinding step; the mortar tests show five
	 * steps read 5/6 and the sixth turns it to Ready.
	 */
	private static final String GRIND = "altuse 1 64 -2";

	/**
	 * A click at 0.75 0.13 on the north face is the tare control. A plain use loads or unloads the
	 * pan.
	 */
	@Test
	void aBalanceWeighsTheVesselAndTaresOnlyWhenLoaded() {
		Session session = goggled();
		session.run("place immersive-science:scale 1 64 2");
		// Taring an empty pan is refused.
		assertFalse(session.run("use 1 64 2 north 0.75 0.13 0").contains("Scale tared"));
		// With the beaker on the pan and no tare yet, gross and net below read the same mass.
		run(session, "give immersive-science:beaker 1 {\"immersive-science:solution\":{\"contents\":[{\"substance\":\"water\",\"volume\":250}]}}",
				"use 1 64 2");
		sees(session, "hud", "[hud] Gross: 309.500 g\n[hud] Net: 309.500 g\n");
		sees(session, "use 1 64 2 north 0.75 0.13 0", "[overlay] Scale tared\n");
		// After the tare, a click at 0.4 across the face leaves a single Display line at zero,
		// because the tare absorbs the whole load.
		session.run("use 1 64 2 north 0.4 0.13 0");
		sees(session, "hud", "[hud] Display: 0.000 g\n");
		// The empty hand takes the beaker back off the pan with its solution intact.
		sees(session, "use 1 64 2", "[held] 1 immersive-science:beaker {\"immersive-science:solution\"");
	}

	/**
	 * Two tubes are given, and the plain use loads them one at a time. With only one loaded, the
	 * start button at 0.75 0.15 is refused; after the second is loaded it starts.
	 */
	@Test
	void aCentrifugeRunsOnlyBalancedAndGivesTheTubesBackWhenStopped() {
		Session session = goggled();
		run(session, "place immersive-science:centrifuge 1 64 2",
				"give immersive-science:test_tube 2 {\"immersive-science:solution\":{\"contents\":[{\"substance\":\"water\",\"volume\":40}]}}",
				"use 1 64 2");
		sees(session, "use 1 64 2 north 0.75 0.15 0", "[overlay] The rotor is unbalanced\n");
		session.run("use 1 64 2");
		sees(session, "use 1 64 2 north 0.75 0.15 0", "[overlay] Centrifuge started\n");
		// 120 ticks are enough for the run to reach 100%.
		session.run("tick 120");
		sees(session, "hud", "[hud] Progress: 100%\n");
		// The rotor is locked while it runs.
		assertFalse(session.run("altuse 1 64 2").contains("[held]"));
		// Only after the stop does alt-use hand a tube back.
		sees(session, "use 1 64 2 north 0.75 0.15 0", "[overlay] Centrifuge stopped\n");
		sees(session, "altuse 1 64 2", "[held] 1 immersive-science:test_tube {\"immersive-science:solution\"");
	}

	/**
	 * The switch at 0.75 0.15 is pressed first with an empty basin, so the Off reading shows the
	 * refusal.
	 */
	@Test
	void aCoolingBasinSwitchesOnOnlyWithWaterAndCoolsAVessel() {
		Session session = goggled();
		run(session, "place immersive-science:cooling_basin 1 64 2", "use 1 64 2 north 0.75 0.15 0");
		sees(session, "hud", "[hud] Cooling: Off\n");
		// Filling with the water bucket leaves the empty bucket in slot 0, so slot 1 is selected
		// before the switch is pressed again.
		run(session, "give minecraft:water_bucket", "use 1 64 2", "select 1", "use 1 64 2 north 0.75 0.15 0");
		sees(session, "hud", "[hud] Cooling: On\n");
		run(session, "give immersive-science:beaker 1 {\"immersive-science:solution\":{\"contents\":[{\"substance\":\"water\",\"volume\":250}],"
				+ "\"temperature_celsius\":60}}", "use 1 64 2", "tick 200");
		// Back in the hand at the bath's 20 °C, which the solution no longer writes out.
		sees(session, "use 1 64 2 north 0.5 0.4 0.35", "[held] 1 immersive-science:beaker {\"immersive-science:solution\":{\"contents\":"
				+ "[{\"substance\":\"water\",\"volume\":250}],\"temperature_set_at_tick\":200}");
	}

	@Test
	void aCoolingBasinTakesOneBucketOfAStackAndIsPickedUpWithItsVesselOnce() {
		// No goggles here, since this test reads only held items and the inventory screen, never
		// the HUD.
		Session session = Main.start();
		run(session, "place immersive-science:cooling_basin 1 64 2", "give minecraft:water_bucket", "use 1 64 2", "give minecraft:bucket 2");
		// Using the bucket stack on the filled basin leaves 2 buckets in the hand, so only one
		// bucket of the stack is involved per click.
		sees(session, "use 1 64 2", "[held] 2 minecraft:bucket\n");
		run(session, "select 2", "give immersive-science:beaker 1 {\"immersive-science:solution\":{\"contents\":[{\"substance\":\"water\",\"volume\":250}]}}",
				"use 1 64 2", "sneak");
		sees(session, "use 1 64 2 north 0.25 0.15 0", "\"vessel\":{\"components\":{\"immersive-science:solution\"");
		// The beaker travels in the basin's item alone: none drops where the basin stood.
		run(session, "goto 1 64 2", "tick 10", "key E");
		assertFalse(session.run("screen").contains("immersive-science:beaker"));
	}

	@Test
	void aMortarGrindsACrystalWithAltClicksAndTheScoopulaTakesThePowder() {
		Session session = goggled();
		// Sugar is the first item tried, and it is refused; the crystal comes later.
		run(session, "place immersive-science:mortar_and_pestle 1 64 -2", "give minecraft:sugar");
		// Only crystals go in.
		assertFalse(session.run("use 1 64 -2").contains("[held] nothing"));
		// The mass command gives a 2000 mg crystal into the freshly selected empty slot, and the
		// use puts it in the mortar.
		run(session, "select 1", "/immersive-science chemistry mass give 2000", "use 1 64 -2");
		for (int i = 0; i < 5; i++) {
			session.run(GRIND);
		}
		sees(session, "hud", "[hud] Grinding: 5/6\n");
		session.run(GRIND);
		sees(session, "hud", "[hud] Ready: 0/6\n");
		run(session, "give immersive-science:scoopula");
		// Equal current and original mass show the six grinding steps lost no powder.
		sees(session, "use 1 64 -2", "\"mass_milligrams\":2000,\"original_mass_milligrams\":2000,\"compact_summary\":true}");
	}

	@Test
	void aDiffractometerAnalysesTheCrystalAndPrintsItsCrystallograph() {
		Session session = goggled();
		session.run("place immersive-science:diffractometer 1 64 2");
		// The print control at 0.3 0.12 0.16 is refused until an analysis has finished.
		sees(session, "use 1 64 2 north 0.3 0.12 0.16", "[overlay] Complete diffraction analysis before printing\n");
		// The stage is at 0.5 0.4 0.3. A 160-tick wait below is enough to complete the
		// diffraction.
		run(session, "/immersive-science chemistry mass give 1000", "use 1 64 2 north 0.5 0.4 0.3");
		sees(session, "hud", "[hud] Powder diffraction in progress\n");
		session.run("tick 160");
		sees(session, "hud", "[hud] Diffraction complete; sample may be\n[hud] retrieved\n");
		// The three sheets go onto the tray at 0.5 0.13 0.17 before printing. The next tray click
		// then hands out the printed sheet.
		run(session, "give minecraft:paper 3", "use 1 64 2 north 0.5 0.13 0.17", "use 1 64 2 north 0.3 0.12 0.16");
		String printed = session.run("use 1 64 2 north 0.5 0.13 0.17");
		assertTrue(printed.contains("[held] 1 immersive-science:crystallograph_paper {\"immersive-science:crystallograph\"")
				&& printed.contains("\"crystal_properties\":{\"system\":\"cubic\""), printed);
		// Hovered, the paper draws its crystallograph.
		sees(session, "hover 0", "[tooltip] Representative cubic\n");
		// Escape closes the tooltip view, so the world clicks that follow reach the block.
		session.run("key Escape");
		// The crystal comes back with its report.
		session.run("select 1");
		sees(session, "use 1 64 2 north 0.5 0.4 0.3", "\"immersive-science:crystallograph\":{");
	}

	@Test
	void hoppersFeedTheDiffractometerPaperAndTakeTheAnalysedCrystal() {
		Session session = goggled();
		// A hopper under a chest adds its sheets to the three already on the tray.
		run(session, "place immersive-science:diffractometer 1 65 2", "give minecraft:paper 3", "use 1 65 2 north 0.5 0.13 0.17",
				"place minecraft:chest 1 67 2", "place minecraft:hopper 1 66 2", "give minecraft:paper 5", "use 1 67 2", "slotclick 0 c0",
				"key Escape", "/immersive-science chemistry mass give 1000", "use 1 65 2 north 0.5 0.4 0.3", "tick 200");
		session.run("use 1 65 2 north 0.5 0.13 0.17");
		sees(session, "hud", "[hud] Paper tray: 8/16\n");
		// A hopper placed below takes the analysed crystal, and the stage shows empty.
		run(session, "place minecraft:hopper 1 64 2", "tick 20", "use 1 65 2 north 0.5 0.4 0.3");
		sees(session, "hud", "[hud] Insert a prepared Crystal\n");
	}

	@Test
	void aSpectrometerScansAPowderSlideAndPrintsTheSpectrograph() {
		Session session = goggled();
		// Carbon ground in the mortar, put on a slide with the scoopula.
		run(session, "place immersive-science:mortar_and_pestle 1 64 -2", "/immersive-science chemistry mass give 2000", "use 1 64 -2");
		// Six steps finish the grind, as in the mortar test.
		for (int i = 0; i < 6; i++) {
			session.run(GRIND);
		}
		run(session, "give immersive-science:scoopula", "use 1 64 -2", "give immersive-science:glass_slide", "slotclick 0 1", "select 1",
				"place immersive-science:spectrometer 1 64 2");
		// Before the slide is mounted, the click at 0.82 0.2 0.1 is refused and the start control
		// at 0.675 0.31 0.045 does nothing.
		sees(session, "use 1 64 2 north 0.82 0.2 0.1", "[overlay] The spectrometer cannot read this sample\n");
		sees(session, "use 1 64 2 north 0.675 0.31 0.045", "[overlay] Load a valid sample, select an unrun mode, or use the current session owner\n");
		// The click at 0.656 0.1 0.15 mounts the sample, after which the same start control runs
		// the scan over 220 ticks.
		session.run("use 1 64 2 north 0.656 0.1 0.15");
		session.run("use 1 64 2 north 0.675 0.31 0.045");
		sees(session, "tick 220", "[overlay] Molecular spectrograph ready on the display\n");
		// Two sheets go into the paper tray at 0.29 0.1 0.15. Printing from the analysis screen
		// puts the report there, and the same tray click collects it.
		run(session, "give minecraft:paper 2", "use 1 64 2 north 0.29 0.1 0.15");
		sees(session, "use 1 64 2 north 0.5 0.6 0.045", "[screen] opened: Spectrometer Analysis\n");
		sees(session, "click PRINT SPECTROGRAPH", "[overlay] Report printed — collect it from the paper tray\n");
		sees(session, "use 1 64 2 north 0.29 0.1 0.15", "[held] 1 immersive-science:spectrograph_paper {\"immersive-science:spectrograph\":{\"ir_peaks\":[36]");
	}

	@Test
	void aMicroscopeTakesAPreparedDishAndGivesItBack() {
		Session session = goggled();
		// The clean slide must stay in the hand, so the check below looks for the absence of an
		// empty hand.
		run(session, "place immersive-science:microscope 1 64 2", "give immersive-science:glass_slide");
		// A clean slide has nothing to look at and stays in the hand.
		assertFalse(session.run("use 1 64 2 north 0.5 0.3 0").contains("[held] nothing"));
		// The swab is used on the player while sneaking, then on the dish with sugar in it, so the
		// dish sample names the player as its source.
		run(session, "select 1", "place immersive-science:petri_dish 1 64 -2", "give minecraft:sugar", "use 1 64 -2",
				"give immersive-science:swab", "sneak", "useitem", "use 1 64 -2", "select 2");
		sees(session, "use 1 64 -2", "[held] 1 immersive-science:petri_dish {\"immersive-science:sample\":{\"source\":{\"name\":\"Player\"}}");
		sees(session, "use 1 64 2 north 0.5 0.3 0", "[held] nothing\n");
		// The top of the microscope, at 0.9, opens its viewing screen. Escape closes it before the
		// dish is taken back.
		sees(session, "use 1 64 2 north 0.5 0.9 0", "[screen] opened: ");
		run(session, "key escape");
		sees(session, "use 1 64 2 north 0.5 0.3 0", "[held] 1 immersive-science:petri_dish {\"immersive-science:sample\"");
	}
}
