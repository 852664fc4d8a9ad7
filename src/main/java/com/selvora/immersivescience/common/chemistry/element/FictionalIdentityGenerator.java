/*
 * Builds display identities (name, symbol and ARGB colour) for element slots from a seed.
 * generateForActiveSlots gives the core slots the six base colours in an order taken from a
 * generator seeded with the seed. generateExtra derives a symbol from the real symbol's length
 * plus a seed offset, then turns that symbol into a name and a colour; it and its helpers depend
 * only on the slot number and the seed. generateReservedPool runs generateExtra for slots 1 to 118
 * and then overwrites the core slots with their base identities.
 */
package com.selvora.immersivescience.common.chemistry.element;

import com.selvora.immersivescience.common.chemistry.ChemistryConstants;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;

import java.util.List;
import java.util.Map;
import java.util.stream.IntStream;

import net.minecraft.class_156;
import net.minecraft.class_5819;

/// Produces reproducible, seed-based fictional names, symbols and colours
/// for element slots.
public final class FictionalIdentityGenerator {
    /**
     * A fixed identity given to a core slot as-is: its name, exact ARGB value and one-letter
     * symbol.
     */
    private record BaseColor(String name, int argb, String symbol) {}

    /**
     * The six base symbols R, O, Y, G, B and P are absent from AVAILABLE_SINGLE_LETTERS, so a
     * generated one-letter symbol never equals a base symbol.
     */
    private static final BaseColor[] BASE_SIX = {
        new BaseColor("Red", 0xFFE53935, "R"),
        new BaseColor("Orange", 0xFFFF9800, "O"),
        new BaseColor("Yellow", 0xFFFDD835, "Y"),
        new BaseColor("Green", 0xFF43A047, "G"),
        new BaseColor("Blue", 0xFF1E88E5, "B"),
        new BaseColor("Purple", 0xFF8E24AA, "P")};
    /**
     * Indexed by letter position, A = 0 to Z = 25, and each word starts with its own letter; used
     * for one-letter symbols and for the second letter of two-letter symbols.
     */
    private static final String[] COLOR_WORDS = {
        "Amber", "Blue", "Crimson", "Denim", "Emerald", "Fawn", "Gold",
        "Hazel", "Indigo", "Jade", "Khaki", "Lilac", "Magenta", "Navy",
        "Ochre", "Purple", "Quartz", "Rose", "Silver", "Teal", "Ultramarine",
        "Violet", "White", "Xanthic", "Yellow", "Zaffre"};
    /**
     * Indexed by the first letter of a two-letter symbol, so "Bb" gives "Bright" followed by
     * COLOR_WORDS[1], "Blue".
     */
    private static final String[] DESCRIPTOR_WORDS = {
        "Aetheric", "Bright", "Clear", "Deep", "Ember", "Frosted", "Glowing",
        "Hushed", "Iridescent", "Jeweled", "Keen", "Lunar", "Misty", "Night",
        "Opaline", "Pale", "Quiet", "Radiant", "Soft", "Twilight", "Umbral",
        "Vivid", "Warm", "Xenial", "Yonder", "Zenith"};
    private static final String AVAILABLE_SINGLE_LETTERS = "ACDEFHIJKLMNQSTUVWXZ";
    /**
     * Hue in degrees, saturation and value for each of the 26 letter positions, aligned with
     * COLOR_WORDS; index 18, "Silver", has 0° with near-zero saturation, which gives a grey.
     */
    private static final float[] COLOR_HUES = {
        38F, 215F, 348F, 212F, 145F, 30F, 45F, 35F, 245F, 158F,
        54F, 275F, 310F, 230F, 32F, 285F, 185F, 340F, 0F, 180F,
        255F, 270F, 0F, 52F, 60F, 220F};
    private static final float[] COLOR_SATURATIONS = {
        .90F, .78F, .90F, .66F, .82F, .45F, .90F, .65F, .75F, .72F,
        .45F, .35F, .78F, .85F, .78F, .70F, .18F, .48F, .04F, .75F,
        .82F, .62F, .02F, .82F, .88F, .90F};
    private static final float[] COLOR_VALUES = {
        .95F, .85F, .78F, .65F, .70F, .78F, .92F, .55F, .60F, .64F,
        .75F, .86F, .86F, .40F, .70F, .66F, .90F, .89F, .72F, .63F,
        .72F, .80F, .96F, .90F, .95F, .58F};

