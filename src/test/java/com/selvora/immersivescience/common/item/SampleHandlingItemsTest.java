package com.selvora.immersivescience.common.item;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Main;
import host.Session;

import org.junit.jupiter.api.Test;

class SampleHandlingItemsTest {
	private static final String DISEASE = "/immersive-science diseases create {effects:[\"immersive-science:squishy\"],strength:0.5f,"
			+ "transmissibility:1.0f,stability:0.5f,latency:0.0f,transmission:\"contact\",name:\"Testpox\"}";

	// A sick player's touch leaves the disease on a block, where a swab finds it, and a wipe clears it; a wipe's last use
	// leaves it dirty, after which it refuses to work.
	@Test
	void aWipeClearsWhatATouchLeftAndIsDirtyAfterItsLastUse() {
		Session session = Main.start();
		session.run(DISEASE);
		session.run("/immersive-science contract all @s");
		session.run("give immersive-science:swab 3");
		session.run("use 0 63 0");
		session.run("use 0 63 0");
		assertTrue(session.run("select 2").contains("\"sample\":[["));
		session.run("give immersive-science:disinfecting_wipe");
		session.run("select 3");
		assertTrue(session.run("use 0 63 0").contains("[held] 1 immersive-science:disinfecting_wipe {\"minecraft:damage\":1}"));
		session.run("select 0");
		String after = session.run("use 0 63 0");
		assertTrue(after.contains("[held] 1 immersive-science:swab {\"immersive-science:sample\":{\"source\""), after);

		session.run("give immersive-science:disinfecting_wipe 1 {\"minecraft:damage\":19}");
		session.run("select 4");
		assertTrue(session.run("use 0 63 0").contains("\"immersive-science:dirty_gear\":{}"));
		assertTrue(session.run("use 0 63 0").contains("[overlay] This wipe is dirty"));
	}

	// A syringe draws a culture from a plate (sneaking past the plate's own use), injects it into a mob it hits or, sneaking,
	// into its user; unsneaking, a use of a filled syringe does nothing.
	@Test
	void aSyringeDrawsACultureAndInjectsAMobOrItsUser() {
		Session session = Main.start();
		session.run(DISEASE);
		session.run("/immersive-science contract all @s");
		session.run("give immersive-science:swab");
		session.run("sneak");
		session.run("useitem");
		session.run("place immersive-science:petri_dish 1 64 0");
		session.run("use 1 64 0");
		session.run("give immersive-science:syringe");
		session.run("select 1");
		session.run("sneak");
		assertTrue(session.run("use 1 64 0").contains("[held] 1 immersive-science:syringe {\"immersive-science:sample\":{\"sample\":[["));
		assertTrue(session.run("useitem").contains("[host] use item, main hand: pass"));
		session.run("spawn fox");
		assertFalse(session.run("/immersive-science mob_vector query @e[type=fox,limit=1]").contains("Testpox"));
		assertTrue(session.run("attack fox").contains("[held] 1 immersive-science:syringe\n"));
		assertTrue(session.run("/immersive-science mob_vector query @e[type=fox,limit=1]").contains("name='Testpox'"));

		session.run("sneak");
		session.run("use 1 64 0");
		// Touching the plate passed the disease on again.
		session.run("/immersive-science clear @s");
		session.run("/immersive-science debug true");
		session.run("sneak");
		assertTrue(session.run("useitem").contains("[chat] Disease contracted: "));
	}

	// A pipette draws from a beaker, is drunk over 32 ticks of use, is given to a mob, and fills a test tube in the
	// inventory; an empty one can't be drunk.
	@Test
	void aPipetteIsDrunkGivenToAMobAndFillsATestTube() {
		Session session = Main.start();
		session.run("place immersive-science:beaker 1 64 0");
		session.run("give minecraft:potion 1 {\"minecraft:potion_contents\":{\"potion\":\"minecraft:water\"}}");
		session.run("use 1 64 0");
		session.run("give immersive-science:pipette");
		session.run("select 1");
		assertTrue(session.run("useitem").contains("[host] use item, main hand: pass"));
		String filled = "[held] 1 immersive-science:pipette {\"immersive-science:solution\":{\"contents\":[{\"substance\":\"water\",\"volume\":10}]}";
		assertTrue(session.run("use 1 64 0").contains(filled));
		assertTrue(session.run("hold 33").contains("[held] 1 immersive-science:pipette\n"));
		session.run("use 1 64 0");
		session.run("spawn fox");
		String mob = session.run("useon fox");
		assertTrue(mob.contains("[host] use on entity, main hand: success") && mob.contains("[held] nothing"), mob);

		// The emptied pipette came back in slot 2.
		session.run("select 2");
		session.run("use 1 64 0");
		session.run("give immersive-science:test_tube");
		assertTrue(session.run("slotclick 2 1").contains("[slot 1] 1 immersive-science:test_tube {\"immersive-science:solution\":{\"contents\":"
				+ "[{\"substance\":\"water\",\"volume\":10}]}"));
	}

	// Of a stack of pipettes clicked onto a cuvette, one takes the sample and the rest stay empty.
	@Test
	void oneOfAStackOfPipettesDrawsFromACuvette() {
		Session session = Main.start();
		session.run("give immersive-science:cuvette 1 {\"immersive-science:solution\":{\"contents\":[{\"substance\":\"water\",\"volume\":1}]}}");
		session.run("give immersive-science:pipette 3");
		session.run("slotclick 1 0");
		session.run("key E");
		String inventory = session.run("screen");
		assertTrue(inventory.contains("slot 1 immersive-science:pipette tint 1=#385DC6 predicates {filled=1.0}")
				&& inventory.contains("slot 2 immersive-science:pipette predicates {filled=0.0}"), inventory);
	}
}
