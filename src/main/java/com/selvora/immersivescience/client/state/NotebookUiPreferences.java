/*
 * Keeps a preferred notebook tab and a set of bookmarks for each owner UUID in two static maps.
 * The maps are filled once from a properties file in the Fabric config directory, and the whole
 * file is rewritten after each change. Every public method calls loadIfNeeded first, and
 * setPreferredTab and toggle then call save. Keys take the form tab.<uuid>, with the tab as value,
 * or bookmark.<uuid>.<token>, with the label as value, where the token comes from
 * Bookmark.encoded(). Bookmarks compare only by stableId, which the record derives from its
 * address fields.
 */
package com.selvora.immersivescience.client.state;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;

import net.fabricmc.loader.api.FabricLoader;

/**
 * UI preferences for the Lab Notebook: preferred tab and bookmarks, keyed by owner UUID and stored locally
 * in the Fabric config directory.
 */
public final class NotebookUiPreferences {
    private static final String FILE_NAME = "immersive-science-notebook.properties";
    private static final String TAB_PREFIX = "tab.";
    private static final String BOOKMARK_PREFIX = "bookmark.";
    private static final Map<UUID, String> preferredTabs = new HashMap<>();
    /**
     * Per-owner sets in insertion order; two bookmarks with the same stableId collapse into one
     * entry.
     */
    private static final Map<UUID, Set<Bookmark>> bookmarks = new HashMap<>();
    private static boolean loaded;
    /**
     * When true, save returns at once; it is set when reading the file throws IOException, and by
     * resetForTests.
     */
    private static boolean suppressWrites;

    private NotebookUiPreferences() {
    }

    /** A stable address for an open detail leaf. */
    public record Bookmark(String tab, int serverPage, String detail, String key, int subPage, String query,
                           String label, String stableId) {
        public Bookmark(String tab, int serverPage, String detail, String key, int subPage, String label, String stableId) {
            this(tab, serverPage, detail, key, subPage, "", label, stableId);
        }

        /**
         * Normalizes the fields: null values get defaults, negative pages become 0, and a blank
         * label gets a placeholder. The stableId argument is discarded and rebuilt from the
         * normalized fields, so it always matches the address. Example: tab null and serverPage -3
         * become SUBSTANCES and 0.
         */
        public Bookmark {
            tab = tab == null ? "SUBSTANCES" : tab;
            serverPage = Math.max(0, serverPage);
            detail = detail == null ? "NONE" : detail;
            key = key == null ? "" : key;
            subPage = Math.max(0, subPage);
            query = query == null ? "" : query;
            label = label == null || label.isBlank() ? "Untitled notebook leaf" : label;
            stableId = stableIdentity(tab, serverPage, detail, key, subPage, query);
        }

        /**
         * The server page is part of the id only when there is no detail entry, that is when
         * detail is NONE or key is blank. Example: (SUBSTANCES, 2, NONE, "", 0, "") gives
         * SUBSTANCES:2:NONE::leaf=0:query=, while (SUBSTANCES, 2, D, k, 1, "") gives
         * SUBSTANCES:D:k:leaf=1:query=, which is the same for every page.
         */
        public static String stableIdentity(String tab, int serverPage, String detail, String key, int subPage, String query) {
            String record = "NONE".equals(detail) || key.isBlank() ? tab + ":" + serverPage + ":" + detail + ":" + key
                : tab + ":" + detail + ":" + key;
            return record + ":leaf=" + subPage + ":query=" + query;
        }

        /**
         * Joins seven fields with the U+001F separator and encodes them as unpadded URL-safe
         * Base64. That alphabet has no dot, equals sign or colon, so the token can sit inside a
         * properties key. The label is not part of the token; save stores it as the value.
         */
        String encoded() {
            String payload = String.join("\u001f", tab, Integer.toString(serverPage), detail, key,
                Integer.toString(subPage), query, stableId);
            return Base64.getUrlEncoder().withoutPadding()
                .encodeToString(payload.getBytes(StandardCharsets.UTF_8));
        }

        /**
         * Only stableId counts, so bookmarks that differ in label, or in serverPage when a detail
         * entry is set, are equal.
         */
        @Override public boolean equals(Object other) {
            return other instanceof Bookmark bookmark && stableId.equals(bookmark.stableId);
        }

        @Override public int hashCode() {
            return stableId.hashCode();
        }
    }

    public static String preferredTab(UUID owner) {
        loadIfNeeded();
        return preferredTabs.getOrDefault(owner, "HOME");
    }

    public static void setPreferredTab(UUID owner, String tab) {
        loadIfNeeded();
        preferredTabs.put(owner, tab);
        save();
    }

    /**
     * An unknown owner gives an empty list; otherwise the result is a new unmodifiable list sorted
     * by label ignoring case, with ties ordered by stableId.
     */
    public static List<Bookmark> bookmarks(UUID owner) {
        loadIfNeeded();
        return bookmarks.getOrDefault(owner, Set.of()).stream()
            .sorted(Comparator.comparing(Bookmark::label, String.CASE_INSENSITIVE_ORDER).thenComparing(Bookmark::stableId))
            .toList();
    }

    public static boolean contains(UUID owner, Bookmark bookmark) {
        loadIfNeeded();
        return bookmarks.getOrDefault(owner, Set.of()).contains(bookmark);
    }

    /**
     * Returns true only when the bookmark was added. A bookmark with an existing address but a new
     * label removes the old entry rather than relabelling it. The file is rewritten in both cases.
     */
    public static boolean toggle(UUID owner, Bookmark bookmark) {
        loadIfNeeded();
        Set<Bookmark> ownerBookmarks = bookmarks.computeIfAbsent(owner, ignored -> new LinkedHashSet<>());
        boolean added;
        if (ownerBookmarks.remove(bookmark)) added = false;
        else { ownerBookmarks.add(bookmark); added = true; }
        save();
        return added;
    }

