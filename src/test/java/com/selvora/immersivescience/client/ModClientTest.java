package com.selvora.immersivescience.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Stream;

import host.Main;
import host.Session;

import org.junit.jupiter.api.Test;

class ModClientTest {
	@Test
	void theClientEntrypointRegistersItsReceiversRenderersAndHuds() {
		Session session = Main.start();
		assertEquals(ids("chemistry_textbook_screen", "lab_notebook_screen", "microscope_screen", "molecule_toast", "overdose_toast",
				"reagent_bottle_label_screen", "recovery_toast", "research_toast", "reset_attack", "sickness_toast", "spectrometer_screen",
				"thermometer", "vaccination_toast", "world_element_mapping"), session.ids("client_receiver"));
		assertEquals(ids("beaker", "centrifuge", "cooling_basin", "diffractometer", "hotplate", "microscope", "mortar_and_pestle",
				"petri_dish", "ring_stand", "scale", "spectrometer", "test_tube_rack"), session.ids("block_entity_renderer"));

		// The thermometer's HUD reads the beaker under the crosshair in the client's world, which only the server's
		// block-entity updates fill: nothing while the beaker is empty, the temperature once water is poured in.
		session.run("give immersive-science:thermometer");
		session.run("place immersive-science:beaker 1 64 0");
		assertFalse(session.run("hud").contains("Temperature"));
		session.run("give minecraft:potion 1 {\"minecraft:potion_contents\":{\"potion\":\"minecraft:water\"}}");
		session.run("select 1");
		session.run("use 1 64 0");
		session.run("select 0");
		assertEquals("[hud] Temperature: 20°C\n", session.run("hud"));
	}

	@Test
	void aServerPayloadReachesItsClientReceiverThroughThePacketCodecs() {
		// Using the notebook sends its pages to the client, whose receiver opens the notebook screen.
		Session session = Main.start();
		session.run("give immersive-science:lab_notebook");
		assertTrue(session.run("useitem").contains("[screen] opened: Lab Notebook"));
		assertTrue(session.run("screen").contains("[screen] Player's Lab Notebook\n"));
	}

	// The HUD draws each hotbar stack through the item renderer: the reagent bottle's colour provider tints its layers with
	// the cap colour, or its solution's, and its fill predicate reads the solution; the diffractometer's built-in renderer
	// draws in its place.
	@Test
	void theHotbarDrawsStacksWithTheirTintsPredicatesAndBuiltInRenderers() {
		Session session = Main.start();
		session.run("give immersive-science:reagent_bottle 1 {\"immersive-science:reagent_bottle_cap_color\":\"red\"}");
		session.run("give immersive-science:reagent_bottle 1 {\"immersive-science:reagent_bottle_cap_color\":\"blue\","
				+ "\"immersive-science:solution\":{\"contents\":[{\"substance\":\"water\",\"volume\":900}]}}");
		session.run("give immersive-science:diffractometer");
		String icons = session.run("icons");
		assertTrue(icons.contains("[item] hotbar 0 immersive-science:reagent_bottle tint 1=#A85A5F 2=#A85A5F predicates {filled=0.0}\n"), icons);
		assertTrue(icons.contains("[item] hotbar 1 immersive-science:reagent_bottle tint 1=#385DC6 2=#6D8FA2 predicates {filled=1.0}\n"), icons);
		assertTrue(icons.contains("[item] hotbar 2 immersive-science:diffractometer built-in renderer into entity_translucent["), icons);
		// Placed, the bottle keeps its cap colour, which the block colour provider gives the drawn block.
		session.run("use 0 63 2");
		assertTrue(session.run("render").contains("[render] block immersive-science:reagent_bottle at 0 64 2 tint 0=#A85A5F\n"));
	}

	@Test
	void aFrameDrawsTheBeakersLiquidAsHighAsItIsFilled() throws InterruptedException {
		// An empty beaker draws nothing; water poured in draws its surface from the water sprite, higher after a second
		// pour once the level has eased up (half a second).
		Session session = Main.start();
		session.run("place immersive-science:beaker 0 64 2");
		assertFalse(session.run("render").contains("BeakerBlockEntityRenderer"));
		String water = "give minecraft:potion 1 {\"minecraft:potion_contents\":{\"potion\":\"minecraft:water\"}}";
		session.run(water);
		session.run("use 0 64 2");
		String once = session.run("render");
		assertTrue(once.contains("[render] BeakerBlockEntityRenderer at 0 64 2: 6 quads (minecraft:block/water_still), top y 64.22\n"), once);
		session.run(water);
		session.run("select 1");
		session.run("use 0 64 2");
		session.run("render");
		Thread.sleep(600);
		assertTrue(session.run("render").contains("[render] BeakerBlockEntityRenderer at 0 64 2: 6 quads (minecraft:block/water_still), top y 64.44\n"));
	}

