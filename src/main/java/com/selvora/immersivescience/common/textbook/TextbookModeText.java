/*
 * Writes and resolves inline markers in textbook text: [[element-name:N]], [[element-symbol:N]]
 * and [[mode:realistic|immersive]]. Authors build markers with elementName, elementSymbol and
 * modeLabel. resolve substitutes them for the mode read from ChemistryPresentation, and in
 * IMMERSIVE_SCIENCE mode only, it also rewrites bare real element names in prose to immersive
 * names. searchable joins the current-mode text with the realistic form so a search matches
 * either. Element markers are replaced in one pass before mode markers in a second.
 */
package com.selvora.immersivescience.common.textbook;

import com.selvora.immersivescience.common.chemistry.element.PeriodicSlot;
import com.selvora.immersivescience.common.chemistry.presentation.ChemistryDisplayMode;
import com.selvora.immersivescience.common.chemistry.presentation.ChemistryPresentation;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Resolves chemistry identities in textbook text for the active presentation mode.
 * Real names and symbols are kept separate from immersive names.
 */
public final class TextbookModeText {
    /**
     * Only one to three digits match, so a four-digit number stays as literal text; group 1 picks
     * name or symbol.
     */
    private static final Pattern ELEMENT_TOKEN =
            Pattern.compile("\\[\\[(element-name|element-symbol):(\\d{1,3})]]");
    /**
     * Group 1 is the realistic text up to the first '|', and group 2 is the immersive text up to
     * the first ']'.
     */
    private static final Pattern MODE_TOKEN =
            Pattern.compile("\\[\\[mode:([^|]*?)\\|([^]]*?)]]");
    /**
     * Slots are sorted by descending real-name length, each with a case-insensitive pattern that
     * refuses a letter on either side, so a name inside a longer word is not matched and longer
     * names are replaced before shorter ones.
     */
    private static final ElementWord[] NAMES_LONGEST_FIRST =
            Arrays.stream(PeriodicSlot.ALL)
                    .sorted(Comparator.comparingInt((PeriodicSlot slot) -> slot.realName().length()).reversed())
                    .map(slot -> new ElementWord(slot, Pattern.compile(
                            "(?i)(?<![\\p{L}])" + Pattern.quote(slot.realName()) + "(?![\\p{L}])")))
                    .toArray(ElementWord[]::new);

    private record ElementWord(PeriodicSlot slot, Pattern pattern) {}

    private TextbookModeText() {}

    /** Writes an element-name marker for the given atomic number. */
    public static String elementName(int atomicNumber) {
        // The slot is looked up and discarded, so any failure that lookup raises for the number
        // surfaces when the marker is written, not when it is resolved.
        PeriodicSlot.byAtomicNumber(atomicNumber);
        return "[[element-name:" + atomicNumber + "]]";
    }

    /**
     * Same check as elementName but yields the symbol marker, for example 8 gives
     * [[element-symbol:8]].
     */
    public static String elementSymbol(int atomicNumber) {
        PeriodicSlot.byAtomicNumber(atomicNumber);
        return "[[element-symbol:" + atomicNumber + "]]";
    }

    /** Writes a terminology marker with a realistic and an immersive variant. */
    public static String modeLabel(String realistic, String immersive) {
        // A '|' would end the realistic group early and ']]' would close the marker, so both are
        // rejected.
        if (realistic.contains("|") || realistic.contains("]]")) {
            throw new IllegalArgumentException("Realistic textbook label contains a reserved token delimiter");
        }
        // The immersive variant may contain '|' because group 2 follows the separator, but ']]' is
        // still rejected.
        if (immersive.contains("]]")) {
            throw new IllegalArgumentException("Immersive textbook label contains a reserved token delimiter");
        }
        return "[[mode:" + realistic + "|" + immersive + "]]";
    }

    /**
     * Resolves authored markers, then also maps bare real element words that appear in
     * existing prose. Longest-name-first replacement prevents partially rewriting a
     * longer authored word.
     */
    public static String resolve(String authored) {
        // Null becomes an empty string, and an empty string is returned as is.
        if (authored == null || authored.isEmpty()) return authored == null ? "" : authored;
        String resolved = resolveTokens(authored, ChemistryPresentation.getMode());
        // Outside IMMERSIVE_SCIENCE mode only markers are replaced, and bare prose words are left
        // alone.
        if (ChemistryPresentation.getMode() != ChemistryDisplayMode.IMMERSIVE_SCIENCE) return resolved;
        for (ElementWord word : NAMES_LONGEST_FIRST) {
            // quoteReplacement stops a '$' or '\' in an immersive name from being read as a group
            // reference.
            resolved = word.pattern().matcher(resolved).replaceAll(Matcher.quoteReplacement(
                    ChemistryPresentation.nameForSlot(word.slot().atomicNumber())));
        }
        return resolved;
    }

    /** Combines the current-mode and realistic forms into lowercase search text. */
    public static String searchable(String authored) {
        // Example: '[[mode:acid|sour]]' in immersive mode gives 'sour acid'; the realistic half is
        // always resolved in REALISTIC mode, whatever the current mode.
        return (resolve(authored) + " " + resolveTokens(authored, ChemistryDisplayMode.REALISTIC))
                .toLowerCase(Locale.ROOT);
    }

    private static String resolveTokens(String authored, ChemistryDisplayMode mode) {
        Matcher elements = ELEMENT_TOKEN.matcher(authored);
        StringBuffer elementBuffer = new StringBuffer();
        while (elements.find()) {
            // At most three digits match, so parseInt cannot overflow.
            int atomicNumber = Integer.parseInt(elements.group(2));
            PeriodicSlot slot = PeriodicSlot.byAtomicNumber(atomicNumber);
            // REALISTIC mode reads the name or symbol straight from the slot, and any other mode
            // asks ChemistryPresentation.
            String replacement = switch (elements.group(1)) {
                case "element-name" -> mode == ChemistryDisplayMode.REALISTIC
                        ? slot.realName()
                        : ChemistryPresentation.nameForSlot(atomicNumber);
                case "element-symbol" -> mode == ChemistryDisplayMode.REALISTIC
                        ? slot.symbol()
                        : ChemistryPresentation.symbolForSlot(atomicNumber);
                // This branch cannot run while ELEMENT_TOKEN's first group admits only these two
                // kinds.
                default -> throw new IllegalStateException("Unhandled textbook identity token");
            };
            elements.appendReplacement(elementBuffer, Matcher.quoteReplacement(replacement));
        }
        elements.appendTail(elementBuffer);

        // Mode markers are matched in the output of the element pass, so an element marker inside
        // a mode marker has already been substituted.
        Matcher labels = MODE_TOKEN.matcher(elementBuffer.toString());
        StringBuffer labelBuffer = new StringBuffer();
        while (labels.find()) {
            labels.appendReplacement(labelBuffer, Matcher.quoteReplacement(
                    mode == ChemistryDisplayMode.REALISTIC ? labels.group(1) : labels.group(2)));
        }
        labels.appendTail(labelBuffer);
        return labelBuffer.toString();
    }
}
