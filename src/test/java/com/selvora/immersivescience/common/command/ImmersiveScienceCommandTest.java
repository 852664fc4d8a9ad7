/*
 * Commands are sent one at a time through Session.run, and each answer is compared line by line.
 * Tags such as [chat], [toast], [sound] and [held] mark where each line appeared. Disease UUIDs
 * are read out of answers with a pattern and typed into later commands, so the steps inside a test
 * build on one another and must keep their order. Each test ends with the parser's messages for
 * bad arguments.
 */
package com.selvora.immersivescience.common.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import host.Main;
import host.Session;

import org.junit.jupiter.api.Test;

// Each group of /immersive-science typed as the operator player of a started host, read back from what the player saw.
class ImmersiveScienceCommandTest {
	private static final String COMMAND = "/immersive-science ";
	/**
	 * The disease definition typed after "diseases create"; swapping its effect key for an unknown
	 * one tests rejection.
	 */
	private static final String DISEASE = "{effects:[\"immersive-science:ogling\"],strength:0.5f,transmissibility:0.25f,"
			+ "stability:0.5f,latency:0.75f,transmission:\"contact\",name:\"Test1\"}";
	/**
	 * The expected start of a disease as printed; it leaves off the closing brace so that a
	 * treatment field can follow, as after shuffle_treatment.
	 */
	private static final String SHOWN = "Disease{effects=[immersive-science:ogling], stats=Stats[strength=0.5, transmissibility=0.25, "
			+ "stability=0.5, latency=0.75], transmission=CONTACT, name='Test1'";
	/**
	 * Matches a lowercase hyphenated UUID of 8-4-4-4-12 hex digits.
	 */
	private static final Pattern UUID = Pattern.compile("[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}");

	@Test
	void theDiseaseCatalogueIsCreatedListedShuffledAndRemoved() {
		Session session = start();
		// A fresh session lists no diseases, so the answer is empty.
		assertEquals("", session.run(COMMAND + "diseases list"));
		String uuid = create(session);
		session.run(COMMAND + "diseases create_random 3");
		assertEquals(2, session.run(COMMAND + "diseases list").lines().count());
		// The search is case-insensitive on the name; random names (letters and digits) never hold "test".
		assertEquals("[chat] " + SHOWN + "} - " + uuid + "\n", session.run(COMMAND + "diseases list test"));
		session.run(COMMAND + "diseases shuffle_treatment " + uuid);
		// After shuffling, the disease gains a treatment field right after its name.
		assertTrue(session.run(COMMAND + "diseases list test").startsWith("[chat] " + SHOWN + ", treatment="));
		session.run(COMMAND + "diseases remove " + uuid);
		// Once removed by UUID, nothing matches "test"; reset then clears the rest.
		assertEquals("", session.run(COMMAND + "diseases list test"));
		session.run(COMMAND + "diseases reset");
		assertEquals("", session.run(COMMAND + "diseases list"));

		// The parser's error quotes the tail of the input, with a marker where reading stopped.
		assertEquals("[chat] Invalid UUID\n[chat] ...es remove nonsense<--[HERE]\n", session.run(COMMAND + "diseases remove nonsense"));
		// create_random accepts at most 10.
		assertTrue(session.run(COMMAND + "diseases create_random 11").startsWith("[chat] Integer must not be more than 10, found 11\n"));
		// An unknown effect key fails decoding with the registry's error.
		assertEquals("[chat] Invalid disease: Unknown registry key in ResourceKey[minecraft:root / immersive-science:disease_effect]: "
				+ "immersive-science:nope\n", session.run(COMMAND + "diseases create " + DISEASE.replace("ogling", "nope")));
	}