	@Test
	void aFrameDrawsPlayersAndMobsWithTheirFeaturesAndArmour() {
		// Player2 is drawn with the player renderer, and with pocks once sick with pox; a zombie that comes in a hazmat
		// suit (one in twenty) wears it through the suit's armour renderer.
		Session session = Main.start();
		session.run("spawn player");
		assertTrue(session.run("render").contains("[render] class_1007 on Player2: 72 quads (minecraft:textures/entity/player/slim/noor.png), top y 66.03\n"));
		session.run("/immersive-science diseases create {effects:[\"immersive-science:pox\"],strength:1.0f,transmissibility:1.0f,stability:1.0f,"
				+ "latency:0.0f,transmission:\"contact\",name:\"Test\",treatment:{attributes:{}}}");
		session.run("/immersive-science contract all Player2");
		session.run("/immersive-science activate_all Player2");
		session.run("tick");
		assertTrue(session.run("render").contains("[render] PoxFeatureRenderer on Player2: 600 quads (minecraft:textures/entity/player/slim/noor.png)"));
		String seen = "";
		while (!seen.contains("HazmatSuitArmorRenderer")) {
			session.run("spawn zombie");
			seen = session.run("render");
			session.run("kill zombie");
			assertTrue(seen.contains("[render] class_927 on Zombie: 42 quads (minecraft:textures/entity/zombie/zombie.png)"), seen);
		}
		assertTrue(seen.contains("[render] HazmatSuitArmorRenderer on Zombie (chest): 42 quads (immersive-science:textures/entity/hazmat_suit.png)"));
	}

	@Test
	void aFrameDrawsTheHandsAndTheOutlineOfTheBlockUnderTheCrosshair() {
		// The beaker's own outline; a wipe in hand outlines the blocks around it that it would wipe (the floor's). An empty
		// hand shows the arm, in a worn hazmat suit's sleeve; a beaker of acid in hand shows its liquid.
		Session session = Main.start();
		session.run("place immersive-science:beaker 0 64 2");
		String seen = session.run("render");
		assertTrue(seen.contains("[render] class_761 outline at 0 64 2: 156 lines, top y 64.51\n"), seen);
		assertTrue(seen.contains("[render] class_1007 on Player's right arm: 12 quads (minecraft:textures/entity/player/slim/ari.png)\n"));
		session.run("give immersive-science:disinfecting_wipe");
		session.run("tick");
		assertTrue(session.run("render").contains("[render] class_761 outline at 0 64 2: 120 lines, top y 64.51\n"));
		session.run("give immersive-science:hazmat_suit");
		session.run("select 1");
		session.run("equip chest");
		session.run("tick");
		assertTrue(session.run("render").contains("[render] class_1007 on Player's right arm: 18 quads "
				+ "(immersive-science:textures/entity/hazmat_suit.png, minecraft:textures/entity/player/slim/ari.png)\n"));
		session.run("give immersive-science:beaker 1 {\"immersive-science:solution\":{\"contents\":[{\"substance\":\"acid\",\"volume\":40}]}}");
		session.run("tick");
		assertTrue(session.run("render").contains("[render] class_759 on Player's main hand: 6 quads (minecraft:block/water_still)\n"));
	}

	@Test
	void bubblesAndBreakParticlesAreDrawnUntilTheyDieAndTheBurnersFlameSoundsWhileItIsLit() {
		// Iron in acid: the server's bubbles reach the client, which makes them with the mod's factory and ticks them away.
		Session session = Main.start();
		session.run("give immersive-science:beaker 1 {\"immersive-science:solution\":{\"contents\":[{\"substance\":\"acid\",\"volume\":40}]}}");
		session.run("use 0 63 2");
		session.run("give immersive-science:iron_shavings");
		session.run("use 0 64 2");
		assertTrue(session.run("render").contains("[render] BeakerBubbleParticle 8 alive: 8 quads (immersive-science:beaker_bubble), top y 64."));
		session.run("tick 50");
		assertFalse(session.run("render").contains("BeakerBubbleParticle"));
		// Breaking an instrument shows eight bits of it, where a block of the floor shows sixty-four.
		session.run("place immersive-science:scale 2 64 0");
		session.run("attack 2 64 0");
		assertTrue(session.run("render").contains("[render] class_727 8 alive: 8 quads (minecraft:missingno)"));
		session.run("attack 3 63 3");
		assertTrue(session.run("render").contains("[render] class_727 72 alive: 72 quads (minecraft:missingno)"));
		// The burner's flame sound starts on the client once it is lit and stops once it is put out.
		session.run("place immersive-science:bunsen_burner 2 64 2");
		session.run("give minecraft:flint_and_steel");
		assertTrue((session.run("use 2 64 2 north 0.5 0.3 0.1875") + session.run("tick")).contains("[sound] immersive-science:block.bunsen_burner.flame\n"));
		assertFalse(session.run("tick 5").contains("[sound]"));
		session.run("select 1");
		assertTrue((session.run("use 2 64 2 north 0.5 0.3 0.1875") + session.run("tick")).contains("[sound] immersive-science:block.bunsen_burner.flame stopped\n"));
	}

	private static List<String> ids(String... paths) {
		return Stream.of(paths).map("immersive-science:"::concat).toList();
	}
}
