package com.selvora.immersivescience.common.block;

import static com.selvora.immersivescience.HostLines.goggled;
import static com.selvora.immersivescience.HostLines.run;
import static com.selvora.immersivescience.HostLines.sees;
import static org.junit.jupiter.api.Assertions.assertFalse;

import host.Session;

import org.junit.jupiter.api.Test;

/**
 * The glassware blocks, placed and used as a player does. The player stands at 0 64 0 looking south, so each vessel
 * at z 2 is clicked on its north side; the goggles put the HUD readout of the aimed block on screen.
 */
class LabVesselBlocksTest {
	private static final String WATER_BOTTLE = "give minecraft:potion 1 {\"minecraft:potion_contents\":{\"potion\":\"minecraft:water\"}}";
	private static final String BEAKER = "0 64 2 north 0.5 0.3 0.306";

	@Test
	void aBeakerTakesWaterSolidsTubesAndIceAndKeepsItsContentsWhenPickedUp() {
		Session session = goggled();
		run(session, "place immersive-science:beaker 0 64 2", WATER_BOTTLE);
		sees(session, "use " + BEAKER, "[held] 1 minecraft:glass_bottle");
		run(session, "give minecraft:coal 2", "select 1", "use " + BEAKER, "use " + BEAKER);
		sees(session, "hud", "[hud] Source pieces: 2/8\n");
		// Alt with an empty hand takes one piece back; an empty hand picks the beaker up with what it holds.
		sees(session, "altuse " + BEAKER, "[held] 1 minecraft:coal\n");
		session.run("select 2");
		sees(session, "use " + BEAKER, "[held] 1 immersive-science:beaker {\"immersive-science:solution\":{\"contents\":"
				+ "[{\"substance\":\"water\",\"volume\":250}]},\"immersive-science:beaker_solid\":{\"id\":\"minecraft:coal\"}");
		// Placed again, the block has the water and the piece of coal back.
		run(session, "use 0 63 2", "select 1");
		sees(session, "altuse " + BEAKER, "[held] 2 minecraft:coal\n");
		sees(session, "hud", "[hud] 250 mB Water\n");

		// Test tubes stand in the rack, at most four; ice cools the bath.
		run(session, "give immersive-science:test_tube 5", "select 2");
		run(session, "altuse " + BEAKER, "altuse " + BEAKER, "altuse " + BEAKER, "altuse " + BEAKER);
		sees(session, "altuse " + BEAKER, "[overlay] The test tube rack is full\n");
		run(session, "give minecraft:ice", "select 3", "use " + BEAKER, "tick 40");
		sees(session, "hud", "[hud] Test tubes: 4/4\n[hud] Use with an empty hand to take out a\n[hud] test tube\n"
				+ "[hud] Bath: Cooling toward 17°C\n");
	}

	@Test
	void ironInAcidInABeakerGivesTheSaltAndLetsTheHydrogenOut() {
		Session session = goggled();
		run(session, "give immersive-science:beaker 1 {\"immersive-science:solution\":{\"contents\":[{\"substance\":\"acid\",\"volume\":30}]}}",
				"use 0 63 2", "give immersive-science:iron_shavings");
		sees(session, "use " + BEAKER, "[overlay] The metal reacted and the gas escaped\n[toast] Procedure Noted\n");
		sees(session, "hud", "[hud] 10 mB Acid (0.05 M)\n");
	}

	@Test
	void aGraduatedCylinderMeasuresOutWaterAndRefusesSolids() {
		Session session = goggled();
		run(session, "place immersive-science:graduated_cylinder 1 64 2", WATER_BOTTLE, "use 1 64 2 north 0.5 0.3 0.3125");
		// An empty cylinder draws its first mark, 50 mB, from the placed one.
		run(session, "give immersive-science:graduated_cylinder", "select 1");
		sees(session, "use 1 64 2 north 0.5 0.3 0.3125", "[held] 1 immersive-science:graduated_cylinder "
				+ "{\"immersive-science:solution\":{\"contents\":[{\"substance\":\"water\",\"volume\":50}]}");
		sees(session, "hud", "[hud] 200 mB Water\n");
		run(session, "give minecraft:coal", "select 2");
		assertFalse(session.run("use 1 64 2 north 0.5 0.3 0.3125").contains("[held]"));
	}

