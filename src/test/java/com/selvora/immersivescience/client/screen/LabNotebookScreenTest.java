/*
 * Exercises the lab notebook screen: naming a substance, searching, renaming a medication, paging
 * by leaf number, bookmarks saved to a properties file, the periodic table, and reading another
 * player's notebook. The tests share one session state within each test, so several of them end by
 * clicking Home or resetting the page and search. openSubstances opens a given notebook on its
 * substance ledger for reuse.
 */
package com.selvora.immersivescience.client.screen;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import host.Main;
import host.Session;

import org.junit.jupiter.api.Test;

class LabNotebookScreenTest {
	@Test
	void aSubstanceIsNamedAndFoundBySearchWhileAnEmptyNameIsNotSent() {
		Session session = Main.start();
		session.run("/immersive-science molecule give minecraft:sugar");
		session.run("/immersive-science molecule knowledge learn_all @s");
		// Opens the substance ledger and returns the first listed entry's name, which is then
		// clicked to open its page.
		String entry = openSubstances(session, "give immersive-science:lab_notebook");
		session.run("click " + entry);
		session.run("click Name this discovery");
		// An empty name is not sent: the field stays open on the same page.
		session.run("click Save");
		// The placeholder text still shows, so the field is open and nothing was saved.
		assertTrue(session.run("screen").contains("[screen] Write a field name...\n"));
		session.run("click Name");
		session.run("type Sweetite");
		session.run("click Save");
		// The page the server sends back carries the name.
		assertTrue(session.run("screen").contains("[screen] Field name: Sweetite\n"));

		session.run("key E");
		session.run("click Search...");
		session.run("type Sweet");
		session.run("key Enter");
		assertTrue(session.run("screen").contains("[screen] Filed matches for \"Sweet\"\n"));
		// The search is kept for the next opening: cleared again.
		session.run("click Search...");
		// Five backspaces remove the five letters of "Sweet" and leave the search empty.
		for (int i = 0; i < 5; i++) {
			session.run("key Backspace");
		}
		session.run("key Enter");
		// The notebook opens where it was left: back home for the next reader.
		session.run("click Home");
	}

	@Test
	void anInjectedMedicationIsListedWithTheSubstancesAndItsBrandRenamedButNotEmptied() {
		Session session = Main.start();
		// Captures the molecule's uuid, printed as an int array, so the syringe's medication can
		// point at it.
		Matcher molecule = Pattern.compile("\"uuid\":(\\[[-0-9,]+\\])").matcher(session.run("/immersive-science molecule give minecraft:coal"));
		assertTrue(molecule.find());
		session.run("/immersive-science molecule knowledge learn_all @s");
		// The medication refers to the same molecule by that uuid array, as an injection of
		// potency 1.
		session.run("give immersive-science:syringe 1 {\"immersive-science:medication\":{\"molecule_uuid\":" + molecule.group(1) + ",\"form\":\"injection\",\"potency\":1}}");
		session.run("select 1");
		// Using the syringe while sneaking is the injection step that the test name refers to.
		session.run("sneak");
		session.run("useitem");
		session.run("give immersive-science:lab_notebook");
		session.run("select 2");
		session.run("useitem");
		session.run("click Home");
		session.run("click Substances");
		String ledger = session.run("screen");
		// Group 1 is the whole row text used for the click, and group 2 is the brand name alone,
		// whose length sets how many backspaces clear it.
		Matcher row = Pattern.compile("\\[screen\\] (Medication — (.+) \\(.+\\))\n").matcher(ledger);
		assertTrue(row.find(), ledger);
		session.run("click " + row.group(1));
		session.run("click Name");
		// End moves the cursor after the last character, so each backspace removes one letter of
		// the brand.
		session.run("key End");
		for (int i = 0; i < row.group(2).length(); i++) {
			session.run("key Backspace");
		}
		// An empty brand is not sent: the field stays open.
		session.run("click Save");
		assertTrue(session.run("screen").contains("[screen] Write a field name...\n"));
		session.run("click Name");
		session.run("type Coalex");
		session.run("click Save");
		// The row now shows the new brand and still ends in a parenthesis, so the medication entry
		// was renamed and not removed.
		assertTrue(session.run("screen").contains("[screen] Medication — Coalex ("));
		session.run("click Home");
	}

