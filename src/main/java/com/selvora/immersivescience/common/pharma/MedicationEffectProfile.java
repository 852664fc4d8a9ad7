package com.selvora.immersivescience.common.pharma;

import com.selvora.immersivescience.common.molecule.Molecule;
import com.selvora.immersivescience.common.pharma.effect.MedicationEffect;
import com.selvora.immersivescience.common.util.ModUtil;
import com.selvora.immersivescience.common.util.WeightedPool;
import com.selvora.immersivescience.core.ModRegistries;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_3532;
import net.minecraft.class_5819;

/**
 * The rolled effect profile of a medication: a handful of {@link MedicationEffect}s chosen by
 * weighted random from the effect registry, with no duplicates.
 *
 * <p>The roll is seeded by the molecule UUID, so a given molecule always rolls to the same effect
 * set.</p>
 */
public final class MedicationEffectProfile {

    /**
     * Per-domain salt so the effect roll is independent of the brand-name roll over the same
     * molecule UUID.
     */
    private static final long EFFECT_SALT = 0x4D45444943494E45L;

    /**
     * Rolls the effect set for a molecule.
     *
     * <p>The effect count scales gently with attribute count, clamped between one and four.</p>
     *
     * <p>Each effect's weight comes from {@link MedicationEffect#weightFor(Molecule)}, so a
     * molecule's attribute set bends the distribution.</p>
     */
    public static List<MedicationEffect> roll(UUID moleculeUuid, Molecule molecule, int potency) {
        class_5819 random = class_5819.method_43049(
                ModUtil.toLong(moleculeUuid) ^ EFFECT_SALT);
        // One extra effect per three attributes: 0-2 attributes give 1, 3-5 give 2, 6-8 give 3,
        // and 9 or more are capped at 4.
        int count = class_3532.method_15340(1 + molecule.getAttributes().size() / 3, 1, 4);

        // Copied into a mutable list so picks can be removed without touching the registry view.
        List<MedicationEffect> candidates = new ArrayList<>(ModRegistries.MEDICATION_EFFECT.method_10220().toList());
        List<MedicationEffect> chosen = new ArrayList<>();
        // Stops early once every registered effect is chosen, so fewer than count effects can come
        // back; an empty registry gives an empty list.
        for (int i = 0; i < count && !candidates.isEmpty(); i++) {
            // Rebuild the weighted pool over the still-unchosen effects each pick. The seeded
            // stream is consumed in the same fixed order every time, so the roll stays
            // deterministic for a given molecule.
            WeightedPool.Builder<MedicationEffect> pool = WeightedPool.builder();
            candidates.forEach(effect -> pool.add(effect, effect.weightFor(molecule)));
            MedicationEffect pick = pool.build().get(random);
            chosen.add(pick);
            // Removing the pick is what keeps the result free of duplicates.
            candidates.remove(pick);
        }
        return chosen;
    }

    /**
     * Potency 1-3 maps to amplifier 0, 4-6 to 1, and 7 and above to 2.
     */
    public static int amplifierFor(int potency) {
        // e.g. potency 5: (5 - 1) / 3 = 1. Potency 0 gives -1 / 3 = 0 because integer division
        // truncates toward zero; lower values are floored to 0, and 10 or more cap at 2.
        return class_3532.method_15340((potency - 1) / 3, 0, 2);
    }

    /** 600 ticks base, plus 100 ticks (5 seconds) per potency point. */
    public static int durationTicksFor(int potency) {
        // e.g. potency 3 gives 900 ticks. Potency is not clamped, so a negative value gives less
        // than 600.
        return 600 + potency * 100;
    }

    private MedicationEffectProfile() {}
}