    /**
     * Pairs each core slot, in the order of CORE_ORGANIC_SLOTS, with the base colour at the same
     * position of the reordered list, so there must be no more than six core slots or get(i) runs
     * past the list.
     */
    public static Map<Integer, ElementIdentity> generateForActiveSlots(long seed) {
        var random = class_5819.method_43049(seed);
        List<BaseColor> shuffled = class_156.method_43253(BASE_SIX, random);
        int[] active = ChemistryConstants.CORE_ORGANIC_SLOTS;
        Int2ObjectMap<ElementIdentity> identities = new Int2ObjectOpenHashMap<>();
        for (int i = 0; i < active.length; i++) {
            BaseColor base = shuffled.get(i);
            identities.put(active[i], new ElementIdentity(
                active[i], base.name(), base.argb(), base.symbol()));
        }
        return identities;
    }

    public static ElementIdentity generateExtra(int atomicNumber, long seed) {
        // The return value is not kept; only the call's own effect matters here.
        PeriodicSlot.byAtomicNumber(atomicNumber);
        String symbol = uniqueSymbol(atomicNumber, seed);
        String name = immersiveName(symbol);
        int color = displayColor(symbol, atomicNumber);
        // The last argument cycles 0 to 7 with the slot: 1 gives 0, 8 gives 7, 9 gives 0 again.
        return new ElementIdentity(
            atomicNumber, name, color, symbol, Math.floorMod(atomicNumber - 1, 8));
    }

    public static Map<Integer, ElementIdentity> generateReservedPool(long seed) {
        Int2ObjectMap<ElementIdentity> identities = new Int2ObjectOpenHashMap<>();
        for (int atomicNumber = 1; atomicNumber <= 118; atomicNumber++) {
            identities.put(atomicNumber, generateExtra(atomicNumber, seed));
        }
        // Has to follow the loop so the base identities replace the generated entries for the core
        // slots rather than being overwritten by them.
        identities.putAll(generateForActiveSlots(seed));
        return identities;
    }

    /**
     * Keeps the real symbol's length: one-letter slots get one fictional letter and every other
     * slot gets a letter pair.
     */
    private static String uniqueSymbol(int atomicNumber, long seed) {
        if (PeriodicSlot.byAtomicNumber(atomicNumber).symbol().length() == 1) {
            // Position of this slot among the one-letter slots from 1 up to and including it,
            // minus one so the first is 0; recomputed by scanning on every call.
            int ordinal = (int) IntStream.rangeClosed(1, atomicNumber)
                .filter(number -> PeriodicSlot.byAtomicNumber(number).symbol().length() == 1)
                .count() - 1;
            int offset = seedOffset(seed, AVAILABLE_SINGLE_LETTERS.length());
            // The seed rotates every one-letter symbol by the same amount, so distinct ordinals
            // below 20 give distinct letters; with offset 5, ordinal 0 lands on index 5, 'H'.
            int index = Math.floorMod(
                ordinal + offset, AVAILABLE_SINGLE_LETTERS.length());
            return String.valueOf(AVAILABLE_SINGLE_LETTERS.charAt(index));
        }
        return twoLetterSymbol(atomicNumber, seed);
    }

    /**
     * Same rotation over the 676 letter pairs: the ordinal among two-letter slots plus a seed
     * offset becomes a token.
     */
    private static String twoLetterSymbol(int atomicNumber, long seed) {
        int ordinal = (int) IntStream.rangeClosed(1, atomicNumber)
            .filter(number -> PeriodicSlot.byAtomicNumber(number).symbol().length() == 2)
            .count() - 1;
        int token = Math.floorMod(ordinal + seedOffset(seed, 26 * 26), 26 * 26);
        // Token 27 gives 'A' + 1 and 'a' + 1, i.e. "Bb"; token 675 gives "Zz".
        return "" + (char) ('A' + token / 26) + (char) ('a' + token % 26);
    }

