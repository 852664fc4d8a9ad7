/*
 * Registers the medication effects, each a VanillaStatusMedicationEffect tying a status constant
 * from class_1294 to a MedicationCategory and a list of Molecule.Attribute values. It also defines
 * a fixed table of category pairs, each with a list of class_1293 instances. isCategoryActive
 * scans every registered medication effect, and Interaction.matches compares a category pair in
 * either order. init() has an empty body; calling it initializes the interface, which runs the
 * registrations in declaration order and builds INTERACTIONS.
 */
package com.selvora.immersivescience.core.pharma;

import com.selvora.immersivescience.common.molecule.Molecule;
import com.selvora.immersivescience.common.pharma.MedicationCategory;
import com.selvora.immersivescience.common.pharma.effect.MedicationEffect;
import com.selvora.immersivescience.common.pharma.effect.VanillaStatusMedicationEffect;
import com.selvora.immersivescience.core.Mod;
import com.selvora.immersivescience.core.ModRegistries;

import java.util.List;

import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_3222;

public interface ModMedicationEffects {

    /**
     * Every entry passes 1 and 3 in the same two positions; only the status constant, the category
     * and the trailing one or two attributes vary.
     */
    MedicationEffect REGENERATION = Mod.REGISTRY.medicationEffect("regeneration", s ->
            new VanillaStatusMedicationEffect(s, class_1294.field_5924, MedicationCategory.ANTI_INFLAMMATORY, 1, 3, Molecule.Attribute.RING, Molecule.Attribute.DOUBLE_BOND));

    MedicationEffect ABSORPTION = Mod.REGISTRY.medicationEffect("absorption", s ->
            new VanillaStatusMedicationEffect(s, class_1294.field_5898, MedicationCategory.ANTI_INFLAMMATORY, 1, 3, Molecule.Attribute.RING, Molecule.Attribute.RGB_GROUP));

    MedicationEffect RESISTANCE = Mod.REGISTRY.medicationEffect("resistance", s ->
            new VanillaStatusMedicationEffect(s, class_1294.field_5907, MedicationCategory.ANTIBIOTIC, 1, 3, Molecule.Attribute.RGB_GROUP));

    MedicationEffect SPEED = Mod.REGISTRY.medicationEffect("speed", s ->
            new VanillaStatusMedicationEffect(s, class_1294.field_5904, MedicationCategory.STIMULANT, 1, 3, Molecule.Attribute.DOUBLE_BOND, Molecule.Attribute.TRIANGLE));

    MedicationEffect STRENGTH = Mod.REGISTRY.medicationEffect("strength", s ->
            new VanillaStatusMedicationEffect(s, class_1294.field_5910, MedicationCategory.STIMULANT, 1, 3, Molecule.Attribute.TRIPLE_BOND));

    MedicationEffect SLOWNESS = Mod.REGISTRY.medicationEffect("slowness", s ->
            new VanillaStatusMedicationEffect(s, class_1294.field_5909, MedicationCategory.SEDATIVE, 1, 3, Molecule.Attribute.LARGE));

    MedicationEffect WEAKNESS = Mod.REGISTRY.medicationEffect("weakness", s ->
            new VanillaStatusMedicationEffect(s, class_1294.field_5911, MedicationCategory.SEDATIVE, 1, 3, Molecule.Attribute.LARGE, Molecule.Attribute.PURPLE));

    MedicationEffect NAUSEA = Mod.REGISTRY.medicationEffect("nausea", s ->
            new VanillaStatusMedicationEffect(s, class_1294.field_5916, MedicationCategory.CARDIAC, 1, 3, Molecule.Attribute.PURPLE));

    MedicationEffect HASTE = Mod.REGISTRY.medicationEffect("haste", s ->
            new VanillaStatusMedicationEffect(s, class_1294.field_5917, MedicationCategory.ANALGESIC, 1, 3, Molecule.Attribute.TRIANGLE));

    MedicationEffect SATURATION = Mod.REGISTRY.medicationEffect("saturation", s ->
            new VanillaStatusMedicationEffect(s, class_1294.field_5922, MedicationCategory.SUPPLEMENT, 1, 3, Molecule.Attribute.YELLOW_ORANGE_GROUP));

    /**
     * List.of gives an unmodifiable list and rejects null elements; each category pair appears
     * once, since matches treats (A, B) and (B, A) alike.
     */
    List<Interaction> INTERACTIONS = List.of(
            new Interaction(MedicationCategory.STIMULANT, MedicationCategory.SEDATIVE, List.of(new class_1293(class_1294.field_5916, 200, 0), new class_1293(class_1294.field_5909, 200, 0))),
            new Interaction(MedicationCategory.STIMULANT, MedicationCategory.CARDIAC, List.of(new class_1293(class_1294.field_5899, 60, 0))),
            new Interaction(MedicationCategory.SEDATIVE, MedicationCategory.CARDIAC, List.of(new class_1293(class_1294.field_38092, 100, 0), new class_1293(class_1294.field_5909, 100, 0)))
    );

    /**
     * Checks whether the specified player is under the influence of any medication in the given category.
     * @param player The specified player.
     * @param category The given category.
     * @return If And Only If the player is under the influence of medication in the given category, return true.
     */
    static boolean isCategoryActive(class_3222 player, MedicationCategory category) {
        // Streams every registered medication effect and stops at the first hit; the category is
        // compared with == before isActiveOn, so isActiveOn runs only for effects in the requested
        // category, and the result is false when no registered effect has that category.
        return ModRegistries.MEDICATION_EFFECT.method_10220().anyMatch(effect -> effect.getCategory() == category && effect.isActiveOn(player));
    }

    record Interaction(MedicationCategory first, MedicationCategory second, List<class_1293> effects) {
        boolean matches(MedicationCategory first, MedicationCategory second) {
            // && binds tighter than ||, so either order matches: Interaction(STIMULANT,
            // SEDATIVE).matches(SEDATIVE, STIMULANT) fails the first clause and passes the second.
            // With no modifier, this method is package-private.
            return this.first == first && this.second == second || this.first == second && this.second == first;
        }
    }

    static void init() {

    }
}