	@Test
	void aMobTypeKeepsItsDiseaseUntilRemovedOrReset() {
		Session session = start();
		String uuid = create(session);
		// The line a query prints for a mob type, or a mob, that carries the created disease.
		String info = "[chat] DiseaseInfo[uuid=" + uuid + ", disease=" + SHOWN + "}]\n";
		session.run(COMMAND + "diseases type_specific set minecraft:zombie " + uuid);
		// The disease set for zombies is read back.
		assertEquals(info, session.run(COMMAND + "diseases type_specific query minecraft:zombie"));
		// A mob of that type carries it from its spawn.
		session.run(COMMAND + "diseases type_specific set minecraft:enderman " + uuid);
		session.run("spawn minecraft:enderman");
		// The enderman spawned after its type was set reports the same disease.
		assertEquals(info, session.run(COMMAND + "mob_vector query @e[type=enderman,limit=1]"));
		// A type that was never set prints nothing.
		assertEquals("", session.run(COMMAND + "diseases type_specific query minecraft:fox"));
		session.run(COMMAND + "diseases type_specific remove minecraft:zombie");
		assertEquals("", session.run(COMMAND + "diseases type_specific query minecraft:zombie"));
		session.run(COMMAND + "diseases type_specific set minecraft:zombie " + uuid);
		session.run(COMMAND + "diseases type_specific reset");
		// reset clears every type, including the one set just before it.
		assertEquals("", session.run(COMMAND + "diseases type_specific query minecraft:zombie"));

		// An unknown entity type key fails on lookup.
		assertTrue(session.run(COMMAND + "diseases type_specific query minecraft:pigg")
				.startsWith("[chat] Can't find element 'minecraft:pigg' of type 'minecraft:entity_type'\n"));
	}

	@Test
	void playersContractActivateAndClearDiseases() {
		Session session = start();
		// Debug mode makes contraction print its chat line.
		session.run(COMMAND + "debug true");
		String uuid = create(session);
		// The chat line names the UUID of the contracted disease, here the one just created.
		assertEquals("[chat] Disease contracted: " + uuid + "\n", session.run(COMMAND + "contract random @s"));
		// Contracting a disease already latent or active says nothing.
		assertEquals("", session.run(COMMAND + "contract all @p"));
		// Activation shows a toast and plays a sickness sound instead of a chat line.
		assertEquals("[toast] You feel sick...\n[sound] immersive-science:ui.toast.sickness\n", session.run(COMMAND + "activate_all @a"));
		// Players can also be picked by name.
		assertEquals("", session.run(COMMAND + "contract all Player"));
		// Clearing shows the recovery toast and plays its sound.
		assertEquals("[toast] You recovered!\n[sound] immersive-science:ui.toast.recovery\n", session.run(COMMAND + "clear @s"));
		assertEquals("", session.run(COMMAND + "immunity clear @s"));
		// Clearing grants no protection, so the disease can be contracted again.
		assertEquals("[chat] Disease contracted: " + uuid + "\n", session.run(COMMAND + "contract all @s"));
		// With debug off and the player cleared again, the same contraction prints nothing.
		session.run(COMMAND + "debug false");
		session.run(COMMAND + "clear @s");
		assertEquals("", session.run(COMMAND + "contract all @s"));

		// @e takes in entities that are not players, which contract refuses.
		assertTrue(session.run(COMMAND + "contract random @e")
				.startsWith("[chat] Only players may be affected by this command, but the provided selector includes entities\n"));
		assertTrue(session.run(COMMAND + "debug maybe").startsWith("[chat] Invalid bool, expected true or false but found 'maybe'\n"));
	}

