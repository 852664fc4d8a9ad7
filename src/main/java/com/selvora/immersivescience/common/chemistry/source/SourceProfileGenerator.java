/*
 * Derives an item's chemical source profile deterministically from its registry id and a
 * generation salt. mixedHash folds the id's string hash into the salt and mixes the 64 bits.
 * componentCount, yieldParts, solvent and roll then reduce that hash to small ranges, so the same
 * item and salt always give the same values, and changing the salt reshuffles them. category sorts
 * items by tags and path words, and solvent and dissolution build on it. The minecraft apple and
 * rotten flesh always get plain solvation.
 */
package com.selvora.immersivescience.common.chemistry.source;

import com.selvora.immersivescience.common.chemistry.properties.DissolutionChemistry;
import com.selvora.immersivescience.core.tag.ModItemTags;

import net.minecraft.class_1792;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

public final class SourceProfileGenerator {
    private SourceProfileGenerator() {}

    /**
     * The roll runs from 0 to 99. Rolls 0 to 7 give 3 components, 8 to 34 give 2, and the rest
     * give 1, so the odds are 8%, 27% and 65%.
     */
    public static int componentCount(class_1792 item, long generationSalt) {
        long hash = mixedHash(item, generationSalt);
        int roll = Math.floorMod((int) hash, 100);
        return roll < 8 ? 3 : roll < 35 ? 2 : 1;
    }

    public static int yieldParts(class_1792 item, long generationSalt, int componentIndex) {
        // Each component index shifts the salt by a multiple of a large odd constant, so
        // components draw separate hashes. The high 32 bits are reduced to a yield from 1 to 4.
        long hash = mixedHash(item, generationSalt + componentIndex * 0x9E3779B97F4A7C15L);
        return 1 + Math.floorMod((int) (hash >>> 32), 4);
    }

    /**
     * The first matching rule wins. Example: "cobblestone" is MINERAL because "stone" is tested
     * before any plant word. "leggings" contains "egg" but is excluded from BIOLOGICAL. The
     * ORGANIC_MATTER tag is only consulted after the food words.
     */
    public static SourceCategory category(class_1792 item) {
        String path = class_7923.field_41178.method_10221(item).method_12832();
        if (item.method_40131().method_40220(ModItemTags.MINERAL_SOURCES)
                || path.contains("ore") || path.contains("stone")
                || path.contains("crystal") || path.startsWith("raw_")) {
            return SourceCategory.MINERAL;
        }
        if (path.contains("leaf") || path.contains("leaves")
                || path.contains("flower") || path.contains("sapling")
                || path.contains("seed")) {
            return SourceCategory.PLANT;
        }
        if (path.contains("meat") || path.contains("flesh")
                || (path.contains("egg") && !path.contains("leggings"))) {
            return SourceCategory.BIOLOGICAL;
        }
        if (path.contains("bread") || path.contains("stew")
                || path.contains("apple") || path.contains("carrot")) {
            return SourceCategory.FOOD;
        }
        if (item.method_40131().method_40220(ModItemTags.ORGANIC_MATTER)) {
            return SourceCategory.BIOLOGICAL;
        }
        // Untagged items that match no word fall back by namespace: minecraft gives GENERAL, any
        // other namespace gives INDUSTRIAL.
        return class_7923.field_41178.method_10221(item).method_12836().equals("minecraft")
                ? SourceCategory.GENERAL : SourceCategory.INDUSTRIAL;
    }

    public static ItemChemicalProfile.Solvent solvent(class_1792 item, long generationSalt) {
        return switch (category(item)) {
            case MINERAL -> ItemChemicalProfile.Solvent.ACID;
            case PLANT, BIOLOGICAL, FOOD -> ItemChemicalProfile.Solvent.WATER;
            // One hash in five, a floorMod result of 0, gives acid for general and industrial
            // items.
            case GENERAL, INDUSTRIAL -> Math.floorMod((int) mixedHash(item, generationSalt), 5) == 0
                    ? ItemChemicalProfile.Solvent.ACID : ItemChemicalProfile.Solvent.WATER;
        };
    }

