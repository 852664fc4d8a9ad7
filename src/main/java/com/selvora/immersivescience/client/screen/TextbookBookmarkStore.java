package com.selvora.immersivescience.client.screen;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.LinkedHashSet;
import java.util.Properties;
import java.util.Set;

/**
 * Textbook page bookmarks of one player, kept in the config directory under the game's run
 * directory. One file serves every player, with one "bookmark.<player>.<page id>" key per page.
 */
final class TextbookBookmarkStore {
    private static final String FILE_NAME = "immersive-science-textbook.properties";
    private static final String BOOKMARK_PREFIX = "bookmark.";

    private final Path file;
    private final String prefix;

    TextbookBookmarkStore(Path runDir, String playerKey) {
        this.file = runDir.resolve("config").resolve(FILE_NAME);
        this.prefix = BOOKMARK_PREFIX + playerKey + ".";
    }

    /** A missing, unreadable or malformed file loads as no bookmarks. */
    Set<String> load() {
        Set<String> ids = new LinkedHashSet<>();
        Properties properties = read();
        if (properties == null) return ids;
        for (String key : properties.stringPropertyNames()) {
            if (key.startsWith(prefix) && key.length() > prefix.length()) ids.add(key.substring(prefix.length()));
        }
        return ids;
    }

    /**
     * Replaces this player's keys and keeps every other player's. The file is written to a ".tmp"
     * sibling and moved over the old one; a failed write keeps the old file, and a file that
     * can't be read is not written over.
     */
    void save(Set<String> ids) {
        Properties properties = read();
        if (properties == null) return;
        properties.stringPropertyNames().stream().filter(key -> key.startsWith(prefix)).forEach(properties::remove);
        ids.forEach(id -> properties.setProperty(prefix + id, ""));
        try {
            Files.createDirectories(file.getParent());
            Path temporary = file.resolveSibling(file.getFileName() + ".tmp");
            try (OutputStream output = Files.newOutputStream(temporary)) {
                properties.store(output, "Immersive Science textbook bookmarks");
            }
            try { Files.move(temporary, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE); }
            catch (AtomicMoveNotSupportedException ignored) { Files.move(temporary, file, StandardCopyOption.REPLACE_EXISTING); }
        } catch (IOException ignored) {
        }
    }

    /** Null when the file exists but can't be read. */
    private Properties read() {
        Properties properties = new Properties();
        if (!Files.isRegularFile(file)) return properties;
        // A malformed escape throws IllegalArgumentException; the whole file then counts as empty.
        try (InputStream input = Files.newInputStream(file)) { properties.load(input); }
        catch (IOException ignored) { return null; }
        catch (IllegalArgumentException ignored) { properties.clear(); }
        return properties;
    }
}