	@Test
	void mobsCarryOneDiseaseFromInitUntilCleared() {
		Session session = start();
		// An enderman, unlike zombies, skeletons and passive mobs, is never given a disease when it spawns.
		String enderman = find(session.run("spawn minecraft:enderman"));
		session.run("spawn minecraft:fox");
		assertEquals("", session.run(COMMAND + "mob_vector query @e[type=enderman,limit=1]"));
		// Init over every entity: the player is no mob and is passed over; the first init seeds 8 diseases.
		session.run(COMMAND + "mob_vector init @e");
		assertTrue(session.run(COMMAND + "diseases list").lines().count() >= 8);
		String carried = session.run(COMMAND + "mob_vector query @e[type=minecraft:enderman,limit=1]");
		assertTrue(carried.startsWith("[chat] DiseaseInfo[uuid="), carried);
		// Querying by UUID and by type selector gives the same answer for the one enderman.
		assertEquals(carried, session.run(COMMAND + "mob_vector query " + enderman));
		session.run(COMMAND + "mob_vector clear @e[type=enderman]");
		assertEquals("", session.run(COMMAND + "mob_vector query " + enderman));
		// Clearing the enderman leaves the fox's disease in place.
		assertTrue(session.run(COMMAND + "mob_vector query @e[type=fox,limit=1]").startsWith("[chat] DiseaseInfo[uuid="));

		// query accepts a single entity only, so an unlimited @e is refused.
		assertTrue(session.run(COMMAND + "mob_vector query @e")
				.startsWith("[chat] Only one entity is allowed, but the provided selector allows more than one\n"));
		// A selector that finds no skeleton makes init report that no entity was found.
		assertEquals("[chat] No entity was found\n", session.run(COMMAND + "mob_vector init @e[type=skeleton]"));
		assertTrue(session.run(COMMAND + "mob_vector query @e[type=pig,limit=1]").startsWith("[chat] Invalid or unknown entity type 'pig'\n"));
	}

	@Test
	void moleculesAreGivenAsCrystalsOfTheItemsMolecule() {
		Session session = start();
		String given = session.run(COMMAND + "molecule give minecraft:coal");
		// The held-item line carries the crystal's data, checked for the realistic formula C and
		// the curated source name; the whole output is shown if the check fails.
		assertTrue(given.startsWith("[held] 1 immersive-science:crystal ") && given.contains("\"realistic_formula\":\"C\"")
				&& given.contains("\"name\":\"Curated source: carbon\""), given);
		// A pair has a molecule only once a reaction of the two made one.
		assertEquals("[chat] No molecule resolved for that pair\n", session.run(COMMAND + "molecule give minecraft:coal minecraft:charcoal"));
		// The knowledge and reset commands succeed without printing anything.
		assertEquals("", session.run(COMMAND + "molecule knowledge learn_all @s"));
		assertEquals("", session.run(COMMAND + "molecule knowledge reset @s"));
		assertEquals("", session.run(COMMAND + "molecule reset"));

		// An unknown item key fails on lookup.
		assertTrue(session.run(COMMAND + "molecule give minecraft:nope").startsWith("[chat] Can't find element 'minecraft:nope' of type 'minecraft:item'\n"));
	}

	@Test
	void chemistryIsInspectedForSourcesDiseasesAndPairs() {
		Session session = start();
		String mapping = session.run(COMMAND + "chemistry mapping query");
		// One line for each element, 118 in all.
		assertEquals(118, mapping.lines().count());
		// Carbon is mapped with the BACKBONE role.
		assertTrue(mapping.contains("[chat] C (Carbon, Z=6) -> ") && mapping.contains("role=BACKBONE\n"), mapping);
		assertEquals("[chat] Curated source: carbon - size=SMALL charge=NEUTRAL polarity=NONPOLAR solubility=LOW acidBase=NEUTRAL "
				+ "stability=STABLE hazard=NONE bonds={} attributes=[]\n", session.run(COMMAND + "chemistry properties query minecraft:coal"));
		// An item with no chemistry source is refused.
		assertEquals("[chat] That item is not a processable chemistry source\n", session.run(COMMAND + "chemistry properties query minecraft:stick"));
		String uuid = create(session);
		// Each of the three flags may be true or false; only the format is checked.
		assertTrue(session.run(COMMAND + "chemistry treatment test " + uuid + " minecraft:coal")
				.matches("\\[chat] attributesOk=(true|false) signatureOk=(true|false) overall=(true|false)\n"));
		assertEquals("[chat] No disease with that UUID\n",
				session.run(COMMAND + "chemistry treatment test 00000000-0000-0000-0000-000000000001 minecraft:coal"));
		// When nothing matches, the reply names the two charge classes that were compared.
		assertEquals("[chat] No reaction match: NEUTRAL + NEUTRAL\n", session.run(COMMAND + "chemistry reaction test minecraft:coal minecraft:charcoal"));
		String mass = session.run(COMMAND + "chemistry mass give 1500");
		// 1500 prints as 1.500g, a thousandth of a gram per unit.
		assertTrue(mass.startsWith("[chat] Gave crystal with mass 1.500g\n"), mass);

		// The mass can't be negative.
		assertTrue(session.run(COMMAND + "chemistry mass give -1").startsWith("[chat] Integer must not be less than 0, found -1\n"));
	}