	@Test
	void leavesTurnAndJumpAPageNumberPastTheEndIsIgnoredAndABookmarkIsKeptOnDisk() throws Exception {
		Session session = Main.start();
		session.run("give immersive-science:lab_notebook");
		session.run("useitem");
		session.run("click Home");
		// Scrolling down one notch moves from the home leaf to the next one.
		session.run("scroll -1");
		assertTrue(session.run("screen").contains("[screen] How this notebook grows\n"));
		session.run("click Page");
		// The page field holds a single digit, so one backspace empties it before a new number is
		// typed.
		session.run("key Backspace");
		session.run("type 3");
		session.run("key Enter");
		assertTrue(session.run("screen").contains("[screen] Reading the field book\n"));
		session.run("click Page");
		session.run("key Backspace");
		// Leaf 9 is past the end, so the jump is ignored and the reader stays on leaf 3.
		session.run("type 9");
		session.run("key Enter");
		assertTrue(session.run("screen").contains("[screen] Reading the field book\n"));

		session.run("click Bookmark");
		session.run("click Bookmarks");
		assertTrue(session.run("screen").contains("[screen] ★ Player's Lab Notebook - leaf 3\n"));
		Path preferences = Path.of("config", "immersive-science-notebook.properties");
		// The bookmark is stored as a value holding the notebook's name and leaf; removing it
		// deletes that line.
		assertTrue(Files.readString(preferences).contains("=Player's Lab Notebook - leaf 3\n"));
		session.run("click ★ Player's Lab Notebook - leaf 3");
		session.run("click Bookmarked");
		assertFalse(Files.readString(preferences).contains("=Player's Lab Notebook - leaf 3\n"));
		// Returns to leaf 1, because the notebook opens where it was last left.
		session.run("click Page");
		session.run("key Backspace");
		session.run("type 1");
		session.run("key Enter");
	}

	@Test
	void aLearnedElementOpensFromThePeriodicTable() {
		Session session = Main.start();
		// The report carries atomic number 6 in its component.
		session.run("give immersive-science:elemental_analysis_report 1 {\"immersive-science:elemental_analysis_report\":{\"atomic_number\":6}}");
		session.run("give immersive-science:lab_notebook");
		// The element's symbol is read from the tooltip and not written into the test.
		Matcher symbol = Pattern.compile("Elemental Analysis Report: (\\S+)").matcher(session.run("hover 0"));
		assertTrue(symbol.find());
		session.run("key Escape");
		// The report clicked onto the notebook files the element.
		session.run("slotclick 0 1");
		session.run("select 1");
		session.run("useitem");
		session.run("click Periodic Table");
		session.run("click " + symbol.group(1));
		String element = session.run("screen");
		// The element page shows the atomic number and the first of its Bohr shell map pages.
		assertTrue(element.contains("[screen] Z=6\n[screen] BOHR SHELL MAP - 2/4\n"), element);
		assertTrue(element.contains("[screen] [He]2s2 2p2\n"), element);
		session.run("click Home");
	}

	@Test
	void anotherPlayersNotebookIsReadOnlyAndCopiesAnEntryIntoTheReaders() {
		Session session = Main.start();
		// The spawn line prints the new player's uuid, which is parsed to make the notebook belong
		// to them.
		Matcher spawned = Pattern.compile("spawned player (\\S+)").matcher(session.run("spawn player"));
		assertTrue(spawned.find());
		UUID other = UUID.fromString(spawned.group(1));
		session.run("/immersive-science molecule give minecraft:sugar");
		// Only the other player learns the molecule, so the ledger read here is theirs.
		session.run("/immersive-science molecule knowledge learn_all Player2");
		// The owner uuid is written as four ints: casting a long to int keeps its low 32 bits, so
		// each half contributes its high word (shifted down by 32) and then its low word.
		String entry = openSubstances(session, "give immersive-science:lab_notebook 1 {\"immersive-science:notebook_owner\":{\"owner_uuid\":["
				+ (int) (other.getMostSignificantBits() >> 32) + "," + (int) other.getMostSignificantBits() + ","
				+ (int) (other.getLeastSignificantBits() >> 32) + "," + (int) other.getLeastSignificantBits() + "],\"owner_name\":\"Player2\"}}");
		session.run("click " + entry);
		String page = session.run("screen");
		// A reader who does not own the notebook is offered no naming control.
		assertFalse(page.contains("Name this discovery"), page);
		assertTrue(session.run("click Copy discovery").contains("[overlay] Entry copied into your notebook\n"));
		// On the next tick the copied molecule reaches the reader's own notebook and raises a
		// toast.
		assertTrue(session.run("tick").contains("[toast] New molecule"));
		session.run("click Home");
	}

	// Opens the notebook given by the give line on its substance ledger; answers the first entry's name.
	private static String openSubstances(Session session, String give) {
		session.run(give);
		session.run("select 1");
		session.run("useitem");
		session.run("click Home");
		session.run("click Substances");
		String ledger = session.run("screen");
		// The first entry is taken as the line directly after the one ending in "until
		// identified".
		Matcher entry = Pattern.compile("until identified\n\\[screen\\] (.+)\n").matcher(ledger);
		assertTrue(entry.find(), ledger);
		return entry.group(1);
	}
}
