package com.selvora.immersivescience.common.block;

import static com.selvora.immersivescience.HostLines.run;
import static com.selvora.immersivescience.HostLines.sees;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Main;
import host.Session;

import org.junit.jupiter.api.Test;

/**
 * The ring stand at 1 64 2, facing the player at 0 64 0: its lower clamp is clicked low on the north face, its upper
 * slot at the top (above the block once a tall attachment hangs there). Gloves keep the ampoules off the skin and the
 * goggles put the stand's readout on screen.
 */
class TitrationStandBlockTest {
	private static final String LOWER = "use 1 64 2 north 0.5 0.2 0";
	private static final String UPPER = "use 1 64 2";

	@Test
	void aBuretteOfBaseTitratesTheClampedAcidToItsEndpoint() {
		Session session = equipped();
		// 50 mB of acid measured out of a beaker with a graduated cylinder, which is then clamped.
		run(session, "place immersive-science:beaker 1 64 -2", "give immersive-science:acid_ampoule", "use 1 64 -2",
				"give immersive-science:graduated_cylinder", "use 1 64 -2", "place immersive-science:ring_stand 1 64 2", LOWER);
		sees(session, "hud", "[hud] Vessel: Graduated Cylinder — Acid 50\n");
		run(session, "give immersive-science:burette", UPPER, "give immersive-science:base_ampoule", UPPER);
		sees(session, "hud", "[hud] Stopcock: Closed (hold Alt and\n");
		run(session, "altscroll 1", "altscroll 1");
		sees(session, "altscroll 1", "[overlay] Burette drip rate: 10 mB\n");
		String seen = session.run("tick 100");
		assertTrue(seen.contains("[overlay] Endpoint reached!\n[toast] Observation Recorded\n"), seen);
	}

	@Test
	void aBuchnerFunnelKeepsTheInsolubleSolidOnItsPaper() {
		Session session = equipped();
		run(session, "place immersive-science:ring_stand 1 64 2", "give immersive-science:beaker", LOWER, "give immersive-science:buchner_funnel",
				UPPER, "give immersive-science:insoluble_solution_ampoule", "tick");
		// Poured before the paper is in: refused.
		sees(session, UPPER, "[overlay] The funnel needs filter paper\n");
		run(session, "give immersive-science:filter_paper", "select 1", UPPER, "select 0");
		sees(session, UPPER, "[overlay] Filtration complete: 500 mB of precipitate collected\n");
		sees(session, "hud", "[hud] Büchner Funnel: replace spent paper\n[hud] Solid tray: Crystal of ?\n");
		sees(session, UPPER, "[held] 1 immersive-science:crystal {\"immersive-science:crystal\":{\"uuid\":");
	}

	@Test
	void aPackedColumnSeparatesItsSampleAndElutesIntoTheFlask() {
		Session session = equipped();
		run(session, "place immersive-science:ring_stand 1 64 2", "give immersive-science:erlenmeyer_flask", LOWER,
				"give immersive-science:burette", UPPER, "give immersive-science:chromatography_resin", UPPER,
				"give immersive-science:nonpolar_solvent_bottle", UPPER);
		sees(session, "hud", "[hud] Burette: Packed chromatography\n[hud] column\n[hud] Column solution: 100 mB\n[hud] Separation progress: 0%\n");
		session.run("tick 210");
		sees(session, "hud", "[hud] Separation progress: 100%\n");
		// The emptied bottle in the hand passes on the flask, which keeps the crosshair on it.
		run(session, "altscroll 1", "tick 100", LOWER);
		sees(session, "hud", "[hud] Vessel: Erlenmeyer Flask — Oil 10 mB\n");
	}

	@Test
	void aStandOverALitBurnerDistilsWaterIntoItsReceiver() {
		Session session = equipped();
		run(session, "place immersive-science:bunsen_burner 1 64 2", "give immersive-science:ring_stand", "use 1 64 2",
				"give immersive-science:erlenmeyer_flask", "use 1 64 2 north 0.5 0.6 0",
				"give minecraft:potion 1 {\"minecraft:potion_contents\":{\"potion\":\"minecraft:water\"}}", "use 1 64 2 north 0.5 0.6 0",
				"select 1", "give immersive-science:condenser", "use 1 64 2 north 0.5 1.4 0.5",
				"give immersive-science:graduated_cylinder", "use 1 64 2 north 0.5 1.4 0.5");
		sees(session, "hud", "[hud] Condenser: Active above 78°C\n");
		run(session, "give minecraft:flint_and_steel", "use 1 64 2 north 0.5 0.6 0", "tick 600");
		sees(session, "hud", "[hud] Vessel: Erlenmeyer Flask — Water 155\n");
		// The receiver hangs beside the flask; an empty hand takes it off with the distillate.
		run(session, "select 2");
		sees(session, "use 1 64 2 north 0.88 0.7 0.5", "[held] 1 immersive-science:graduated_cylinder {\"immersive-science:solution\":"
				+ "{\"contents\":[{\"substance\":\"deionized_water\",\"volume\":95}]");
	}

	@Test
	void aDeliveryTubeHoldsTheEvolvedGasUntilItsRouteLeadsIntoTheEudiometer() {
		Session session = equipped();
		run(session, "place immersive-science:ring_stand 1 64 2", "give immersive-science:erlenmeyer_flask", LOWER,
				"give immersive-science:acid_ampoule", LOWER, "give immersive-science:eudiometer", "use 1 64 2 north 0.5 1.2 0.5",
				"give immersive-science:delivery_tube", "use 1 64 2 north 0.5 1.2 0.5", "give immersive-science:iron_shavings");
		sees(session, LOWER, "[overlay] The metal reacted and the gas was captured\n");
		// The flask stays clamped while gas waits in the closed line.
		run(session, "select 1");
		sees(session, LOWER, "[overlay] Gas is still waiting in the delivery tube\n");
		session.run("use 1 64 2 north 0.5 1.2 0.5");
		sees(session, "scroll -1", "[overlay] Delivery Tube route: Sealed source\n");
		session.run("tick 100");
		sees(session, "hud", "[hud] Delivery Tube -> Eudiometer: 10 /\n[hud] 250 mB\n");
	}

	private static Session equipped() {
		Session session = Main.start();
		run(session, "give immersive-science:goggles", "useitem", "give immersive-science:nitrile_gloves", "useitem");
		return session;
	}
}
