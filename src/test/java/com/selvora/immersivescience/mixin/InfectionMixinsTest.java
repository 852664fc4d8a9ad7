package com.selvora.immersivescience.mixin;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import host.Main;
import host.Session;

import org.junit.jupiter.api.Test;

class InfectionMixinsTest {
	static final String ALWAYS_EDIBLE = " {\"minecraft:food\":{\"nutrition\":4,\"saturation\":0.8,\"can_always_eat\":true}}";

	// A zombie spawned while a foodborne disease is set for zombies carries it and drops its flesh tagged with it; the
	// player picks the flesh up, dies, which drops it tagged again, picks it up again and catches the disease by eating
	// rotten flesh, even a single piece, which eating uses up.
	@Test
	void foodFromASickMobPassesItsDiseaseToWhoeverEatsIt() {
		Session session = Main.start();
		String uuid = pickedUpTaggedFlesh(session);
		session.run("kill");
		assertTrue(session.run("tick 60").contains("[held] 1 minecraft:rotten_flesh"));
		session.run("/immersive-science debug true");
		session.run("give minecraft:rotten_flesh 1" + ALWAYS_EDIBLE);
		session.run("select 1");
		session.run("useitem");
		assertTrue(session.run("tick 40").contains("[chat] Disease contracted: " + uuid));
	}

	// Tagged flesh put into a chest hands its disease to the chest (the player keeps none); a hopper carries it on to the
	// chest below, whose disease a player holding flesh takes along on closing it.
	@Test
	void foodStoredInChestsAndMovedByHoppersKeepsItsDisease() {
		Session session = Main.start();
		String uuid = pickedUpTaggedFlesh(session);
		session.run("give minecraft:rotten_flesh");
		session.run("place minecraft:chest 1 62 1");
		session.run("place minecraft:hopper 1 61 1");
		session.run("use 1 62 1");
		session.run("slotclick 0 c0");
		session.run("key Escape");
		session.run("tick 20");
		session.run("place minecraft:chest 1 60 1");
		session.run("tick 10");
		session.run("give minecraft:rotten_flesh 3" + ALWAYS_EDIBLE);
		session.run("useitem");
		assertFalse(session.run("tick 40").contains("Disease contracted"));
		session.run("use 1 60 1");
		assertTrue(session.run("screen").contains("[item] slot 0 minecraft:rotten_flesh"));
		session.run("key Escape");
		session.run("useitem");
		assertTrue(session.run("tick 40").contains("[chat] Disease contracted: " + uuid));
	}

	// A chest minecart, a chest boat and a donkey carrying a chest keep the disease of tagged flesh put into them and hand
	// it to the next player who opens them.
	@Test
	void foodStoredInVehiclesAndMountsKeepsItsDisease() {
		for (String vehicle : new String[] {"chest_minecart", "chest_boat", "donkey"}) {
			Session session = Main.start();
			String uuid = pickedUpTaggedFlesh(session);
			session.run("spawn " + vehicle);
			boolean mount = vehicle.equals("donkey");
			if (mount) {
				session.run("give minecraft:chest");
				session.run("select 1");
				session.run("useon donkey");
				session.run("select 0");
				session.run("sneak");
			}
			assertTrue(session.run("useon " + vehicle).contains("[screen] opened"), vehicle);
			session.run("slotclick 0 " + (mount ? "c2" : "c0"));
			session.run("key Escape");
			session.run("give minecraft:rotten_flesh 3" + ALWAYS_EDIBLE);
			session.run("useitem");
			assertFalse(session.run("tick 40").contains("Disease contracted"), vehicle);
			session.run(mount ? "sneak" : "");
			session.run("useon " + vehicle);
			session.run("key Escape");
			session.run("useitem");
			assertTrue(session.run("tick 40").contains("[chat] Disease contracted: " + uuid), vehicle);
		}
	}

	// Swabbing a sick zombie is a contact that passes its contact disease to the player.
	@Test
	void usingAnItemOnASickMobCatchesItsContactDisease() {
		Session session = Main.start();
		String uuid = created(session, "[\"immersive-science:red\"]", "contact");
		String zombie = zombieCarrying(session, uuid);
		session.run("give immersive-science:swab");
		session.run("/immersive-science debug true");
		assertTrue(session.run("useon " + zombie).contains("[chat] Disease contracted: " + uuid));
	}

	// The operator turns the game rule spawn_diseased_mobs off with /gamerule: a fox spawns without the disease set for
	// foxes; turned on again, the next fox carries it.
	@Test
	void noSpawnedMobCarriesADiseaseWhileTheGameRuleIsOff() {
		Session session = Main.start();
		String uuid = created(session, "[\"immersive-science:red\"]", "contact");
		session.run("/immersive-science diseases type_specific set minecraft:fox " + uuid);
		assertTrue(session.run("/gamerule spawn_diseased_mobs false").contains("[chat] Gamerule spawn_diseased_mobs is now set to: false"));
		Matcher fox = Pattern.compile("spawned fox (\\S+)").matcher(session.run("spawn fox"));
		assertTrue(fox.find());
		assertFalse(session.run("/immersive-science mob_vector query " + fox.group(1)).contains("DiseaseInfo"));
		session.run("/gamerule spawn_diseased_mobs true");
		fox = Pattern.compile("spawned fox (\\S+)").matcher(session.run("spawn fox"));
		assertTrue(fox.find());
		assertTrue(session.run("/immersive-science mob_vector query " + fox.group(1)).contains("[chat] DiseaseInfo[uuid="));
	}

	// A zombie sick with a foodborne disease killed; the player picks up its tagged flesh, turns on debug messages and
	// answers the disease's UUID.
	private static String pickedUpTaggedFlesh(Session session) {
		String uuid = created(session, "[\"immersive-science:red\"]", "foodborne");
		session.run("kill " + zombieCarrying(session, uuid));
		session.run("goto 2 64 0");
		assertTrue(session.run("tick 12").contains("[held] 1 minecraft:rotten_flesh"));
		session.run("goto 0 64 0");
		session.run("/immersive-science debug true");
		return uuid;
	}

	// A zombie spawned while the disease is set for zombies, which carries it; answers its UUID. One zombie in twenty
	// comes in a hazmat suit with a disease of its own instead: it is left standing.
	private static String zombieCarrying(Session session, String uuid) {
		session.run("/immersive-science diseases type_specific set minecraft:zombie " + uuid);
		while (true) {
			Matcher zombie = Pattern.compile("spawned zombie (\\S+)").matcher(session.run("spawn zombie"));
			assertTrue(zombie.find());
			if (session.run("/immersive-science mob_vector query " + zombie.group(1)).contains("[chat] DiseaseInfo[uuid=" + uuid)) {
				return zombie.group(1);
			}
		}
	}

	static String created(Session session, String effects, String transmission) {
		String seen = session.run("/immersive-science diseases create {effects:" + effects + ",strength:1.0f,transmissibility:1.0f,"
				+ "stability:1.0f,latency:0.0f,transmission:\"" + transmission + "\",name:\"Test\",treatment:{attributes:{}}}");
		Matcher uuid = Pattern.compile("Created disease with UUID (\\S+)").matcher(seen);
		assertTrue(uuid.find(), seen);
		return uuid.group(1);
	}

	// Catches the disease with those effects and lets a tick pass so that its symptoms apply.
	static void sickWith(Session session, String... effects) {
		created(session, "[\"immersive-science:" + String.join("\",\"immersive-science:", effects) + "\"]", "contact");
		session.run("/immersive-science contract all @s");
		session.run("/immersive-science activate_all @s");
		session.run("tick");
	}
}
