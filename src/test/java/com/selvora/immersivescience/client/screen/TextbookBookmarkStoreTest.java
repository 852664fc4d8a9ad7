/*
 * Checks that TextbookBookmarkStore saves and loads a set of chapter ids per player under a run
 * directory, and that a player with nothing saved loads an empty set.
 */
package com.selvora.immersivescience.client.screen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.Set;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TextbookBookmarkStoreTest {
	@Test
	void savedBookmarksLoadBackPerPlayer(@TempDir Path runDir) {
		// Two players write to the same directory; each load must return only that player's own
		// set.
		new TextbookBookmarkStore(runDir, "local-player").save(Set.of("acids.intro", "flame_tests"));
		new TextbookBookmarkStore(runDir, "other").save(Set.of("titration"));
		assertEquals(Set.of("acids.intro", "flame_tests"), new TextbookBookmarkStore(runDir, "local-player").load());
		assertEquals(Set.of("titration"), new TextbookBookmarkStore(runDir, "other").load());
	}

	@Test
	void missingFileLoadsEmpty(@TempDir Path runDir) {
		// Nothing has been saved in this fresh temporary directory, so loading gives an empty set
		// instead of failing.
		assertTrue(new TextbookBookmarkStore(runDir, "local-player").load().isEmpty());
	}
}