    private static void loadIfNeeded() {
        if (loaded) return;
        // This is set before reading, so a missing or unreadable file is tried only once and
        // leaves empty maps. An unreadable file also turns off saving, so it is not overwritten.
        loaded = true;
        Properties loadedProperties = new Properties();
        Path file = preferencesFile();
        if (file != null && Files.isRegularFile(file)) {
            // An IOException while reading the bytes turns writes off, but content that fails to
            // parse is handled inside readProperties and leaves writes on.
            try (InputStream input = new ByteArrayInputStream(Files.readAllBytes(file))) {
                loadedProperties = readProperties(input);
            } catch (IOException ignored) {
                suppressWrites = true;
            }
        }
        // Effectively final copy so the lambdas below can capture it.
        Properties properties = loadedProperties;
        for (String key : properties.stringPropertyNames()) {
            if (key.startsWith(TAB_PREFIX)) {
                parseOwner(key.substring(TAB_PREFIX.length()))
                    .ifPresent(owner -> preferredTabs.put(owner, properties.getProperty(key, "HOME")));
            } else if (key.startsWith(BOOKMARK_PREFIX)) {
                // The owner ends at the first dot after the prefix. UUID text and the Base64 token
                // contain no dots, so the key splits cleanly; a key without a second dot is
                // skipped.
                int ownerEnd = key.indexOf('.', BOOKMARK_PREFIX.length());
                if (ownerEnd < 0) continue;
                parseOwner(key.substring(BOOKMARK_PREFIX.length(), ownerEnd)).ifPresent(owner ->
                    decodeBookmark(key.substring(ownerEnd + 1), properties.getProperty(key, "")).ifPresent(bookmark ->
                        bookmarks.computeIfAbsent(owner, ignored -> new LinkedHashSet<>()).add(bookmark)));
            }
        }
    }

    private static Optional<UUID> parseOwner(String encoded) {
        try {
            return Optional.of(UUID.fromString(encoded));
        } catch (IllegalArgumentException ignored) {
            return Optional.empty();
        }
    }

    /**
     * Properties.load can throw IllegalArgumentException on a malformed escape. Any failure clears
     * what was read so far, so a partly read file never applies.
     */
    static Properties readProperties(InputStream input) {
        Properties properties = new Properties();
        try { properties.load(input); }
        catch (IOException | IllegalArgumentException ignored) { properties.clear(); }
        return properties;
    }

    /**
     * Six fields mean no query and get an empty one, seven include the query, and any other count
     * yields empty. Bad Base64 and non-numeric page fields both throw IllegalArgumentException and
     * also yield empty. The stored id is passed on, but the record recomputes it.
     */
    static Optional<Bookmark> decodeBookmark(String token, String label) {
        try {
            String payload = new String(Base64.getUrlDecoder().decode(token), StandardCharsets.UTF_8);
            // split takes a regex, so the separator is quoted; the limit of -1 keeps trailing
            // empty fields, so an empty last field still counts toward six or seven.
            String[] fields = payload.split(Pattern.quote("\u001f"), -1);
            if (fields.length == 6) {
                return Optional.of(new Bookmark(fields[0], Integer.parseInt(fields[1]), fields[2], fields[3],
                    Integer.parseInt(fields[4]), "", label, fields[5]));
            }
            if (fields.length != 7) return Optional.empty();
            return Optional.of(new Bookmark(fields[0], Integer.parseInt(fields[1]), fields[2], fields[3],
                Integer.parseInt(fields[4]), fields[5], label, fields[6]));
        } catch (IllegalArgumentException ignored) {
            return Optional.empty();
        }
    }

    /**
     * Builds the full file from the in-memory maps and writes it to a .tmp sibling, then moves
     * that over the real file, atomically where supported, so a reader never sees half a file. An
     * IOException is dropped, and the change then exists only in memory.
     */
    private static void save() {
        if (suppressWrites) return;
        Path file = preferencesFile();
        if (file == null) return;
        Properties properties = new Properties();
        preferredTabs.forEach((owner, tab) -> properties.setProperty(TAB_PREFIX + owner, tab));
        bookmarks.forEach((owner, entries) -> entries.forEach(bookmark -> properties.setProperty(
            BOOKMARK_PREFIX + owner + "." + bookmark.encoded(), bookmark.label())));
        try {
            Files.createDirectories(file.getParent());
            Path temporary = file.resolveSibling(file.getFileName() + ".tmp");
            try (OutputStream output = Files.newOutputStream(temporary)) {
                properties.store(output, "Immersive Science Lab Notebook reader preferences");
            }
            try { Files.move(temporary, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE); }
            catch (AtomicMoveNotSupportedException ignored) { Files.move(temporary, file, StandardCopyOption.REPLACE_EXISTING); }
        } catch (IOException ignored) {
        }
    }

    /**
     * Null when the loader gives no config directory or throws; loading then reads nothing and
     * save writes nothing.
     */
    private static Path preferencesFile() {
        try {
            Path configDirectory = FabricLoader.getInstance().getConfigDir();
            return configDirectory == null ? null : configDirectory.resolve(FILE_NAME);
        } catch (RuntimeException ignored) {
            return null;
        }
    }

    /** Test hook exercising production state transitions without touching the user's config directory. */
    static void resetForTests() {
        loaded = true;
        suppressWrites = true;
        preferredTabs.clear();
        bookmarks.clear();
    }
}