	@Test
	void oneOfAStackOfBurettesDrainsTheLowerLayerOfASeparatedMixture() {
		Session session = goggled();
		run(session, "give immersive-science:beaker 1 {\"immersive-science:solution\":{\"contents\":[{\"substance\":\"water\",\"volume\":100},"
				+ "{\"substance\":\"oil\",\"volume\":100}]}}", "use 0 63 2", "give immersive-science:burette 4");
		sees(session, "use 0 64 2", "[held] 3 immersive-science:burette\n");
	}

	@Test
	void aVolumetricFlaskShowsHowFarItIsFromItsMark() {
		Session session = goggled();
		run(session, "place immersive-science:volumetric_flask 1 64 2", WATER_BOTTLE, "use 1 64 2 north 0.5 0.2 0.3125");
		sees(session, "hud", "[hud] 250 mB Water\n[hud] Fill to the mark: 250 / 500 mB\n");
	}

	@Test
	void anErlenmeyerFlaskTakesASolidAndGoesBackIntoTheHandWithIt() {
		Session session = goggled();
		run(session, "place immersive-science:erlenmeyer_flask 1 64 2", WATER_BOTTLE, "use 1 64 2 north 0.5 0.2 0.25",
				"give minecraft:charcoal", "select 1", "use 1 64 2 north 0.5 0.2 0.25");
		sees(session, "use 1 64 2 north 0.5 0.2 0.25", "[held] 1 immersive-science:erlenmeyer_flask "
				+ "{\"immersive-science:solution\":{\"contents\":[{\"substance\":\"water\",\"volume\":250}]},"
				+ "\"immersive-science:beaker_solid\":{\"id\":\"minecraft:charcoal\"}");
	}

	@Test
	void aEudiometerInAWaterBathCollectsAirThroughItsDeliveryTubeAndIsSparked() {
		Session session = goggled();
		// Too little water for a bath: the eudiometer is refused.
		run(session, "give immersive-science:beaker 1 {\"immersive-science:solution\":{\"contents\":[{\"substance\":\"water\",\"volume\":100}]}}",
				"use 1 63 2", "give immersive-science:eudiometer");
		sees(session, "altuse 1 64 2 north 0.5 0.3 0.306", "[overlay] The eudiometer needs a water bath\n");
		run(session, "give immersive-science:beaker 1 {\"immersive-science:solution\":{\"contents\":[{\"substance\":\"water\",\"volume\":300}]}}",
				"select 1", "use -1 63 2", "select 0", "altuse -1 64 2 north 0.5 0.3 0.306", "give immersive-science:delivery_tube");
		// Installed through the valve's lever, which the scroll wheel then turns to the open air.
		sees(session, "use -1 64 2 north 0.29 0.568 0.5", "[overlay] Delivery tube installed\n");
		sees(session, "scroll 1", "[overlay] Delivery Tube route: Ambient / out\n");
		session.run("tick 40");
		sees(session, "hud", "[hud] Metered: 25 / 25 mB\n");
		// Air holds no hydrogen: the spark finds nothing to burn.
		run(session, "give minecraft:flint_and_steel");
		sees(session, "use -1 64 2 north 0.5 0.3 0.306", "[overlay] Nothing in the gas sample can react\n");
		// Lifted out with its 25 mB of air, which it keeps from a beaker and lets out when the player sneaks.
		run(session, "select 1");
		sees(session, "use -1 64 2 north 0.5 0.9 0.45", "\"volume\":5}],\"temperature_set_at_tick\":25,\"physical_state\":\"gas\"}");
		run(session, "use 1 64 2 north 0.5 0.3 0.306");
		sees(session, "hud", "[hud] 100 mB Water\n");
		run(session, "sneak");
		sees(session, "useitem", "[overlay] Vented 25 mB of gas\n");
		// A placed eudiometer takes gas only through a delivery tube.
		run(session, "place immersive-science:eudiometer 2 64 2", "give immersive-science:test_tube", "select 2");
		sees(session, "use 2 64 2 north 0.5 0.3 0.45", "[overlay] A delivery tube is required for gas\n");
	}

