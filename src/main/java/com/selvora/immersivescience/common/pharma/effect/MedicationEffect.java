package com.selvora.immersivescience.common.pharma.effect;

import com.selvora.immersivescience.common.molecule.Molecule;
import com.selvora.immersivescience.common.pharma.MedicationCategory;
import com.selvora.immersivescience.core.ModRegistries;

import java.util.Set;

import net.minecraft.class_2960;
import net.minecraft.class_3222;

/**
 * A single possible effect of a rolled medication: one entry of the effect registry.
 *
 * <p>How often an effect rolls for a molecule is set by {@link #weightFor(Molecule)}: a base weight
 * plus a bonus for each of the molecule's attributes in this effect's affinity set.</p>
 *
 * <p>{@link #apply} starts the effect on a player and {@link #isActiveOn} reports whether it is
 * active.</p>
 */
public abstract class MedicationEffect {

    /** Translation key for the player-facing name. */
    private final String translationKey;
    private final Set<Molecule.Attribute> affinity;
    private final int baseWeight;
    private final int weightPerMatch;
    private final MedicationCategory category;

    /**
     * @param baseWeight       weight every molecule gives this effect
     * @param weightPerMatch   added per matching attribute in {@code affinity}
     * @param affinity         attributes that make a molecule roll this effect more often
     */
    protected MedicationEffect(String translationKey, MedicationCategory category, int baseWeight,
                               int weightPerMatch, Molecule.Attribute... affinity) {
        this.translationKey = translationKey;
        this.category = category;
        this.baseWeight = baseWeight;
        this.weightPerMatch = weightPerMatch;
        // Set.of throws on a duplicate or null attribute, so each affinity attribute is counted at
        // most once per molecule attribute in weightFor.
        this.affinity = Set.of(affinity);
    }

    public String getTranslationKey() { return translationKey; }

    public MedicationCategory getCategory() { return category; }

    /**
     * The probability weight this effect gets on a given molecule's roll: the base weight plus
     * {@code weightPerMatch} for each of the molecule's attributes in the affinity set.
     */
    public int weightFor(Molecule molecule) {
        long matches = molecule.getAttributes().stream().filter(affinity::contains).count();
        // e.g. base 10, 5 per match, two of the molecule's attributes in affinity: 10 + 2 * 5 =
        // 20.
        return baseWeight + (int) matches * weightPerMatch;
    }

    /**
     * Starts this effect on {@code player} for {@code durationTicks}.
     */
    public abstract void apply(class_3222 player, int amplifier, int durationTicks);

    /**
     * Whether this effect is active on {@code player}.
     */
    public abstract boolean isActiveOn(class_3222 player);

    @Override
    public String toString() {
        // Uses the registry id when the lookup returns one; an unregistered instance falls back to
        // the default Object form.
        class_2960 id = ModRegistries.MEDICATION_EFFECT.method_10221(this);
        return id == null ? super.toString() : id.toString();
    }
}