    public static DissolutionChemistry.Requirement dissolution(class_1792 item, long generationSalt) {
        SourceCategory category = category(item);
        // Roll and tier use the salt XORed with different constants, so the two draws are
        // independent of each other.
        int roll = roll(item, generationSalt ^ 0x6A09E667F3BCC909L, 100);
        int tier = roll(item, generationSalt ^ 0xBB67AE8584CAA73BL, 3);
        return dissolutionForSourceId(category, class_7923.field_41178.method_10221(item), roll, tier);
    }

    public static DissolutionChemistry.Requirement dissolutionForSourceId(SourceCategory category, class_2960 sourceId,
                                                                          int roll, int tier) {
        // Starter sources skip the roll, so they are always solvable by plain solvation.
        if (isStarterReagentSource(sourceId)) {
            return DissolutionChemistry.Requirement.solvation();
        }
        return dissolutionForRoll(category, roll, tier);
    }

    /**
     * Both inputs are normalised first, so any int works. Example: a roll of -1 becomes 99. cost
     * is 25, 40 or 55 for tiers 0, 1 and 2. Example: MINERAL with roll 90 and tier 2 gives
     * baseLeach(110, 55). PLANT with roll 50 gives solvation().
     */
    public static DissolutionChemistry.Requirement dissolutionForRoll(SourceCategory category, int roll, int tier) {
        roll = Math.floorMod(roll, 100);
        tier = Math.floorMod(tier, 3);
        int cost = 25 + tier * 15;
        return switch (category) {
            case MINERAL -> roll < 82
                    ? DissolutionChemistry.Requirement.acidLeach(50 - tier * 10, cost)
                    : DissolutionChemistry.Requirement.baseLeach(90 + tier * 10, cost);
            case PLANT, BIOLOGICAL, FOOD -> roll < 82
                    ? DissolutionChemistry.Requirement.solvation()
                    : roll < 94
                    ? DissolutionChemistry.Requirement.baseLeach(90 + tier * 10, 15 + tier * 10)
                    : DissolutionChemistry.Requirement.acidLeach(55 - tier * 10, 15 + tier * 10);
            case GENERAL -> roll < 72
                    ? DissolutionChemistry.Requirement.solvation()
                    : roll < 88
                    ? DissolutionChemistry.Requirement.acidLeach(50 - tier * 10, cost)
                    : DissolutionChemistry.Requirement.baseLeach(90 + tier * 10, cost);
            case INDUSTRIAL -> roll < 45
                    ? DissolutionChemistry.Requirement.solvation()
                    : roll < 76
                    ? DissolutionChemistry.Requirement.acidLeach(50 - tier * 10, cost)
                    : DissolutionChemistry.Requirement.baseLeach(90 + tier * 10, cost);
        };
    }

    /**
     * Same result as dissolution.
     */
    public static DissolutionChemistry.Requirement dissolutionRequirement(class_1792 item, long generationSalt) {
        return dissolution(item, generationSalt);
    }

    /**
     * Returns false for a null id. Only the minecraft paths "apple" and "rotten_flesh" match.
     */
    public static boolean isStarterReagentSource(class_2960 sourceId) {
        return sourceId != null && "minecraft".equals(sourceId.method_12836()) && (
                sourceId.method_12832().equals("apple") || sourceId.method_12832().equals("rotten_flesh")
        );
    }

    /**
     * XORs the hashes at salt and salt plus a constant, then reduces the result with floorMod into
     * 0 to bound-1.
     */
    private static int roll(class_1792 item, long salt, int bound) {
        return Math.floorMod((int) (mixedHash(item, salt) ^ mixedHash(item, salt + 0x9E3779B97F4A7C15L)), bound);
    }

    /**
     * The multiplication binds tighter than the XOR, so the id's string hash is scaled before the
     * salt is mixed in. The shift-multiply steps that follow spread every input bit over the whole
     * result.
     */
    private static long mixedHash(class_1792 item, long generationSalt) {
        class_2960 id = class_7923.field_41178.method_10221(item);
        long value = generationSalt ^ id.toString().hashCode() * 0x9E3779B97F4A7C15L;
        value ^= value >>> 30;
        value *= 0xBF58476D1CE4E5B9L;
        value ^= value >>> 27;
        value *= 0x94D049BB133111EBL;
        return value ^ (value >>> 31);
    }
}