	@Test
	void aSparkInTheEudiometerBurnsHydrogenCollectedOverAir() {
		Session session = goggled();
		// 25 mB of air drawn into a eudiometer standing in a water bath, then lifted out.
		run(session, "give immersive-science:beaker 1 {\"immersive-science:solution\":{\"contents\":[{\"substance\":\"water\",\"volume\":300}]}}",
				"use -2 63 2", "give immersive-science:eudiometer", "altuse -2 64 2 north 0.5 0.3 0.306", "give immersive-science:delivery_tube",
				"use -2 64 2 north 0.29 0.568 0.5", "scroll 1", "tick 40", "use -2 64 2 north 0.5 0.9 0.45");
		// Clamped on a ring stand over iron in acid, it takes in the hydrogen through the stand's delivery tube.
		run(session, "give immersive-science:beaker 1 {\"immersive-science:solution\":{\"contents\":[{\"substance\":\"acid\",\"volume\":40}]}}",
				"select 1", "use 0 63 2", "give immersive-science:ring_stand", "use 0 64 2 north 0.5 0.3 0.306", "give immersive-science:delivery_tube",
				"use 0 64 2 north 0.5 0.3 0.306", "select 0", "use 0 64 2 north 0.5 1.2 0.5", "use 0 64 2 north 0.55 0.7 0.5",
				"give immersive-science:iron_shavings", "use 0 64 2 north 0.5 0.3 0.306", "tick 60");
		sees(session, "use 0 64 2 north 0.75 1.2 0.5", "\"realistic_name\":\"H₂\"");
		// Back in the bath, the spark burns the 10 mB of hydrogen with 5 mB of the air's oxygen.
		run(session, "altuse -2 64 2 north 0.5 0.3 0.306", "give minecraft:flint_and_steel");
		sees(session, "use -2 64 2 north 0.5 0.3 0.306", "[overlay] Volume 35 mB -> 20 mB: contracted by 15 mB, about 5 mB of oxygen\n");
	}

	@Test
	void aReagentBottleIsFilledAndLabelledAtItsLabel() {
		Session session = goggled();
		run(session, "place immersive-science:reagent_bottle 1 64 2", WATER_BOTTLE, "use 1 64 2 north 0.5 0.25 0.281");
		sees(session, "hud", "[hud] Volume: 250 / 1000 mB\n");
		session.run("select 1");
		sees(session, "altuse 1 64 2 north 0.5 0.25 0.281", "[screen] opened: Reagent Bottle Label\n");
		session.run("type Brine");
		sees(session, "click Save", "[overlay] Label saved: Brine\n");
		sees(session, "use 1 64 2 north 0.5 0.25 0.281", "[held] 1 immersive-science:reagent_bottle");
	}

	@Test
	void aWeighBoatHoldsPowderButNoLiquid() {
		Session session = goggled();
		run(session, "place immersive-science:weigh_boat 1 64 2", WATER_BOTTLE);
		assertFalse(session.run("use 1 64 2 north 0.5 0.05 0.297").contains("[held]"));
		// Powder from a ground crystal, carried over on a scoopula, stays on the boat when it is picked up.
		run(session, "/immersive-science molecule give minecraft:sugar", "select 1", "place immersive-science:mortar_and_pestle 2 64 2",
				"use 2 64 2");
		for (int i = 0; i < 6; i++) {
			run(session, "altuse 2 64 2", "tick");
		}
		run(session, "give immersive-science:scoopula", "select 1", "use 2 64 2", "use 1 64 2 north 0.5 0.05 0.297");
		sees(session, "hud", "[hud] Contents: Crystal: ");
		run(session, "select 2");
		sees(session, "use 1 64 2 north 0.5 0.05 0.297", "[held] 1 immersive-science:weigh_boat {\"immersive-science:crystal\"");
	}
}
