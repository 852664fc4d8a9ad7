package com.selvora.immersivescience.common.pharma.effect;

import com.selvora.immersivescience.common.molecule.Molecule;
import com.selvora.immersivescience.common.pharma.MedicationCategory;

import net.minecraft.class_1291;
import net.minecraft.class_1293;
import net.minecraft.class_3222;
import net.minecraft.class_6880;

/**
 * A medication effect that wraps a vanilla {@link class_1291}.
 *
 * <p>{@link #apply} adds the status effect to the player, and {@link #isActiveOn} checks whether
 * the player currently has it.</p>
 */
public class VanillaStatusMedicationEffect extends MedicationEffect {

    private final class_6880<class_1291> statusEffect;

    public VanillaStatusMedicationEffect(String translationKey, class_6880<class_1291> statusEffect,
                                         MedicationCategory category, int baseWeight, int weightPerMatch,
                                         Molecule.Attribute... affinity) {
        super(translationKey, category, baseWeight, weightPerMatch, affinity);
        this.statusEffect = statusEffect;
    }

    @Override
    public void apply(class_3222 player, int amplifier, int durationTicks) {
        // A new instance is built on every call, carrying this dose's duration and amplifier.
        player.method_6092(new class_1293(statusEffect, durationTicks, amplifier));
    }

    @Override
    public boolean isActiveOn(class_3222 player) {
        // Only the presence of the wrapped status effect is checked, so the same effect gained
        // some other way also counts as active.
        return player.method_6059(statusEffect);
    }
}
