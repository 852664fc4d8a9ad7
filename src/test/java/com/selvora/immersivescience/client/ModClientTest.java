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
	}

	private static List<String> ids(String... paths) {
		return Stream.of(paths).map("immersive-science:"::concat).toList();
	}
}
