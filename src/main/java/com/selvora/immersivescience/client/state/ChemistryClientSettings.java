/*
 * Keeps the client's chemistry preferences in static fields and in a properties file. load fills
 * every field from the file and falls back to defaults for entries that are missing or invalid.
 * The display mode itself is held by ChemistryPresentation, which load and toggleDisplayMode set.
 * Each setter changes its values and then calls save, which rewrites the whole file with the full
 * current set.
 */
package com.selvora.immersivescience.client.state;

import com.selvora.immersivescience.common.chemistry.presentation.ChemistryDisplayMode;
import com.selvora.immersivescience.common.chemistry.presentation.ChemistryPresentation;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;
import java.util.Properties;

import net.fabricmc.loader.api.FabricLoader;

/** Client-only chemistry presentation preferences, stored in their own properties file. */
public final class ChemistryClientSettings {
    public enum TooltipDetail { COMPACT, ADVANCED }

    /**
     * Lives under the Fabric config directory; save creates the parent directories when they are
     * missing.
     */
    private static final Path FILE = FabricLoader.getInstance().getConfigDir().resolve("immersive-science-chemistry.properties");
    private static TooltipDetail tooltipDetail = TooltipDetail.COMPACT;
    private static boolean accessibilityPatterns;
    private static String notebookTab = "SUBSTANCES";
    private static String notebookSearch = "";
    /**
     * Set when reading an existing file fails; save then returns without writing.
     */
    private static boolean unreadable;
    /**
     * Files with a lower or missing settings_schema value have their accessibility_patterns entry
     * ignored by load.
     */
    private static final int SETTINGS_SCHEMA = 2;

    private ChemistryClientSettings() {}

    public static void load(){
        Properties p=new Properties();
        // A missing or unreadable file leaves every value at its default; an unreadable one is then
        // not written over.
        if(Files.isRegularFile(FILE)) try(InputStream in=Files.newInputStream(FILE)){p.load(in);}catch(IOException ignored){unreadable=true;}
        String raw=p.getProperty("display_mode",ChemistryDisplayMode.IMMERSIVE_SCIENCE.name());
        // The name is matched without regard to case, and Locale.ROOT keeps the uppercasing
        // independent of the user's locale. An unknown name falls back to IMMERSIVE_SCIENCE.
        try{ChemistryPresentation.setMode(ChemistryDisplayMode.valueOf(raw.toUpperCase(Locale.ROOT)));}catch(IllegalArgumentException ignored){ChemistryPresentation.setMode(ChemistryDisplayMode.IMMERSIVE_SCIENCE);}
        try {
            tooltipDetail = TooltipDetail.valueOf(p.getProperty("tooltip_detail", TooltipDetail.COMPACT.name()).toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException ignored) {
            tooltipDetail = TooltipDetail.COMPACT;
        }
        int preferenceSchema;
        try {
            // A missing or non-numeric settings_schema counts as 0.
            preferenceSchema = Integer.parseInt(p.getProperty("settings_schema", "0"));
        } catch (NumberFormatException ignored) {
            preferenceSchema = 0;
        }
        // A file with accessibility_patterns=true but no settings_schema gives schema 0, so the
        // flag loads as false.
        accessibilityPatterns = preferenceSchema >= SETTINGS_SCHEMA
                && Boolean.parseBoolean(p.getProperty("accessibility_patterns", "false"));
        // Tab and search are taken as stored strings and are not checked against any tab list.
        notebookTab = p.getProperty("notebook_tab", "SUBSTANCES");
        notebookSearch = p.getProperty("notebook_search", "");
    }

    public static ChemistryDisplayMode toggleDisplayMode(){
        // Moves to the mode returned by next(), saves, and returns that mode.
        ChemistryDisplayMode m=ChemistryPresentation.getMode().next(); ChemistryPresentation.setMode(m); save(); return m;
    }

    public static TooltipDetail getTooltipDetail() { return tooltipDetail; }

    public static void setTooltipDetail(TooltipDetail detail) {
        tooltipDetail = detail;
        save();
    }

    public static boolean useAccessibilityPatterns() { return accessibilityPatterns; }

    public static void setAccessibilityPatterns(boolean enabled) {
        accessibilityPatterns = enabled;
        save();
    }

    public static String getNotebookTab() { return notebookTab; }
    public static String getNotebookSearch() { return notebookSearch; }

    public static void setNotebookPreferences(String tabName, String search) {
        notebookTab = tabName;
        notebookSearch = search;
        save();
    }

    /**
     * Always writes the current schema number, so the first save after loading an older file
     * upgrades it. Write errors are ignored, and a file that could not be read is left alone.
     */
    private static void save(){if(unreadable)return;Properties p=new Properties(); p.setProperty("display_mode",ChemistryPresentation.getMode().name());p.setProperty("tooltip_detail",tooltipDetail.name());p.setProperty("accessibility_patterns",Boolean.toString(accessibilityPatterns));p.setProperty("settings_schema",Integer.toString(SETTINGS_SCHEMA));p.setProperty("notebook_tab",notebookTab);p.setProperty("notebook_search",notebookSearch);try{Files.createDirectories(FILE.getParent());try(OutputStream out=Files.newOutputStream(FILE)){p.store(out,"Immersive Science client chemistry settings");}}catch(IOException ignored){}}
}
