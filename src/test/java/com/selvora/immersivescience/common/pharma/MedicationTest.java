package com.selvora.immersivescience.common.pharma;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import host.Main;
import host.Session;

import org.junit.jupiter.api.Test;

class MedicationTest {
	// An injection of a molecule the disease's treatment accepts (this one accepts any) cures it for good, until the
	// player dies; it has side effects, and doses add up to an overdose.
	@Test
	void aTreatmentCuresGivesImmunityUntilDeathHasSideEffectsAndOverdoses() {
		Session session = Main.start();
		String uuid = disease(session, "");
		session.run("/immersive-science contract all @s");
		session.run("/immersive-science activate_all @s");
		String molecule = molecule(session);
		session.run("give immersive-science:syringe 2 {\"immersive-science:medication\":{\"molecule_uuid\":" + molecule + ",\"form\":\"injection\",\"potency\":6}}");
		session.run("select 1");
		assertTrue(inject(session).contains("[toast] You recovered!"));
		session.run("key E");
		// Potency 6: 600 ticks and 100 more per point of potency.
		assertTrue(session.run("screen").contains("\n[screen] 1:00\n"));
		session.run("key Escape");
		session.run("/immersive-science debug true");
		assertFalse(session.run("/immersive-science contract all @s").contains("Disease contracted"));

		// The second dose of 6 is more than the 10 the body takes at once.
		assertTrue(inject(session).contains("[toast] Overdose!"));
		session.run("kill");
		session.run("/immersive-science debug true");
		assertTrue(session.run("/immersive-science contract all @s").contains("[chat] Disease contracted: " + uuid));
	}

	// A vaccine protects against its disease if the disease's treatment accepts its molecule, and does nothing otherwise.
	@Test
	void aVaccineProtectsOnlyWhenItsMoleculeMatchesTheTreatment() {
		Session session = Main.start();
		String uuid = disease(session, "");
		String ring = disease(session, "ring:true");
		String molecule = molecule(session);
		session.run("give immersive-science:syringe 1 " + vaccine(molecule, ring));
		session.run("select 1");
		assertFalse(inject(session).contains("[toast]"));
		session.run("give immersive-science:syringe 1 " + vaccine(molecule, uuid));
		session.run("select 2");
		assertTrue(inject(session).contains("[toast] You were vaccinated!"));
		session.run("/immersive-science debug true");
		String contracted = session.run("/immersive-science contract all @s");
		assertTrue(contracted.contains(ring) && !contracted.contains(uuid), contracted);
	}

	private static String inject(Session session) {
		session.run("sneak");
		return session.run("useitem");
	}

	// A crystal of coal's molecule, as an operator gets one; its UUID as the game writes UUIDs in data.
	private static String molecule(Session session) {
		Matcher uuid = Pattern.compile("\"uuid\":(\\[[-0-9,]+\\])").matcher(session.run("/immersive-science molecule give minecraft:coal"));
		assertTrue(uuid.find());
		return uuid.group(1);
	}

	private static String vaccine(String molecule, String disease) {
		UUID uuid = UUID.fromString(disease);
		long most = uuid.getMostSignificantBits();
		long least = uuid.getLeastSignificantBits();
		return "{\"immersive-science:medication\":{\"molecule_uuid\":" + molecule + ",\"form\":\"injection\",\"potency\":1,\"target_disease\":["
				+ (int) (most >> 32) + "," + (int) most + "," + (int) (least >> 32) + "," + (int) least + "]}}";
	}

	// A contact disease whose treatment asks for these molecule attributes.
	private static String disease(Session session, String attributes) {
		Matcher uuid = Pattern.compile("Created disease with UUID (\\S+)").matcher(session.run("/immersive-science diseases create "
				+ "{effects:[\"immersive-science:pox\"],strength:1.0f,transmissibility:1.0f,stability:1.0f,latency:0.0f,"
				+ "transmission:\"contact\",name:\"Test\",treatment:{attributes:{" + attributes + "}}}"));
		assertTrue(uuid.find());
		return uuid.group(1);
	}
}
