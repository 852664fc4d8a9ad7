/*
 * Starts the mod through the host and checks what it registered: blocks, items, block-entity
 * types, the exact command list, and component keys against fabric.mod.json. A chemistry command
 * run through the session closes the test.
 */
package com.selvora.immersivescience.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;

import host.Main;
import host.Session;

import org.junit.jupiter.api.Test;

class ModStartTest {
	@Test
	void theHostStartsTheModWithItsRegistriesComponentsAndCommand() throws Exception {
		// Started as the host program starts it: mixins applied, entrypoints from fabric.mod.json.
		Session session = Main.start();
		assertTrue(session.ids("block").contains("immersive-science:beaker"));
		assertTrue(session.ids("item").containsAll(List.of("immersive-science:beaker", "immersive-science:lab_notebook")));
		assertTrue(session.ids("block_entity_type").contains("immersive-science:beaker"));
		// assertEquals on lists checks order as well as membership, so an extra command or these
		// three reordered fails.
		assertEquals(List.of("immersive-science", "gamemode", "gamerule"), session.ids("command"));

		// Every component key the mod makes is one fabric.mod.json declares, and the other way round.
		try (InputStreamReader json = new InputStreamReader(
				ModStartTest.class.getResourceAsStream("/fabric.mod.json"), StandardCharsets.UTF_8)) {
			// Declared keys are sorted first, so the check passes only if session.ids("component")
			// lists the same keys in sorted order.
			List<String> declared = JsonParser.parseReader(json).getAsJsonObject().getAsJsonObject("custom")
					.getAsJsonArray("cardinal-components").asList().stream().map(JsonElement::getAsString).sorted().toList();
			assertEquals(declared, session.ids("component"));
		}

		String seen = session.run("/immersive-science chemistry ionic_test");
		assertTrue(seen.contains("[chat] NaCl (balanced) accepted=true"), seen);
	}
}
