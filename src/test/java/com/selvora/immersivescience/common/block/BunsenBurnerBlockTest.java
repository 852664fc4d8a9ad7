package com.selvora.immersivescience.common.block;

import static com.selvora.immersivescience.HostLines.goggled;
import static com.selvora.immersivescience.HostLines.run;
import static com.selvora.immersivescience.HostLines.sees;
import static org.junit.jupiter.api.Assertions.assertFalse;

import host.Session;

import org.junit.jupiter.api.Test;

/**
 * The burner at 2 64 2, clicked on its north side by the player at 0 64 0.
 */
class BunsenBurnerBlockTest {
	private static final String BURNER = "2 64 2 north 0.5 0.3 0.1875";

	@Test
	void theBurnerIsLitTurnedUpPutOutAndCarriedAway() {
		Session session = goggled();
		run(session, "place immersive-science:bunsen_burner 2 64 2", "give minecraft:flint_and_steel");
		sees(session, "use " + BURNER, "[held] 1 minecraft:flint_and_steel {\"minecraft:damage\":1}\n");
		sees(session, "hud", "[hud] Bunsen burner: Lit\n[hud] Power: 2/4 (130°C)\n");
		// Striking a lit burner again is refused and costs the igniter nothing.
		assertFalse(session.run("use " + BURNER).contains("[held]"));
		sees(session, "altscroll 1", "[overlay] Bunsen flame power: 3 / 4\n");
		// An empty hand puts the flame out, then picks the burner up with its power setting.
		session.run("select 1");
		session.run("use " + BURNER);
		sees(session, "hud", "[hud] Bunsen burner: Unlit\n[hud] Power: 3/4 (175°C)\n");
		sees(session, "use " + BURNER, "[held] 1 immersive-science:bunsen_burner {\"minecraft:block_entity_data\":{\"lit_ticks\":0,\"power_level\":3,");
		// Placed elsewhere and lit again, it keeps that power: the flame follows it on the next tick.
		run(session, "use 2 63 3", "select 0", "use 2 64 3 north 0.5 0.3 0.1875", "tick");
		sees(session, "hud", "[hud] Bunsen burner: Lit\n[hud] Power: 3/4 (175°C)\n");
	}

	@Test
	void aSplintPopsTheHydrogenHeldOverTheFlame() {
		Session session = goggled();
		// Hydrogen from iron in acid, caught in a eudiometer clamped on a ring stand.
		run(session, "give immersive-science:beaker 1 {\"immersive-science:solution\":{\"contents\":[{\"substance\":\"acid\",\"volume\":40}]}}",
				"use 0 63 2", "give immersive-science:ring_stand", "use 0 64 2 north 0.5 0.3 0.306", "give immersive-science:delivery_tube",
				"use 0 64 2 north 0.5 0.3 0.306", "give immersive-science:eudiometer", "use 0 64 2 north 0.5 1.2 0.5",
				"use 0 64 2 north 0.55 0.7 0.5", "give immersive-science:iron_shavings", "use 0 64 2 north 0.5 0.3 0.306", "tick 60");
		sees(session, "use 0 64 2 north 0.75 1.2 0.5", "\"realistic_name\":\"H₂\",\"color\":-2558977,\"volume\":10}");
		// A stick for a splint in the other hand, the burner lit.
		run(session, "place immersive-science:bunsen_burner 2 64 2", "give minecraft:stick", "slotclick 1 40", "give minecraft:flint_and_steel",
				"select 1", "use " + BURNER, "select 0");
		sees(session, "use " + BURNER, "[overlay] Pop! The hydrogen burned\n[held] 1 immersive-science:eudiometer\n");
	}
}