    /**
     * Expects an uppercase letter, or an uppercase then a lowercase letter, as produced above;
     * other characters index outside the 26-entry arrays.
     */
    private static String immersiveName(String symbol) {
        if (symbol.length() == 1) {
            return COLOR_WORDS[symbol.charAt(0) - 'A'];
        }
        return DESCRIPTOR_WORDS[symbol.charAt(0) - 'A']
            + ' ' + COLOR_WORDS[symbol.charAt(1) - 'a'];
    }

    private static int displayColor(String symbol, int atomicNumber) {
        // The last letter picks the base hue, saturation and value; the first letter of a pair
        // picks a variant that nudges them.
        int baseIndex = Character.toUpperCase(symbol.charAt(symbol.length() - 1)) - 'A';
        // One-letter symbols get the neutral variant 13, which leaves the hue unchanged; pairs use
        // 0 to 25.
        int variant = symbol.length() == 1 ? 13 : symbol.charAt(0) - 'A';
        // Works in tenths of a degree so the (variant - 13) × 0.3° shift is exact; floorMod wraps
        // negatives, e.g. hue 0° with variant 0 gives 0 - 39, wrapped to 3561, about 356.1°.
        float hue = Math.floorMod(Math.round(COLOR_HUES[baseIndex] * 10F)
            + (variant - 13) * 3, 3_600) / 3_600F;
        // For "A" (base 0, variant 13): saturation 0.90 × (0.84 + 3 × 0.035) ≈ 0.85 and value 0.95
        // × (0.88 + 2 × 0.025) ≈ 0.88.
        float saturation = clamp(
            COLOR_SATURATIONS[baseIndex] * (0.84F + (variant % 5) * 0.035F));
        float value = clamp(COLOR_VALUES[baseIndex] * (0.88F + (variant / 5) * 0.025F));
        int rgb = hsvToArgb(hue, saturation, value);
        // Encode the slot number into the low bits of the red, green and blue channels.
        int signatureMask = 0x0007_0303;
        // Seven bits of the slot number, enough for 0 to 127; slot 118, binary 1110110, puts 6 in
        // red, 2 in green and 3 in blue.
        int signature = ((atomicNumber & 7) << 16)
            | (((atomicNumber >>> 3) & 3) << 8)
            | ((atomicNumber >>> 5) & 3);
        return (rgb & ~signatureMask) | signature;
    }

    /**
     * Folds the 64-bit seed into an int by xor-shifting; floorMod keeps the result in 0 to modulus
     * - 1 even when that int is negative.
     */
    private static int seedOffset(long seed, int modulus) {
        long mixed = seed ^ (seed >>> 33) ^ (seed << 11);
        return Math.floorMod((int) (mixed ^ (mixed >>> 32)), modulus);
    }

    private static float clamp(float value) {
        return Math.max(0F, Math.min(1F, value));
    }

    /**
     * HSV to RGB with hue in turns, not degrees; the integer part of hue is dropped, so 1.25 and
     * 0.25 give the same colour.
     */
    private static int hsvToArgb(float hue, float saturation, float value) {
        float wrapped = hue - (float) Math.floor(hue);
        float scaled = wrapped * 6F;
        // Sector picks which sixth of the hue circle the hue falls in, and fraction is the
        // position inside that sixth.
        int sector = (int) scaled;
        float fraction = scaled - sector;
        float p = value * (1F - saturation);
        float q = value * (1F - saturation * fraction);
        float t = value * (1F - saturation * (1F - fraction));
        float r;
        float g;
        float b;
        switch (sector) {
            case 0 -> { r = value; g = t; b = p; }
            case 1 -> { r = q; g = value; b = p; }
            case 2 -> { r = p; g = value; b = t; }
            case 3 -> { r = p; g = q; b = value; }
            case 4 -> { r = t; g = p; b = value; }
            // Covers sector 5, and also 6, which float rounding can produce for a hue just below
            // 1.
            default -> { r = value; g = p; b = q; }
        }
        return 0xFF00_0000
            | (Math.round(r * 255F) << 16)
            | (Math.round(g * 255F) << 8)
            | Math.round(b * 255F);
    }

    private FictionalIdentityGenerator() {}
}
