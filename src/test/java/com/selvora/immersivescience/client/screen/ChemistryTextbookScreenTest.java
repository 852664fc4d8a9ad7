/*
 * Drives the chemistry textbook through a host Session, where each run line returns the printed
 * output as tagged lines. One test walks chapters, glossary search, page-number jumps and
 * bookmarks, with the bookmarks file on disk checked at each step.
 */
package com.selvora.immersivescience.client.screen;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import host.Main;
import host.Session;

import org.junit.jupiter.api.Test;

class ChemistryTextbookScreenTest {
	@Test
	void chaptersTurnTheGlossaryFindsAPageNumberPastTheEndOpensTheLastAndBookmarksAreKept() throws Exception {
		// Each test starts its own session, and the later steps rely on the screen state the
		// earlier clicks left behind.
		Session session = Main.start();
		session.run("give immersive-science:chemistry_textbook");
		assertTrue(session.run("useitem").contains("[screen] opened: Chemistry Textbook\n"));
		session.run("click Reactions");
		assertTrue(session.run("screen").contains("[screen] REACTIONS CHAPTERS\n"));
		session.run("scroll -1");
		assertTrue(session.run("screen").contains("[screen] Reaction Planning\n"));

		session.run("click Home");
		session.run("click Search the textbook...");
		session.run("type acid");
		// Enter submits the search text and lands on the glossary page that lists the matching
		// chapter.
		session.run("key Enter");
		String index = session.run("screen");
		assertTrue(index.contains("[screen] GLOSSARY AND INDEX\n") && index.contains("[screen] Acid-Base Reactions\n"), index);
		// Enter let go of the field, so E turns back a page; so too after a page number.
		session.run("key E");
		assertFalse(session.run("screen").contains("[screen] GLOSSARY AND INDEX\n"));

		// The book has 137 pages: 999 opens the last.
		session.run("click Page number");
		session.run("type 999");
		session.run("key Enter");
		String last = session.run("screen");
		assertTrue(last.contains("[screen] Quick Reference\n") && last.contains("[screen] 137\n"), last);

		// The path is relative to the working directory; a bookmark is stored as a key ending in
		// the chapter id, with an empty value.
		Path bookmarks = Path.of("config", "immersive-science-textbook.properties");
		session.run("click ☆");
		session.run("click Bookmarks");
		assertTrue(session.run("screen").contains("[screen] SAVED CHAPTERS\n[screen] Quick Reference\n"));
		assertTrue(Files.readString(bookmarks).contains(".quick_reference=\n"));
		session.run("click Quick Reference");
		session.run("click ★");
		// Clicking the filled star removes the key from the file again.
		assertFalse(Files.readString(bookmarks).contains(".quick_reference="));

		// Page 42 followed by E turns back one page, which shows that a page-number Enter also
		// releases the field.
		session.run("click Page number");
		session.run("type 42");
		session.run("key Enter");
		session.run("key E");
		assertTrue(session.run("screen").contains("[screen] SEPARATE CHAPTERS\n"));
	}
}
