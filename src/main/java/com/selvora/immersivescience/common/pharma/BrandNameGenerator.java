package com.selvora.immersivescience.common.pharma;

import com.selvora.immersivescience.common.util.ModUtil;

import java.util.UUID;

import net.minecraft.class_156;
import net.minecraft.class_5819;

/**
 * Deterministic invented brand names for medications.
 *
 * <p>The generator is seeded with the molecule UUID, so the same molecule always produces the same
 * name.</p>
 */
public final class BrandNameGenerator {

    /**
     * Per-domain salt mixed into the seed so the brand-name roll does not share a random stream with
     * the effect profile rolled from the same molecule.
     */
    private static final long NAME_SALT = 0x4252414E444E414DL;

    private static final String[] PREFIXES = {
            "Pana", "Vita", "Cura", "Medi", "Sana", "Vera", "Bene", "Reme",
            "Novo", "Theri", "Corti", "Immu"
    };

    private static final String[] SUFFIXES = {
            "cetol", "phrine", "zapam", "mycin", "dryl", "vex", "prin", "zole",
            "cort", "gesic", "vir", "tussin"
    };

    /**
     * The invented brand name for a molecule: one random prefix followed by one random suffix.
     */
    public static String generate(UUID moleculeUuid) {
        // The seed mixes the UUID with NAME_SALT, so changing the salt or ModUtil.toLong renames
        // every existing molecule.
        class_5819 random = class_5819.method_43049(
                ModUtil.toLong(moleculeUuid) ^ NAME_SALT);
        // The prefix is drawn before the suffix from the same stream. Reordering these draws or
        // editing either array changes names already shown to players; 12 x 12 gives 144 possible
        // names.
        return class_156.method_27173(PREFIXES, random) + class_156.method_27173(SUFFIXES, random);
    }

    private BrandNameGenerator() {}
}