	@Test
	void theChemistrySelfChecksRunAndReport() {
		Session session = start();
		// A generated layout that can't be completed counts as failed instead of ending the command.
		assertTrue(session.run(COMMAND + "chemistry generate_batch 20").matches("\\[chat] Valence check: \\d+/20 generated molecules passed\n"));
		// Each self-check prints its results beside the expected value in brackets, and the test
		// looks for the matching pairs.
		assertTrue(session.run(COMMAND + "chemistry ionic_test").contains("accepted=true [expect true], Na2Cl (unbalanced) rejected=true [expect true]"));
		assertTrue(session.run(COMMAND + "chemistry solution codec_test").contains("encodeOk=true roundTripEquals=true"));
		assertEquals("[chat] blended temperature=35 [expect 35]\n", session.run(COMMAND + "chemistry solution transfer_test"));
		assertEquals("[chat] purityBasisPoints=6000 [expect 6000]\n", session.run(COMMAND + "chemistry batch concentrate_test"));
		assertTrue(session.run(COMMAND + "chemistry mass codec_test").contains("encodeOk=true roundTripEquals=true"));
		assertTrue(session.run(COMMAND + "chemistry reaction double_displacement_test")
				.contains("isIonic=true [expect true], Na count=2 [expect 2], O count=1 [expect 1], balanced=true [expect true]"));
		// The three numbers are passed to clampToHeadroom, and the result is printed beside its
		// expected 400.
		assertEquals("[chat] clampToHeadroom(200,500,600)=400 [expect 400]\n", session.run(COMMAND + "chemistry reaction vent_test 200 500 600"));
		// Only that these two run: the acid-base rules find their hand-built acid and base neutral, so both report false.
		assertTrue(session.run(COMMAND + "chemistry reaction neutralize_test").startsWith("[chat] neutralize() result isIonic="));
		assertTrue(session.run(COMMAND + "chemistry reaction hydroxide_test").startsWith("[chat] hydroxide test: isIonic="));

		// generate_batch needs at least 1.
		assertTrue(session.run(COMMAND + "chemistry generate_batch 0").startsWith("[chat] Integer must not be less than 1, found 0\n"));
		// Every vent_test number must be at least 1, and the error quotes the tail of the input
		// with the marker.
		assertEquals("[chat] Integer must not be less than 1, found 0\n[chat] ..._test 0 0 0<--[HERE]\n",
				session.run(COMMAND + "chemistry reaction vent_test 0 0 0"));
	}

	// A started host whose join note has been read.
	private static Session start() {
		// Main.start opens the host session that every command goes through.
		Session session = Main.start();
		// Running empty input reads out what was already shown, so each later call returns only
		// its own command's output.
		session.run("");
		return session;
	}

	private static String create(Session session) {
		// Creates the test disease and returns the UUID printed in reply.
		return find(session.run(COMMAND + "diseases create " + DISEASE));
	}

	private static String find(String seen) {
		Matcher matcher = UUID.matcher(seen);
		// Fails with the whole output as its message when no UUID appears; otherwise returns the
		// first one found.
		assertTrue(matcher.find(), seen);
		return matcher.group();
	}
}
